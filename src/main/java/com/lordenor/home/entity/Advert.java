/*
 * Plain data holder for one advert: id, image path, description, type, linked group-buy id and
 * address.
 */
package com.lordenor.home.entity;

public class Advert {

	/**
	 * 广告id
	 */
	public int advert_id;

	/**
	 * 广告图片路径
	 */
	public String showpic;

	/**
	 * 广告说明
	 */
	public String advert_desc;

	/**
	 * 广告类型
	 */
	public int advert_type;

	/**
	 * 团购id
	 */
	public int groupbuy_id;

	/**
	 * 广告地址
	 */
	public String advert_address;

}
