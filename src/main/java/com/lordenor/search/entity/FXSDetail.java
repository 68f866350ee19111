package com.lordenor.search.entity;

/**
 * Every field is a String, id included, although the key list below gives id as int, so numeric
 * values must be parsed before use.
 */
public class FXSDetail {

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

}
