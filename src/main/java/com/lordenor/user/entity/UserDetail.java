package com.lordenor.user.entity;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class UserDetail implements Serializable {

	/**
	 * This is a fixed version id. Changing it or the field types breaks reading back earlier
	 * serialized instances.
	 */
	private static final long serialVersionUID = 1L;

	// 用户id
	public int id;

	// 用户昵称
	public String nickname;

	// 性别0女 1男
	public int sex;

	// 手机号
	public String tel;

	// 用户个性
	public String u_signa;

	// 用户所在省id
	public int provinceid;

	// 用户所在的市id
	public int cityid;

	// 用户所在区域id
	public int areaid;

	// 用户头像
	public String head_img;
	
	public String realname;
	
	// 是否是分销商0：否 1是
	public int is_fxs;

	// 分销说明
	public String fxs_desc;

	public String starList;
}
