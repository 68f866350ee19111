/*
 * Shows the user's favorites as two tabs in a view pager. onCreate calls baseInit and then
 * initView, which adds the tab titles and fragments and passes both lists to initData.
 */
package com.lordenor.user.ui.min;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.user.ui.fragment.MyCollectStarshowFragment;
import com.lordenor.user.ui.fragment.VideoFragment;

public class FavoriteActivity extends BaseViewPagerActivity {
	private ImageView goHome;
	private TextView titleTv;
	private MyCollectStarshowFragment myCollectFragment;
	private VideoFragment myCollectVideoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mygift);
		baseInit();

		initView();
		event();
	}
	

	// 初始化控件
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的收藏");

		// Titles and fragments are added in matching order, so 视频 pairs with the video fragment
		// and 作品 with the starshow fragment.
		baseTitles.add("视频");
		baseTitles.add("作品");
		myCollectVideoFragment = new VideoFragment(0);
		myCollectFragment = new MyCollectStarshowFragment();
		baseFragments.add(myCollectVideoFragment);
		baseFragments.add(myCollectFragment);
		initData(baseTitles, baseFragments);

	}
	

	@Override
	public void event() {
		super.event();
	}
}
