/*
 * Builds a paged screen of vote lists on top of BaseViewPagerActivity by filling the inherited
 * baseTitles and baseFragments lists and handing them to initData. When the user's is_fxs equals
 * "0", one fragment is shown and the tab title bar is hidden. Otherwise two tabs appear, one for
 * the user's own votes and one for votes received.
 */
package com.lordenor.mystarshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.MyToMyVoteFragment;
import com.lordenor.activity.fragment.MyVoteFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;

public class MyVoteActivity extends BaseViewPagerActivity{

	private ImageView goHome;
	private TextView titleTv;
	
	private MyVoteFragment myVoteFragment = null;
	private MyToMyVoteFragment myToMyVoteFragment = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_my_starshow);
		// Sets the placeholder image for the inherited image fetcher before any views are set up.
		mImageFetcher.setLoadingImage(R.drawable.my_head_male);
		baseInit();
		initView();
	}
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("我的投票");
		
		if(UserLoginState.getUserInfo().is_fxs.equals("0")){
			baseTitleLayout.setVisibility(View.GONE);
			myVoteFragment = new MyVoteFragment();
			baseFragments.add(myVoteFragment);
		}else{
			baseTitleLayout.setVisibility(View.VISIBLE);
			baseTitles.add("我的投票");
			baseTitles.add("收到的投票");
			
			myVoteFragment = new MyVoteFragment();
			myToMyVoteFragment = new MyToMyVoteFragment();
			
			baseFragments.add(myVoteFragment);
			baseFragments.add(myToMyVoteFragment);
		}
		// Both lists must be filled before this call, since initData receives them as they stand.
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
	protected void onDestroy() {
		myToMyVoteFragment = null;
		myVoteFragment = null;
		System.gc();
		
		super.onDestroy();
	}
}
