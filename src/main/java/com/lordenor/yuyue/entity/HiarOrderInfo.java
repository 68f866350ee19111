/*
 * Public-field record; all_price is a double here but a String in ConfirmOrderInfo and OrderInfo,
 * and pay_status is an int defaulting to 0.
 */
package com.lordenor.yuyue.entity;

public class HiarOrderInfo {

    public int id;
    public String projec_name;
    public String order_sn;
    public double all_price;
    public String order_mobile;
    public String order_name;
    public String random_code;
    public int pay_status;
    public String spenddate;
    public int cuserid;
    public String head_img;
    public String nickname;
    public String realname;
    public String shop_name;
    public int shop_id;
    public String shop_address;
    public int huserid;

}
