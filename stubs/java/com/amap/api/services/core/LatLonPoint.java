// Stand-in for the search SDK's LatLonPoint: a Parcelable latitude/longitude pair (stubs/).
package com.amap.api.services.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lacks equals and hashCode, so two points with the same coordinates compare unequal, unlike the
 * SDK's LatLonPoint, which compares them by value.
 */
public class LatLonPoint implements Parcelable {

	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeDouble(latitude);
		out.writeDouble(longitude);
	}

	public static final Parcelable.Creator<LatLonPoint> CREATOR = new Parcelable.Creator<LatLonPoint>() {
		public LatLonPoint createFromParcel(Parcel in) {
			return new LatLonPoint(in.readDouble(), in.readDouble());
		}

		public LatLonPoint[] newArray(int size) {
			return new LatLonPoint[size];
		}
	};
}
