package com.lordenor.search.entity;

/**
 * Unlike FXSDetail, userjob, is_reserve and shopid are ints here, while latitude and longitude
 * stay strings.
 */
public class HairStylist {

	public int id;

	public String address;
	public String fxs_verify;
	public String head_img;
	public String latitude;
	public String longitude;
	public String nickname;
	public String realname;
	public String shopname;
	public int showCount;
	public int userjob;
	public int is_reserve;
	public int shopid;
	public int come_server_status;

//	address	string	商家地址
//	fxs_verify	string	发型师等级
//	head_img	string	用户头像地址
//	latitude	string	纬度
//	longitude	string	经度
//	nickname	string	昵称
//	realname	string	真实姓名
//	shopname	string	所属商家名称
//	userjob	int	工龄
//	is_reserve int 是否可快速预约
//	showCount	int	秀场合计

}
