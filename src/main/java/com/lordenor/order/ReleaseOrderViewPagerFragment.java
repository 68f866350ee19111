/*
 * Shows the customer's own orders and order history as two tabs, and launches ReleaseOrderActivity
 * in create mode from the release button. The current-orders fragment is kept in a field so it can
 * be refreshed when a release returns result code 99.
 */
package com.lordenor.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseViewPagerActivity;
import com.lordenor.chinahairshow.R;

/**
 * @name 名称：我的定制
 * 
 */
public class ReleaseOrderViewPagerFragment extends BaseViewPagerActivity implements View.OnClickListener {
	/**
	 * Held so onActivityResult can refresh this tab after a new order is published.
	 */
	private MyReleaseOrderFragment myReleaseOrderFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_graborder_base2);
		initView();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("定制");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		// baseInit is called before filling baseTitles and baseFragments; titles and fragments are
		// paired by list position.
		baseInit();
		/* 关联title跟fragment **/
		baseTitles.add("我的订单");
		baseTitles.add("历史订单");
		myReleaseOrderFragment=new MyReleaseOrderFragment();
		baseFragments.add(myReleaseOrderFragment);
		baseFragments.add(new CustomerHistoryOrderFragment());
		initData(baseTitles, baseFragments);
		
		Button releaseBtn=(Button) findViewById(R.id.graborder_base_releaseBtn);
		releaseBtn.setOnClickListener(this);
	}

	@Override
	public void goHome(View v) {
		this.finish();
	}

	@Override
	public void onBackPressed() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.graborder_base_releaseBtn:
			/*发布**/
			Intent intent=new Intent(this,ReleaseOrderActivity.class);
			// No "data" extra is sent, so the launched activity creates a new order instead of
			// editing one.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matches on result code 99, which ReleaseOrderActivity sets only after a successful
		// publish.
		switch (resultCode) {
		case 99:
			myReleaseOrderFragment.reFresh();
			break;

		}
	}
}
