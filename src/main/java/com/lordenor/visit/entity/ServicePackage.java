/*
 * Serializable data holder for one service project or package, with prices, duration, images and
 * selection fields; check and link_id carry the request defaults noted beside them.
 */
package com.lordenor.visit.entity;

import java.io.Serializable;

/**
 * 项目信息
 *
 */
public class ServicePackage implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String project_name;
	public double project_price;
	public String activity_desc;
	public String project_desc;
	public int service_duration;
	public String compshowpic;
	public String image_addr;
	
	public String check;//默认传1
	public int link_id;//默认传0 进行选择的时候1是选中，0是未选中
	public double shop_price;
	public double reduction_price;
}
