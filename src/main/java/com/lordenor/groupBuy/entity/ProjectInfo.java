package com.lordenor.groupBuy.entity;

/**
 * 套餐明细
 */

public class ProjectInfo{
	
	/**项目名称*/
	public String package_name;
	/**数量*/
	public int package_num;
	/**价格*/
	public double package_price;
	/**排序*/
	public String package_sort;
}
