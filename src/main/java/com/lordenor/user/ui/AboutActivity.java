package com.lordenor.user.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sw.ui.R;

import com.lordenor.base.ui.BaseActivity;

/**
 * 关于我们
 * @包名： com.lordenor.user.ui
 */
public class AboutActivity  extends BaseActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout has to be set before initView, because every findViewById call there needs
		// the inflated views.
		setContentView(R.layout.slidepageviewtest_ui);		
		initView();
	}
	
	
	public void initView() {
		super.initView();
		
		((ImageView)findViewById(com.lordenor.chinahairshow.R.id.go_home)).setVisibility(android.view.View.VISIBLE);
		((TextView) findViewById(com.lordenor.chinahairshow.R.id.title_name)).setText("关于我们");
		
		// This is the app's own package name, so the lookup below reads this installed app's
		// PackageInfo.
		String packagename = context.getApplicationContext().getPackageName();
		
		TextView versionCode = (TextView)findViewById(com.lordenor.chinahairshow.R.id.more_about_versionCodeId);
		try {
			// versionName comes from the manifest. If the lookup throws NameNotFoundException, the
			// trace is printed and the label keeps the text from its layout.
			String versionName = context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			versionCode.setText("当前版本号 V"+versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		//更新
		View updata = findViewById(com.lordenor.chinahairshow.R.id.more_about_updataid);
		updata.setOnClickListener(this);
		//联系我们
		View ContactUs = findViewById(com.lordenor.chinahairshow.R.id.more_about_ContactUsid);
		ContactUs.setOnClickListener(this);
		//版本信息
		View versionInfo = findViewById(com.lordenor.chinahairshow.R.id.more_about_versionInfoid);
		versionInfo.setOnClickListener(this);
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		// Finishing after the base handling closes this screen instead of leaving it on the back
		// stack.
		finish();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//更新
		case com.lordenor.chinahairshow.R.id.more_about_updataid:
			try {
				// Any exception from the update check is caught and printed, so a failed check
				// cannot crash the click handler.
				checkAppUpdate(true);
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}
			
			break;
		//联系我们
		case com.lordenor.chinahairshow.R.id.more_about_ContactUsid:{
			// Both information rows reuse VersionInfoActivity. Only the "title" string put into
			// the intent tells the two apart.
			Intent intent = new Intent(this, VersionInfoActivity.class);
			intent.putExtra("title", "联系我们");
			startActivity(intent);
		}
			break;
			//版本信息
		case com.lordenor.chinahairshow.R.id.more_about_versionInfoid:{
			Intent intent = new Intent(this, VersionInfoActivity.class);
			intent.putExtra("title", "版权信息");
			startActivity(intent);
		}
			break;

		default:
			break;
		}
		
	}
}
