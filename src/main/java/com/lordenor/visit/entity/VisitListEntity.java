package com.lordenor.visit.entity;

/*
  上门项目中心列表
 */
public class VisitListEntity {
  /*  "user_id": 26,
      "nickname": 昵称,
      "head_img": 头像,
      "project_name_arr": 项目，
      "is_reserve": 是否可预约1可2不可
      "haird_number":, 接发数
      "rate_number": 评分数,
      "longitude":, 经度
      "come_area":, 服务区域
      "wait": 是否等用户选择地址
      "distance": 距离大小数值,
      "service_scope":, 经营范围
      "fxs_verify": 是否带分享图标（1标识带，非0）,
      "low_price": 最低价格,*/

    public String latitude; //latitude纬度
    public String longitude; //longitude经度
    public int user_id;
    public String nickname;
    public String head_img;
    public String project_name_arr;
    /**
     * 1 means bookable, 2 means not.
     */
    public int is_reserve;
    public int haird_number;
    public int rate_number;
    public int wait;
    public double distance;
    public String service_scope;
    /**
     * 1 means the share icon is shown.
     */
    public int fxs_verify;
    public double low_price;
    public String come_area;



}
