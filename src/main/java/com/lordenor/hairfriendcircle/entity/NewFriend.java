/*
 * Holds one friend request: the requesting and receiving user ids, a nickname, real name and head
 * image, the message, the time and the verification result.
 */
package com.lordenor.hairfriendcircle.entity;

/**
 * 新朋友
 *
 */
public class NewFriend {

	public int id;
	/**请求添加好友userid*/
	public int userid;
	/**接受添加请求的userid*/
	public int touserid;
	
	public String nickname;
	public String createtime;
	public String head_img;
	public String send_valida_info;
	
	/**验证结果 1:好友 2：发送请求的验证信息*/
	public int is_valida;
	
	public String realname;
	
	public int is_fxs;
	
}
