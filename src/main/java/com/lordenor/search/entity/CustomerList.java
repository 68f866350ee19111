package com.lordenor.search.entity;

/**
 * Field names follow the key list below; latitude and longitude are held as text, while id and
 * showCount are ints.
 */
public class CustomerList {

	public int id;
	public String nickname;
	public String head_img;
	public String u_signa;
	public int showCount;
	public String latitude;
	public String longitude;

//	id		int	会员ID
//	nickname	string	昵称
//	head_img	string	用户头像地址
//	u_signa	string	签名
//	showCount	int	秀场合计

}
