/*
 * Serializable data holder for a single comment, covering its author, rating level, text, images
 * and shop fields; callers set the public fields directly.
 */
package com.lordenor.visit.entity;

import java.io.Serializable;

/**
 * 评论实体类
 *
 */
public class Comment implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public int user_id;
	public int hairstyle_id;
	public int comment_level;
	public String content;
	public String timeSpaceDesc;
	public String image_addr;
	public int is_fxs;
	
	
	/*** 评论相关数据结构 start**/
	public int shop_id;
	public String head_img;
	public String nickname;
	/*** 评论相关数据结构 end**/
	
	public String compshowpic;
}
