/*
 * Holds one group-buy comment: its author's id, name and head image, the text, the creation time,
 * and three integer scores.
 */
package com.lordenor.groupBuy.entity;

/**
 * 评论内容
 *
 */
public class GroupBuyComment {
	/**评论项目id*/
	public int comment_object_type;
	public int user_id;
	public String user_name;
	public String head_img;
	public String content;
	public String createtime;
	public int is_fxs;
	/**环境得分*/
	public int envir_level;
	/**服务*/
	public int server_level;
	/**综合评分*/
	public int comment_level;
}
