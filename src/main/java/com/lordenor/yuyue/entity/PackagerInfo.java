/*
 * Public-field record; package_price is a double, and the validity bounds are Strings.
 */
package com.lordenor.yuyue.entity;

public class PackagerInfo {

    public int id;
    public String hairstyle_id;
    public String package_name;
    public String package_desc;
    public String valida_start_time;
    public String valida_end_time;
    public double package_price;

}
