// Stand-in for the search SDK's BusStationItem: a named bus stop (stubs/).
package com.amap.api.services.busline;

public class BusStationItem {

	private final String busStationName;

	public BusStationItem(String busStationName) {
		this.busStationName = busStationName;
	}

	public String getBusStationName() {
		return busStationName;
	}
}
