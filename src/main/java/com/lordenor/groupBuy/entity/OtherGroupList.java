/*
 * Holds one other group-buy offer: its id, name, picture, original and current price, and count
 * sold.
 */
package com.lordenor.groupBuy.entity;

/**
 * 其它团购开团
 */
public class OtherGroupList {
	
	public int id;
	
	/**
	 * 已团
	 * */
	public int groupbuy_num;
	
	/**
	 * 名称
	 * */
	public String groupbuy_name;
	
	/**
	 * 原价
	 * */
	public double cost_price;
	/**
	 * 现价
	 * */
	public double groupbuy_price;
	
	public String showpic;
}
