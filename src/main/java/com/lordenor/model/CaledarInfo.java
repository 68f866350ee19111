/*
 * Holds one record of thirteen fields that is read from a JSON object or rebuilt from an Android
 * Parcel, so it can be passed between components. The JSON constructor and the Parcel Creator each
 * fill every field. The Parcel path needs writeToParcel and createFromParcel to handle the fields
 * in one fixed order. Adding or moving a field therefore means changing both of them, plus the
 * all-fields constructor whose argument order the Creator follows.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CaledarInfo implements Parcelable{
	
	private String endtime;
	private int status;
	private String starttime;
	private int userid;
	private String currdate;
	private String rest_day;
	private String createtime;
	private int is_open;
	private int type;
	private String package_info;
	private int id;
	private String start;
	private String end;
	
	
	
	
	
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public int getUserid() {
		return userid;
	}
	public void setUserid(int userid) {
		this.userid = userid;
	}
	public String getCurrdate() {
		return currdate;
	}
	public void setCurrdate(String currdate) {
		this.currdate = currdate;
	}
	public String getRest_day() {
		return rest_day;
	}
	public void setRest_day(String rest_day) {
		this.rest_day = rest_day;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public int getIs_open() {
		return is_open;
	}
	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getPackage_info() {
		return package_info;
	}
	public void setPackage_info(String package_info) {
		this.package_info = package_info;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getEnd() {
		return end;
	}
	public void setEnd(String end) {
		this.end = end;
	}
	
	/**
	 * The argument order here is the order in which createFromParcel reads values, and that is the
	 * order writeToParcel writes them. Swapping two arguments of the same type still compiles but
	 * silently exchanges their values.
	 */
	public CaledarInfo(String endtime, int status, String starttime,int userid,
			String currdate, String rest_day, String createtime, int is_open,
			int type, String package_info, int id, String start, String end) {
		super();
		this.endtime = endtime;
		this.status = status;
		this.starttime = starttime;
		this.userid = userid;
		this.currdate = currdate;
		this.rest_day = rest_day;
		this.createtime = createtime;
		this.is_open = is_open;
		this.type = type;
		this.package_info = package_info;
		this.id = id;
		this.start = start;
		this.end = end;
	}
	
	/**
	 * Missing keys do not throw: optString gives an empty string and optInt gives 0, so an absent
	 * id and an id of 0 look the same. A numeric string such as "5" is still coerced to 5 by
	 * optInt.
	 */
	public CaledarInfo(JSONObject jsonObject){
    	this.endtime=jsonObject.optString("endtime");
    	this.status=jsonObject.optInt("status");
    	this.starttime=jsonObject.optString("starttime");
    	this.userid=jsonObject.optInt("userid");
    	this.currdate=jsonObject.optString("currdate");
    	this.rest_day=jsonObject.optString("rest_day");
    	this.createtime=jsonObject.optString("createtime");
    	this.is_open=jsonObject.optInt("is_open");
    	this.type=jsonObject.optInt("type");
    	this.package_info=jsonObject.optString("package_info");
    	this.id=jsonObject.optInt("id");
    	this.start=jsonObject.optString("start");
    	this.end=jsonObject.optString("end");
    }
	@Override
	public int describeContents() {
		// 0 means the parcel form of this object carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes in the exact sequence createFromParcel reads back: String, int, String, int,
		// three Strings, two ints, String, int, two Strings.
		dest.writeString(endtime);
		dest.writeInt(status);
		dest.writeString(starttime);
		dest.writeInt(userid);
		dest.writeString(currdate);
		dest.writeString(rest_day);
		dest.writeString(createtime);
		dest.writeInt(is_open);
		dest.writeInt(type);
		dest.writeString(package_info);
		dest.writeInt(id);
		dest.writeString(start);
		dest.writeString(end);
	}
	
	public static final Parcelable.Creator<CaledarInfo> CREATOR= new Parcelable.Creator<CaledarInfo>(){

		@Override
		public CaledarInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so each read call takes the next value that
			// the matching write produced. That is why the reads can be inlined into the
			// constructor call.
			return new CaledarInfo(source.readString(), source.readInt(), source.readString(),source.readInt(),
					source.readString(), source.readString(), source.readString(), source.readInt(),
					source.readInt(), source.readString(), 
					source.readInt(), source.readString(), source.readString());
		}

		@Override
		public CaledarInfo[] newArray(int size) {
			// Returns an array of nulls of the requested length, which Parcel uses when unpacking
			// arrays of this type.
			return new CaledarInfo[size];
		}
		
	};
}
