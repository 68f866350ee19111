package com.lordenor.user.entity;

/**
 * 我的项目订单
 *
 */
public class MyOrder {
	 //店铺名称
	public String shop_name;
	 //订单id
	public int id;
	public int huserid;
	 //店铺id
	public int shop_id;
	 //总价
	public double all_price;
	 //店铺头像
	public String head_img;
	 //随机码
	public String random_code;
	 //项目名称
	public String projec_name;
	 //订单号
	public String order_sn;
	 //下单手机号
	public String order_mobile;
	/**
	 * 支付状态：0未支付，1支付成功，2支付过程中
	 */
	public int pay_status;
	 //花费日期
	public String spenddate;
	 //评论状态：0未评论，1已评论
	public int comment_status;
	/**
	 * shopid and shopname are separate from shop_id and shop_name. Nothing in this class keeps the
	 * pairs in step.
	 */
	public int shopid;
	public String shopname;
	public String address;
	public String nickname;
}
