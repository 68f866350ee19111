/*
 * Holds one entry of the user's group-buy order list. It has the order, tenant, item and shop ids,
 * the name, quantity, total and picture, and the paid and commented status flags; it is
 * Serializable.
 */
package com.lordenor.groupBuy.entity;

import java.io.Serializable;

public class MyGroupBuyOrder implements Serializable {

	
	/**
	 * 序列化
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	
	/**
	 * 提成商ID
	 */
	public int tenant_id;
	
	/**
	 * 团购商品ID
	 */
	public int groupbuy_id;
	
	/**
	 * 团购商品名称
	 */
	public String groupbuy_name;
	
	/**
	 * 团购商品简称
	 */
	public String groupbuy_short_name;
	
	/**
	 * 团购商品数量
	 */
	public int groupbuy_num;
	
	/**
	 * 总价
	 */
	public double all_price;
	
	/**
	 * 支付状态：0未支付，1已支付
	 */
	public int pay_status;
	
	/**
	 * 是否已评论
	 */
	public int comment_status;
	
	/**
	 * 店铺ID
	 */
	public int shop_id;
	
	//图片地址
	public String showpic;
	
}
