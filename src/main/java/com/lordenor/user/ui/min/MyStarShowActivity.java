/*
 * Shows the user's own published works as a single page in a view pager. The tab strip is hidden
 * because there is only one page. A release button in the title bar opens the release screen for a
 * result, but only when the user is logged in.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.fragment.MyCollectStarshowFragment;
import com.lordenor.user.ui.fragment.MyStarShowFragment;
import com.lordenor.utils.ContentUtils;

public class MyStarShowActivity extends BaseViewPagerActivity implements View.OnClickListener{
	private TextView titleTv;
	private ImageView goHome;
	private MyStarShowFragment starShowFragment;
	private MyCollectStarshowFragment collectFragment;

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
		collectFragment = new MyCollectStarshowFragment();
		starShowFragment = new MyStarShowFragment();
		titleTv = (TextView) findViewById(R.id.title_name);
		ImageView rightBtn = (ImageView) findViewById(R.id.right_image);
		// The button's look comes from a selector drawable, so it changes with its pressed state;
		// clicks go to onClick through this activity.
		rightBtn.setBackgroundResource(R.drawable.selector_btn_release_starshow);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		titleTv.setText("我的作品");
		//我的作品
		baseTitles.add("我发布");
		// With one title there is nothing to switch between, so the tab title row is hidden.
		baseTitleLayout.setVisibility(View.GONE);
		baseFragments.add(starShowFragment);
		initData(baseTitles, baseFragments);
		baseViewPager.setOffscreenPageLimit(2);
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
		collectFragment = null;
		starShowFragment = null;
		System.gc();
		super.onDestroy();
	} 
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// Login is checked at click time. The request code ContentUtils.RELEASE_STAR_SHOW
			// marks the result as coming from the release screen.
			if(IsLogin.isLogin(context))
				startActivityForResult(new Intent(context,ReleaseStarshowActivity.class), ContentUtils.RELEASE_STAR_SHOW);
			break;
		default:
			break;
		}
	}
}
