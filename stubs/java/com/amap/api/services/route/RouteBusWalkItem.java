// Stand-in for the search SDK's RouteBusWalkItem: the walk of one bus step (stubs/).
package com.amap.api.services.route;

public class RouteBusWalkItem {

	private final float distance;

	RouteBusWalkItem(float distance) {
		this.distance = distance;
	}

	/** Metres. */
	public float getDistance() {
		return distance;
	}
}
