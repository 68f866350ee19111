// Stand-in for the map SDK's BitmapDescriptor: holds the marker icon bitmap (stubs/).
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** May be null when the source bitmap could not be decoded. */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
