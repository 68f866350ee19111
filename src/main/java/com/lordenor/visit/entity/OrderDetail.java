package com.lordenor.visit.entity;

public class OrderDetail {
    public String order_id; //订单编号
    public String hairstyle_id;
    public String order_sn; //订单号
    public String nickname; //发型师昵称
    public String order_time; //下单时间，
    public String pay_status; //订单状态
    public String head_img; //发型师头像
    public String come_address; //上门地址
    public String come_date; //上门日期
    public String start_time; //上门时间
    public String tel_code; //上门验证码
    public String hairstyleMobile; //发型师手机号
    /**
     * Comma-separated name-price-count entries. For example, 烫ok-230-1 means price 230 and count
     * 1. Prices here are strings.
     */
    public String detail_package; //洗剪吹ok-150-1,染ok-200-1,烫ok-230-1
    public String all_price; //订单总价格
    public String consume_verify_code; //消费验证码

    /** 一番单*/
    public String customer_nickname; //客户要显示的昵称
    public int is_activity;//好物买买买的
    public double reduction_price;
    public String activity_desc;






}
