package com.lordenor.order.entity;

/**
 * One row from the response's "list" array as parsed by JsonUtil.toObjectList. A pay_status of "0"
 * means unpaid.
 */
public class SpendOrder {
	/**
	 * userid comment_status pay_status distance hairStyleUse reserve_date
	 * random_code reserve_project reserve_id nickname sex head_img huserid
	 * quotePrice
	 */
	public int userid;
	public int comment_status;
	public String pay_status;
	public double distance;
	public String hairStyleUse;
	public String reserve_date;
	public String random_code;
	public String reserve_project;
	public int reserve_id;
	public String nickname;
	public int sex;
	public String head_img;
	public int huserid;
	public double quotePrice;

}
