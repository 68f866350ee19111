package com.lordenor.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One map marker (shop, stylist or customer). Lists of it travel as the Parcelable "data" extra
 * to the map screen; latitude and longitude are numeric text.
 */
public class MapInfo implements Parcelable {

	public String name;
	public String address;
	public String latitude;
	public String longitude;
	public String head_img;

	public MapInfo() {
	}

	private MapInfo(Parcel in) {
		name = in.readString();
		address = in.readString();
		latitude = in.readString();
		longitude = in.readString();
		head_img = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeString(head_img);
	}

	public static final Parcelable.Creator<MapInfo> CREATOR = new Parcelable.Creator<MapInfo>() {
		@Override
		public MapInfo createFromParcel(Parcel source) {
			return new MapInfo(source);
		}

		@Override
		public MapInfo[] newArray(int size) {
			return new MapInfo[size];
		}
	};
}
