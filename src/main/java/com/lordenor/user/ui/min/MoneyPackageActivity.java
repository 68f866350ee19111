/*
 * Displays the wallet balance and score passed in as intent extras, and opens the ticket screen
 * from its ticket row. onCreate binds the views, registers click listeners on the ticket and score
 * rows, then fills the two texts.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.visit.ui.TicketActivity;

public class MoneyPackageActivity extends BaseActivity implements View.OnClickListener {
	private TextView balanceTv,scoreTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_package_activity);
		
		initView();
		event();

		setValue();
	}
	
	@Override
	public void initView() {
		super.initView();
		
		((TextView)findViewById(R.id.title_name)).setText("我的钱包");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		
		balanceTv = (TextView)findViewById(R.id.moneyPackage_balanceId);
		scoreTv = (TextView)findViewById(R.id.moneyPackage_scoreId);
	}
	
	@Override
	public void event() {
		super.event();
		
		findViewById(R.id.moneyPackage_ticketLayoutId).setOnClickListener(this);
		findViewById(R.id.moneyPackage_scoreLayoutId).setOnClickListener(this);
	}
	
	@Override
	public void setValue() {
		super.setValue();
		
		// Both values are shown as the strings the caller put under "balance" and "score", with
		// the balance prefixed by ¥.
		balanceTv.setText("¥"+getIntent().getStringExtra("balance"));
		scoreTv.setText(getIntent().getStringExtra("score"));
	}
	
	@Override
	public void onClick(View v) {
		// The ticket row opens TicketActivity; every other id, including the score row, falls to
		// default.
		switch (v.getId()) {
		case R.id.moneyPackage_ticketLayoutId:
			Intent intent = new Intent(this,TicketActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
		
	}
}
