/*
 * Serializable data holder for one friend's profile, which lets it travel as an Intent extra, as
 * the chat screen reads it.
 */
package com.lordenor.hairfriendcircle.entity;

import java.io.Serializable;

/**
 * 朋友列表
 */
public class MyFriend implements Serializable{

	private static final long serialVersionUID = 1L;
	public int userid;
    public String head_img;
    public String nickname;
    public String fxs_desc;
    public String realname;
    public String firstcode;
    // 是否是发型师（1：是，0：不是）
    public int is_fxs;
    public String u_signa;


}
