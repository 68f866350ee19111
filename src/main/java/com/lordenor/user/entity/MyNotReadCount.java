package com.lordenor.user.entity;

/**
 * 我未读礼物/评论/赞的个数
 *
 */
public class MyNotReadCount {
	 //礼物未读数
	public int giftCount;
	 //评论未读数
	public int commentCount;
	 //点赞未读数
	public int voteCount;
	/**
	 * 预约数
	 */
	public int preBuyCount;
}
