/*
 * Carries the eight fields of one record, which can be built empty, set field by field, filled
 * from a JSON object, or restored from a Parcel. writeToParcel and the Creator share one field
 * order that matches the eight-argument constructor, so any field change must touch all three.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class HairStylist implements Parcelable {
	private int showCount;
	private String fxs_verify;
	private String fxs_store;
	private String nickname;
	private String head_img;
	private int id;
	private String realname;
	private int is_reserve;
	
	
	public int getShowCount() {
		return showCount;
	}


	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}


	public String getFxs_verify() {
		return fxs_verify;
	}


	public void setFxs_verify(String fxs_verify) {
		this.fxs_verify = fxs_verify;
	}


	
	public String getFxs_store() {
		return fxs_store;
	}


	public void setFxs_store(String fxs_store) {
		this.fxs_store = fxs_store;
	}


	public String getNickname() {
		return nickname;
	}


	public void setNickname(String nickname) {
		this.nickname = nickname;
	}


	public String getHead_img() {
		return head_img;
	}


	public void setHead_img(String head_img) {
		this.head_img = head_img;
	}


	public int getId() {
		return id;
	}


	public void setId(int id) {
		this.id = id;
	}


	public String getRealname() {
		return realname;
	}


	public void setRealname(String realname) {
		this.realname = realname;
	}
	

	public int getIs_reserve() {
		return is_reserve;
	}


	public void setIs_reserve(int is_reserve) {
		this.is_reserve = is_reserve;
	}

	
	/**
	 * Leaves strings null and ints 0, unlike the JSON constructor, which stores empty strings for
	 * missing keys.
	 */
	public HairStylist(){
		
	}
	public HairStylist(int showCount, String fxs_verify, String fxs_store, String nickname,
			String head_img, int id, String realname, int is_reserve) {
		super();
		this.showCount = showCount;
		this.fxs_verify = fxs_verify;
		this.fxs_store = fxs_store;
		this.nickname = nickname;
		this.head_img = head_img;
		this.id = id;
		this.realname = realname;
		this.is_reserve = is_reserve;
	}

	/**
	 * Absent keys give "" for strings and 0 for ints rather than an exception, so showCount, id
	 * and is_reserve read 0 whenever the JSON omits them.
	 */
	public HairStylist(JSONObject jsonObject){
		this.showCount=jsonObject.optInt("showCount");
    	this.fxs_verify=jsonObject.optString("fxs_verify");
    	this.fxs_store=jsonObject.optString("fxs_store");
    	this.nickname=jsonObject.optString("nickname");
    	this.head_img=jsonObject.optString("head_img");
    	this.id=jsonObject.optInt("id");
    	this.realname=jsonObject.optString("realname");
    	this.is_reserve=jsonObject.optInt("is_reserve");
    	
    }
	@Override
	public int describeContents() {
		// 0 means the parcel form of this object carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order: int, four Strings, int, String, int. createFromParcel must read the same
		// sequence.
		dest.writeInt(showCount);
		dest.writeString(fxs_verify);
		dest.writeString(fxs_store);
		dest.writeString(nickname);
		dest.writeString(head_img);
		dest.writeInt(id);
		dest.writeString(realname);
		dest.writeInt(is_reserve);
	}
	
	public static final Parcelable.Creator<HairStylist> CREATOR= new Parcelable.Creator<HairStylist>(){

		@Override
		public HairStylist createFromParcel(Parcel source) {
			// Arguments are evaluated left to right, so each read picks up the value written at
			// the same position in writeToParcel.
			return new HairStylist(source.readInt(), source.readString(), source.readString(),source.readString(),
					source.readString(), source.readInt(), source.readString(), source.readInt());
		}

		@Override
		public HairStylist[] newArray(int size) {
			// Returns an array of nulls of the requested length for Parcel's array unpacking.
			return new HairStylist[size];
		}
		
	};
}
