package com.lordenor.visit.entity;

import java.io.Serializable;

/**
 * Serializable data holder for a bookable project or project package. It carries pricing,
 * material, duration and display fields, plus the UI state flags isOpen and isSelect; all fields
 * are public and unchecked.
 */
public class DetailProject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int id;
	
	//作为添加到预约列表项目,显示结果title
	public String title;
	public int isPackage;//区分是项目还是项目包，1标识项目包
	public int package_id;//项目包时，需要添加对应的packageId
	public int project_id;
	public String project_name;
	public String custom_project_name;
	public double project_price;
	public double shop_price;
	public int is_materialCost;
	public String project_desc;
	public String activity_desc;
	public String image_addr;
	public String compshowpic;
	public int count;
	public int service_duration;
	public String showImageAddr;
	public String materialName;
	public double materialPrice;
	public String materialDesc;
	public boolean isOpen;
	public String materialShowpic;
	/**标识项目是否被选中*/
	public boolean isSelect;
		
	
}
