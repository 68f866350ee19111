package com.lordenor.intercat.entity;

/**
 * Filled by JsonUtil.toObjectList from the "list" JSON, so field names must match its keys.
 */
public class Intercation {
	// compshowpicfile 缩略图 createtime 创建时间 head_img 用户头像 id 主键 inter_content 互动内容
	// inter_title 互动主题 nickname 用户昵称 dp_count 评论数 piao_count 点赞数
	public int id;
	public String compshowpicfile;
	public String createtime;
	public String head_img;
	public String inter_content;
	public String nickname;
	public int dp_count;
	public int piao_count;
	public String inter_title;
	public int issueUserId;
	/**时间间隔描述，例如：30秒前*/
	public String timeSpaceDesc;
	/**没有读取数*/
	public int noReadCount;
}
