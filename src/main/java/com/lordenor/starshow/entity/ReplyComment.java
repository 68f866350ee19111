/*
 * Public-field data holder for one reply to a comment, with both the replying user and the user
 * being replied to.
 */
package com.lordenor.starshow.entity;

public class ReplyComment {

	/**
	 * 回复评论列表bean
	 */
	
	public int id;
	
	public int starshowId;
	
	public int commentId;
	
	public int replyUserId;
	
	public String replyNickName;
	
	public String replyHeadImg;
	
	public int toReplyUserId;
	
	public String toReplyNickName;
	
	public String toReplyHeadImg;
	
	public String replyContent;
	
	public String createtime;
}
