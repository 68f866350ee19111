package com.lordenor.starshow.entity;

/**
 * fxsInfo, commentList and showMap are kept as raw strings, not as FxsInfo, Comment or ShowMap
 * objects.
 */
public class StarShowDetail {

	/**
	 * 星生活详情bean
	 */
	
	public String hairquality; // 形象质量
	public String hairnum;
	public String fxsInfo; // 理发师的信息
	public String commentList; // 评价列表
	public String user_id;
	public String showMap;
	public String showpic;// 照片URL
	public String piao_count;// 赠票数
	public String rose_count;// 赠花数
	public String dp_count;// 点评数
	public String nickname;// 用户昵称
	public String haircurls;// 发型长卷
	public String face;// 脸型
	public String content;
	public String head_img;
}
