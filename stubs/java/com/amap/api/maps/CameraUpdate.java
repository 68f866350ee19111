// Stand-in for the map SDK's CameraUpdate: a change of the camera, applied by AMap.moveCamera
// (stubs/).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

	/** How an update turns the current camera into the new one, given the map's size in px. */
	interface Change {
		CameraPosition apply(CameraPosition current, int width, int height);
	}

	private final Change change;

	CameraUpdate(Change change) {
		this.change = change;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		return change.apply(current, width, height);
	}
}
