package com.lordenor.user.entity;

/**
 * app更新
 *
 */
public class UpdateVersion {
	 //独立客户标识
	public int tenantid;
	 //是否更新 0没升级 1有升级
	public String updateflag;
	 //提示标题
	public String title;
	 //升级内容
	public String memo;
	 //升级路径
	public String updateurl;
}
