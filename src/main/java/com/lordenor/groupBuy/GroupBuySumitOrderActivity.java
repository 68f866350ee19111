/*
 * Shows the order form for one group-buy item and either creates a new order or edits an existing
 * one, depending on which intent extra the screen was opened with. A "data" bundle means a new
 * order and sends it to saveGroupbuyOrder.do; a serialized order detail means an edit and sends it
 * to updateGroupbuyOrder.do. The quantity field, the plus and minus buttons and the total price
 * share the count field, and each change recomputes the total from unitPrice. The submit button
 * picks the request by checking whether bundle is null.
 */
package com.lordenor.groupBuy;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.groupBuy.entity.GroupBuyMyOrderDetail;
import com.lordenor.groupBuy.entity.MyGroupBuyOrder;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GroupBuySumitOrderActivity extends BaseActivity implements View.OnClickListener {
	private ImageView minusBtn;
	private ImageView addBtn;

	private EditText countEdit;
	private TextView groupName;
	private TextView price;
	private TextView totalPrice;

	private EditText telNum;

	private TextView changePhoneBtn;

	private Button sumitBtn;

	private Bundle bundle;
	private GroupBuyMyOrderDetail orderDetail;

	/**
	 * Order quantity; starts at 1 for a new order, and is set to 0 when the quantity text cannot
	 * be parsed, which the submit check then rejects.
	 */
	private int count = 1;

	private double unitPrice;// 单价

	/**
	 * Multiplies through BigDecimal so a price such as 19.9 times 3 gives 59.7 rather than the
	 * binary floating-point result 59.699999999999996.
	 */
	private double getTotal() {
		return BigDecimal.valueOf(unitPrice).multiply(BigDecimal.valueOf(count))
				.doubleValue();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_sumit_order_layout);

		// Only one of these two extras is expected; initView and onClick treat a non-null bundle
		// as the new-order case before looking at orderDetail.
		bundle = this.getIntent().getBundleExtra("data");
		orderDetail = (GroupBuyMyOrderDetail) this.getIntent()
				.getSerializableExtra("detailDate");

		initView();
		event();
	}

	@Override
	public void initView() {
		((TextView) this.findViewById(R.id.title_name)).setText("提交订单");
		((ImageView) this.findViewById(R.id.go_home)).setVisibility(View.VISIBLE);

		minusBtn = (ImageView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_minusBtn);
		addBtn = (ImageView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_addBtn);
		countEdit = (EditText) this
				.findViewById(R.id.groupbuy_sumit_order_layout_countEdit);
		groupName = (TextView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_name);
		price = (TextView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_price);
		totalPrice = (TextView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_totalPrice);
		telNum = (EditText) this
				.findViewById(R.id.groupbuy_sumit_order_layout_phone);
		changePhoneBtn = (TextView) this
				.findViewById(R.id.groupbuy_sumit_order_layout_changePhoneBtn);
		sumitBtn = (Button) this
				.findViewById(R.id.groupbuy_sumit_order_layout_sumitBtn);

		// New-order mode: count is still 1, so the total shown is simply the unit price text.
		if (bundle != null) {
			unitPrice = Double.parseDouble(bundle.getString("price"));
			groupName.setText(bundle.getString("groupbuyName"));

			// A phone number saved after an earlier successful order takes priority over the
			// number in the logged-in user's profile.
			String tel = MyShared.getString("tel", "");
			if (tel.equals("")) {
				if (UserLoginState.getUserInfo() != null) {
					telNum.setText(UserLoginState.getUserInfo().tel);
				}
			} else {
				telNum.setText(tel);
			}

			price.setText(bundle.getString("price"));

			totalPrice.setText(price.getText().toString() + "元");
		} else if (orderDetail != null) {
			unitPrice = Double.parseDouble(orderDetail.groupbuy_price);
			groupName.setText(orderDetail.groupbuy_name);
			telNum.setText(orderDetail.order_mobile);

			price.setText(orderDetail.groupbuy_price + "元");
			totalPrice.setText(orderDetail.all_price + "元");
			countEdit.setText(orderDetail.groupbuy_num);
			count = Integer.parseInt(orderDetail.groupbuy_num);

			// The label change is only visual; the submit click still chooses updateOrder because
			// bundle is null in this mode.
			sumitBtn.setText("修 改");

		}
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	@Override
	public void event() {
		minusBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		sumitBtn.setOnClickListener(this);
		changePhoneBtn.setOnClickListener(this);

		countEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing an invalid or empty quantity leaves the previous total on screen but sets
				// count to 0, so submitting shows the quantity error.
				try {
					count = Integer.parseInt(countEdit.getText().toString()
							.trim());

					totalPrice.setText(getTotal() + "元");

				} catch (Exception e) {
					count = 0;
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提交订单
	 */
	private void sumitOrder() {
		// Nothing is sent unless the user is logged in and the phone number passes the format
		// check.
		if (IsLogin.isLogin(context)) {
			if (!Utils.checkCallNumber(telNum.getText().toString())) {
				Utils.showToast(context, "请输入正确的电话号码");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// Most fields come from the launch bundle, so this method depends on the new-order
				// mode where bundle is non-null.
				map.put("orderBean.cuserid", UserLoginState.getUserInfo().userid);
				map.put("orderBean.tenant_id", bundle.getString("tenant_id"));
				map.put("orderBean.shop_id", 0);
				map.put("orderBean.shop_name", bundle.getString("shopName"));
				map.put("orderBean.order_mobile", telNum.getText().toString());
				map.put("orderBean.projec_name", bundle.getString("groupbuyName"));
				// The total is recomputed from unitPrice and count here instead of being read from
				// the total price label.
				map.put("orderBean.all_price", getTotal());
				map.put("orderBean.groupbuy_num", count);
				map.put("orderBean.groupbuy_id", bundle.getString("id"));
				map.put("systype", "android");

				RequestEntity request = new RequestEntity(
						"saveGroupbuyOrder.do", map);
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
						this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(GroupBuySumitOrderActivity.this.context, "提交成功");
						String id = JsonUtil.getJsonValueByKey(result,
								"groupbuyOrderId");
						MyGroupBuyOrder order = new MyGroupBuyOrder();
						// The returned order id is parsed as an int and passed, together with the
						// name, quantity and total, to the payment screen.
						order.id = Integer.parseInt(id);
						order.groupbuy_name = bundle.getString("groupbuyName");
						order.groupbuy_num = count;
						order.all_price = getTotal();
						// The number is stored only after the server accepts the order, so the
						// next new order pre-fills it.
						MyShared.saveData("tel", telNum.getText().toString());
						Intent intent = new Intent(GroupBuySumitOrderActivity.this.context,
								GroupBuyPayActivity.class);
						intent.putExtra("data", order);
						startActivity(intent);
						finish();
					}
				});
				apiCaller.call(request, this);
			}
		}
	}

	/**
	 * 修改订单
	 */
	private void updateOrder() {
		if (IsLogin.isLogin(context)) {
			if (!Utils.checkCallNumber(telNum.getText().toString())) {
				Utils.showToast(context, "请输入正确的电话号码");
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("orderBean.id", orderDetail.id);
				map.put("orderBean.all_price", getTotal());
				map.put("orderBean.groupbuy_num", count);
				map.put("orderBean.order_mobile", telNum.getText().toString());

				RequestEntity request = new RequestEntity(
						"updateGroupbuyOrder.do", map);
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
						this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(GroupBuySumitOrderActivity.this.context, "修改成功");
						// Raising this static flag makes the order list reload both tabs when it
						// resumes after this screen finishes.
						MyGroupBuyListActivity.isRefresh = true;
						finish();
					}
				});
				apiCaller.call(request, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupbuy_sumit_order_layout_minusBtn:
			// The minus button never lowers the count below 1; setText also fires the text
			// watcher, which parses the same value again.
			if (count > 1) {
				count--;
				countEdit.setText(count + "");

				totalPrice.setText(getTotal() + "元");
			}
			break;
		case R.id.groupbuy_sumit_order_layout_addBtn:
			count++;

			countEdit.setText(count + "");

			totalPrice.setText(getTotal() + "元");
			break;
		case R.id.groupbuy_sumit_order_layout_changePhoneBtn:
			// The button's label records the state: while it reads "已换号?" the phone field is
			// locked, and pressing it unlocks the field and switches the label to "保存". Pressing
			// it again locks the field only if the number is valid.
			if (changePhoneBtn.getText().toString().equals("已换号?")) {
				telNum.setEnabled(true);
				changePhoneBtn.setText("保存");
			} else {
				if (!Utils.checkCallNumber(telNum.getText().toString())) {
					Utils.showToast(context, "请输入正确的电话号码");
				} else {
					changePhoneBtn.setText("已换号?");
					telNum.setEnabled(false);
				}
			}
			break;

		case R.id.groupbuy_sumit_order_layout_sumitBtn:
			if (count < 1) {
				Utils.showToast(context, "请输入正确的数量");
				break;
			}
			if (bundle != null) {
				sumitOrder();
			} else {
				updateOrder();
			}
			break;
		}
	}

}
