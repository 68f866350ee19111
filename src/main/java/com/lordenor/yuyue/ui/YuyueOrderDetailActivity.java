/*
 * Shows the details of one reservation order and runs the action its state allows: paying,
 * refunding or opening the evaluation screen. onCreate reads the state code, verification code and
 * ReserveInfo from the Intent. initView then shapes the screen by whether the user is a
 * distributor and by the state, and setValue fills it from the reservation. For state 1 the submit
 * button fetches the account balance and shows a confirmation dialog. Alipay, WeChat or balance
 * payment then ends in submit(), which saves the order. Result code 11 is set on a successful
 * save, a successful refund or a returned evaluation, so the caller can refresh.
 */
package com.lordenor.yuyue.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.ZhiFuBaoPay;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.HttpHelper;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.weixin.pay.WeixinPay;
import com.lordenor.yuyue.entity.ReserveInfo;

import java.util.HashMap;
import java.util.Map;

public class YuyueOrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView goHome;
	private TextView titleTv, timeTextView1, timeTextView2, salonTextView,
			salonAddressTextView, projectTextView, fxsTextView,
			yuyueTimeTextView, nameText, payTotalTextView, randomCodeTextView,
			tishiTextView1, tishiTextView2, changeTelTextView;
	private EditText pnumTextView;
	private RadioButton zhifubaoBtn, weiXinBtn;
	private View weixinView, zhifubaoView, randomView;
	private Button submit;
	private ImageView scanImageView;
	/**
	 * Order state code from the Intent, defaulting to 1. initView and onClick branch on it, and
	 * values 1, 2, 3, 4 and 7 get their own button behaviour; onActivityResult can change it to 4.
	 */
	private int type = 1;// 订单状态
	private ReserveInfo reserveInfo;
	private String project, totalPrice, random_code;
	private boolean is_fxs;// 是否是分销商,如果是分销商直接显示状态
	/**
	 * Filled from the server in getCurrentBalance, then overwritten with the order total when the
	 * balance covers it, and sent as orderBean.balance. Example: total 100, balance 30 gives 30
	 * sent plus 70 paid externally; balance 150 gives 100 sent.
	 */
	private float accountbalance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_order_detail);
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		type = getIntent().getIntExtra("type", 1);
		random_code = getIntent().getStringExtra("random_code");
		reserveInfo = (ReserveInfo) getIntent().getSerializableExtra("data");
		// Must be decided before initView, because it chooses which views are hidden.
		if (UserLoginState.getUserInfo() != null
				&& UserLoginState.getUserInfo().is_fxs.equals("1")) {
			is_fxs = true;
		} else {
			is_fxs = false;
		}
		// initView must run before event, which registers listeners on the views it looks up.
		// setValue is skipped when no reservation was passed, leaving project and totalPrice null.
		initView();
		event();
		if (reserveInfo != null)
			setValue();
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("预约订单");
		View payTypeView = findViewById(R.id.yuyue_payType_ViewId);
		weixinView = findViewById(R.id.yuyue_pay_weixinViewId);
		zhifubaoView = findViewById(R.id.yuyue_pay_zhifubaoViewId);
		zhifubaoBtn = (RadioButton) findViewById(R.id.yuyue_pay_zhifubaoBtnId);
		weiXinBtn = (RadioButton) findViewById(R.id.yuyue_pay_weiXinBtnId);
		zhifubaoBtn.setChecked(true);
		timeTextView1 = (TextView) findViewById(R.id.yuyue_order_detail_time1);
		timeTextView2 = (TextView) findViewById(R.id.yuyue_order_detail_time2);
		salonTextView = (TextView) findViewById(R.id.yuyue_order_detail_salon);
		projectTextView = (TextView) findViewById(R.id.yuyue_order_detail_project);
		fxsTextView = (TextView) findViewById(R.id.yuyue_order_detail_fxs);
		yuyueTimeTextView = (TextView) findViewById(R.id.yuyue_order_detail_yuyue_time);
		salonAddressTextView = (TextView) findViewById(R.id.yuyue_order_detail_address);
		payTotalTextView = (TextView) findViewById(R.id.yuyue_order_detail_pay_total);
		pnumTextView = (EditText) findViewById(R.id.yuyue_order_detail_pnum);
		pnumTextView.setEnabled(false);
		nameText = (TextView) findViewById(R.id.yuyue_order_detail_nameId);
		randomCodeTextView = (TextView) findViewById(R.id.yuyue_order_ramdomCodeId);
		randomView = findViewById(R.id.yuyue_order_ramdomCodeViewId);
		tishiTextView1 = (TextView) findViewById(R.id.yuyue_order_detail_tishi);
		tishiTextView2 = (TextView) findViewById(R.id.yuyue_order_detail_tishi2);
		changeTelTextView = (TextView) findViewById(R.id.yuyue_order_detail_change);
		scanImageView = (ImageView) findViewById(R.id.yuyue_order_detail_scancode_img);
		submit = (Button) findViewById(R.id.yuyue_order_detail_submit);
		// Distributors see a read-only screen: payment choice, code, phone-change link and submit
		// are all hidden. The submit text set below is therefore never visible.
		if (is_fxs) {
			payTypeView.setVisibility(View.GONE);
			randomView.setVisibility(View.GONE);
			changeTelTextView.setVisibility(View.GONE);
			submit.setVisibility(View.GONE);
			if (type == 1) {
				randomView.setVisibility(View.GONE);
				tishiTextView1.setText("联系号码");
				tishiTextView2.setText("");
				nameText.setText("顾客:");
				submit.setText("待消费");
			} else if (type == 2) {
				randomView.setVisibility(View.GONE);
				tishiTextView1.setText("联系号码:");
				tishiTextView2.setText("");
				nameText.setText("顾客:");
				submit.setText("已消费");
			}
		} else {
			// In state 1 the payment choice and submit stay at their layout defaults, and the
			// phone-change link is shown so the number can be edited before paying.
			if (type == 1) {
				randomView.setVisibility(View.GONE);
				changeTelTextView.setVisibility(View.VISIBLE);
			} else {
				randomView.setVisibility(View.VISIBLE);
				submit.setVisibility(View.VISIBLE);
				randomCodeTextView.setText("验证码：" + random_code);
				changeTelTextView.setVisibility(View.GONE);
				payTypeView.setVisibility(View.GONE);
				// Renders the verification code as a 180 by 180 QR image in scanImageView.
				Utils.createQRImage(random_code, scanImageView, 180, 180);
				// States not listed here keep the layout's default button text and colour.
				switch (type) {
				case 2:
					submit.setText("退款");
					break;
				case 3:
					submit.setText("去评价");
					break;
				case 4:
					submit.setText("已评价");
					submit.setBackgroundColor(Color.GRAY);
					break;
				case 7:
					submit.setText("已退款");
					submit.setBackgroundColor(Color.GRAY);
					break;
				}
			}
		}
	}
	
	@Override
	public void setValue() {
		super.setValue();
		try {
			// Expects the project text as name followed by the price in parentheses, e.g.
			// "Cut(38元)" gives project "Cut" and totalPrice "38元". Without "(" the substring call
			// throws, the catch swallows it and no field below is filled.
			project = reserveInfo.project.substring(0,
					reserveInfo.project.indexOf("("));// 项目
			totalPrice = reserveInfo.project.substring(reserveInfo.project
					.indexOf("(") + 1, reserveInfo.project.indexOf(")"));// 总计

			projectTextView.setText(project);
			fxsTextView.setText(reserveInfo.fxsName);
			// A date containing a weekday gets the time appended; submit later removes the weekday
			// from this displayed text.
			if (reserveInfo.date.contains("星期")) {
				yuyueTimeTextView.setText(reserveInfo.date + reserveInfo.time);
			} else {
				yuyueTimeTextView.setText(reserveInfo.date);
			}
			payTotalTextView.setText(totalPrice);
			pnumTextView.setText(reserveInfo.telNum);
			salonAddressTextView.setText(reserveInfo.address);
			salonTextView.setText(reserveInfo.shopname);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void event() {
		super.event();
		submit.setOnClickListener(this);
		changeTelTextView.setOnClickListener(this);
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		zhifubaoBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
	}

	/**
	 * Asks the server for the user's balance, and does nothing when no user is logged in. On
	 * success it parses the balance and the total without "元" and passes the remainder to the
	 * dialog. Example: total "100元" and balance 30 give 70 still to pay; balance 120 gives -20.
	 */
	public void getCurrentBalance() {
		// 获取当前账户余额
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", UserLoginState.getUserInfo().userid);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_USER_BALANCE,
					map);
			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(this) {

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							String balanceStr = JsonUtil.getJsonValueByKey(
									result, "balance");
							accountbalance = Float
									.parseFloat(balanceStr);
							float totalplayBalance = Float
									.parseFloat(totalPrice
											.replace("元", ""));// 总计支付
							float playBalance = totalplayBalance
									- accountbalance;// 还需支付的

							showPayPointDialog(totalplayBalance,
									accountbalance, playBalance);

						}
					});
			apiCaller.call(requestEntity, this);
		}

	}

	/**
	 * Kept as a field so the dialog's own button listeners can dismiss it; each call to
	 * showPayPointDialog replaces it.
	 */
	Dialog pointDialog;

	@SuppressWarnings("deprecation")
	private void showPayPointDialog(final float totalplayBalance, float balance,
			final float playBalance) {
		View view = this.getLayoutInflater().inflate(
				R.layout.dialog_pay_point, null);
		TextView totalPay = (TextView) view
				.findViewById(R.id.dialog_pay_point_totalPayId);
		TextView acount = (TextView) view
				.findViewById(R.id.dialog_pay_point_accountId);
		TextView pay = (TextView) view
				.findViewById(R.id.dialog_pay_point_payId);
		TextView payType = (TextView) view
				.findViewById(R.id.dialog_pay_point_payTypeId);
		Button define = (Button) view.findViewById(R.id.dialog_pay_point_defineId);
		Button cancel = (Button) view.findViewById(R.id.dialog_pay_point_cancelId);
		// A negative remainder means the balance covers the order. A remainder of exactly 0 falls
		// to the else branch and shows a third-party label, yet the confirm button still takes the
		// balance path, since 0 is not greater than 0.
		if (playBalance < 0) {
			pay.setText("0元");
			payType.setText("账户余额支付");
		} else {
			pay.setText(Utils.keepDecimal(playBalance) + "元");
			if (zhifubaoBtn.isChecked()) {
				payType.setText("支付宝支付");
			} else if (weiXinBtn.isChecked()) {
				payType.setText("微信支付");
			}
		}
		totalPay.setText(totalplayBalance + "元");
		acount.setText(balance + "元");

		define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pointDialog.dismiss();
				if (playBalance > 0) {//账户余额不足够付款
					if (zhifubaoBtn.isChecked()) {
						// Alipay charges only the remainder, formatted from the float. Its success
						// callback saves the order with method 1.
						new ZhiFuBaoPay(YuyueOrderDetailActivity.this).pay(
								YuyueOrderDetailActivity.this, reserveInfo.shopname,
								String.valueOf(playBalance), project,
								new RechargeActivity.PaidCallBack() {

									@Override
									public void paidSuccess(String tradeNo) {
										// 支付宝支付
										submit(1, 1, tradeNo);
									}

									@Override
									public void paidFailed() {
									}
								});
					} else {
						// WeChat takes the amount in cents, rounded: 70.5 becomes 7050.
						int pay = Math.round(playBalance * 100);
						WeixinPay weixinPay = new WeixinPay(
								YuyueOrderDetailActivity.this);
						weixinPay.pay(pay, project.trim(),
								new RechargeActivity.PaidCallBack() {

									@Override
									public void paidSuccess(String tradeNo) {
										// 微信支付
										submit(3, 1, tradeNo);
									}

									@Override
									public void paidFailed() {
									}
								});
					}
				} else {// 账户余额足够支付
					// The balance covers everything, so the whole total is recorded as deducted
					// before a trade number is requested.
					accountbalance=totalplayBalance;
					genOutTradNoFromSwever();
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pointDialog.dismiss();
			}
		});

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pointDialog = new Dialog(context, R.style.dialog);
		pointDialog.addContentView(view, params);
		pointDialog.show();
	}

	/**
	 * 账户余额足够支付时取后台的结果
	 */
	private void genOutTradNoFromSwever() {
		// Runs only when logged in. It asks the server for a trade number with payType "YE" and
		// then saves the order with method 4.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("payType", "YE");
			RequestEntity requestEntity = new RequestEntity(
					"genOutTradNo.do", map);
			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(context) {

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							String tradeNo = JsonUtil.getJsonValueByKey(result,
									"out_trade_no");
							// 账户余额支付
							submit(4, 1, tradeNo);
						}
					});
			apiCaller.call(requestEntity, context);
		}
	}

	/**
	 * @param paymethod
	 *            支付方式,1支付宝支付,3微信支付,4账户余额支付
	 * 
	 */
	public void submit(int paymethod, int pay_status, String tradeNo) {
		// Rebuilds the visit time from the displayed text. When it contains "星", the three
		// characters starting there (the weekday) are replaced with one space, so date, weekday
		// and time become date, space, time.
		String date = yuyueTimeTextView.getText().toString();
		if (date.contains("星")) {
			int index = date.indexOf("星");
			date = date.substring(0, index) + " "
					+ date.substring(index + 3, date.length());
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// 支付状态
		map.put("orderBean.pay_status", pay_status);
		// 支付方式
		map.put("orderBean.paymethod", paymethod);
		// 支付串号
		map.put("orderBean.out_trade_no", tradeNo);
		// 到店时间
		map.put("orderBean.spenddateStr", date);
		// 用户id
		map.put("orderBean.cuserid", UserLoginState.getUserInfo().userid);
		// 门店id
		map.put("orderBean.shop_id", reserveInfo.shopid);
		// 分销商id
		map.put("orderBean.huserid", reserveInfo.fxsid);
		// 门店的名字
		map.put("orderBean.shop_name", reserveInfo.shopname);
		// 顾客手机号
		map.put("orderBean.order_mobile", pnumTextView.getText().toString()
				.trim());
		// The price is sent as the bare number, without the "元" suffix kept for display.
		map.put("orderBean.all_price", totalPrice.replace("元", ""));
		map.put("orderBean.shop_address", reserveInfo.address);
		map.put("orderBean.projec_name", project);
		// 系统类型：android;
		map.put("systype", "android");
		// 扣除的账户余额
		map.put("orderBean.balance", accountbalance);
		//预约id
		map.put("orderBean.reserve_id", reserveInfo.reserve_id);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SAVE_PREBUY_ORDER, map);
		// MAX_CONNECT_TIME is a shared static raised to 100 for this save and reset to 15 on
		// success or failure. Any other request made in the meantime also gets the longer limit.
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {

					@Override
					public void onRequestPrepared() {
						super.onRequestPrepared();
						HttpHelper.MAX_CONNECT_TIME = 100;
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						HttpHelper.MAX_CONNECT_TIME = 15;
						ToastUtil.showToast(YuyueOrderDetailActivity.this.context, "预约成功");
						// Result 11 is set before finishing so the calling screen can tell the
						// order was saved.
						setResult(11);
						finish();
					}

					@Override
					public void onResponseFailed(String result) {
						HttpHelper.MAX_CONNECT_TIME = 15;
						// On failure the inherited mDialog is dismissed when present. A resultCode
						// of "1" adds a failure toast, and the raw response is always shown
						// afterwards.
						if (mDialog != null)
							mDialog.dismiss();
						if (JsonUtil.getJsonValueByKey(result,
								"resultCode").equals("1")) {
							ToastUtil.showToast(YuyueOrderDetailActivity.this.context, "预约失败");
						}
						Utils.showToast(YuyueOrderDetailActivity.this.context, "出错啦：" + result);
					}
				});
		apiCaller.call(requestEntity, context);

	}

	/**
	 * Sends the distributor id, user id and verification code. The reply's payStatus picks the
	 * message: 2 consumed, 1 refunded, 7 already refunded. The screen closes in every case, but
	 * only status 1 sets result 11.
	 */
	private void refund() {// 退款
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("huserid", reserveInfo.fxsid);
			map.put("cuserid", UserLoginState.getUserInfo().userid);
			map.put("random_code", random_code);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.REFUND_ORDER, map);
			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(this) {

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);

							String payStatus = JsonUtil.getJsonValueByKey(
									result, "payStatus");
							// 如果已消费，返回2；退款成功返回1
							// 7、已经退款，退款状态用户不能重复申请退款
							if (payStatus.equals("2")) {
								ToastUtil.showToast(YuyueOrderDetailActivity.this.context, "已消费,不能退款");
							} else if (payStatus.equals("1")) {
								ToastUtil.showToast(YuyueOrderDetailActivity.this.context, "退款成功");
								setResult(11);
							} else if (payStatus.equals("7")) {
								ToastUtil.showToast(YuyueOrderDetailActivity.this.context, "已退款，不能重复退款");
							}
							finish();
						}
					});
			apiCaller.call(requestEntity, this);
		}
	}

	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yuyue_order_detail_change:
			// Unlocks the phone field, which initView disabled, so the number sent with the order
			// can be changed.
			pnumTextView.setFocusable(true);
			pnumTextView.setEnabled(true);
			break;
		case R.id.yuyue_pay_zhifubaoViewId:
		case R.id.yuyue_pay_zhifubaoBtnId:
			zhifubaoBtn.setChecked(true);
			weiXinBtn.setChecked(false);
			break;
		case R.id.yuyue_pay_weixinViewId:
		case R.id.yuyue_pay_weiXinBtnId:
			zhifubaoBtn.setChecked(false);
			weiXinBtn.setChecked(true);
			break;
		case R.id.yuyue_order_detail_submit:
			switch (type) {
			case 1:
				// Paying requires a valid phone number and a reservation with a non-zero shop id;
				// only then is the balance fetched and the payment dialog shown.
				try {
					String tel = pnumTextView.getText().toString().trim();
					if (tel != null && Utils.checkCallNumber(tel)) {
						if (reserveInfo != null) {
							if (reserveInfo.shopid == 0) {
								ToastUtil.showToast(context, "没有门店信息,无法支付");
							} else {// 认证成功，商家已确认，下单时才显示支付方式
								getCurrentBalance();
							}
						} else {
							ToastUtil.showToast(context, "没有门店信息,无法支付");
						}
					} else {
						Utils.CenterToast(context, "请输入正确手机号码", 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:// 退款
				// Distributors cannot refund; their submit button is also hidden in initView.
				if(!is_fxs){
					refund();
				}			
				break;
			case 3:// 去评价
				Intent intent = new Intent(this,EvaluateTaActivity.class);intent.putExtra("type", 1);
				intent.putExtra("fxsid", reserveInfo.fxsid);
				intent.putExtra("fxsName", reserveInfo.fxsName);
				intent.putExtra("randomCode", random_code);
				// Request code 12 is matched in onActivityResult to detect a finished evaluation.
				startActivityForResult(intent, 12);
				break;
			case 4:// 已经评价过了
				ToastUtil.showToast(context, "您已经评价过了");
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result of 11 from the evaluation screen moves the order to state 4 and greys the
		// button, so later taps only show the "already evaluated" toast. Result 11 is also passed
		// on to this screen's caller.
		if (requestCode == 12 && resultCode == 11) {
			type = 4;
			submit.setText("已评价");
			submit.setBackgroundColor(Color.GRAY);
			setResult(11);
		}
	}

}
