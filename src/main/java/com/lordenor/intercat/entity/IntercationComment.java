package com.lordenor.intercat.entity;

/**
 * Plain holder with public fields only; nothing is checked, so strings may be null and ints 0.
 */
public class IntercationComment {
	// id 主键
	// comment_content 评论内容
	// createtime 创建时间
	// head_img 用户头像
	// inter_id 互动id
	// nickname 用户昵称
	// showpicfile 主图
	// comment_user_id 评论人id
	public int id;
	public String comment_content;
	public String createtime;
	public String head_img;
	public int inter_id;
	public String nickname;
	public String showpicfile;
	public int comment_user_id;
	public int is_reserve;
	public String re_comment_content;
	public String re_nickname;
	public int re_comment_id;
	public int re_comment_user_id;
	/** 是否是分销商 */
	public int is_fxs;
	/**
	 * Same kind of flag as is_fxs, also kept as an int.
	 */
	public int re_is_fxs;
	/** 评论时间分字符串 */
	public String commentTimeSpaceDesc;
	/** 助攻数 */
	public int assistCount;
	/** 官网认证 */
	public int fxs_verify;
	public int piao_count;
}
