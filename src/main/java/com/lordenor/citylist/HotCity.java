/*
 * Holds one hot city parsed from the server's hot-city list response.
 */
package com.lordenor.citylist;

public class HotCity {
	public String city_name;
	public String city_code;
}
