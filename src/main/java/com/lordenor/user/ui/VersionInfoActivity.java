/*
 * Shows a text page whose heading comes from the launching intent's "title" extra and whose body
 * string is chosen by comparing that title with two fixed labels; the home button closes the page.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;

public class VersionInfoActivity extends BaseActivity{
	
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_version_info);
		title=getIntent().getStringExtra("title");
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		TextView titleTv=(TextView)findViewById(R.id.title_name);
		titleTv.setText(title);
		TextView content=(TextView)findViewById(R.id.version_info_textViewId);
		// Any title other than the two labels leaves the body text as the layout defines it.
		if(title.equals("联系我们")){  
			content.setText(getResources().getString(R.string.contact_info));
		}else if(title.equals("版权信息"))
			content.setText(getResources().getString(R.string.version_info));
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}
	
}
