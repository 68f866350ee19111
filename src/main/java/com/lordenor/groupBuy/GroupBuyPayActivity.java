/*
 * Shows a group-buy order passed in as the "data" extra, loads the user's account balance and
 * points, and lets the user apply a fixed points deduction and choose Alipay or WeChat before
 * confirming payment. The fields payBalance, de_account and de_score hold the current split of the
 * order total between external payment, account balance and points. The balance callback, the
 * deduct toggle and the confirmation dialog all read and rewrite these fields. On confirm, a zero
 * remainder fetches a trade number for a balance-only payment, and any other remainder runs the
 * chosen payment SDK. Every successful path ends in submit, which sends the split to the server
 * and opens the success screen.
 */
package com.lordenor.groupBuy;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.ZhiFuBaoPay;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.groupBuy.entity.MyGroupBuyOrder;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.weixin.pay.WeixinPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 团购支付界面
 */
public class GroupBuyPayActivity extends BaseActivity implements
		View.OnClickListener {

	private View weixinView;
	private View zhifubaoView;
	private RadioButton zhifubaoBtn;
	private RadioButton weiXinBtn;
	private Button payBtn;
	private MyGroupBuyOrder myGroupBuyOrder;
	private TextView projectName; // 项目名称
	private TextView count; // 购买数量
	private TextView totalPay; // 总价合计
	private TextView account; // 账户余额
	private TextView payPrice; // 应付金额
	private TextView scoreText; // 我的积分
	private Button isDeductBtn; // 是否抵扣
	private TextView scoreRule; // 积分抵扣规则
	/**
	 * Points read from the server; a missing or empty value counts as 0.
	 */
	private int score; // 我的积分
	/**
	 * Points applied to this order; the dialog maps 100, 500 and 1000 to 1, 5 and 10 yuan off.
	 */
	private int de_score; // 0 100 500 1000
	private double accountBalance; // 账户余额
	/**
	 * Part of the total covered by the account balance, sent as account_pay_money.
	 */
	private double de_account; // 账户余额支付金额
	/**
	 * Remainder left for Alipay or WeChat; it starts as the full total and drops to 0 when the
	 * balance covers everything.
	 */
	private double payBalance; // 实际金额

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.groupbuy_pay_layout);

		// When this extra is missing, initView leaves the order summary blank.
		myGroupBuyOrder = (MyGroupBuyOrder) getIntent().getSerializableExtra(
				"data");

		// initView must run before event, because event registers listeners on the views that
		// initView looks up.
		initView();

		event();

		// The balance and points requests each write their own fields and views, so they are
		// issued independently.
		getCurrentBalance();
		
		getData();
	};

	public void initView() {

		((TextView) findViewById(R.id.title_name)).setText("支付");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);

		weixinView = findViewById(R.id.groupbuy_pay_weixinViewId);
		zhifubaoView = findViewById(R.id.groupbuy_pay_zhifubaoViewId);
		zhifubaoBtn = (RadioButton) findViewById(R.id.groupbuy_pay_zhifubaoBtnId);
		weiXinBtn = (RadioButton) findViewById(R.id.groupbuy_pay_weiXinBtnId);
		// Alipay is the default method.
		zhifubaoBtn.setChecked(true);
		payBtn = (Button) findViewById(R.id.groupbuy_pay_payBtnId);
		projectName = (TextView) findViewById(R.id.gropbuy_pay_projectNameId);
		count = (TextView) findViewById(R.id.gropbuy_pay_countId);
		totalPay = (TextView) findViewById(R.id.groupbuy_pay_totalPayId);
		account = (TextView) findViewById(R.id.groupbuy_pay_accountId);
		payPrice = (TextView) findViewById(R.id.groupbuy_pay_payPriceId);
		scoreText = (TextView) findViewById(R.id.groupbuy_pay_scoreId);
		isDeductBtn = (Button) findViewById(R.id.groupbuy_pay_isDeductBtnId);
		scoreRule = (TextView) findViewById(R.id.groupbuy_pay_scoreRuleId);

		if (myGroupBuyOrder != null) {
			projectName.setText(myGroupBuyOrder.groupbuy_name);
			count.setText(myGroupBuyOrder.groupbuy_num + "");
			totalPay.setText(myGroupBuyOrder.all_price + "元");
			// Holds until the balance response recomputes the remainder.
			payBalance = myGroupBuyOrder.all_price;
		}

	}

	public void goHome(View view) {
		super.goHome(view);
		// Closes this screen as well as running the base home action.
		this.finish();
	}

	@Override
	public void event() {

		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		zhifubaoBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);

		isDeductBtn.setOnClickListener(this);
		scoreRule.setOnClickListener(this);
	}
	
	private void getData() {
		Map<String, Object> param = new HashMap<String, Object>();
		// The user id is the only parameter; the response field currentScore fills score and the
		// points label.
		param.put("id", UserLoginState.getUserInfo().userid);

		RequestEntity re = new RequestEntity(URLUtils.GET_USER_SCORE, param);

		ApiCaller call = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String json) {
				super.onResponseSuccess(json);
				String sc = JsonUtil.getJsonValueByKey(json, "currentScore");
				if (sc == null || sc.equals("")) {
					sc = "0";
				}
				// The text must be a plain integer for parseInt to accept it.
				score = Integer.parseInt(sc);
				scoreText.setText("剩余积分" + score);
			}
		});

		call.call(re, this);
	}

	private void getCurrentBalance() {
		if (UserLoginState.getUserInfo() != null) {

			Map<String, Object> param = new HashMap<String, Object>();

			param.put("id", UserLoginState.getUserInfo().userid);

			RequestEntity re = new RequestEntity(URLUtils.GET_USER_BALANCE,
					param);

			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String json) {

					super.onResponseSuccess(json);

					String balanceStr = JsonUtil.getJsonValueByKey(json,
							"balance");

					try {
						// If parsing fails, the catch below leaves account, payBalance and
						// de_account at their previous values.
						account.setText(Double.parseDouble(balanceStr) + "元");
						accountBalance = Double.parseDouble(balanceStr);
						// 如果账户余额大于0的话 计算应付账款
						if (accountBalance > 0) {
							// 实付金额
							payBalance = myGroupBuyOrder.all_price - accountBalance;

							if (payBalance <= 0) { // 如果账户余额全部支付
								de_account = myGroupBuyOrder.all_price;
								payBalance = 0;
								// With nothing left to pay externally, the Alipay choice is
								// cleared.
								zhifubaoBtn.setChecked(false);
							} else {
								de_account = accountBalance;
							}

							payPrice.setText(payBalance + "元");
						} else {
							// A zero or negative balance covers nothing, so the full total is
							// shown and de_account stays 0.
							payPrice.setText(Utils.keepDecimal(myGroupBuyOrder.all_price)
									+ "元");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			apiCaller.call(re, this);
		}

	}

	/**
	 * Shows the points rule layout; tapping its define view closes the dialog.
	 */
	private void showScoreRuleDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_sroce_rule, null);

		TextView define = (TextView) view
				.findViewById(R.id.dialog_sroce_rule_defineId);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final AlertDialog dialog = builder.setView(view).create();

		dialog.show();

		define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Builds the confirmation summary from the fields as they stand when Pay is pressed; the local
	 * count, totalPay and payPrice views belong to the dialog, not the screen.
	 */
	private void showPayDialog() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.dialog_groupbuy_pay_define, null);

		TextView de_coin = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_de_coin); // 抵扣积分
		TextView count = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_count); // 购买数量
		TextView totalPay = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_totalPrice); // 总价合计
		TextView de_bancel = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_de_bancel); // 积分抵扣金额
		TextView accountPay = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_accountPay); // 账户支付
		TextView payType = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_payType); // 支付方式
		TextView payPrice = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_payPrice); // 实付金额

		View de_banceView = view
				.findViewById(R.id.dialog_groupbuy_pay_de_bancelView);
		View de_coinView = view
				.findViewById(R.id.dialog_groupbuy_pay_de_coinView);

		Button define = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_defineBtn); // 确定
		Button cancel = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_cancelId); // 取消

		count.setText(myGroupBuyOrder.groupbuy_num + "");

		de_coin.setText(de_score + "");

		// 积分抵扣金额
		switch (de_score) {
		case 0:
			de_bancel.setText("0.0元");
			de_banceView.setVisibility(View.GONE);
			de_coinView.setVisibility(View.GONE);
			break;
		case 100:
			de_bancel.setText("1.0元");
			break;
		case 500:
			de_bancel.setText("5.0元");
			break;
		case 1000:
			de_bancel.setText("10.0元");
			break;
		}

		accountPay.setText(de_account + "元");
		totalPay.setText(myGroupBuyOrder.all_price + "元");
		payPrice.setText(payBalance + "元");

		// A zero remainder is labelled as a balance payment, whichever radio button is checked.
		if (payBalance <= 0) {
			payType.setText("账户余额");
		} else {
			// 支付方式
			if (weiXinBtn.isChecked()) {
				payType.setText("微信支付");
			} else {
				payType.setText("支付宝支付");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();

		// 确定
		define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// 如果需要实际支付的金额为0 则用账户余额支付
				if (payBalance <= 0) {
					genOutTradNoFromSwever();
				} else {
					if (weiXinBtn.isChecked()) {
						// WeChat takes the amount in fen; for example 18.5 gives 1850, and
						// rounding keeps 18.4999... from truncating to 1849.
						int pay = (int) Math.round(payBalance * 100);
						new WeixinPay(GroupBuyPayActivity.this).pay(pay,
								myGroupBuyOrder.groupbuy_name.trim(),
								new RechargeActivity.PaidCallBack() {
									@Override
									public void paidSuccess(String out_trade_no) {

										// Payment method code 3 marks WeChat; the Alipay path uses
										// 1 and the balance path uses 4.
										submit(myGroupBuyOrder.id,
												myGroupBuyOrder.groupbuy_id,
												3,
												out_trade_no);
									}

									@Override
									public void paidFailed() {

									}
								});
					} else {
						// Alipay receives the yuan amount as the text of the double, for example
						// "18.5".
						new ZhiFuBaoPay(GroupBuyPayActivity.this).pay(
								GroupBuyPayActivity.this, "团购", payBalance + "",
								myGroupBuyOrder.groupbuy_name,
								new RechargeActivity.PaidCallBack() {

									@Override
									public void paidSuccess(String out_trade_no) {
										submit(myGroupBuyOrder.id,
												myGroupBuyOrder.groupbuy_id,
												1,
												out_trade_no);

									}

									@Override
									public void paidFailed() {

									}

								});
					}
				}
			}
		});

		// 取消
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Asks the server for a trade number with payType "YE" and then submits the order with method
	 * 4; nothing happens when the user is not logged in.
	 */
	private void genOutTradNoFromSwever() {
		if (IsLogin.isLogin(context)) {

			Map<String, Object> params = new HashMap<String, Object>();
			params.put(
					"userid",
					UserLoginState.getUserInfo().userid);
			params.put("payType", "YE");
			RequestEntity re = new RequestEntity("genOutTradNo.do", params);

			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
				@Override
				public void onResponseSuccess(String json) {
					super.onResponseSuccess(json);
					String tradeNo = JsonUtil.getJsonValueByKey(json,
							"out_trade_no");

					submit(myGroupBuyOrder.id, myGroupBuyOrder.groupbuy_id,
							4, tradeNo);
				}
			});

			apiCaller.call(re, context);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		// 积分抵扣规则
		case R.id.groupbuy_pay_scoreRuleId:
			showScoreRuleDialog();
			break;

		// 是否抵扣积分
		case R.id.groupbuy_pay_isDeductBtnId:
			try {
				// Turning the deduction off restores the points-free split. Example: total 30 and
				// balance 12 give payBalance 18 and de_account 12.
				if (isDeductBtn.isSelected()) {
					isDeductBtn.setSelected(false);
					scoreText.setText("剩余积分" + score);
					payBalance = myGroupBuyOrder.all_price - accountBalance;

					if (payBalance < 0) {
						payBalance = 0;
						de_account = myGroupBuyOrder.all_price;
					} else {
						de_account = accountBalance;
					}
					de_score = 0;
					payPrice.setText(payBalance + "元");
				} else {
					// Turning it on picks the largest tier that the points allow and that does not
					// exceed half the total. Example: 700 points and total 8 give a half of 4,
					// below 5 but at least 1, so 100 points and payBalance 7.
					isDeductBtn.setSelected(true);

					// The button stays selected here even though no points are used.
					if (score < 100) {
						scoreText.setText("积分不足");
						de_score = 0;
						payBalance = myGroupBuyOrder.all_price;
					} else if (score >= 100 && score < 500) {

						// 抵扣金额不得超过订单金额的一半
						if ((myGroupBuyOrder.all_price / 2.0) < 1) {
							scoreText.setText("本单不可抵用积分");
							de_score = 0;
							// This break leaves the switch, which skips the balance recalculation
							// below, so payBalance and the shown price keep their previous values.
							break;
						}

						scoreText.setText("将扣除100积分");
						de_score = 100;
						payBalance = myGroupBuyOrder.all_price - 1;
					} else if (score >= 500 && score <= 1000) {

						if (((myGroupBuyOrder.all_price) / 2.0) < 5) {
							if ((myGroupBuyOrder.all_price / 2.0) < 1) {
								scoreText.setText("本单不可抵用积分"); // 如果不满足五块钱的抵扣 也不满足一块钱的抵扣

								de_score = 0;
								break;
							}

							// 如果满足1元钱的抵扣
							payBalance = myGroupBuyOrder.all_price - 1;
							scoreText.setText("将扣除100积分");

							de_score = 100;
						} else {
							scoreText.setText("将扣除500积分");
							payBalance = myGroupBuyOrder.all_price - 5;

							de_score = 500;
						}

					} else if (score > 1000) {

						if (((myGroupBuyOrder.all_price) / 2.0) < 10) { // 如果订单不满足10元的抵扣

							if ((myGroupBuyOrder.all_price) / 2.0 < 5) { // 如果订单不满足5元的抵扣

								if (((myGroupBuyOrder.all_price) / 2.0) < 1) { // 如果订单不满足1元的抵扣

									de_score = 0;
									scoreText.setText("本单不可抵用积分");
									break;
								} else {
									payBalance = myGroupBuyOrder.all_price - 1;

									scoreText.setText("将扣除100积分");

									de_score = 100;
								}
							} else {
								payBalance = myGroupBuyOrder.all_price - 5;
								scoreText.setText("将扣除500积分");

								de_score = 500;
							}
						} else {
							scoreText.setText("将扣除1000积分");
							payBalance = myGroupBuyOrder.all_price - 10;

							de_score = 1000;
						}

					}

					// Subtracts the balance from the amount left after points. Example: total 30
					// minus 10 is 20; balance 12 gives b 8, de_account 12 and payBalance 8;
					// balance 25 gives b -5, de_account 20 and payBalance 0.
					double b = payBalance - accountBalance;

					// 表示账户金额足够抵消了
					if (b < 0) {
						de_account = payBalance;
						payBalance = 0;
					} else {
						de_account = accountBalance;
						payBalance = b;
					}

					// Rounds through Utils.keepDecimal and parses the result back, so later
					// displays and payments use the rounded value.
					payBalance = Double.parseDouble(Utils
							.keepDecimal(payBalance));

					payPrice.setText(payBalance + "元");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		// 支付宝支付
		case R.id.groupbuy_pay_zhifubaoViewId:
		// Tapping either the row or the radio button selects the method, and the other one is
		// unchecked by hand.
		case R.id.groupbuy_pay_zhifubaoBtnId:
			zhifubaoBtn.setChecked(true);
			weiXinBtn.setChecked(false);

			break;
		// 微信支付
		case R.id.groupbuy_pay_weixinViewId:
		case R.id.groupbuy_pay_weiXinBtnId:
			zhifubaoBtn.setChecked(false);
			weiXinBtn.setChecked(true);
			break;
		case R.id.groupbuy_pay_payBtnId:
			// Nothing is charged until the dialog is confirmed.
			showPayDialog();
			break;

		}
	}

	/**
	 * Sends the order id, trade number, user, group buy id, points used, balance portion and
	 * payment method to confirmGroupbuyOrder.do; this runs only for a logged-in user.
	 */
	private void submit(int id, int groupbuy_id, int payMethod, String tradeNo) {
		if (IsLogin.isLogin(this)) {
			Map<String, Object> param = new HashMap<String, Object>();
			param.put("orderBean.id", id);
			param.put("orderBean.out_trade_no", tradeNo);
			param.put("orderBean.cuserid", UserLoginState.getUserInfo().userid);
			param.put("orderBean.groupbuy_id", groupbuy_id);
			param.put("orderBean.de_score", de_score);
			param.put("orderBean.account_pay_money", de_account);
			param.put("orderBean.paymethod", payMethod);

			RequestEntity re = new RequestEntity("confirmGroupbuyOrder.do",
					param);

			ApiCaller call = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String json) {
					super.onResponseSuccess(json);

					String res = JsonUtil.getJsonValueByKey(json, "orderInfo");

					// random_code and id are read from inside the nested orderInfo value.
					String code = JsonUtil.getJsonValueByKey(res, "random_code");
					String id = JsonUtil.getJsonValueByKey(res, "id");

					ToastUtil.showToast(GroupBuyPayActivity.this.context, "订单提交成功");

					// Flags the order list screen for a refresh.
					MyGroupBuyListActivity.isRefresh = true;

					Intent intent = new Intent(GroupBuyPayActivity.this.context,
							GroupBuyPaySuccessActivity.class);

					intent.putExtra("randomCode", code);

					intent.putExtra("id", id);

					intent.putExtra("name", myGroupBuyOrder.groupbuy_name);

					GroupBuyPayActivity.this.startActivity(intent);

					// Finishing here means Back from the success screen does not return to this
					// payment screen.
					GroupBuyPayActivity.this.finish();
				}
			});

			call.call(re, this);
		}

	}
}
