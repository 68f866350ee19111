/*
 * Public-field record; huserid, reserve_id and cuserid are ints defaulting to 0, while price and
 * shop_id stay Strings.
 */
package com.lordenor.yuyue.entity;

public class OrderInfo {

    public int huserid;
    public int reserve_id;
    public String shop_name;
    public String projec_name;
    public String all_price;
    public String spenddate;
    public int cuserid;
    public String shop_id;
    public String shop_address;
    public String order_mobile;
    public String random_code;

}
