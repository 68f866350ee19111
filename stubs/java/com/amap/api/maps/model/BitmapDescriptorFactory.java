// Stand-in for the map SDK's BitmapDescriptorFactory: wraps a bitmap as a marker icon (stubs/).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	/** A null bitmap gives a descriptor the map draws as its default pin. */
	public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
		return new BitmapDescriptor(bitmap);
	}
}
