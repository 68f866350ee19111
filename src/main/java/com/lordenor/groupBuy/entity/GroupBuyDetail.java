/*
 * Carries the fields shown for one group-buy offer together with its shop: prices, quantities,
 * validity, rules, pictures, ratings, contact and location. Nearly every value, including prices,
 * counts, coordinates and distance, is kept as a String, so any arithmetic or comparison needs
 * parsing first. Only tenant_id and shopCount are int.
 */
package com.lordenor.groupBuy.entity;

/**
 * 团购详情
 *
 */
public class GroupBuyDetail {
	
	public String id;
	public int tenant_id;
	public String groupbuy_name;
	public String groupbuy_short_name;
	public String groupbuy_price;
	public String cost_price;
	public String groupbuy_max_num;
	public String groupbuy_num;
	public String is_common_use;
	public String valid_date;
	public String is_without_reserve;
	public String is_recommend;
	//1可预约，2不可预约
	public String groupbuy_type;
	public String groupbuy_sort;
	public String total_comment_level;
	public String groupbuyCommentCount;
	public String shop_total_comment_level;
	//1团购/非0疗程
	public String package_type;
	
	public String starttime;
	public String endtime;
	public String use_rule;
	public String package_desc;
	public String showpicfile;
	public String groupbuy_status;
	
	public String back_cash;
	public String back_score;
	public String package_info;
	
	
	public String shopid;
	public String shopname;
	public int shopCount;
	public String telephone;
	public String address;
	public String longitude;
	public String latitude;
	
	public String distance;
	public String tenant_name;
}
