// Stand-in for the map SDK's AMapUtils: straight-line (great-circle, haversine) distance (stubs/).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {

	/** Mean earth radius in metres. */
	private static final double EARTH_RADIUS = 6371008.8;

	private AMapUtils() {
	}

	/** Distance in metres between two points; 0 when either is null. */
	public static float calculateLineDistance(LatLng a, LatLng b) {
		if (a == null || b == null) {
			return 0f;
		}
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.atan2(Math.sqrt(h), Math.sqrt(Math.max(0, 1 - h)));
		return (float) (EARTH_RADIUS * c);
	}
}
