// Stand-in for the search SDK's BusStep: a walk and/or a bus ride (stubs/).
package com.amap.api.services.route;

public class BusStep {

	private final RouteBusWalkItem walk;
	private final RouteBusLineItem busLine;

	BusStep(RouteBusWalkItem walk, RouteBusLineItem busLine) {
		this.walk = walk;
		this.busLine = busLine;
	}

	/** null when the step has no walk. */
	public RouteBusWalkItem getWalk() {
		return walk;
	}

	/** null when the step has no ride. */
	public RouteBusLineItem getBusLine() {
		return busLine;
	}
}
