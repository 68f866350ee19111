/*
 * Shows a WelcomeFrameLayout as the whole screen and closes this activity when that layout fires
 * its callback, using R.anim.normal for the exit transition.
 */
package com.lordenor.login.ui;

import android.os.Bundle;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.CallBackUtil;

/**
 * 欢迎界面
 */
public class FunctionIntroduction extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelcomeFrameLayout welcomeFrameLayout = new WelcomeFrameLayout(this);
		setContentView(welcomeFrameLayout);
		welcomeFrameLayout.setCallBack(new CallBackUtil() {
			
			@Override
			public void callBack() {
				finish();//关闭页面
				// Called right after finish() so that this animation pair replaces the default one
				// for the closing transition.
				overridePendingTransition(R.anim.normal, R.anim.normal);
			}
		});
	}
}
