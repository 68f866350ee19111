/*
 * Shows the logged-in user's points next to their avatar, with a button that opens
 * RechargeActivity. onCreate builds the views first and only then hands the points TextView to
 * GetMyScore.getData to fill in, so initView must run before that call.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.GetMyScore;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.RechargeActivity;

/**
 * 我的积分
 */
public class MyIntegrationActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView goHome;
	private TextView titleTv;
	private ImageView icoImageView;
	private TextView jifenTextView;
	private View rechargeBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_my_coin);
		initView();
		event();
		GetMyScore.getData(this, jifenTextView);
	}
	
	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("我的积分");
		
		icoImageView = (ImageView) findViewById(R.id.myintegration_ico_img);
		jifenTextView = (TextView) findViewById(R.id.myintegration_jifen_tv);
		rechargeBtn = findViewById(R.id.myintegration_go_rechargeId);
		// UserLoginState.getUserInfo() is dereferenced directly, so this screen expects a user to
		// be logged in.
		mImageFetcher.loadImage(UserLoginState.getUserInfo().head_img, icoImageView);
	}

	@Override
	public void event() {
		super.event();
		rechargeBtn.setOnClickListener(this);
	}

	@Override
	public void setValue() {
		super.setValue();
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
	}

	@Override
	public void onClick(View v) {
		// Only the recharge button is registered with this listener, so any other id falls through
		// the switch and does nothing.
		switch (v.getId()) {
		case R.id.myintegration_go_rechargeId://充值
			startActivity(new Intent(this, RechargeActivity.class));
			break;
		}
	}

}
