/*
 * Plain data holder for one match comment; its replies are kept as a single String.
 */
package com.lordenor.match.entity;

public class MatchComment {

	public int comment_id;
	public int comment_user_id;
	public String head_img;
	public String nickname;
	public String content;
	public String createtime;
	public String timeSpaceDesc;
	public String replyList;

}
