// Stand-in for the search SDK's BusPath: one bus route with its length and time (stubs/).
package com.amap.api.services.route;

import java.util.List;

public class BusPath {

	private final List<BusStep> steps;
	private final float distance;
	private final long duration;

	BusPath(List<BusStep> steps, float distance, long duration) {
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public List<BusStep> getSteps() {
		return steps;
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}

	/** Seconds. */
	public long getDuration() {
		return duration;
	}
}
