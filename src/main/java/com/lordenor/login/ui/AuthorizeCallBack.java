package com.lordenor.login.ui;

import com.lordenor.login.entity.OtherUserInfo;

/**
 * Called by the QQ, Weibo and WeChat login helpers once the user authorised the app and the
 * account data was read.
 */
public interface AuthorizeCallBack {

	void success(OtherUserInfo userInfo);
}
