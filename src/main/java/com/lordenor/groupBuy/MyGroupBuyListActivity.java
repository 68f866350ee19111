/*
 * Shows the user's group-buy orders in a two-tab view pager from the base class, with unpaid
 * orders first and paid orders second. When launched with isPaySuccess set to 1, it opens on the
 * paid tab. Other screens set the static isRefresh flag, which makes onResume reload both tabs
 * once.
 */
package com.lordenor.groupBuy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

public class MyGroupBuyListActivity extends BaseViewPagerActivity {
	private TextView titleTv;

	// 是否在支付完成的时候，跳过来的
	private int isPaySuccess = 0;

	private MyGroupBuyListFragment1 fragment1;
	private MyGroupBuyListFragment2 fragment2;

	/**
	 * Static, so another activity can set it before this one comes back to the foreground.
	 */
	public static boolean isRefresh;// 为true时在onResume中刷新列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreservation);

		isPaySuccess = this.getIntent().getIntExtra("isPaySuccess", 0);
		baseInit();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (isRefresh){
			// The flag is cleared before refreshing, so each request causes a single reload.
			isRefresh = false;
			fragment1.onRefresh();
			fragment2.onRefresh();
		}
	}

	@Override
	public void initView() {
		super.initView();
		findViewById(R.id.myreservation_bottom_layout).setVisibility(View.GONE);
		((ImageView) this.findViewById(R.id.go_home))
				.setVisibility(View.VISIBLE);

		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的团购");
		baseTitles.add("待付款");
		baseTitles.add("已付款");
		fragment1 = new MyGroupBuyListFragment1();
		fragment2 = new MyGroupBuyListFragment2();
		baseFragments.add(fragment1);
		baseFragments.add(fragment2);
		initData(baseTitles, baseFragments);

		if (isPaySuccess == 1) {
			// Index 1 is the paid tab, because the titles and fragments are added in matching
			// order above.
			baseViewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onDestroy() {
		fragment1 = null;
		fragment2 = null;
		System.gc();
		super.onDestroy();
	}
}
