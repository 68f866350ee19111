/*
 * Public fields of a user's profile summary, mostly strings, plus new and service counts that sum
 * into one total.
 */
package com.lordenor.home.entity;

public class UserPagerInfo {

	public String userid;

	public String nickname;

	public String head_img;

	public String is_valida;

	public String fansCount;

	public String followCount;

	public String score_num;

	public String videoCount;

	public String balance;

	public int newCount;

	public int serviceCount;

	/**
	 * Example: newCount 3 and serviceCount 2 give 5.
	 */
	public int getTotalReadCount() {
		return newCount + serviceCount;
	}

}
