// Stand-in for the search SDK's DriveStep: one leg of a drive path (stubs/).
package com.amap.api.services.route;

public class DriveStep {

	private final String road;
	private final String instruction;

	DriveStep(String road, String instruction) {
		this.road = road;
		this.instruction = instruction;
	}

	/** The road's name; empty when the leg follows no named road. */
	public String getRoad() {
		return road;
	}

	public String getInstruction() {
		return instruction;
	}
}
