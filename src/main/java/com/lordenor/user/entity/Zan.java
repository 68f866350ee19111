package com.lordenor.user.entity;

/**
 * 赞
 *
 */
public class Zan {
	 //用户昵称
	public String nickname;
	 //用户头像
	public String head_img;
	/**
	 * 视频id
	 */
	public int video_id;
	/**
	 * 秀场id
	 */
	public int starshowid;
	/**
	 * Unset int fields here default to 0, and strings such as video_desc to null.
	 */
	public String video_desc;
	 //点赞时间
	public String createtime;
	 //用户id
	public int user_id;
	 //时间差描述（如几秒钟前，几天前）
	public String timeSpaceDesc;
	 //是否是分销商 0：否 1：是
	public int is_fxs;
}
