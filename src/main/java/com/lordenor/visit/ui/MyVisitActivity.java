/*
 * Builds a tabbed pager of home-visit pages whose set depends on whether the logged-in user's
 * is_fxs value is "1". Other users get unpaid, paid and common-address tabs, while fxs users get
 * an order list and a service-settings tab. onCreate fixes that flag before baseInit, initView and
 * event, because both the page building and the page listener branch on it. initView fills the
 * base class's baseTitles and baseFragments and hands them to initData. event wires the listener
 * that toggles the shared right title button, refreshes a page on its first selection and moves
 * the tab highlight. A result code of 11 from a started activity reloads whichever order lists
 * exist.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.login.ui.UserLoginState;

public class MyVisitActivity extends BaseViewPagerActivity {
	private MyVisitUnpaidFragment myVisitUnpaidFragment;
	private MyVisitPaidFragment myVisitPaidFragment;
	private MyVisitSettingFragment myVisitSettingFragment;
	private MyVisitAddressFragment myVisitAddressFragment;
	private Button confirmBtn;
	public TextView rightImageView;
	private TextView titleTv;
	private ImageView goHome;

	private boolean is_fxs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myreservation);
		// Only the exact string "1" marks the user as fxs. Any other value leaves the flag false.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			is_fxs = true;
		} else {
			is_fxs = false;
		}
		baseInit();
		initView();
		event();
	}

	public void initView() {
		super.initView();
		// The bottom bar holding the confirm button is shown only to fxs users.
		if(!is_fxs){
			findViewById(R.id.myreservation_bottom_layout).setVisibility(View.GONE);
		}
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的到家服务");
		confirmBtn = (Button) findViewById(R.id.myreservation_confirm_bt);
		// Tab order fixes the positions used in onPageSelected. Other users get 0 unpaid, 1 paid
		// and 2 address; fxs users get 0 order list (the paid fragment) and 1 settings.
		if (!is_fxs) {
			baseTitles.add("未支付");
			baseTitles.add("已支付");
			myVisitUnpaidFragment = new MyVisitUnpaidFragment();
			myVisitPaidFragment = new MyVisitPaidFragment();
			baseFragments.add(myVisitUnpaidFragment);
			baseFragments.add(myVisitPaidFragment);
		}else if(is_fxs){
			baseTitles.add("订单列表");
			myVisitPaidFragment = new MyVisitPaidFragment();
			baseFragments.add(myVisitPaidFragment);
		}
		// The same right_text view serves both branches. The address fragment sets its click
		// listener, and it starts GONE until the page listener shows it on the last tab.
		rightImageView = (TextView) findViewById(R.id.right_text);
		rightImageView.setVisibility(View.GONE);
		rightImageView.setTextSize(18);
		if (is_fxs) {
			rightImageView.setText("保存");
			baseTitles.add("服务设置");
			myVisitSettingFragment = new MyVisitSettingFragment();
			// With no "flag" extra (default 0), the pager is asked for page 1 and the paid
			// fragment gets flag 1. setArguments is called before the fragment is handed to
			// initData.
			if (getIntent().getIntExtra("flag", 0) == 0) {
				baseViewPager.setCurrentItem(1);
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 1);
				myVisitPaidFragment.setArguments(bundle);
			}
			baseFragments.add(myVisitSettingFragment);
		} else {
			rightImageView.setText("+添加");
			myVisitAddressFragment = new MyVisitAddressFragment();
			baseTitles.add("常用地址");
			baseFragments.add(myVisitAddressFragment);
		}
		initData(baseTitles, baseFragments);
		// A limit of 2 keeps up to two pages on each side alive. With at most three tabs, no page
		// is torn down while swiping.
		baseViewPager.setOffscreenPageLimit(2);
	}

	@Override
	public void event() {
		super.event();
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyVisitActivity.this,
						TestCodeActivity.class);
				intent.putExtra("type", 3);
				startActivity(intent);
			}
		});

		baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The right button shows only on the last tab: position 2 for other users and 1
				// for fxs users. INVISIBLE keeps its space on the other tabs.
				if (!is_fxs) {
					if (position == 2) {
						rightImageView.setVisibility(View.VISIBLE);
					} else {
						rightImageView.setVisibility(View.INVISIBLE);
					}
				} else {
					if (position == 1) {
						rightImageView.setVisibility(View.VISIBLE);
					} else {
						rightImageView.setVisibility(View.INVISIBLE);
					}
				}

				// Each page reloads only while its isFirst flag is set. Position 0 is the unpaid
				// list for other users but the paid list for fxs users, and position 1 is paid
				// versus settings.
				switch (position) {
				case 0:
					if (!is_fxs) {
						if (myVisitUnpaidFragment != null
								&& myVisitUnpaidFragment.isFirst) {
							myVisitUnpaidFragment.onRefresh();
						}
					} else {
						if (is_fxs && myVisitPaidFragment != null
								&& myVisitPaidFragment.isFirst) {
							myVisitPaidFragment.onRefresh();
						}
					}
					selectImg1.setVisibility(View.VISIBLE);
					selectImg2.setVisibility(View.GONE);
					selectImg3.setVisibility(View.GONE);
					title1.setTextColor(getResources().getColor(
							R.color.bar_text_checked));
					title2.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					title3.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					break;
				case 1:
					if (!is_fxs) {
						if (myVisitPaidFragment != null
								&& myVisitPaidFragment.isFirst) {
							myVisitPaidFragment.onRefresh();
						}
					} else {
						if (is_fxs && myVisitSettingFragment != null
								&& myVisitSettingFragment.isFirst) {
							myVisitSettingFragment.isOPenComeService();
						}
					}
					selectImg1.setVisibility(View.GONE);
					selectImg2.setVisibility(View.VISIBLE);
					selectImg3.setVisibility(View.GONE);
					title1.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					title2.setTextColor(getResources().getColor(
							R.color.bar_text_checked));
					title3.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					break;
				// Position 2 exists only for other users. The address page queries its own data in
				// onCreateView, so only the tab highlight changes here.
				case 2:
					selectImg1.setVisibility(View.GONE);
					selectImg2.setVisibility(View.GONE);
					selectImg3.setVisibility(View.VISIBLE);

					title1.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					title2.setTextColor(getResources().getColor(
							R.color.bar_text_normal));
					title3.setTextColor(getResources().getColor(
							R.color.bar_text_checked));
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
	}

	@Override
	public void setValue() {
		super.setValue();
	}

	public void goHome(View view) {
		super.goHome(view);
		finish();
	}

	/**
	 * The fragment references are dropped before super.onDestroy runs.
	 */
	protected void onDestroy() {
		myVisitSettingFragment = null;
		myVisitUnpaidFragment = null;
		myVisitPaidFragment = null;
		System.gc();
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either list may be null; for fxs users the unpaid fragment is never created.
		if(resultCode ==11){
			if(myVisitUnpaidFragment!=null){
				myVisitUnpaidFragment.onRefresh();
			}
			if(myVisitPaidFragment!=null){
				myVisitPaidFragment.onRefresh();
			}
		}
	}
	
}
