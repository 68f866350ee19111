package com.lordenor.user.entity;

/**
 * 个人主页基本信息
 *
 */
public class MemberPage_Info {
	 //头像
	public String head_img;
	 //粉丝个数
	public String fansCount;
	 //获得点赞数
	public String praise_num;
	 //获得礼物个数
	public String gift_num;
	 //是否已关注
	public String isFollow;// 0已关注 1未关注
	/**
	 * 关注者个数
	 */
	public String followCount;
	 //用户id
	public String id;
	 //用户所在城市id
	public String cityid;
	 //纬度
	public String latitude;
	 //经度
	public String longitude;
	 //用户个性签名
	public String u_signa;
	 //用户昵称
	public String nickname;
	//性别
	public String sex;
}
