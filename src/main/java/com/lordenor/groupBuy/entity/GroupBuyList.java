/*
 * Holds one row of a group-buy listing: the offer id, name, picture, original and current price,
 * count sold, reserve flag, shop names, distance and map coordinates.
 */
package com.lordenor.groupBuy.entity;

public class GroupBuyList {
	
	public int id;
	
	/**是否无需预约（0否，1是）**/
	public int is_without_reserve;
	
	public double distance;
	
	/**
	 * 原价
	 * */
	public double cost_price;
	
	/**
	 * 团购名称
	 * */
	public String groupbuy_name;
	
	/**
	 * 已团
	 * */
	public int groupbuy_num;
	
	/**
	 * 现价
	 * */
	public double groupbuy_price;
	
	/**
	 * 图片路径
	 * */
	public String showpic;

	/**
	 * 商家名称
	 * */
	public String shopname;
	
	/**
	 * 搜索中，地图显示商家名称
	 * */
	public String mapShowShopname;
	

	/**
	 * 经度
	 * */
	public String longitude;
	
	/**
	 * 纬度
	 * */
	public String latitude;
	
}
