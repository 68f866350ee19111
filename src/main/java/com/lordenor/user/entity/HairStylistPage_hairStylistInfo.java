package com.lordenor.user.entity;

/**
 * 美发师主页基本信息
 *
 */
public class HairStylistPage_hairStylistInfo {
	 //头像
	public String head_img;
	 //是否预约 0可预约1不可预约
	public String is_reserve;
	 //美发师所在商店的id，用于预约
	public String shopid;
	 //美发师所在商店的名称，用于显示
	public String shopname;
	 //美发师id
	public String id;
	 //美发师所在城市的id
	public String cityid;
	 //美发师昵称
	public String nickname;
	 //是否已关注 0是 1否
	public String isFollow;
	 //粉丝个数
	public String fansCount;//关注我的人数
	 //已关注人数
	public String followCount;//我关注的人数
	 //获得点赞数
	public String praise_num;
	 //获得礼物个数
	public String gift_num;
	 //性别0女 1男
	public String sex;
	 //电话号码
	public String mobile;
	 //地址
	public String address;
	 //是否分销商
	public String fxs_desc;//1 或者 0
	 //是否认证
	public String fxs_verify;//1 或者 0
	 //美发师职称
	public String userjob;
}
