package com.lordenor.user.entity;

/**
 * 我送出的礼物/我收到的礼物
 *
 */
public class MyGift {
	 //送出礼物的人id
	public int send_gift_user_id;
	 //送出礼物的人头像
	public String sendUserheadImg;
	 //送出礼物的人昵称
	public String sendUserNickname;
	 //0是秀场 1是视频 2是分析
	public int contentType;
	 //收到礼物的人的id
	public int issueUserId;
	 //收到礼物的人的头像
	public String issueUserheadImg;
	 //收到礼物的人的昵称
	public String issueUserNickname;
	 //秀场id（send_gift=true），作品id（send_gift=false） 或者视频id或者分析对象id
	public int busine_id;
	 //发送礼物时间
	public String createtime;
	 //时间差描述（如几秒钟前，几天前）
	public String timeSpaceDesc;
	 //礼物类型2：玫瑰 3：炸弹
	public int giftType;
	 //发送礼物人是否是分销商0是1否
	public int sendUserIsFxs;
	 //接收礼物人是否是分销商0是1否
	public int issueUserIsFxs;
}
