/*
 * Public-field record: int ids and status, String start and end times.
 */
package com.lordenor.yuyue.entity;

public class HairStyleWorkTimeInfo {

    public int id;
    public String starttime;
    public String endtime;
    public int status;
    public int huserid;

}
