/*
 * Plain data holder for a match entry's detail view: media addresses, author profile, follow state
 * and counters, all stored as Strings.
 */
package com.lordenor.match.entity;

public class MatchDetail {

	public String video_play_addr;
	public String image_play_addr;
	public String nickname;
	public String createtime;
	public String head_img;
	public String self_recommend;
	public String org_info;
	public String model_name;
	public String age;
	public String fans_num;
	public String isFollow;
	public String gameTimeSpaceDesc;
	public String issue_user_id;
	public String click_num;
	public String showpic;

}
