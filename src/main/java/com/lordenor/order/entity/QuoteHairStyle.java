package com.lordenor.order.entity;

/**
 * Field names match the listed keys. Here quotePrice is a String, while SpendOrder stores it as a
 * double.
 */
public class QuoteHairStyle {
	/**
	 *   shopid
			nickname
			userjob
			quotePrice
			hairStyleUse
			shopAddress
			shopname
			fxs_verify
			reserve_date
			huserid
			comment_level
			is_reserve
			to_order_num
			reserve_id
			reserve_project
			head_img
			sex
			isSelected
	 */
	public int shopid;
	public String nickname;
	public int userjob;
	public String quotePrice;
	public String hairStyleUse;
	public String shopAddress;
	public String shopname;
	public String fxs_verify;
	public String reserve_date;
	public int huserid;
	public double comment_level;
	public String is_reserve;
	public int to_order_num;
	public int reserve_id;
	public String reserve_project;
	public String head_img;
	public int sex;
	public int isSelected;
}
