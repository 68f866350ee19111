/*
 * Hosts the user's interactions in two view-pager tabs: one fragment in mode 0 for posted items
 * and one in mode 1 for commented items.
 */
package com.lordenor.intercat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

public class MyIntercatHomeActivity extends BaseViewPagerActivity {

	private ImageView goHome;
	private TextView titleTv;


	private  MyIntercatFragment fragment1;
	private  MyIntercatFragment fragment2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_mygift);
		baseInit();
		initView();
	}


	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的互动");
		baseTitles.add("我发布的");
		baseTitles.add("我评论的");
	    fragment1=new MyIntercatFragment(0);//我发布的
	    fragment2=new MyIntercatFragment(1);//我评论的
	
		baseFragments.add(fragment1);
		baseFragments.add(fragment2);
		// Titles and fragments are paired by index, so both lists are filled in the same order
		// before initData receives them.
		initData(baseTitles, baseFragments);
	}
	


	@Override
	protected void onDestroy() {
		fragment1 = null;
		fragment2 = null;
		System.gc();
		super.onDestroy();
	}
}
