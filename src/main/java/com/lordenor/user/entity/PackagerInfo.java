package com.lordenor.user.entity;

/**
 * 套餐
 *
 */
public class PackagerInfo {
	 //套餐id
	public int id;
	 //套餐名称
	public String package_name;
	 //套餐的内容
	public String package_desc;
	 //套餐价格
	public double package_price;
	 //开始时间
	public String valida_start_time;
	 //结束时间
	public String valida_end_time;
	 //美发师id
	public String hairstyle_id;
}
