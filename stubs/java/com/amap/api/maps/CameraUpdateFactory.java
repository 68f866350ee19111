// Stand-in for the map SDK's CameraUpdateFactory: camera moves (position, zoom, bounds) as plain
// values; zoom follows the usual 256-px tile world (world width = 256 * 2^zoom px) (stubs/).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Offers only some of the SDK's camera moves (no newLatLng, newLatLngZoom or scrollBy here); each
 * returned update works out the new camera only when it is applied, from the current camera and
 * the map's size in px, and clamp holds every resulting zoom to 3..19.
 */
public final class CameraUpdateFactory {

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 19f;

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate(new CameraUpdate.Change() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(position.target, clamp(position.zoom), position.tilt,
						position.bearing);
			}
		});
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate(new CameraUpdate.Change() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, clamp(zoom), current.tilt, current.bearing);
			}
		});
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1f);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1f);
	}

	private static CameraUpdate zoomBy(final float delta) {
		return new CameraUpdate(new CameraUpdate.Change() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				return new CameraPosition(current.target, clamp(current.zoom + delta),
						current.tilt, current.bearing);
			}
		});
	}

	/** Centres the bounds and picks the largest zoom at which they fit inside the padding. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate(new CameraUpdate.Change() {
			public CameraPosition apply(CameraPosition current, int width, int height) {
				double west = MapProjection.x(bounds.southwest.longitude);
				double east = MapProjection.x(bounds.northeast.longitude);
				double north = MapProjection.y(bounds.northeast.latitude);
				double south = MapProjection.y(bounds.southwest.latitude);
				LatLng centre = new LatLng(MapProjection.latitude((north + south) / 2),
						(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
				double w = Math.max(1, width - 2 * padding);
				double h = Math.max(1, height - 2 * padding);
				double spanX = Math.abs(east - west);
				double spanY = Math.abs(south - north);
				float zoom = MAX_ZOOM;
				if (spanX > 0) {
					zoom = (float) Math.min(zoom, log2(w / (256 * spanX)));
				}
				if (spanY > 0) {
					zoom = (float) Math.min(zoom, log2(h / (256 * spanY)));
				}
				return new CameraPosition(centre, clamp(zoom), current.tilt, current.bearing);
			}
		});
	}

	private static double log2(double v) {
		return Math.log(v) / Math.log(2);
	}

	static float clamp(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}
}
