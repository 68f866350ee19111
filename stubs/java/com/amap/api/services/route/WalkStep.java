// Stand-in for the search SDK's WalkStep: one leg of a walk path (stubs/).
package com.amap.api.services.route;

public class WalkStep {

	private final String road;
	private final String instruction;

	WalkStep(String road, String instruction) {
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
