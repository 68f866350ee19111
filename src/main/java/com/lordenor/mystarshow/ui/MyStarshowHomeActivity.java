/*
 * Shows a menu screen with four entries, each opening another activity when tapped. onCreate
 * inflates the layout, then initView looks up the entries and sets the texts, then event attaches
 * this activity as their one click listener, so initView must run before event. The fourth entry's
 * title and note depend on whether the logged-in user's is_fxs equals "1".
 */
package com.lordenor.mystarshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.MyCommentActivity;
import com.lordenor.user.ui.MyGiftActivity;
import com.lordenor.user.ui.min.MyStarShowActivity;

public class MyStarshowHomeActivity extends BaseActivity implements View.OnClickListener{
	private View home1,home2,home3,home4;
	private TextView titleTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mystarshow_home);
		initView();
		event();
	}
	@Override
	public void initView() {
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("我的秀吧");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		
		home1 = findViewById(R.id.mystarshow_home1);
		home2 = findViewById(R.id.mystarshow_home2);
		home3 = findViewById(R.id.mystarshow_home3);
		home4 = findViewById(R.id.mystarshow_home4);
		
		TextView title = (TextView)findViewById(R.id.mystarshow_home_myStarshow);
		TextView note = (TextView)findViewById(R.id.mystarshow_home_myStarshow_note);
		// getUserInfo() and its is_fxs are dereferenced directly, so this needs a logged-in user
		// whose is_fxs is non-null. Any value other than "1" selects the collection-only wording.
		if(UserLoginState.getUserInfo().is_fxs.equals("1")){
			title.setText("我的秀吧");
			note.setText("我发布和我收藏的发型秀");
		}else{
			title.setText("我的收藏");
			note.setText("我收藏的发型秀");
		}
	}

	@Override
	public void event() {
		home1.setOnClickListener(this);
		home2.setOnClickListener(this);
		home3.setOnClickListener(this);
		home4.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Dispatches by view id: home1 opens MyGiftActivity, home2 MyCommentActivity, home3
		// MyVoteActivity and home4 MyStarShowActivity. Other ids do nothing.
		switch (v.getId()) {
		case R.id.mystarshow_home1:
			intent = new Intent(context,MyGiftActivity.class);
			startActivity(intent);
			break;
		case R.id.mystarshow_home2:
			intent = new Intent(context,MyCommentActivity.class);
			startActivity(intent);
			break;
		case R.id.mystarshow_home3:
			intent = new Intent(context,MyVoteActivity.class);
			startActivity(intent);
			break;
		case R.id.mystarshow_home4:
			intent = new Intent(context,MyStarShowActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
