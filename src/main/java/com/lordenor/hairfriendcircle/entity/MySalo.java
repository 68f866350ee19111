/*
 * Holds one shop entry: id, name, auth flag, pictures and logo, address, phone, coordinates,
 * distance, two counters and an integer rating.
 */
package com.lordenor.hairfriendcircle.entity;

public class MySalo {
	
	/**是否认证 1:已认证 2：未认证*/
	public int is_auth;
	
	public int shopid; 
	
	
	public String shopname;
	public double distance;
	public String showpic;
	public int dp_count;
	public int click_num;
	/**
	 * 商家logo
	 */
	public String showpicfile;
	
	public String address;
	
	//商家电话
	public String telephone;
	/**
	 * 经度
	 * */
	public String longitude;
	/**
	 * 纬度
	 * */
	public String latitude;
	
	/**服务等级评分*/
	public int total_comment_level;
	
}
