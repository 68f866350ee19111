package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.ToastUtil;

/**
 * Types one home-visit address: extra "address" is the text to edit ("" for a new one). "保存"
 * returns the text in the extra "address"; the caller saves it (saveCustomerComuseAddress.do with
 * its request code as the address id). Leaving otherwise returns no data, so nothing is saved.
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private EditText addressEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_activity);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		String address = getIntent().getStringExtra("address");
		((TextView) findViewById(R.id.title_name)).setText(
				address == null || address.length() == 0 ? "添加地址" : "修改地址");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		addressEt = (EditText) findViewById(R.id.add_address_editId);
		if (address != null) {
			addressEt.setText(address);
			addressEt.setSelection(address.length());
		}
	}

	@Override
	public void event() {
		findViewById(R.id.right_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.right_text) {
			String address = addressEt.getText().toString().trim();
			if (address.length() == 0) {
				ToastUtil.showToast(context, "请输入地址");
				return;
			}
			Intent data = new Intent();
			data.putExtra("address", address);
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
