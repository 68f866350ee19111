/*
 * Base activity that, when isSwipe is true at creation, inflates a SwipeBackLayout from the base
 * layout and attaches it to itself, lets callers register a ViewPager with that layout, and plays
 * slide animations when starting another activity or going back.
 */
package com.cymeLio.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;

import com.lordenor.chinahairshow.R;

public class SwipeBackActivity extends FragmentActivity{
	
	protected SwipeBackLayout layout;
	
	protected boolean isSwipe = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isSwipe){
			layout = (SwipeBackLayout) LayoutInflater.from(this).inflate(
					R.layout.base, null);
			layout.attachToActivity(this);
		}
	}
	
	/***
	 * 把viewpager添加到左右滑动手势中
	 * @param mViewPager
	 */
	public void addViewPager(ViewPager mViewPager){
		// Needs onCreate to have run with isSwipe true, or layout is still null.
		layout.addViewPager(mViewPager);
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
	}

	@Override 
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.base_slide_right_out);
	}
	
}
