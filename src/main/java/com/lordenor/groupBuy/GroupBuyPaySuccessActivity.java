/*
 * Shows the result of a group-buy payment using the order name, random code and order id sent by
 * the pay screen. One button opens that order's detail and closes this screen, and the other just
 * closes it.
 */
package com.lordenor.groupBuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;

/**
 * 团购支付成功界面
 */
public class GroupBuyPaySuccessActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView randomCode; // 随机码
	private TextView groupBuyName; // 团购券名称
	/**
	 * Arrives as a string and is parsed to an int only when the detail screen is opened.
	 */
	private String id; // 订单的id
	private String code; // 随机码
	private String projectname; // 团购券名称
	private Button checkDetailBtn; // 查看订单
	private Button goShoppingBtn; // 继续购物

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupbuy_pay_success_layout);

		id = getIntent().getStringExtra("id");
		code = getIntent().getStringExtra("randomCode");
		projectname = getIntent().getStringExtra("name");
		initView();

		event();

	}

	public void initView() {

		((TextView) findViewById(R.id.title_name)).setText("支付结果");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);

		checkDetailBtn = (Button) findViewById(R.id.gropbuy_pay_success_checkDetailBtnId);
		goShoppingBtn = (Button) findViewById(R.id.gropbuy_pay_success_goShoppingBtnId);
		groupBuyName = (TextView) findViewById(R.id.gropbuy_pay_success_nameId);
		randomCode = (TextView) findViewById(R.id.gropbuy_pay_success_ramdCodeId);

		groupBuyName.setText(projectname);
		randomCode.setText(code);

	}

	public void goHome(View view) {
		super.goHome(view);
		this.finish();
	}

	@Override
	public void event() {
		checkDetailBtn.setOnClickListener(this);
		goShoppingBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gropbuy_pay_success_checkDetailBtnId: // 查看订单
			// Without an id the button does nothing.
			if (id != null) {
				Intent intent = new Intent(this,
						GroupBuyMyOrderDetailActivity.class);
				intent.putExtra("id", Integer.parseInt(id));
				// Opens the detail screen with payStatus set to 1.
				intent.putExtra("payStatus", 1);
				startActivity(intent);
				finish();
			}

			break;
		case R.id.gropbuy_pay_success_goShoppingBtnId: // 继续购物
			// Returns to the screen below, since the pay screen has already finished itself.
			finish();
			break;
		}
	}

}
