/*
 * Holds one hairstylist entry: user id, head image, nickname and username.
 */
package com.lordenor.hairfriendcircle.entity;

public class MyHairstylist {
	
	public int userid;
	
	/**
	 * 头像
	 */
	public String head_img;
	
	/**
	 * 理发师
	 */
	public String nickname;
	
	/**
	 * 手机号码
	 */
	public String username;
}
