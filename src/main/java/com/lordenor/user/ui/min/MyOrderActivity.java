/*
 * Shows the logged-in user's orders as a four-tab view pager and closes at once if the login check
 * fails. onCreate reads the user's is_fxs flag before building anything, because initView and
 * setContent both branch on it. That flag picks which four of the six fragment fields are created
 * and which tab titles label them. setContent always adds titles and fragments in the same order.
 * A result code of 11 coming back to onActivityResult refreshes the unpaid and paid fragments.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.visit.fragment.MyVisitHasPaidFragment;
import com.lordenor.visit.fragment.MyVisitPaidFragment;
import com.lordenor.visit.fragment.MyVisitQueryFragment;
import com.lordenor.visit.fragment.MyVisitRefundFragment;
import com.lordenor.visit.fragment.MyVisitUnCommentFragment;
import com.lordenor.visit.fragment.MyVisitUnpaidFragment;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseViewPagerActivity implements View.OnClickListener{
	
	/**
	 * Set once in onCreate; it must be assigned before initView runs, since both fragment creation
	 * and the tab layout depend on it.
	 */
	private boolean is_fxs;
	
	// 未付款
	private MyVisitUnpaidFragment myVisitUnpaidFragment;
	// 付款页面
	private MyVisitPaidFragment myVisitPaidFragment;
	//未点评
	private MyVisitUnCommentFragment myVisitUnCommentFragment;
	//查询
	private MyVisitQueryFragment myVisitQueryFragment;
	//已退款
	private MyVisitRefundFragment myVisitRefundFragment;
	//已消费
	private MyVisitHasPaidFragment myVisitHasPaidFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_activity_layout);

		// On failure the whole else branch is skipped, so no fragments are created and every
		// fragment field stays null.
		if (!IsLogin.isLogin(context, 2)) {
			finish();
		}else{
			// Only the exact string "1" marks the user as fxs; any other value gives the non-fxs
			// tabs.
			if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
				is_fxs=true;
			}else {
				is_fxs=false;
			}
			baseInit();
			initView();
			event();
			// A missing extra reads as 0. For a non-fxs user the pager then opens on index 2,
			// which is "已消费" (未消费=0, 未付款=1, 已消费=2).
			int mode = getIntent().getIntExtra("mode", 0);
			if (!is_fxs) {
				if (mode==0) {
					baseViewPager.setCurrentItem(2);
				}
			}
		}
		
	}
	
	@Override
	public void initView() {
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("我的订单");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		// Each branch creates only the four fragments its tabs use; the other two fields stay
		// null.
		if (!is_fxs) {
			myVisitUnpaidFragment = new MyVisitUnpaidFragment();
			myVisitPaidFragment = new MyVisitPaidFragment();
			myVisitRefundFragment = new MyVisitRefundFragment();
			myVisitHasPaidFragment = new MyVisitHasPaidFragment();
		}else {
			myVisitUnpaidFragment = new MyVisitUnpaidFragment();
			myVisitPaidFragment = new MyVisitPaidFragment();
			myVisitUnCommentFragment = new MyVisitUnCommentFragment();
			myVisitQueryFragment = new MyVisitQueryFragment();
		}

		setContent();
	}
	
	/**
	 * 初始化viewPager
	 */
	private void setContent(){
		// Clearing first means a repeated call rebuilds the tabs instead of appending duplicates.
		baseFragments.clear();
		baseTitles.clear();
		if (!is_fxs) {
			baseTitles.add("未消费");
			baseTitles.add("未付款");
			baseTitles.add("已消费");
			baseTitles.add("已退款");
			
			// The fragment at index i is shown under the title at index i, so both lists must be
			// filled in the same order.
			baseFragments.add(myVisitPaidFragment);
			baseFragments.add(myVisitUnpaidFragment);
			baseFragments.add(myVisitHasPaidFragment);
			baseFragments.add(myVisitRefundFragment);
			
		}else if (is_fxs) {
			baseTitles.add("待服务");
			baseTitles.add("已服务");
			baseTitles.add("未点评");
			baseTitles.add("查询");
			
			baseFragments.add(myVisitUnpaidFragment);
			baseFragments.add(myVisitPaidFragment);
			baseFragments.add(myVisitUnCommentFragment);
			baseFragments.add(myVisitQueryFragment);
			
		}
		initData(baseTitles, baseFragments);
		// The limit equals the tab count (4), so every tab's fragment stays alive while switching
		// pages.
		baseViewPager.setOffscreenPageLimit(baseTitles.size());	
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
	public void goHome(View view) {
		super.goHome(view);
		finish();
	}
	@Override
	protected void onDestroy() {
		myVisitUnpaidFragment = null;
		myVisitPaidFragment = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 11){
			// The null checks cover the case where the login check failed and the fragments were
			// never created.
			if(myVisitUnpaidFragment != null)
				myVisitUnpaidFragment.onRefresh();
			if(myVisitPaidFragment != null)
				myVisitPaidFragment.onRefresh();
		}
	}
}
