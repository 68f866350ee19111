// Part of the map SDK stand-in (stubs/): common base of the route overlays. A route is drawn as
// two markers on the map, "起点" at the start and "终点" at the end (the stand-in's routes are one
// straight segment); removeFromMap takes them off again.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

abstract class RouteOverlay {

	private final AMap map;
	private final LatLonPoint start;
	private final LatLonPoint end;
	private final List<Marker> markers = new ArrayList<Marker>();

	RouteOverlay(AMap map, LatLonPoint start, LatLonPoint end) {
		this.map = map;
		this.start = start;
		this.end = end;
	}

	public void addToMap() {
		removeFromMap();
		add(start, "起点");
		add(end, "终点");
	}

	public void removeFromMap() {
		for (Marker m : markers) {
			m.remove();
		}
		markers.clear();
	}

	private void add(LatLonPoint p, String title) {
		if (map == null || p == null) {
			return;
		}
		Marker m = map.addMarker(new MarkerOptions().title(title)
				.position(new LatLng(p.getLatitude(), p.getLongitude())));
		if (m != null) {
			markers.add(m);
		}
	}
}
