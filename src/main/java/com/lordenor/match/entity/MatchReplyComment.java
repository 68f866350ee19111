/*
 * Holds one reply to a match comment: its text and the replier's nickname.
 */
package com.lordenor.match.entity;

public class MatchReplyComment {

	public String reply_content;
	public String nickname;

}
