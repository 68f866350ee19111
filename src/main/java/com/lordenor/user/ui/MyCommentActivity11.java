/*
 * Shows comment lists on a view pager whose pages depend on the logged-in user. onCreate sets the
 * layout, runs baseInit and then initView with no login check, so UserLoginState.getUserInfo()
 * must hold a user before this screen opens. When is_fxs is "0", a single fragment is shown with
 * the tab bar hidden; any other value builds two titled tabs.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.MyCommentFragment11;
import com.lordenor.activity.fragment.MyToMyCommentFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;

/**
 * 我的点评
 */
public class MyCommentActivity11 extends BaseViewPagerActivity {

	private ImageView goHome;
	
	private TextView titleTv;
	
	//我的点评
	private MyCommentFragment11 myCommentFragment;
	//对我的点评
	private MyToMyCommentFragment cmfrmCommentFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.user_mygift);
        mImageFetcher.setLoadingImage(R.drawable.my_head_male);
        baseInit();
        initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setText("我的点评");
        // The comparison is on the string value, so only exactly "0" takes the single-page branch.
        if (UserLoginState.getUserInfo().is_fxs.equals("0")) {
        	baseTitleLayout.setVisibility(View.GONE);
	        myCommentFragment = new MyCommentFragment11();
			baseFragments.add(myCommentFragment);
		}else{
			baseTitleLayout.setVisibility(View.VISIBLE);
			// Titles and fragments are added in the same order, so tab 0 is "我的点评" with
			// MyCommentFragment11 and tab 1 is "收到的点评" with MyToMyCommentFragment.
			baseTitles.add("我的点评");
			baseTitles.add("收到的点评");
			
			myCommentFragment = new MyCommentFragment11();
			cmfrmCommentFragment = new MyToMyCommentFragment();
			baseFragments.add(myCommentFragment);
			baseFragments.add(cmfrmCommentFragment);
			
		}
        
        // initData receives an empty title list in the single-page branch, matching the hidden tab
        // bar.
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
		myCommentFragment = null;
		// cmfrmCommentFragment is already null here when only one page was built.
		cmfrmCommentFragment = null;
		System.gc();
	}
}
