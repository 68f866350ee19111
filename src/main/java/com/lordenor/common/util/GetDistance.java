/*
 * Turns two latitude/longitude pairs given as strings into the straight-line distance between
 * them, in kilometres with two decimals. The AMap utility measures the distance in metres, and the
 * result is divided by 1000 and formatted with the shared two-decimal pattern.
 */
package com.lordenor.common.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;

/**
 * 获取距离，只能是两点之间的直线距离
 */
public class GetDistance {

	private static DecimalFormat df = new DecimalFormat("#.00");

	/**
	 * 经纬度距离计算
	 * 
	 * @param starlat
	 *            起始纬度
	 * @param starln
	 *            起始经度
	 * @param endlat
	 *            终点纬度
	 * @param endln
	 *            终点经度
	 */
	public static String distance(String starlat, String starln,
			String endlat, String endln) {
		// This text is returned unchanged when any input is empty or when parsing or measuring
		// fails, so callers get it instead of a number.
		String distance = "未定位成功"; // 距离
		if ("".equals(starlat) || "".equals(starln) || "".equals(endlat)
				|| "".equals(endln)) {
			return distance;
		}
		try {
			// For 1234.5 m the result is 1.2345 km, formatted as "1.23km". A null coordinate makes
			// parseDouble throw, and the catch then leaves the default text in place.
			distance = df.format((AMapUtils.calculateLineDistance(new LatLng(
					Double.parseDouble(starlat), Double.parseDouble(starln)),
					new LatLng(Double.parseDouble(endlat), Double
							.parseDouble(endln)))) / 1000) + "km";
			// The pattern has no required integer digit, so 500 m formats as ".50km". This step
			// adds the leading zero to give "0.50km".
			if (distance.startsWith(".")) {
				distance = "0" + distance;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return distance;
	}

}
