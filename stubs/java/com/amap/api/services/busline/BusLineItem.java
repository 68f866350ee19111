// Stand-in for the search SDK's BusLineItem: a named bus line (stubs/).
package com.amap.api.services.busline;

public class BusLineItem {

	private final String busLineName;

	protected BusLineItem(String busLineName) {
		this.busLineName = busLineName;
	}

	public String getBusLineName() {
		return busLineName;
	}
}
