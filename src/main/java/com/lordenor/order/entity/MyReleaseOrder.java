package com.lordenor.order.entity;

/**
 * Field names match the JSON keys listed below. A pay_status of "0" means unpaid.
 */
public class MyReleaseOrder {
	/**
	 * hairStyleUse
	 * userid
	 * phone
	 * pay_status//检查是否支付（0：未支付）
	 * isSelected
	 * huserid
	 * quoteCount
	 * reserve_date
	 * reserve_id
	 * reserve_project
	 * nickname
	 */
	public String hairStyleUse;
	public int userid;
	public String phone;
	public String pay_status;
	public int isSelected;
	public int huserid;
	public int quoteCount;
	public String reserve_date;
	public int reserve_id;
	public String reserve_project;
	public String nickname;
}
