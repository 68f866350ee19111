/*
 * Holds one reservation with a hair stylist: its date and time span, the project, and the
 * stylist's phone, shop and address.
 */
package com.lordenor.user.entity;

/**
 * 我的预约
 *
 */
public class MyReserve {
	 //预约id
	public int reserve_id;
	 //美发师手机号
	public String phone;
	 //预约项目
	public String reserve_project;
	 //美发师id
	public int huserid;
	 //预约日期
	public String reserve_date;
	 //开始时间
	public String starttime;
	 //结束时间
	public String endtime;
	public String nickname;
	public String head_img;
	public int user_order_id;
	public String shopname;
	public String address;
	public int shopid;
}
