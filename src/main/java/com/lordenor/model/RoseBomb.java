/*
 * Holds one contributing user's entry: an id, a nickname, a head image, a consumed count and two
 * text fields. It is filled either from a JSON object or from a Parcel. The JSON constructor reads
 * each key by name, while the Parcel path depends on writeToParcel and CREATOR agreeing on field
 * order, which starts with consume_num rather than userid.
 */
package com.lordenor.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * 贡献明星
 */
public class RoseBomb implements Parcelable {
	private int userid;
	private String nickname;
	private String head_img;
	private int consume_num;
	private String u_signa;
	private String fxs_desc;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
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

	public int getConsume_num() {
		return consume_num;
	}

	public void setConsume_num(int consume_num) {
		this.consume_num = consume_num;
	}

	public String getU_signa() {
		return u_signa;
	}

	public void setU_signa(String u_signa) {
		this.u_signa = u_signa;
	}
	
	public String getFxs_desc() {
		return fxs_desc;
	}

	public void setFxs_desc(String fxs_desc) {
		this.fxs_desc = fxs_desc;
	}


	public RoseBomb(int consume_num, String nickname, String head_img,
			int userid, String u_signa, String fxs_desc) {
		super();
		this.consume_num = consume_num;
		this.nickname = nickname;
		this.head_img = head_img;
		this.userid = userid;
		this.u_signa = u_signa;
		this.fxs_desc = fxs_desc;
	}

	
	
	/**
	 * Each opt call returns a default when a key is missing or has the wrong type: 0 for ints and
	 * an empty string for text. A sparse object therefore still builds without throwing.
	 */
	public RoseBomb(JSONObject jsonObject) {
		super();
		this.consume_num = jsonObject.optInt("consume_num");
		this.nickname = jsonObject.optString("nickname");
		this.head_img = jsonObject.optString("head_img");
		this.userid = jsonObject.optInt("userid");
		this.u_signa = jsonObject.optString("u_signa");
		this.fxs_desc = jsonObject.optString("fxs_desc");
	}

	/**
	 * Reads are positional: the first int becomes consume_num and the second becomes userid,
	 * matching both the constructor's parameter order and the writes in writeToParcel. Swapping
	 * either side would silently exchange the two numbers.
	 */
	public static final Creator<RoseBomb> CREATOR = new Creator<RoseBomb>() {

		@Override
		public RoseBomb createFromParcel(Parcel source) {
			return new RoseBomb(source.readInt(), source.readString(),
					source.readString(), source.readInt(), source.readString(),
					source.readString());
		}

		@Override
		public RoseBomb[] newArray(int size) {
			return new RoseBomb[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(consume_num);
		dest.writeString(nickname);
		dest.writeString(head_img);
		dest.writeInt(userid);
		dest.writeString(u_signa);
		dest.writeString(fxs_desc);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
