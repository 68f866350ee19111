// Stand-in for the search SDK's RouteBusLineItem: the ride of one bus step (stubs/).
package com.amap.api.services.route;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

public class RouteBusLineItem extends BusLineItem {

	private final BusStationItem departure;
	private final BusStationItem arrival;
	private final int passStationNum;

	RouteBusLineItem(String name, BusStationItem departure, BusStationItem arrival,
			int passStationNum) {
		super(name);
		this.departure = departure;
		this.arrival = arrival;
		this.passStationNum = passStationNum;
	}

	public BusStationItem getDepartureBusStation() {
		return departure;
	}

	public BusStationItem getArrivalBusStation() {
		return arrival;
	}

	/** Stations passed between departure and arrival, both excluded. */
	public int getPassStationNum() {
		return passStationNum;
	}
}
