package com.lordenor.laction.entity;

/**
 * A position found by Locate: coordinates, address text, the city's full name (as in region.db,
 * e.g. "厦门市") and the district code.
 */
public class Location {

	public double lat;
	public double lng;
	public String address;
	public String cityName;
	public String adCode;
}
