/*
 * A base screen that shows up to four fragments in a ViewPager under a row of up to four tab
 * headers. A subclass sets a layout holding the base_viewpager views, calls baseInit, and then
 * calls initData with titles and fragments. initData shows only as many tabs and separator lines
 * as there are titles, stores the fragments and refreshes the adapter. Tab clicks move the pager,
 * and each page change recolors the titles and shows one indicator image. The inner adapter reads
 * the shared baseFragments field, so that list sets both the page count and each page's content.
 */
package com.lordenor.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.List;

public class BaseViewPagerActivity extends BaseActivity {
	
	protected static final String TAG = "BaseViewPagerActivity";
	protected List<Fragment> baseFragments = new ArrayList<Fragment>();
	protected List<String> baseTitles = new ArrayList<String>();
	protected LinearLayout baseTitleLayout;
	protected ViewPager baseViewPager;
	protected HomePageAdapter basePagerAdapter;
	protected Context baseContext;
	protected RelativeLayout titleLayout1, titleLayout2, titleLayout3,
			titleLayout4;
	protected TextView title1, title2, title3, title4;
	protected ImageView selectImg1, selectImg2, selectImg3, selectImg4;
	private View line1, line2, line3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so this is the value in place once creation returns.
		isCreatImageFetcher = false;
	}

	/**
	 * Must run after the content view is set. findViewById returns null for any missing id, and
	 * the later setter calls would then throw NullPointerException.
	 */
	protected void baseInit() {
		baseViewPager = (ViewPager) findViewById(R.id.base_viewpager);
		baseTitleLayout = (LinearLayout) findViewById(R.id.base_viewpager_title_layout);
		titleLayout1 = (RelativeLayout) findViewById(R.id.base_viewpager_title1_layout);
		titleLayout2 = (RelativeLayout) findViewById(R.id.base_viewpager_title2_layout);
		titleLayout3 = (RelativeLayout) findViewById(R.id.base_viewpager_title3_layout);
		titleLayout4 = (RelativeLayout) findViewById(R.id.base_viewpager_title4_layout);
		title1 = (TextView) findViewById(R.id.base_viewpager_title1);
		title2 = (TextView) findViewById(R.id.base_viewpager_title2);
		title3 = (TextView) findViewById(R.id.base_viewpager_title3);
		title4 = (TextView) findViewById(R.id.base_viewpager_title4);
		line1 = findViewById(R.id.base_viewpager_line1);
		line2 = findViewById(R.id.base_viewpager_line2);
		line3 = findViewById(R.id.base_viewpager_line3);
		// Tab 1 starts in the checked color to match the pager's first page, because
		// onPageSelected is not called for the initial item.
		title1.setTextColor(Skin.setColor(Skin.tab_text_checked));
		title2.setTextColor(Skin.setColor(Skin.tab_text_normal));
		title3.setTextColor(Skin.setColor(Skin.tab_text_normal));
		title4.setTextColor(Skin.setColor(Skin.tab_text_normal));
		selectImg1 = (ImageView) findViewById(R.id.base_viewpager_title1_img);
		selectImg2 = (ImageView) findViewById(R.id.base_viewpager_title2_img);
		selectImg3 = (ImageView) findViewById(R.id.base_viewpager_title3_img);
		selectImg4 = (ImageView) findViewById(R.id.base_viewpager_title4_img);
		// All four indicators share the checked color. Which one shows is decided only by
		// visibility in onPageSelected; until then each keeps its layout visibility.
		selectImg1.setBackgroundColor(Skin.setColor(Skin.tab_text_checked));
		selectImg2.setBackgroundColor(Skin.setColor(Skin.tab_text_checked));
		selectImg3.setBackgroundColor(Skin.setColor(Skin.tab_text_checked));
		selectImg4.setBackgroundColor(Skin.setColor(Skin.tab_text_checked));
		// Created while baseFragments is still empty, so getCount is 0 and the pager shows nothing
		// until initData supplies fragments.
		basePagerAdapter = new HomePageAdapter(getSupportFragmentManager());
		baseViewPager.setAdapter(basePagerAdapter);
		// A limit of four pages on each side covers every other page when there are at most four,
		// so no page is torn down by swiping once it has been created.
		baseViewPager.setOffscreenPageLimit(4);

		// Tab n selects page n-1. The pager's selection then fires onPageSelected, which updates
		// the tab colors, so the click handlers never touch tab state themselves.
		titleLayout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(0);
			}
		});
		titleLayout2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(1);
			}
		});
		titleLayout3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(2);
			}
		});
		titleLayout4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				baseViewPager.setCurrentItem(3);
			}
		});
		baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageSelected(int position) {
				try {
					// Each case shows one indicator and gives only the matching title the checked
					// color. Positions above 3 fall to default and leave the tabs unchanged.
					switch (position) {
					case 0:
						selectImg1.setVisibility(View.VISIBLE);
						selectImg2.setVisibility(View.GONE);
						selectImg3.setVisibility(View.GONE);
						selectImg4.setVisibility(View.GONE);
						title1.setTextColor(Skin
								.setColor(Skin.tab_text_checked));
						title2.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title3.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title4.setTextColor(Skin.setColor(Skin.tab_text_normal));
						break;
					case 1:
						selectImg1.setVisibility(View.GONE);
						selectImg2.setVisibility(View.VISIBLE);
						selectImg3.setVisibility(View.GONE);
						selectImg4.setVisibility(View.GONE);
						title1.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title2.setTextColor(Skin
								.setColor(Skin.tab_text_checked));
						title3.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title4.setTextColor(Skin.setColor(Skin.tab_text_normal));
						break;
					case 2:
						selectImg1.setVisibility(View.GONE);
						selectImg2.setVisibility(View.GONE);
						selectImg3.setVisibility(View.VISIBLE);
						selectImg4.setVisibility(View.GONE);
						title1.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title2.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title3.setTextColor(Skin
								.setColor(Skin.tab_text_checked));
						title4.setTextColor(Skin.setColor(Skin.tab_text_normal));
						break;
					case 3:
						selectImg1.setVisibility(View.GONE);
						selectImg2.setVisibility(View.GONE);
						selectImg3.setVisibility(View.GONE);
						selectImg4.setVisibility(View.VISIBLE);
						title1.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title2.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title3.setTextColor(Skin.setColor(Skin.tab_text_normal));
						title4.setTextColor(Skin
								.setColor(Skin.tab_text_checked));
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The page count comes from the fragment list, and the tab count comes from the title list;
	 * the two lengths are not compared. With one title the bar is filled but hidden. With 0 or
	 * more than 4 titles the switch does nothing and the tabs keep their previous state.
	 */
	protected void initData(List<String> baseTitles,
			List<Fragment> baseFragments) {
		try {
			if (baseTitles.size() <= 1) {
				baseTitleLayout.setVisibility(View.GONE);
			} else {
				baseTitleLayout.setVisibility(View.VISIBLE);
			}
			switch (baseTitles.size()) {
			case 1:
				titleLayout1.setVisibility(View.VISIBLE);
				titleLayout2.setVisibility(View.GONE);
				titleLayout3.setVisibility(View.GONE);
				titleLayout4.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				title1.setText(baseTitles.get(0));
				break;
			case 2:
				titleLayout1.setVisibility(View.VISIBLE);
				titleLayout2.setVisibility(View.VISIBLE);
				titleLayout3.setVisibility(View.GONE);
				titleLayout4.setVisibility(View.GONE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				title1.setText(baseTitles.get(0));
				title2.setText(baseTitles.get(1));
				break;
			case 3:
				titleLayout1.setVisibility(View.VISIBLE);
				titleLayout2.setVisibility(View.VISIBLE);
				titleLayout3.setVisibility(View.VISIBLE);
				titleLayout4.setVisibility(View.GONE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.GONE);
				title1.setText(baseTitles.get(0));
				title2.setText(baseTitles.get(1));
				title3.setText(baseTitles.get(2));
				break;
			case 4:
				titleLayout1.setVisibility(View.VISIBLE);
				titleLayout2.setVisibility(View.VISIBLE);
				titleLayout3.setVisibility(View.VISIBLE);
				titleLayout4.setVisibility(View.VISIBLE);
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				title1.setText(baseTitles.get(0));
				title2.setText(baseTitles.get(1));
				title3.setText(baseTitles.get(2));
				title4.setText(baseTitles.get(3));
				break;
			default:
				break;
			}
			 // Must come before switchFragment, because the adapter's getItem and getCount read
			 // this field.
			 this.baseFragments = baseFragments;
			 switchFragment(baseFragments);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Works from the baseFragments field rather than its parameter, so callers must assign the
	 * field first. Clearing the child views and notifying, combined with POSITION_NONE, makes the
	 * pager rebuild every page from the current list.
	 */
	public void switchFragment(List<Fragment> fragments) {
		baseViewPager.removeAllViewsInLayout();
		basePagerAdapter.notifyDataSetChanged();
	}

	/**
	 * A state-saving pager adapter that returns the stored fragment instances by index, without
	 * creating new ones.
	 */
	public class HomePageAdapter extends FragmentStatePagerAdapter {
		public HomePageAdapter(FragmentManager fm) {
			super(fm);
			notifyDataSetChanged();
		}

		@Override
		public Fragment getItem(int arg0) {
			// The pager asks only for indexes from 0 to getCount minus 1, so each index matches an
			// entry in baseFragments.
			return baseFragments.get(arg0);
		}

		// Forces every page to be rebuilt on notifyDataSetChanged()
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return baseFragments.size();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the fragment list before the superclass teardown runs. System.gc only requests a
		// collection and does not force one.
		baseFragments = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void goHome(View v) {
		finish();
		outActivityAnimation();
	}
}
