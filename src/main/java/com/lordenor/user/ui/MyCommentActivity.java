/*
 * Shows the user's own comments on a single-page view pager with the tab bar hidden, behind a
 * login check. onCreate finishes at once when IsLogin.isLogin(context, 2) is false; otherwise it
 * sets the layout, runs baseInit and then initView, and raises the refresh flag on
 * Home_3_mineFragment.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.MyCommentFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.home.Home_3_mineFragment;

public class MyCommentActivity extends BaseViewPagerActivity {

	private ImageView goHome;
	
	private TextView titleTv;
	
	private MyCommentFragment myCommentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!IsLogin.isLogin(context,2)) {
			finish();
		}else {
			setContentView(R.layout.user_mygift);
	        mImageFetcher.setLoadingImage(R.drawable.my_head_male);
	        // baseInit is called before initView, which uses the inherited baseTitleLayout,
	        // baseTitles and baseFragments.
	        baseInit();
	        initView();
	        Home_3_mineFragment.isRefresh = true;
		}
	}
	
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setText("我的点评");
        baseTitleLayout.setVisibility(View.GONE);
        // One fragment is added and no titles, which is why the tab bar is hidden.
        myCommentFragment = new MyCommentFragment(0);
		baseFragments.add(myCommentFragment);
        initData(baseTitles, baseFragments);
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
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The fragment reference is dropped and a garbage collection requested once the activity
		// is destroyed.
		myCommentFragment = null;
		System.gc();
	}
}
