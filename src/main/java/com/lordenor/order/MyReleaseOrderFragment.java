/*
 * Shows the signed-in user's published appointment requests in an expandable list, with one group
 * per request. Each group's single child is a nested list of up to five stylist quotes, with
 * buttons to choose a stylist or to pay. getData pages requests into dataList. Each child render
 * calls getHairSytleData, which replaces the shared subdataList, so every SubAdapter reads the
 * quotes from the latest response. Payment runs as a chain of dialogs: showDialog, then
 * getCurrentBalance, optionally definePayDialog, then showPayDialog, then a payment call. Every
 * successful server action ends in reFresh, which reloads from page 1.
 */
package com.lordenor.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alipay.ZhiFuBaoPay;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.order.entity.MyReleaseOrder;
import com.lordenor.order.entity.QuoteHairStyle;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.DCListview;
import com.lordenor.view.XPullView;
import com.lordenor.view.XPullView.OnFooterRefreshListener;
import com.lordenor.view.XPullView.OnHeaderRefreshListener;
import com.lordenor.weixin.pay.WeixinPay;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyReleaseOrderFragment extends BaseFragment implements
		OnGroupClickListener, OnHeaderRefreshListener, OnFooterRefreshListener {
	/**
	 * Requests loaded so far, in page order; getData appends to it and reFresh clears it.
	 */
	private List<MyReleaseOrder> dataList = new ArrayList<MyReleaseOrder>();
	private ExpandableListView expandableListView;
	private ExpandableAdapter expandableAdapter;
	private XPullView xPullView;
	/**
	 * Quotes from the most recent getHairSytleData response, shared by every SubAdapter and every
	 * payment method that takes a position.
	 */
	private List<QuoteHairStyle> subdataList = new ArrayList<QuoteHairStyle>();
	/**
	 * One-based page number sent to the server; onLoadMore increments it and reFresh resets it to
	 * 1.
	 */
	private int pageNo = 1;
	/**
	 * Written by both getData (request total) and getHairSytleData (quote total), so it holds
	 * whichever response arrived last.
	 */
	private int totalcount = 0;
	/**
	 * Group header views keyed by group position; soft references let the garbage collector
	 * reclaim them, after which getGroupView inflates a fresh view.
	 */
	private Map<Integer, SoftReference<View>> cacheMap;
	/**
	 * Online-or-cash choice in showDialog, read when its confirm button is clicked.
	 */
	private boolean isOnLine = true;
	/**
	 * Position of the group last clicked, or -1 before any click; onGroupClick uses it to keep at
	 * most one group open.
	 */
	private int lastClick = -1;
	/**
	 * Method code chosen in definePayDialog, 1 or 3, passed on to showPayDialog.
	 */
	private int payType;

	public static MyReleaseOrderFragment hairPeopleYuyueList = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.grab_order_myrelease, null);
		// Must exist before initView attaches the adapter, because getGroupView reads it as soon
		// as the list lays out.
		cacheMap = new HashMap<Integer, SoftReference<View>>();
		initView(view);
		event();
		// Runs after initView so the response callback finds expandableAdapter and xPullView
		// already set.
		getData();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		xPullView = (XPullView) view
				.findViewById(R.id.grab_order_myrelease_xpullView);
		// Pull-up loading stays off until the first response shows that more pages exist.
		xPullView.setPullLoadEnable(false);
		expandableListView = (ExpandableListView) view
				.findViewById(R.id.grab_order_myrelsase_expandableId);
		// Removes the default arrow; expansion is driven entirely by onGroupClick.
		expandableListView.setGroupIndicator(null);
		expandableAdapter = new ExpandableAdapter();
		expandableListView.setAdapter(expandableAdapter);
		expandableListView.setOnGroupClickListener(this);
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		// Does nothing when the user is not signed in, so the list stays empty.
		if (IsLogin.isLogin(getActivity())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("cuserid", UserLoginState.getUserInfo().userid);
			// Fixed status filter; the page size of 15 below also drives the pull-up check in the
			// callback.
			map.put("reserve_status", 0);
			map.put("pageNo", pageNo);
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_GUOTE_RESERVE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res = JsonUtil.getJsonValueByKey(result, "list");
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "totalcount"));
					// Appends rather than replaces, so onLoadMore pages accumulate; reFresh clears
					// the list first to start over.
					dataList.addAll(JsonUtil.toObjectList(res,
							MyReleaseOrder.class));
					expandableAdapter.notifyDataSetChanged();
					// Both refresh indicators are closed because this callback serves header
					// refresh and footer load alike.
					xPullView.onHeaderRefreshComplete();
					xPullView.onFooterRefreshComplete();
					// Example: with totalcount 40, after page 1 the list holds 15, so loading more
					// is enabled; after page 3 it holds 40 and loading is turned off.
					if (dataList != null && totalcount > dataList.size()) {
						xPullView.setPullLoadEnable(true);
					} else {
						xPullView.setPullLoadEnable(false);
					}
					// When the user has no requests, this opens the form for a new one. It is
					// started from the host activity, so the result goes to the activity, not to
					// this fragment's onActivityResult.
					if (dataList == null || dataList.isEmpty()) {
						Intent intent = new Intent(getActivity(),
								ReleaseOrderActivity.class);
						getActivity().startActivityForResult(intent, 1);
					}

				}

			});
			apiCaller.call(requestEntity, getActivity());
		}

	}

	/**
	 * 根据订单的id获取发型师数据
	 */
	private void getHairSytleData(final DCListview listView,
			final TextView footView, int reserveid,
			final SubAdapter subAdapter, int isSelected) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reserveid", reserveid);
		map.put("isSelected", isSelected);
		map.put("pageNo", 1);
		map.put("pageSize", 5);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.GET_HAIRSTYLE_RESERVE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				// Replaces the shared list rather than appending, so whichever group's request
				// answers last decides what every SubAdapter shows.
				subdataList = JsonUtil.toObjectList(res, QuoteHairStyle.class);
				subAdapter.notifyDataSetChanged();
				// Example: totalcount 8 with 5 returned adds the footer; totalcount 3 with 3
				// returned does not.
				if (dataList != null && totalcount > subdataList.size())
					listView.addFooterView(footView);
				// The adapter is set after the footer is added, the order ListView expects for
				// footer views.
				listView.setAdapter(subAdapter);

			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 选择发型师
	 */
	private void selectHairSytle(int reserveid, int huserid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reserveid", reserveid);
		map.put("huserid", huserid);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SELECT_HAIRSTYLE_RESERVE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(getActivity(), "选择成功");
				reFresh();
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 删除订单
	 */
	private void deleOrder(int reserveid) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reserveid", reserveid);

		RequestEntity requestEntity = new RequestEntity(URLUtils.DELE_RESERVE,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(getActivity(), "删除成功");
				reFresh();
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 点击确定之后支付
	 * 
	 * @param allprice
	 *            订单总额
	 * @param paymethod
	 *            支付方式 1支付宝 2现金 3微信 4账户余额
	 * @param accountBalance
	 *            当使用账户余额抵消的价格
	 */
	private void payOnLine(int position, MyReleaseOrder order,
			String allprice, int paymethod, String accountBalance,
			String tradeNo) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderBean.cuserid", order.userid);
		map.put("orderBean.out_trade_no", tradeNo);
		// Position indexes the shared subdataList, so it must still hold the list the user picked
		// from when this runs.
		map.put("orderBean.shop_id", subdataList.get(position).shopid);
		map.put("orderBean.shop_name", subdataList.get(position).shopname);
		map.put("orderBean.order_mobile", order.phone);
		map.put("orderBean.all_price", allprice);
		map.put("orderBean.huserid", subdataList.get(position).huserid);
		map.put("orderBean.shop_address", subdataList.get(position).shopAddress);
		map.put("orderBean.projec_name", order.reserve_project);
		map.put("orderBean.reserve_id", subdataList.get(position).reserve_id);
		map.put("orderBean.balance", accountBalance);
		map.put("orderBean.paymethod", paymethod);// 1 支付宝，2 现金，3 微信,4
													// 账户余额
		map.put("systype", "android");

		RequestEntity requestEntity = new RequestEntity(URLUtils.PAY_ONLINE,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(getActivity(), "支付成功");
				reFresh();
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 现金支付 订单支付
	 */
	private void payForCash(int position, MyReleaseOrder order, String price) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderBean.cuserid", order.userid);
		map.put("orderBean.shop_id", subdataList.get(position).shopid);
		map.put("orderBean.shop_name", subdataList.get(position).shopname);
		map.put("orderBean.order_mobile", order.phone);
		map.put("orderBean.all_price", price);
		map.put("orderBean.huserid", subdataList.get(position).huserid);
		map.put("orderBean.shop_address", subdataList.get(position).shopAddress);
		map.put("orderBean.projec_name", order.reserve_project);
		map.put("orderBean.reserve_id", subdataList.get(position).reserve_id);
		map.put("systype", "android");

		RequestEntity requestEntity = new RequestEntity(URLUtils.PAY_FORCASH,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(getActivity(), "支付成功");
				reFresh();
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	/**
	 * 获取当前剩余的金额
	 */
	private void getCurrentBalance(final int position,
			final MyReleaseOrder order, final String payPrice) {
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", UserLoginState.getUserInfo().userid);

			RequestEntity requestEntity = new RequestEntity(
					URLUtils.GET_USER_BALANCE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String balanceStr = JsonUtil.getJsonValueByKey(result,
							"balance");
					try {
						// Example: payPrice "100" with balance "30" gives 70.0, so definePayDialog
						// gets price "100", balance "30" and remainder "70.0". A balance of "150"
						// gives -50.0, so showPayDialog gets method 4 with accountBalance "100"
						// and payPrice "0".
						double payBalance = Double.parseDouble(payPrice)
								- Double.parseDouble(balanceStr);
						if (payBalance > 0) {
							definePayDialog(position, order,
									payPrice, balanceStr,
									String.valueOf(payBalance));
						} else {
							showPayDialog(position, order, 4, payPrice,
									payPrice, "0");
						}
					} catch (Exception e) {
						// A non-numeric price or balance ends the flow here with no dialog shown.
						e.printStackTrace();
					}

				}
			});
			apiCaller.call(requestEntity, getActivity());
		}

	}

	/**
	 * 点击确定按钮后展示支付方式
	 */
	private void showPayDialog(final int position, final MyReleaseOrder order,
			final int paymethod, final String totalPrice,
			final String accountBalance, final String payPrice) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_graborder_pay_define, null);
		TextView count = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_count);
		TextView totalPay = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_totalPrice);
		TextView store = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_store);
		TextView accountPay = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_accountPay);
		// This local TextView hides the int field payType inside this method; the method code
		// comes only from the paymethod parameter.
		TextView payType = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_payType);
		TextView payPriceText = (TextView) view
				.findViewById(R.id.dialog_groupbuy_pay_payPrice);
		View payPriceView = view
				.findViewById(R.id.dialog_groupbuy_pay_payPriceView);
		View accountPayView = view
				.findViewById(R.id.dialog_groupbuy_pay_accountPayView);
		Button define = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_defineBtn);
		Button cancel = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_cancelId);

		count.setText(subdataList.get(position).nickname);
		store.setText(subdataList.get(position).shopname);
		accountPay.setText(accountBalance + "元");
		totalPay.setText(totalPrice + "元");
		payPriceText.setText(payPrice + "元");
		// Only the exact string "0" hides a row, which is what getCurrentBalance and showDialog
		// pass for amounts that do not apply.
		if (payPrice.equals("0"))
			payPriceView.setVisibility(View.GONE);
		if (accountBalance.equals("0"))
			accountPayView.setVisibility(View.GONE);
		switch (paymethod) {
		case 1:
			payType.setText("支付宝支付");
			break;
		case 2:
			payType.setText("现金支付");
			break;
		case 3:
			payType.setText("微信支付");
			break;
		case 4:
			payType.setText("账户余额");
			break;
		default:
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		define.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closed before dispatch, so a second confirm cannot fire from this dialog.
				dialog.dismiss();
				switch (paymethod) {
				case 1:
					payZhifubao(position, order, totalPrice, accountBalance,
							payPrice);
					break;
				case 2:
					payForCash(position, order, totalPrice);
					break;
				case 3:
					payWeixin(position, order, totalPrice, accountBalance,
							payPrice);
					break;
				case 4:
					// Method 4 needs a trade number from the server before payOnLine; methods 1
					// and 3 get theirs from the payment callback.
					genOutTradNoFromSwever(position, order, totalPrice,
							paymethod, accountBalance);
					break;
				default:
					break;
				}

			}
		});
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 生成支付的订单号
	 */
	private void genOutTradNoFromSwever(final int position,
			final MyReleaseOrder order, final String totalPrice,
			final int paymethod, final String accountBalance) {
		// Sends the literal method tag "YE" to obtain an out_trade_no, then passes it to payOnLine
		// with the same total and balance.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			// 余额支付使用YE
			map.put("payType", "YE");

			RequestEntity requestEntity = new RequestEntity("genOutTradNo.do",
					map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String tradeNo = JsonUtil.getJsonValueByKey(result,
							"out_trade_no");
					payOnLine(position, order, totalPrice, paymethod,
							accountBalance, tradeNo);
				}

			});
			apiCaller.call(requestEntity, context);
		}
	}

	/**
	 * 支付宝支付
	 */
	private void payZhifubao(final int position, final MyReleaseOrder order,
			final String price, final String accountBalance, final String payPrice) {
		ZhiFuBaoPay pay = new ZhiFuBaoPay(getActivity());
		pay.pay(getActivity(), subdataList.get(position).shopname, payPrice,
				order.reserve_project, new RechargeActivity.PaidCallBack() {

					@Override
					public void paidSuccess(String tradeNo) {
						payOnLine(position, order, price, 1, accountBalance,
								tradeNo);
					}

					@Override
					public void paidFailed() {
					}
				});

	}

	/**
	 * 微信支付
	 */
	private void payWeixin(final int position, final MyReleaseOrder order,
			final String price, final String accountBalance, final String payPrice) {
		// Converts the decimal amount to hundredths for WeixinPay, e.g. "70.0" becomes 7000.
		// Rounding instead of casting keeps a product that lands just below a whole number from
		// losing a unit.
		int pay = (int) Math.round(Double.parseDouble(payPrice) * 100);
		new WeixinPay(getActivity()).pay(pay, order.reserve_project,
				new RechargeActivity.PaidCallBack() {

					@Override
					public void paidSuccess(String tradeNo) {
						// Reports the full price and balance with method 3, as payZhifubao does
						// with method 1.
						payOnLine(position, order, price, 3, accountBalance,
								tradeNo);
					}

					@Override
					public void paidFailed() {
					}
				});
	}

	/**
	 * 点击消费支付后弹出的dialog
	 */
	private void showDialog(final int position, final MyReleaseOrder order,
			String fxs_verify) {
		// Reset on every open because the field outlives earlier dialogs.
		isOnLine = true;
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.grab_order_pay_dialog, null);
		TextView cancel = (TextView) view
				.findViewById(R.id.grab_order_dialog_cancelId);
		TextView define = (TextView) view
				.findViewById(R.id.grab_order_dialog_defineId);
		final EditText editText = (EditText) view
				.findViewById(R.id.grab_order_dialog_editTextId);
		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.grab_order_pay_radioGroupId);
		RadioButton onLineBtn = (RadioButton) view
				.findViewById(R.id.grab_order_pay_onLinePayId);
		// The edit box starts at the stylist's quote, and the user's edited text becomes the price
		// used later.
		editText.setText(subdataList.get(position).quotePrice);
		// A stylist whose fxs_verify is not "1" allows cash only. The online button is disabled
		// and no change listener is attached, so isOnLine stays false.
		if (!fxs_verify.equals("1")) {
			radioGroup.check(R.id.grab_order_pay_cashPayId);
			isOnLine = false;
			onLineBtn.setEnabled(false);
		} else {
			radioGroup
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.grab_order_pay_onLinePayId:
								isOnLine = true;
								break;
							case R.id.grab_order_pay_cashPayId:
								isOnLine = false;
								break;
							default:
								break;
							}
						}
					});
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		define.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isOnLine) {
					getCurrentBalance(position, order, editText.getText()
							.toString());
				} else {
					// Cash passes "0" for both balance and remainder, so showPayDialog hides both
					// rows and later calls payForCash with the typed total.
					showPayDialog(position, order, 2, editText.getText()
							.toString(), "0", "0");
				}
			}
		});

	}

	/**
	 * 账户余额不足额部分使用第三方支付
	 */
	private void definePayDialog(final int position, final MyReleaseOrder order,
			final String price, final String accountBalance,
			final String payBalance) {
		// Defaults to 1 to match a dialog opened with the first radio choice, since the listener
		// only fires on a change.
		payType = 1;
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.grab_order_define_pay_dialog, null);
		TextView cancel = (TextView) view
				.findViewById(R.id.grab_order_dialog_cancelId);
		TextView define = (TextView) view
				.findViewById(R.id.grab_order_dialog_defineId);
		RadioGroup radioGroup = (RadioGroup) view
				.findViewById(R.id.grab_order_pay_radioGroupId);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.grab_order_pay_onLinePayId:
					payType = 1;
					break;
				case R.id.grab_order_pay_cashPayId:
					// The second radio id yields method code 3, which showPayDialog routes to
					// payWeixin.
					payType = 3;
					break;
				default:
					break;
				}
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		define.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// payBalance is the remainder computed in getCurrentBalance and is shown as the
				// amount to pay.
				showPayDialog(position, order, payType, price, accountBalance,
						payBalance);
			}
		});

	}

	/**
	 * 事件监听
	 */
	private void event() {
		xPullView.setOnHeaderRefreshListener(this);
		xPullView.setOnFooterRefreshListener(this);
	}

	// 同一时间只展开一组
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Case trace: with no earlier click it expands; clicking the same group toggles it;
		// clicking another group collapses the old one and expands the new one. Returning true
		// stops the list's own toggling, so only these calls take effect.
		if (lastClick == -1) {
			parent.expandGroup(groupPosition);
		} else if (lastClick == groupPosition) {
			if (expandableListView.isGroupExpanded(groupPosition)) {
				expandableListView.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
		} else if (lastClick != -1 && lastClick != groupPosition) {
			expandableListView.collapseGroup(lastClick);
			parent.expandGroup(groupPosition);
		}
		lastClick = groupPosition;

		return true;
	}

	@Override
	public void onLoadMore(XPullView view) {
		// Relies on getData appending, so the new page follows the rows already loaded.
		pageNo++;
		getData();
	}

	@Override
	public void onRefresh(XPullView view) {
		reFresh();
	}

	public void reFresh() {
		// Collapses the open group before clearing, since group positions will refer to new rows
		// after the reload.
		expandableListView.collapseGroup(lastClick);
		dataList.clear();
		pageNo = 1;
		getData();
	}

	/**
	 * Maps each request in dataList to a header plus exactly one child, the quote list; ids are
	 * not stable.
	 */
	private class ExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return dataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View view = null;
			// Ignores convertView and reuses the cached view for this exact position. A missing
			// entry, or one the collector has cleared, leads to a fresh inflate.
			if (cacheMap.get(groupPosition) == null) {
				view = null;
			} else {
				view = cacheMap.get(groupPosition).get();
			}
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(getActivity()).inflate(
						R.layout.grab_order_release_list_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheMap.put(groupPosition, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Three states: a chosen stylist shows their name; no quotes yet shows the delete and
			// edit buttons; otherwise it shows the quote count.
			if (dataList.get(groupPosition).isSelected == 1) {
				holder.btnLayout.setVisibility(View.GONE);
				holder.fxs_count.setVisibility(View.VISIBLE);
				holder.fxs_count.setTextColor(getResources().getColor(
						R.color.user_title));
				holder.fxs_count.setText("您已选择发型师:"
						+ dataList.get(groupPosition).nickname);
			} else {
				holder.fxs_count.setTextColor(getResources().getColor(
						R.color.gray));
				if (dataList.get(groupPosition).quoteCount <= 0) {
					holder.btnLayout.setVisibility(View.VISIBLE);
					holder.fxs_count.setVisibility(View.GONE);
				} else {
					holder.btnLayout.setVisibility(View.GONE);
					holder.fxs_count.setVisibility(View.VISIBLE);
					holder.fxs_count.setText("已有"
							+ dataList.get(groupPosition).quoteCount + "位发型师抢单");
				}
			}
			holder.yuyueTimeTextView.setText("预约时间:"
					+ dataList.get(groupPosition).reserve_date);
			holder.yuyueTypeTextView.setText("发型用途:"
					+ dataList.get(groupPosition).hairStyleUse);
			holder.objectTextView.setText("项目:"
					+ dataList.get(groupPosition).reserve_project);
			holder.deleBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// groupPosition is captured when the view is bound, so it names whatever
					// request is at that index when clicked.
					deleOrder(dataList.get(groupPosition).reserve_id);
				}
			});
			holder.editBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							ReleaseOrderActivity.class);
					Bundle bundle = new Bundle();
					// 获取日期和时间
					String date = dataList.get(groupPosition).reserve_date
							.substring(0, 11);
					String time = dataList.get(groupPosition).reserve_date
							.substring(11, dataList.get(groupPosition).reserve_date
									.length());

					bundle.putString("date", date);
					bundle.putString("time", time);
					bundle.putString("object",
							dataList.get(groupPosition).reserve_project);
					bundle.putString("useType",
							dataList.get(groupPosition).hairStyleUse);
					bundle.putString("phone", dataList.get(groupPosition).phone);
					bundle.putInt("id", dataList.get(groupPosition).reserve_id);
					intent.putExtra("data", bundle);
					// Uses the fragment's own startActivityForResult, so onActivityResult here
					// sees the result and refreshes on code 5.
					startActivityForResult(intent, 1);
				}
			});

			return view;
		}

		@Override
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// A new list and footer are built on every call, so each render of an open group also
			// starts a new quote request.
			DCListview listView = new DCListview(getActivity());
			TextView footView = new TextView(getActivity());
			footView.setGravity(Gravity.CENTER);
			footView.setPadding(0, 15, 0, 15);
			footView.setTextSize(15);
			footView.setText("查看更多");
			// The adapter keeps this group's request, which is used to read pay_status and for
			// payments, while the rows come from subdataList.
			SubAdapter subAdapter = new SubAdapter(dataList.get(groupPosition));
			getHairSytleData(listView, footView,
					dataList.get(groupPosition).reserve_id, subAdapter,
					dataList.get(groupPosition).isSelected);
			footView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MoreGrabHairStylelist.class);
					intent.putExtra("reserveid",
							dataList.get(groupPosition).reserve_id);
					startActivity(intent);
				}
			});

			return listView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		class ViewHolder {
			TextView fxs_count;
			TextView yuyueTypeTextView;
			TextView yuyueTimeTextView;
			TextView objectTextView;
			Button deleBtn;
			Button editBtn;
			View btnLayout;

			public ViewHolder(View view) {
				fxs_count = (TextView) view
						.findViewById(R.id.grab_order_release_list_item_countId);
				yuyueTypeTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_item_typeId);
				yuyueTimeTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_item_timeId);
				objectTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_item_objectId);
				deleBtn = (Button) view
						.findViewById(R.id.grab_order_release_list_item_deleBtnId);
				editBtn = (Button) view
						.findViewById(R.id.grab_order_release_list_item_editBtnId);
				btnLayout = view
						.findViewById(R.id.grab_order_release_list_item_btnViewId);
			}
		}
	}

	private class SubAdapter extends BaseAdapter {
		private MyReleaseOrder order;

		public SubAdapter(MyReleaseOrder order) {
			this.order = order;
		}

		@Override
		public int getCount() {

			// Shows at most 5 rows, e.g. 3 quotes give 3 rows and 8 quotes give 5.
			return subdataList.size() <= 5 ? subdataList.size() : 5;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Any exception while binding is printed and the view is returned as bound so far.
			try {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.grab_order_release_list_item2,
									null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.name.setText(subdataList.get(position).nickname);
				holder.priceText.setText("报价:"
						+ subdataList.get(position).quotePrice + "元");
				holder.storeText.setText("所属门店:"
						+ subdataList.get(position).shopname);
				holder.grabCount.setText("已 抢:"
						+ subdataList.get(position).to_order_num + "单");
				if ("1".equals(subdataList.get(position).fxs_verify)) {
					holder.playTypeTextView.setText("在线支付");
				} else {
					holder.playTypeTextView.setText("现金支付");
				}
				holder.scoreTextView.setText("评 分:"
						+ subdataList.get(position).comment_level);
				if (subdataList.get(position).sex == 1) {
					holder.sexImage.setImageResource(R.drawable.sex_male);
				} else {
					holder.sexImage.setImageResource(R.drawable.sex_female);
				}
				if (subdataList.get(position).fxs_verify.equals("1")) {
					holder.fxs_verify.setVisibility(View.VISIBLE);
					holder.fxs_verify.setImageResource(R.drawable.fxs_renzheng);
				} else {
					holder.fxs_verify.setVisibility(View.GONE);
				}
				mImageFetcher.loadImage(subdataList.get(position).head_img,
						holder.head_imageView);
				// A chosen stylist shows pay or paid depending on the request's pay_status "0"; an
				// unchosen one offers the choose action.
				if (subdataList.get(position).isSelected == 1) {
					if (order.pay_status.equals("0")) {
						holder.choseBtn.setText("消费支付");
						holder.choseBtn
								.setBackgroundResource(R.drawable.selector_red_btn);
					} else {
						holder.choseBtn.setText("已支付");
						holder.choseBtn.setBackgroundColor(Color.GRAY);
					}
				} else {
					holder.choseBtn.setText("选Ta");
					holder.choseBtn
							.setBackgroundResource(R.drawable.selector_red_btn);
				}
				holder.choseBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Re-reads the row at click time, so the action follows subdataList as it
						// is then, not as it was when bound.
						if (subdataList.get(position).isSelected == 1) {
							if (order.pay_status.equals("0")) {
								showDialog(position, order,
										subdataList.get(position).fxs_verify);
							} else {
								ToastUtil.showToast(getActivity(), "您已经支付过了");
							}

						} else {
							selectHairSytle(
									subdataList.get(position).reserve_id,
									subdataList.get(position).huserid);
						}
					}
				});
				holder.head_imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								HairStylistPageActivity.class);
						intent.putExtra("id", subdataList.get(position).huserid);
						intent.putExtra("name",
								subdataList.get(position).nickname);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView head_imageView;// 头像
			ImageView fxs_verify;// 认证标记
			ImageView sexImage;
			TextView name;
			TextView storeText;
			TextView priceText;
			TextView playTypeTextView;
			TextView grabCount;
			TextView scoreTextView;
			Button choseBtn;

			public ViewHolder(View view) {
				head_imageView = (ImageView) view
						.findViewById(R.id.grab_order_release_list_item2_headImageId);
				sexImage = (ImageView) view
						.findViewById(R.id.grab_order_release_list_item2_sexImageId);
				fxs_verify = (ImageView) view
						.findViewById(R.id.grab_order_release_list_item2_fxs_verifyId);
				name = (TextView) view
						.findViewById(R.id.grab_order_release_list_item2_nameId);
				storeText = (TextView) view
						.findViewById(R.id.grab_order_release_list_item_storeId);
				priceText = (TextView) view
						.findViewById(R.id.grab_order_release_list_item2_priceId);
				playTypeTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_item2_playTypeId);
				grabCount = (TextView) view
						.findViewById(R.id.grab_order_release_list_item2_grabCountId);
				scoreTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_item2_scoreId);
				choseBtn = (Button) view
						.findViewById(R.id.grab_order_release_list_item2_btnId);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 5 reloads; the edit screen started in getGroupView uses request code 1.
		if (resultCode == 5)
			reFresh();
	}
}
