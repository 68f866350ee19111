package com.lordenor.order.entity;

/**
 * Field names match the JSON keys listed below, so renaming a field breaks the mapping.
 */
public class QuoteReserveOrder {
	/**
	 * userid distance hairStyleUse reserve_date hairStyleId
	 * to_reserve_num reserve_project reserve_id sex nickname head_img
	 */
	public int userid;
	public double distance;
	public String hairStyleUse;
	public String reserve_date;
	public int hairStyleId;
	public int to_reserve_num;
	public String reserve_project;
	public int reserve_id;
	public int sex;
	public String nickname;
	public String head_img;
}
