package com.lordenor.laction.entity;

import com.amap.api.services.core.LatLonPoint;

/**
 * What a route search needs: start and end point, mode (1 bus, 2 drive, 3 walk) and city code.
 */
public class RouteInfo {

	private LatLonPoint startPoint;
	private LatLonPoint endPoint;
	private int routeMode;
	private String cityCode;

	public LatLonPoint getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(LatLonPoint startPoint) {
		this.startPoint = startPoint;
	}

	public LatLonPoint getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(LatLonPoint endPoint) {
		this.endPoint = endPoint;
	}

	public int getRouteMode() {
		return routeMode;
	}

	public void setRouteMode(int routeMode) {
		this.routeMode = routeMode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
