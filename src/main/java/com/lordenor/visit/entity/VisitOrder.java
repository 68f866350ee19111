package com.lordenor.visit.entity;

public class VisitOrder {
    /*"user_id": 1,  用户ID
      "nickname": 昵称,用户姓名
      "head_img": 正方形头像,
      "come_address": 上门地址,
      "come_date": 服务日期,
      "start_time": 服务时间 如09：00,
      "tel_code": 验证码,
      "all_price": 订单总价格,
      "detail_package": 项目信息 ,格式：园染ok-1200-1,
      "order_time": 下单时间,
      "shop_id": 评价必带字段,
      "order_id": 订单号,
      "pay_status": 订单状态,5定金交易中，6定金交易完成，
      7尾款交易中 8尾款交易完成 9交易完成*/

     public int user_id;
     public int order_id;
     public double all_price;
     public String nickname;
     public String head_img;
     public String come_address;
     public String start_time;
     public String tel_code;
     public String order_date;
     /**
      * 5 deposit in progress, 6 deposit done, 7 balance in progress, 8 balance done, 9 finished.
      */
     public int pay_status;
     /**
      * Required when submitting a rating.
      */
     public int shop_id;
     public String come_date;
     public String detail_package;



}
