/*
 * Public fields for one news item, filled from the JSON list.
 */
package com.lordenor.fashion.entity;

public class ActivityListInfo {
	public String info_title;
	public int is_recommend;
	public String showpic;
	public String show_content;
	public String createtime;
	public int id;

}
