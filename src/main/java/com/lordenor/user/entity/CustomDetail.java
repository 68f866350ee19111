package com.lordenor.user.entity;

/**
 * 客户详细信息
 *
 */
public class CustomDetail {
	 //客户id
	public String id;
	 //客户昵称
	public String nickname;
	 //客户性别0女 1男
	public String sex;
	 //用户个性
	public String u_signa;
	 //客户所在省
	public String provinceid;
	 //客户所在市
	public String cityid;
	 //客户所在地区
	public String areaid;
	 //客户头像
	public String head_img;
	 //客户我送出的玫瑰个数
	public String rose;
	 //客户我送出的炸弹个数
	public String bomb;
	 //经度
	public String longitude;
	 //纬度
	public String latitude;
	 //客户生日
	public String birthday;
}
