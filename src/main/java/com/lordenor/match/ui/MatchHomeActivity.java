/*
 * Hosts the fashion match screen as a two-tab pager built on BaseViewPagerActivity, with
 * MatchWorksFragment and MatchVoteFragment as the tabs. onCreate sets the layout, then runs
 * baseInit, initView and event in that order. initView fills the base class's baseTitles and
 * baseFragments and hands them to initData. event then attaches the page listener. That listener
 * moves the tab highlight and shows the right-hand text button only on the first tab, and onClick
 * handles the publish action.
 */
package com.lordenor.match.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;

public class MatchHomeActivity extends BaseViewPagerActivity implements View.OnClickListener{
	
	private MatchVoteFragment matchVoteFragment;
	private MatchWorksFragment matchWorksFragment;
	public TextView rightBtn;
	private ImageView goHome;
	private TextView titleTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_starshow);
		baseInit();
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		matchVoteFragment = new MatchVoteFragment();
		matchWorksFragment = new MatchWorksFragment();
		
		titleTv = (TextView) findViewById(R.id.title_name);
		
		
		rightBtn = (TextView) findViewById(R.id.right_text2);
		rightBtn.setText("距离");
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		titleTv.setText("时尚大赛(海选)");
		
		// Titles and fragments are added in the same order, so index 0 pairs with
		// matchWorksFragment and index 1 with matchVoteFragment.
		baseTitles.add("大赛作品");
		baseTitles.add("我参与的");
		baseFragments.add(matchWorksFragment);
		baseFragments.add(matchVoteFragment);
		initData(baseTitles, baseFragments);
		// A limit of 2 keeps pages up to two positions away alive, so neither tab's fragment is
		// torn down when switching between them.
		baseViewPager.setOffscreenPageLimit(2);
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
	}
	@Override
	public void event() {
		super.event();
		// setOnPageChangeListener holds a single listener, so this one replaces any earlier
		// listener set through the same setter.
		baseViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The right-hand text button is visible only while the first tab is selected.
				if(position == 0){
					rightBtn.setVisibility(View.VISIBLE);
				}else{
					rightBtn.setVisibility(View.GONE);
				}
				// Each case highlights the selected tab's indicator and title colour and resets
				// the other two; a position outside 0 to 2 changes nothing here.
				switch (position) {
				case 0:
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
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	@Override
	public void setValue() {
		super.setValue();
	}

	@Override
	protected void onDestroy() {
		// Drops the fragment references and requests a garbage collection before the base teardown
		// runs.
		matchVoteFragment = null;
		matchWorksFragment = null;
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	// Only the R.id.right_image view starts publishing, and only for a logged-in user. It opens
	// ReleaseStarshowActivity with request code ContentUtils.RELEASE_STAR_SHOW, and any other id
	// does nothing.
	switch (v.getId()) {
	case R.id.right_image://发布作品
		if(IsLogin.isLogin(context)){
			startActivityForResult(new Intent(context, ReleaseStarshowActivity.class),ContentUtils.RELEASE_STAR_SHOW);
	}
		break;

	default:
		break;
	}
	}

}
