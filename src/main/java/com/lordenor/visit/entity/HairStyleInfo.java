package com.lordenor.visit.entity;

/**
 * Field names mirror the response keys listed below.
 */
public class HairStyleInfo {

    /*
      'user_id': 26,
      'nickname': 昵称,
      'head_img': 头像,
      'qual_honour': 我的荣耀,
      'org_info':, 归属机构信息,
      'is_open_come_service': 是否开通上门服务,0: 未开通 1: 已开通,
      'low_price': 最低价格,
      'rate_number': 评价数量,
      'total_comment_level': 整体评价星级,0级~5级 3.0
      'age_desc': 年限,1-3年,3-5年,5-10年,10年以上
      'sex': 性别,1男，2女
      'haird_number': 接发数,
      'distance': 距离大小数值,
      'come_start_time': 上门服务开始时间,
      'come_end_time': 上门服务结束时间,
      'fxs_verify': 是否带分享图标（1标识带，非0）,
      'come_area': 服务区域,
      'employ_number': 雇工人数,
      'service_scope':, 经营范围,
      'come_server_status': 是否可以上门服务,
      'is_reserve': 今日是否可预约
        1可以 2不可以
     */

	public int user_id;
	public String nickname;
	public String head_img;
	public String qual_honour;
	/**
	 * 0 means not enabled, 1 means enabled.
	 */
	public int is_open_come_service;
	public double low_price;
	public int rate_number;
	/**
	 * Whole stars from 0 to 5.
	 */
	public int total_comment_level;
	public String age_desc;
	/**
	 * 1 is male, 2 is female.
	 */
	public int sex;
	public double distance;
	/**
	 * 1 means the share icon is shown.
	 */
	public int fxs_verify;
	public String come_start_time;
	public String come_end_time;
	public String come_area;
	public String org_info;
	public String service_scope;
	public int come_server_status;
	public int haird_number;
	public int employ_number;
	public int  service_base_info_id;
	/**
	 * 1 means bookable today, 2 means not.
	 */
	public int is_reserve;
    
}
