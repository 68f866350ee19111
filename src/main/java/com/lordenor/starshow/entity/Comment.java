/*
 * Public-field data holder for one review, its author's display details and its reply count.
 */
package com.lordenor.starshow.entity;

public class Comment {

	/**
	 * 评价星生活数据bean
	 */
	
	public int id;
	public String content;
	public int user_id;
	public int comment_level;
	public int envir_level;
	public String head_img;
	public String nickname;
	public String createtime;
	public int is_fxs;
	
	public int replyCount;
}
