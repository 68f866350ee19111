package com.lordenor.user.entity;

/**
 * 用户
 *
 */
public class User {
	 //用户名
	public String username;
	 //用户id
	public int userid;
	 //用户昵称
	public String nickname;
	 //用户头像
	public String head_img;
	 //用户性别，0：女，1：男
	public String sex;
	 //用户生日
	public String birthday;
	 //手机号
	public String tel;
	 //所在省id
	public String provinceid;
	 //所在市id
	public String cityid;
	 //所在区域id
	public String areaid;
	 //个性签名
	public String u_signa;
	 //是否是分销商0：否 1是
	public String is_fxs;
	 //分销描述
	public String fxs_desc;
	 //用户第三方登录的id
	public String login_bind_id;
	 //用户第三方登录类型0：qq 1：sina 2：weixin
	public String login_type;
	 //服务器端生成的票据
	public String token;
	 //用户真实姓名
	public String realname;
	 //职称
	public String userjob;
	 //所属店铺的id
	public String fxs_store;
	 //收益
	public String balance;
	 //是否验证，0否，1是
	public String fxs_verify;
}
