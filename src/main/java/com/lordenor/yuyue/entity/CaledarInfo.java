/*
 * Plain holder of public String fields with no methods; status starts as "0" and every other field
 * starts null.
 */
package com.lordenor.yuyue.entity;

public class CaledarInfo {

    public String currdate;
    public String id;
    public String starttime;
    public String endtime;
    public String createtime;
    public String status = "0";
    public String is_open;
    public String type;
    public String package_info;
    public String rest_day;
    public String start;
    public String end;

}
