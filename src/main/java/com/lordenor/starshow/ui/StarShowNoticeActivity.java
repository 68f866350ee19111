/*
 * Hosts a two-page ranking screen: a ViewPager with one StarShowNoticeFragment for orderType 2 and
 * one for orderType 3, under tab headers that follow the current page. Tab clicks and pager swipes
 * both end in onPageSelected. That method first clears the highlight of the tab stored in index
 * through setLastBtnFalse, then highlights the tab for the new page and stores it. Page 0 maps to
 * tab2 and page 1 to tab3.
 */
package com.lordenor.starshow.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.List;

public class StarShowNoticeActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private ViewPager viewPager;
	private View tab1, tab2, tab3;
	private ImageView tab1bg, tab2bg, tab3bg;
	private TextView tab1Text, tab2Text, tab3Text;
	private ViewPagerAdapter adapter;
	/**
	 * Page fragments in pager order; filled by initViewPager before the adapter is set, and read
	 * by the adapter for count and items.
	 */
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.starshow_layout);
		fragments = new ArrayList<Fragment>();
		initView();
	}

	@Override
	public void initView() {
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("明星榜");
		viewPager = (ViewPager) findViewById(R.id.home_fragment_viewPagerId);
		tab1bg = (ImageView) findViewById(R.id.home_fragment_tab1_bg);
		tab2bg = (ImageView) findViewById(R.id.home_fragment_tab2_bg);
		tab3bg = (ImageView) findViewById(R.id.home_fragment_tab3_bg);
		tab1Text = (TextView) findViewById(R.id.home_fragment_tab1);
		tab2Text = (TextView) findViewById(R.id.home_fragment_tab2);
		tab3Text = (TextView) findViewById(R.id.home_fragment_tab3);
		tab1 = findViewById(R.id.home_fragment_tab1Id);
		tab2 = findViewById(R.id.home_fragment_tab2Id);
		tab3 = findViewById(R.id.home_fragment_tab3Id);
		// Tab2 starts highlighted to match the pager's first page and the default index of 0.
		tab2Text.setSelected(true);
		tab2bg.setVisibility(View.VISIBLE);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		// A limit of 2 covers both pages, so neither fragment's view is torn down when the user
		// swipes away from it.
		viewPager.setOffscreenPageLimit(2);
		initViewPager();
	}

	public void initViewPager() {
		fragments.add(StarShowNoticeFragment.createNoticeFragment(2));
		fragments.add(StarShowNoticeFragment.createNoticeFragment(3));
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Reports every page as gone when the adapter is notified, so the pager instantiates each
		 * page again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Page whose tab is currently highlighted; setLastBtnFalse reads it to know which highlight to
	 * clear.
	 */
	private int index;

	@Override
	public void onClick(View v) {
		setLastBtnFalse();
		switch (v.getId()) {
		// Only the tab2 and tab3 ids change the page. Any other id leaves index as it was, so the
		// onPageSelected call below just restores the current tab's highlight.
		case R.id.home_fragment_tab2Id:
			index = 0;
			viewPager.setCurrentItem(0);
			break;
		case R.id.home_fragment_tab3Id:
			index = 1;
			viewPager.setCurrentItem(1);
			break;
		}
		// setCurrentItem also fires the page listener when the page changes. Calling
		// onPageSelected again is harmless, because clearing and setting the same highlight twice
		// gives the same result.
		onPageSelected(index);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		setLastBtnFalse();
		index = arg0;
		switch (arg0) {
		case 0:
			tab2Text.setSelected(true);
			tab2bg.setVisibility(View.VISIBLE);
			break;
		case 1:
			tab3Text.setSelected(true);
			tab3bg.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Undoes the highlight for the stored index. It must run before index is overwritten, or the
	 * old tab would stay selected.
	 */
	private void setLastBtnFalse() {
		switch (index) {
		case 0:
			tab2Text.setSelected(false);
			tab2bg.setVisibility(View.INVISIBLE);
			break;
		case 1:
			tab3Text.setSelected(false);
			tab3bg.setVisibility(View.INVISIBLE);
			break;
		}
	}
}
