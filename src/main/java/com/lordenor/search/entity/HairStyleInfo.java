package com.lordenor.search.entity;

/**
 * Holds the same fields as FXSDetail plus counters and coordinates, all as strings. click_num,
 * rose, bomb and dp_count must be parsed before any arithmetic or comparison.
 */
public class HairStyleInfo {

	public String id;
	public String fxs_verify;
	public String userjob;
	public String is_reserve;
	public String fxs_desc;
	public String provinceid;
	public String cityid;
	public String shopid;
	public String shopname;
	public String realname;
	public String mobile;
	public String address;
	public String sex;
	public String nickname;
	public String head_img;
	public String click_num;
	public String rose;
	public String bomb;
	public String dp_count;
	public String latitude;
	public String longitude;

//	id	int	会员ID
//	fxs_verify	string	发型师等级
//	userjob	string	工龄
//	is_reserve	string	指定预约服务次数
//	fxs_desc	string	发型师描述
//	provinceid	string	省ID
//	cityid	string	市ID
//	shopid	string	所属商家ID
//	shopname	string	所属商家名称
//	realname	string	真实姓名
//	mobile	string	电话
//	address	string	联系地址	
//	sex	string	性别
//	nickname	string	昵称
//	head_img	string	用户头像地址
//	click_num	string	点击数
//	rose	string	鲜花数
//	bomb	string	炸弹数
//	dp_count	string	点评次数

}
