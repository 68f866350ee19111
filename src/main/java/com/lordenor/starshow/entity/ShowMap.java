/*
 * Public-field data holder for a post, its author and its counters. Every value is kept as a
 * String, unlike StarShow, which stores ids and counts as ints.
 */
package com.lordenor.starshow.entity;

public class ShowMap {
	
	public String id;
	public String username;
	public String sex;
	public String face;
	public String hairquality;
	public String createtime;
	public String hairnum;
	public String user_id;
	public String issueUserId;
	public String cityid;
	public String content;
	public String hairstyle;
	public String is_recommend;
	public String nickname;
	public String head_img;
	public String hairtype;
	public String rose_count;
	public String piao_count;
	public String dp_count;
	public String bomb_count;
	
	public String haircurls;
	public String isFollow;
	public String is_fxs;
	public String showpicfile;
}
