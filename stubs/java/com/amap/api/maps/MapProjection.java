// Part of the map SDK stand-in (stubs/): Web-Mercator projection of degrees onto the unit square,
// used to place markers in MapView and to fit bounds in CameraUpdateFactory.
package com.amap.api.maps;

final class MapProjection {

	private MapProjection() {
	}

	/** 0 at longitude -180, 1 at +180. */
	static double x(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** 0 at the north edge of the map, 1 at the south edge. */
	static double y(double latitude) {
		double lat = Math.max(-85.0511, Math.min(85.0511, latitude));
		double s = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	static double latitude(double y) {
		double n = Math.PI - 2 * Math.PI * y;
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	/** World size in px at the zoom. */
	static double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom);
	}
}
