package com.lordenor.search.entity;

/**
 * createtime is the raw comment time and timeSpaceDesc a display text for it. is_effect and is_fxs
 * hold whether-flags as ints.
 */
public class HairSytlistComment {

	public int id;
	public String image_addr;
	public String compshowpic;
	public int hairstyle_id;
	public String nickname;
	public int shop_id;
	public int user_id;
	public String head_img;
	public String content;
	public String timeSpaceDesc;
	public String createtime;
	public int is_effect;
	public int is_fxs;
	public int comment_level;

//	id	int	主点评ID
//	image_addr	string	评论图片地址列表
//	compshowpic	string	压缩图地址强推荐该字段，降低网络压力
//	nickname	string	用户昵称
//	shop_id	int 	商户ID
//	user_id	int	用户ID
//	head_img	string	用户头像
//	content	string	点评内容
//	timeSpaceDesc	string	点评时间文字描述
//	createtime	string	点评原始时间
//	is_effect	int	是否有效
//	is_fxs	int	是否发型师
//	comment_level	int	评分

}
