/*
 * Holds one salon row from the shop list response; MerchantActivity fills these from JSON, shows
 * them in its list, maps their coordinates and passes one to the detail screen as a Serializable
 * extra.
 */
package com.lordenor.search.entity;

import java.io.Serializable;

public class Shop implements Serializable {

	private static final long serialVersionUID = 1L;
	public int shopid;
	public String shopname;
	public int total_comment;
	public int totalcount;
	/**
	 * MerchantActivity uses this as an index into six star images, so it must be 0 to 5.
	 */
	public int total_comment_level;
	public String address;
	public String telephone;
	public String showpic;
	public String showpicfile;
	/** 经度 **/
	public String longitude;
	/** 纬度 **/
	public String latitude;

	/**
	 * 距离文字
	 */
	public String distanceStr;
	/**
	 * 距离
	 */
	public double distance;
	public int is_auth;
}
