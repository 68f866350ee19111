/*
 * Public fields for one interaction post's detail: author, content, picture, counts, sex, issuing
 * user id and elapsed-time text.
 */
package com.lordenor.intercat.entity;

public class IntercationDetail {
	public int id;
	public String showpicfile;
	public String createtime;
	public String head_img;
	public String inter_content;
	public String nickname;
	public int dp_count;
	public int piao_count;
	public String inter_title;
	public String sex;
	public String is_fxs;
	public int issueUserId;
	public int assistCount;
	/**
	 * 时间间隔描述
	 */
	public String timeSpaceDesc;
}
