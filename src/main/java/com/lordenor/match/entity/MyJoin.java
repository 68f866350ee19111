/*
 * One record of the user's participation, linking a vote to its match entry and user.
 */
package com.lordenor.match.entity;

public class MyJoin {
	
	public int to_fashion_game_id;
	public int to_vote_user_id;
	public int vote_num;
	public String createdate;
	public String head_img;
	public String nickname;
	public int file_type;

}
