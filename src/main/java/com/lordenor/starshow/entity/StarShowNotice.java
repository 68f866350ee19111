/*
 * Public-field data holder for a user profile with shop, location and distance; the coordinates
 * are Strings while distance is a double.
 */
package com.lordenor.starshow.entity;

public class StarShowNotice {
	/**
	 * 帅哥详情
	 */
	public int userjob;
	public int userid;
	public int sex;
	public String nickname;
	public String head_img;
	public String shopname;
	public String fxs_verify;
	public int is_reserve;
	public int showCount;
	public int shopid;
	public String address;
	public String longitude;
	public String latitude;
	public double distance;
}
