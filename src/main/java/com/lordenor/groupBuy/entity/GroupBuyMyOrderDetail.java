/*
 * Holds the details of one of the user's group-buy orders: the item, its prices, quantity and
 * code, the validity window, order number, mobile and rating summary. Every field is a String
 * except tenant_id.
 */
package com.lordenor.groupBuy.entity;

import java.io.Serializable;

/**
 * Implementing Serializable lets instances be written by Java serialization, for example with
 * putSerializable into an Android Bundle or as an Intent extra.
 */
public class GroupBuyMyOrderDetail implements Serializable {
	
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	public String id;
	/**
	 * 提成商ID
	 */
	public int tenant_id;
	
	/**
	 * 团购商品ID
	 */
	public String groupbuy_id;
	//图片地址
	public String showpic;
	
	/**
	 * 团购商品名称
	 */
	public String groupbuy_name;
	
	/**
	 * 团购商品价格
	 */
	public String groupbuy_price;
	
	/**
	 * 总价
	 */
	public String all_price;
	
	/**
	 * 团购数量
	 */
	public String groupbuy_num;
	
	/**
	 * 监团码
	 */
	public String random_code;
	
	//开始时间
	public String starttime;
	
	//结束时间
	public String endtime;
	
	public String package_desc;
	
	public String package_info;
	public String order_mobile;
	public String order_sn;
	public String spenddate;
	public String tenant_name;
	public String cost_price;
	public String total_comment_level;
	public String groupbuyCommentCount;
	
}
