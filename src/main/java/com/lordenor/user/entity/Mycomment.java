package com.lordenor.user.entity;

/**
 * 我送出的评论/我收到的评论
 *
 */
public class Mycomment {
	 //评论id
	public int id;
	 //评论人id
	public int commentUserId;
	 //来源 video视频，contest初赛作品，final决赛作品，case分析，goods商品，ad广告
	public String comment_object_type;
	 //发布人id
	public int issueUserId;
	 //发布人头像
	public String issueUserheadImg;
	 //发布人昵称
	public String issueUserNickname;
	 //评论作品id
	public int busine_id;
	 //评论人是否分销商
	public int commentUserIsFxs;
	 //评论人昵称
	public String commentUserNickname;
	 //发布人：是否分销商 0是 1否
	public int issueUserIsFxs;
	 //评论人头像
	public String commentUserheadImg;
	 //评论内容
	public String content;
	 //评论时间
	public String createtime;
	 //时间差描述（如几秒钟前，几天前）
	public String timeSpaceDesc;
}
