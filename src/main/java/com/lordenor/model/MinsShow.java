/*
 * Carries seven fields of one record, six of them held as strings, including userid and pagecount.
 * It can be built empty, from a JSON object, or from a Parcel. writeToParcel writes the six
 * strings and then isaudit, and the Creator reads them back in that order through the
 * seven-argument constructor.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MinsShow implements Parcelable {
	private String userid;
	private String username;
	private String realname;
	private String showpic;
	private String shopname;
	private String pagecount;
	private int isaudit;
	public int getIsaudit() {
		return isaudit;
	}

	public void setIsaudit(int isaudit) {
		this.isaudit = isaudit;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getShowpic() {
		return showpic;
	}

	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}

	public String getShopname() {
		return shopname;
	}

	public void setShopname(String shopname) {
		this.shopname = shopname;
	}

	public String getPagecount() {
		return pagecount;
	}

	public void setPagecount(String pagecount) {
		this.pagecount = pagecount;
	}

	/**
	 * Leaves every field null or 0. The JSON constructor instead gives "" for absent string keys.
	 */
	public MinsShow(){
		
	}
	
	public MinsShow(String userid, String username, String realname, String showpic, String shopname, String pagecount,
			int isaudit) {
		super();
		this.userid = userid;
		this.username = username;
		this.realname = realname;
		this.showpic = showpic;
		this.shopname = shopname;
		this.pagecount = pagecount;
		this.isaudit = isaudit;
	}

	/**
	 * userid and pagecount go through optString, so numeric JSON values are kept as text, for
	 * example 3 becomes "3". Only isaudit is parsed as an int, and it is 0 when absent.
	 */
	public MinsShow(JSONObject jsonObject){
		this.userid=jsonObject.optString("userid");
		this.username=jsonObject.optString("username");
		this.realname=jsonObject.optString("realname");
		this.showpic=jsonObject.optString("showpic");
		this.shopname=jsonObject.optString("shopname");
		this.pagecount=jsonObject.optString("pagecount");
		this.isaudit=jsonObject.optInt("isaudit");
    }
	@Override
	public int describeContents() {
		// 0 means the parcel form of this object carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Six Strings, then one int. This order is what createFromParcel reads, and it is also the
		// constructor's parameter order.
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(realname);
		dest.writeString(showpic);
		dest.writeString(shopname);
		dest.writeString(pagecount);
		dest.writeInt(isaudit);
	}
	
	public static final Parcelable.Creator<MinsShow> CREATOR= new Parcelable.Creator<MinsShow>(){

		@Override
		public MinsShow createFromParcel(Parcel source) {
			// Left-to-right evaluation makes the six readString calls take the six written strings
			// before readInt reads isaudit.
			return new MinsShow(source.readString(), source.readString(), source.readString(),source.readString(),
					source.readString(), source.readString(),
					source.readInt());
		}

		@Override
		public MinsShow[] newArray(int size) {
			return new MinsShow[size];
		}
		
	};

	
}
