/*
 * Holds one priced package tied to a hairstyle id so it can be passed between Android components
 * as a Parcelable. writeToParcel writes the four fields, and CREATOR reads them back through the
 * four-argument constructor.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 价格
 */
public class ProjectPrice implements Parcelable {
	private int id;
	private String package_name;
	private String package_price;
	private int hairstyle_id;
	
	public String getpackage_name() {
		return package_name;
	}

	public void setpackage_name(String package_name) {
		this.package_name = package_name;
	}

	public String getpackage_price() {
		return package_price;
	}

	public void setpackage_price(String package_price) {
		this.package_price = package_price;
	}

	public int gethairstyle_id() {
		return hairstyle_id;
	}

	public void sethairstyle_id(int hairstyle_id) {
		this.hairstyle_id = hairstyle_id;
	}

	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public ProjectPrice(int id, String package_name, String package_price,
			int hairstyle_id) {
		super();
		this.id = id;
		this.package_name = package_name;
		this.package_price = package_price;
		this.hairstyle_id = hairstyle_id;
	}

	public ProjectPrice(JSONObject jsonObj) {

	}

	/**
	 * Reads int, string, string, int, the same order that writeToParcel writes them, so the values
	 * land in id, package_name, package_price and hairstyle_id. Adding a field means changing both
	 * sides and the constructor together.
	 */
	public static final Creator<ProjectPrice> CREATOR = new Creator<ProjectPrice>() {

		@Override
		public ProjectPrice createFromParcel(Parcel source) {
			return new ProjectPrice(source.readInt(), source.readString(),
					source.readString(), source.readInt());
		}

		@Override
		public ProjectPrice[] newArray(int size) {
			return new ProjectPrice[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(package_name);
		dest.writeString(package_price);
		dest.writeInt(hairstyle_id);
	}

	/**
	 * No file descriptors are written, so the content flags are zero.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
