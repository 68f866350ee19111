/*
 * Serializable data holder for a service project; here shop_price is held as a String, and
 * project_id is stored separately from id.
 */
package com.lordenor.visit.entity;

import java.io.Serializable;

/**
 * 项目信息
 *
 */
public class ServiceProject implements Serializable{
	private static final long serialVersionUID = 1L;
	public int id;
	public String project_name;
	public double project_price;
	public String shop_price;
	public String project_desc;
	public int service_duration;
	public String title;
	public String image_addr;
	
	public int project_id;
}
