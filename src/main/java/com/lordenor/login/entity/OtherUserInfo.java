package com.lordenor.login.entity;

import java.io.Serializable;

/**
 * Account data of a third-party login: type 1 = WeChat, 2 = QQ, 3 = Weibo (0 = plain phone
 * registration), bindId = the third party's user id, nickname, avatar URL and sex.
 */
public class OtherUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	public String bindId;
	public String nickName;
	public String head_img;
	public int sex;

	public OtherUserInfo(int type) {
		this.type = type;
	}
}
