/*
 * Shows the contest rules screen with two buttons. Vote opens MatchHomeActivity only for a
 * logged-in user, and join opens MatchReleaseActivity. After either navigation the rules screen
 * closes.
 */
package com.lordenor.match.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.user.ui.IsLogin;

public class MatchRuleActivity extends BaseActivity implements OnClickListener {
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_rule_activity);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("时尚大赛");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.match_rule_goVoteId).setOnClickListener(this);
		findViewById(R.id.match_rule_goJoinId).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_rule_goVoteId:
			if (IsLogin.isLogin(context)) {
				intent = new Intent(context, MatchHomeActivity.class);
				startActivity(intent);
			} else {
				// Returning here skips the finish call below, so the rules screen stays open when
				// the login check fails.
				return;
			}
			break;
		case R.id.match_rule_goJoinId:
			intent = new Intent(context, MatchReleaseActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		// Reached after both successful navigations and after an unknown id, and it closes the
		// rules screen.
		finish();
	}

}
