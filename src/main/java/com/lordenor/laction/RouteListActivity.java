/*
 * Hosts three route lists in a ViewPager: one RouteFragment each for bus, drive and walk, all
 * built from the start point, end point and city code in the launching Intent. The title area
 * shows a fixed heading and the Intent's "name" extra. Tapping the bus, drive or walk icon and
 * swiping the pager both go through routeStatus, which shows one divider, marks one icon as
 * selected and moves the pager to that page. The pager adapter serves the prebuilt fragments from
 * the fragments list by position.
 */
package com.lordenor.laction;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.laction.entity.RouteInfo;

import java.util.ArrayList;
import java.util.List;

public class RouteListActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleTv, toAddTv;
	private ImageView goHome;
	private ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private View busBottomDivider;
	private View driveBottomDivider;
	private View walkBottomDivider;
	private ImageView bus;
	private ImageView drive;
	private ImageView walk;
	/**
	 * Filled once in initView, in the order bus, drive, walk; ViewPagerAdapter reads it by
	 * position.
	 */
	private List<Fragment> fragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_route);
		viewPager = (ViewPager) findViewById(R.id.pager);
		busBottomDivider = findViewById(R.id.bus_bottom_divider);
		driveBottomDivider = findViewById(R.id.drive_bottom_divider);
		walkBottomDivider = findViewById(R.id.walk_bottom_divider);
		bus = (ImageView) findViewById(R.id.bus);
		drive = (ImageView) findViewById(R.id.drive);
		walk = (ImageView) findViewById(R.id.walk);
		bus.setOnClickListener(this);
		drive.setOnClickListener(this);
		walk.setOnClickListener(this);
		initView(savedInstanceState);
	}

	public void initView(Bundle savedInstanceState) {
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("查看线路");
		toAddTv = (TextView) findViewById(R.id.to_add);
		toAddTv.setText(getIntent().getStringExtra("name"));
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		fragments = new ArrayList<Fragment>();
		// One RouteInfo is reused for all three fragments; createRouteFragment copies the mode
		// into each new Bundle as an int, so changing routeMode afterwards does not affect
		// fragments already made.
		RouteInfo routeInfo = new RouteInfo();
		LatLonPoint mstartPoint = getIntent().getParcelableExtra("start_point");
		LatLonPoint mendPoint = getIntent().getParcelableExtra("end_point");
		routeInfo.setStartPoint(mstartPoint);
		routeInfo.setEndPoint(mendPoint);
		// Modes 1, 2 and 3 are added in order, so pager pages 0, 1 and 2 match the bus, drive and
		// walk icons handled in routeStatus.
		routeInfo.setRouteMode(1);
		routeInfo.setCityCode(getIntent().getStringExtra("cityCode"));
		RouteFragment fragment = RouteFragment.createRouteFragment(routeInfo);
		fragments.add(fragment);
		routeInfo.setRouteMode(2);
		fragment = RouteFragment.createRouteFragment(routeInfo);
		fragments.add(fragment);
		routeInfo.setRouteMode(3);
		fragment = RouteFragment.createRouteFragment(routeInfo);
		fragments.add(fragment);
		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// A swipe runs through the same routeStatus call as an icon tap, so the dividers and
		// selected icon always follow the visible page.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				routeStatus(position, 1);
			}
		});
		// 初始选中公交线路
		routeStatus(0, 1);
	}

	// 返回
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	// 菜单选中状态
	private void routeStatus(int currentItem, int isLoadingData) {
		if (currentItem == 0) {
			busBottomDivider.setVisibility(View.VISIBLE);
			driveBottomDivider.setVisibility(View.INVISIBLE);
			walkBottomDivider.setVisibility(View.INVISIBLE);
			bus.setSelected(true);
			drive.setSelected(false);
			walk.setSelected(false);
			viewPager.setCurrentItem(0);
		} else if (currentItem == 1) {
			busBottomDivider.setVisibility(View.INVISIBLE);
			driveBottomDivider.setVisibility(View.VISIBLE);
			walkBottomDivider.setVisibility(View.INVISIBLE);
			bus.setSelected(false);
			drive.setSelected(true);
			walk.setSelected(false);
			viewPager.setCurrentItem(1);
		} else if (currentItem == 2) {
			busBottomDivider.setVisibility(View.INVISIBLE);
			driveBottomDivider.setVisibility(View.INVISIBLE);
			walkBottomDivider.setVisibility(View.VISIBLE);
			bus.setSelected(false);
			drive.setSelected(false);
			walk.setSelected(true);
			viewPager.setCurrentItem(2);
		}
	}

	@Override
	public void onClick(View view) {
		// Maps each icon to its page index: bus to 0, drive to 1, walk to 2. Clicks from other
		// views are ignored.
		switch (view.getId()) {
		case R.id.bus:
			routeStatus(0, 1);
			break;
		case R.id.drive:
			routeStatus(1, 1);
			break;
		case R.id.walk:
			routeStatus(2, 1);
			break;
		default:
			break;
		}
	}

	// 线路视图适配器
	private class ViewPagerAdapter extends FragmentStatePagerAdapter {

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed when the adapter is notified,
		 * so it rebuilds the pages instead of keeping the old fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
	
}
