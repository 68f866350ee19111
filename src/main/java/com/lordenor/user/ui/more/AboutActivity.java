/*
 * Shows an about screen with the installed app's version name and three rows. One row runs the
 * update check inherited from BaseActivity. The other two both open VersionInfoActivity and differ
 * only in the "title" extra they pass.
 */
package com.lordenor.user.ui.more;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity_about);
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("关于我们");
		// context is the field inherited from BaseActivity. Looking up this package at runtime
		// makes the label show the installed build's versionName.
		String packagename = context.getApplicationContext().getPackageName();
		TextView versionCode = ((TextView) findViewById(R.id.more_about_versionCodeId));
		try {
			String versionName = context.getPackageManager().getPackageInfo(
					packagename, PackageManager.GET_CONFIGURATIONS).versionName;
			versionCode.setText("当前版本号 V" + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		View updata = findViewById(R.id.more_about_updataid);
		updata.setOnClickListener(this);
		View ContactUs = findViewById(R.id.more_about_ContactUsid);
		ContactUs.setOnClickListener(this);
		View versionInfo = findViewById(R.id.more_about_versionInfoid);
		versionInfo.setOnClickListener(this);
	}

	@Override
	public void goHome(View v) {
		// Calling finish after the inherited handling closes this screen rather than leaving it on
		// the back stack.
		super.goHome(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_about_updataid:
			// Any exception from the inherited update check is caught and printed, so a failing
			// check does not escape the click handler.
			try {
				checkAppUpdate(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.more_about_ContactUsid:
			Intent intent = new Intent(this, VersionInfoActivity.class);
			intent.putExtra("title", "联系我们");
			startActivity(intent);
			break;
		case R.id.more_about_versionInfoid:
			Intent intent2 = new Intent(this, VersionInfoActivity.class);
			intent2.putExtra("title", "版权信息");
			startActivity(intent2);
			break;

		default:
			break;
		}
	}
}
