/*
 * Serializable public-field holder for a post, with width and height for both showpic and
 * compshowpic. Its types differ from StarShow: face and cityid are ints here, while fxs, the
 * coordinates and showpicfile are Strings. The fixed serialVersionUID keeps serialized forms
 * readable after compatible field changes.
 */
package com.lordenor.starshow.entity;

import java.io.Serializable;

public class StarShow2 implements Serializable {
	/** 星空间数据bean */
	private static final long serialVersionUID = 1L;
	public int id;
	public int user_id;
	public int sex;
	public int face;
	public int hairquality;
	public String createtime;
	public String username;
	public String showsalog;
	public int haircurls;
	public int hairtype;
	public int hairstyle;
	public int hairnum;
	public int is_effect;
	public int showtype;
	public int rose_count;
	public int piao_count;
	public int dp_count;
	public int bomb_count;
	public int is_recommend;
	public int cityid;
	public String content;
	public String fxs;
	public String head_img;
	public String nickname;
	public String showpic;
	public String location_lat;
	public String location_lng;
	public String showpicfile;
	public String compshowpic;
	public int imageHeight;
	public int imageWidth;
	public int compImageHeight;
	public int compImageWidth;
}
