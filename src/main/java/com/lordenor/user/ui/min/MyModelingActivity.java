/*
 * Shows the user's own styling videos as a single page inside the base view-pager activity.
 * onCreate sets the layout and calls baseInit, then initView adds one title and one VideoFragment
 * to baseTitles and baseFragments and passes both to initData.
 */
package com.lordenor.user.ui.min;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.user.ui.fragment.VideoFragment;

/**
 * 我的造型
 */
public class MyModelingActivity extends BaseViewPagerActivity {
	private VideoFragment videoFragment;

	private TextView titleTv;

	private ImageView goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_starshow);
		baseInit();
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		videoFragment = new VideoFragment(1);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的造型");

		// With only one page, the tab title strip is hidden.
		baseTitleLayout.setVisibility(View.GONE);
		baseTitles.add("造型");
		baseFragments.add(videoFragment);

		initData(baseTitles, baseFragments);

		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
	}

	@Override
	public void event() {
		super.event();
	}

	@Override
	public void setValue() {
		super.setValue();
	}

	@Override
	protected void onDestroy() {
		// Drops the fragment reference and asks for garbage collection before the base class tears
		// down.
		videoFragment = null;
		System.gc();
		super.onDestroy();
	}
}
