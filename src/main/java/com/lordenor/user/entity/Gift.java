package com.lordenor.user.entity;

/**
 * 礼物
 *
 */
public class Gift {
	 //用户id
	public int userid;
	 //玫瑰来源
	public int score_souce;
	 //送出时间
	public String createtime;
	 //送出玫瑰的人昵称
	public String nickname;
	 //送出玫瑰的人头像
	public String head_img;
	 //是否是分销商 0：否 1：是
	public int is_fxs;
	 //真实姓名
	public String realname;
	 //分销说明
	public String fxs_desc;
}
