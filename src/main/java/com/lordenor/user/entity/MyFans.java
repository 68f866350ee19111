package com.lordenor.user.entity;

/**
 * 我的粉丝
 *
 */
public class MyFans {
	 //用户id
	public int userid;
	 //用户昵称
	public String nickname;
	 //用户头像
	public String head_img;
	 //真实姓名
	public String realname;
	 //拼音首字母
	public String firstcode;
	 //关注我的人数
	public int userFansCount;
	 //个性签名
	public String u_signa;
	 //是否是分销商 0：否 1：是
	public int is_fxs;
	 //0=关注我，1=互相关注，2我关注他
	public int isFollow;
	 //默认为0
	public int is_follow=0;
	 //分销说明
	public String fxs_desc;
}
