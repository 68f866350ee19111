package com.lordenor.user.entity;

/**
 * 推荐明星
 *
 */
public class Recommend {
	 //用户id
	public int userid;
	 //用户昵称
	public String nickname;
	 //用户头像
	public String head_img;
	 //拼音首字母
	public String firstcode;
	 //关注我的用户
	public int userFansCount;
	 //个性签名
	public String u_signa;
	 //0=关注我，1=互相关注，2我关注他
	public int is_follow=0;
	 //是否分销商0：否 1：是
	public int is_fxs;
	 //分销描述
	public String fxs_desc;
}
