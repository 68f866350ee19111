/*
 * Shows one user's works in a single-page pager. It builds a VideoFragment whose "id" argument
 * comes from the launching Intent, titles the screen with the "name" extra plus a suffix, and
 * passes the one title and fragment to the base class through initData.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.activity.fragment.VideoFragment;
import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

public class TaVideoListActivity extends BaseViewPagerActivity {

	private TextView titleTv; // 标题
	private ImageView goHome;
	private VideoFragment videoFragment;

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
		// Constructed with the argument 2; the id reaches the fragment through its arguments
		// bundle.
		videoFragment = new VideoFragment(2);
		Bundle bundle = new Bundle();
		bundle.putString("id", getIntent().getStringExtra("id"));

		videoFragment.setArguments(bundle);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getIntent().getStringExtra("name") + "的造型");
		// The base class's title layout is hidden because there is only one page.
		baseTitleLayout.setVisibility(View.GONE);

		baseTitles.add("造型");
		baseFragments.add(videoFragment);
		// Must run after both lists are filled, since initData receives them as they are at that
		// point.
		initData(baseTitles, baseFragments);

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
		// Drops the fragment reference before the base class tears the activity down.
		videoFragment = null;
		System.gc();
		super.onDestroy();
	}
}
