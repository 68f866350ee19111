/*
 * Public-field data holder for a stylist profile; every value, including id and is_reserve, is a
 * String.
 */
package com.lordenor.starshow.entity;

public class FxsInfo {
	/**
	 * 理发师信息
	 */
	public String id;
	public String username;
	public String fxs_verify;
	public String mobile;
	public String head_img;
	public String nickname;
	public String fxs_store;
	public String realname;
	public String is_reserve;
}
