/*
 * Base activity that pairs a ViewPager of fragments with a three-button RadioGroup tab bar and
 * keeps the two in step. A subclass sets its content view and then calls baseInit, which looks up
 * the views and attaches the adapter and listeners. Only after that should it call initData with
 * its titles and fragments. Selecting a page checks the matching radio button, and tapping a
 * button moves the pager to that index, so page index and button position must line up for indexes
 * 0 to 2.
 */
package com.lordenor.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.List;

/**
 * layout一定要有R.id.base_viewpager2、R.id.base_viewpager2_radiogrp及其三个RadioButton作为成员
 * 
 */

public class BaseViewPagerActivity2 extends BaseActivity {
	/** tag */
	protected static final String TAG = "BaseViewPagerActivity2";
	/** base上下文 */
	protected Context baseContext;
	/** fragments */
	protected List<Fragment> baseFragments = new ArrayList<Fragment>();
	/** 增加到menu页上的标签 */
	protected List<String> baseTitles = new ArrayList<String>();
	/** adapter */
	protected BasePagerAdapter basePagerAdapter;
	/** base_viewpager2 */
	protected ViewPager baseViewPager;
	/**
	 * Support fragment manager that baseInit hands to the adapter.
	 */
	protected FragmentManager baseFragmentManager;
	protected RadioGroup baseRadioGroup;
	/**
	 * Tab buttons for pages 0, 1 and 2; only initData with three titles makes ra3 visible.
	 */
	protected RadioButton ra1, ra2, ra3;
	protected LinearLayout baseTitleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/** 初始化 */
	protected void baseInit() {
		// These lookups need the layout to be set already; a missing id leaves a null field, and
		// the listener setup below then throws.
		baseViewPager = (ViewPager) findViewById(R.id.base_viewpager2);
		baseRadioGroup = (RadioGroup) findViewById(R.id.base_viewpager2_radiogrp);
		ra1 = (RadioButton) findViewById(R.id.base_viewpager2_radiogrp_ck1);
		ra2 = (RadioButton) findViewById(R.id.base_viewpager2_radiogrp_ck2);
		ra3 = (RadioButton) findViewById(R.id.base_viewpager2_radiogrp_ck3);
	
		baseFragmentManager = getSupportFragmentManager();
		// The adapter is built while baseFragments is still empty, so the pager shows no pages
		// until initData supplies a list.
		basePagerAdapter = new BasePagerAdapter(baseFragmentManager);
		baseViewPager.setAdapter(basePagerAdapter);
		baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				
				// Only the first three pages have a button; any later index leaves the checked
				// button unchanged.
				switch (arg0) {
				case 0:
					try {
						baseRadioGroup.check(R.id.base_viewpager2_radiogrp_ck1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1:
					try {
						baseRadioGroup.check(R.id.base_viewpager2_radiogrp_ck2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					try {
						baseRadioGroup.check(R.id.base_viewpager2_radiogrp_ck3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// Each button sends the pager to its fixed index, and the page-change listener above then
		// keeps the checked button in step.
		ra1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(0);
			}
		});
		ra2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(1);
			}
		});
		ra3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(2);
			}
		});
		
	}

	/** 初始化数据 */
	protected void initData(List<String> baseTitles, List<Fragment> baseFragments) {
		try {
			// Titles relabel the buttons only for sizes 2 or 3; any other size leaves the labels
			// as the layout set them but still installs the fragments. With two titles, ra3 keeps
			// whatever visibility the layout gave it.
			switch (baseTitles.size()) {
			case 2:
				ra1.setText(baseTitles.get(0));
				ra2.setText(baseTitles.get(1));
				break;
			case 3:
				ra1.setText(baseTitles.get(0));
				ra2.setText(baseTitles.get(1));
				ra3.setText(baseTitles.get(2));
				ra3.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
			// The adapter reads the baseFragments field, so it takes the list passed in.
			this.baseFragments = baseFragments;
			// This makes the pager re-read getCount. The surrounding try logs and swallows any
			// failure; for example, calling this before baseInit throws on ra1, so the fragments
			// are never installed.
			basePagerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 实现base_viewpager2适配器 */
	protected class BasePagerAdapter extends FragmentPagerAdapter {

		public BasePagerAdapter(FragmentManager fm) {
			super(fm);

		}

		/**
		 * getItem and getCount both read the outer field at call time, so they follow whichever
		 * list initData last assigned.
		 */
		@Override
		public Fragment getItem(int arg0) {
			return baseFragments.get(arg0);
		}

		@Override
		public int getCount() {
			return baseFragments.size();
		}

	}

}
