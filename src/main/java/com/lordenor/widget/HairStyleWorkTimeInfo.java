/*
 * Plain data holder for one work-time entry, with start and end strings and ids.
 */
package com.lordenor.widget;

/**
 * 发型师工作时间详情类
 *
 */
public class HairStyleWorkTimeInfo{

	public int status;
	public String starttime;
	public String endtime;
	public int huserid;
	public int id;
}
