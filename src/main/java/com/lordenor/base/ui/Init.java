/*
 * Setup hooks: set values, build views, bind events, go home.
 */
package com.lordenor.base.ui;

import android.view.View;

/**
 *     初始化
 */
public interface Init{
	public void setValue();

	public void initView();

	public void event();
	public void goHome(View view);
}
