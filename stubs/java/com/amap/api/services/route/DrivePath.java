// Stand-in for the search SDK's DrivePath: one drive route with its length and time (stubs/).
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {

	private final List<DriveStep> steps;
	private final float distance;
	private final long duration;

	DrivePath(List<DriveStep> steps, float distance, long duration) {
		this.steps = steps;
		this.distance = distance;
		this.duration = duration;
	}

	public List<DriveStep> getSteps() {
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
