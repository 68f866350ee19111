package com.lordenor.user.entity;

/**
 * 评论
 *
 */
public class Comment {
	 //评论id
	public int id;
	 //评论人id
	public int userid;
	 //评论人昵称
	public String username;
	 //评论内容
	public String content;
	 //分析
	public int catid;
	 //评论时间
	public String createtime;
	 //评论人头像
	public String head_img;
	 //作品id
	public int showid;
	//作品图片
	public String showpic;
	 //是否符合效果
	public int is_effect;
	 //是否是分销商 0：否 1：是
	public int is_fxs;
	 //父类id，用于回复
	public int pid;
	/**
	 * These sit beside userid and username. Each keeps its own value; nothing here copies one into
	 * the other.
	 */
	public int user_id;
	public String nickname;
	public String modelname;
	public String user_name;
	public int comment_id;
}
