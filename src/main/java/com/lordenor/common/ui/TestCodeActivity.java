/*
 * Lets a signed-in user type or scan a consumption verification code and confirm it with the
 * server. The "type" extra picks the flow. Type 1 loads appointment order info at start and checks
 * the typed code against a passed testCode. Type 2 builds the order from intent extras and
 * confirms directly. Types 3 and 4 look the order up by the typed code and then show a confirm
 * dialog listing it. Order data lands in confirmOrderInfo or visitOrderDetail, which DialogAdapter
 * reads for its rows. Both confirm requests pass the server's verifyFlag to textResult, which
 * picks the dialog to show.
 */
package com.lordenor.common.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.scancode.ui.CaptureActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.OrderDetail;
import com.lordenor.yuyue.entity.ConfirmOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class TestCodeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Read once in onCreate and is 0 when the extra is absent. Value 4 also occurs: the typed code
	 * is then looked up as an appointment order. Click handling and DialogAdapter's row labels all
	 * switch on this field.
	 */
	private int type;// 1  预约点击进来  2 随机码进来  3 上门点击进来
	private Button testButton;
	private TextView titleTv;
	private ImageView rightImageView;
	private EditText mEditText;
	private ImageView jx1ImageView, goHome;
	private DCListview listView;
	private DialogAdapter adapter;
	/**
	 * Fills the code field only when no "order" bundle was passed.
	 */
	private String randomCode;
	private Bundle bundle;
	private View orderInfoLayout;
	/**
	 * Filled from intent extras for type 2, or from the GET_CONFIRM_ORDER response for types 1 and
	 * 4. It is read by DialogAdapter and by the confirm callbacks, which do nothing while it is
	 * null.
	 */
	private ConfirmOrderInfo confirmOrderInfo;
	/**
	 * Set only by the type 3 lookup, with detail_package already rewritten into display text by
	 * getProject.
	 */
	private OrderDetail visitOrderDetail;

	/**
	 * Expected code for type 1, compared locally with the typed code before any confirm request.
	 */
	private String testCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testcode);

		// The extras are read before initView because initView uses bundle, randomCode and type.
		randomCode = getIntent().getStringExtra("randomCode");
		bundle = getIntent().getBundleExtra("order");
		type = getIntent().getIntExtra("type", 0);
		initView();
		event();
		// Type 2 leaves orderInfoLayout at the layout's own visibility. Type 1 shows it and
		// requests the order info, whose response refreshes the on-screen list.
		switch (type) {
		case 1:
			testCode = getIntent().getStringExtra("testCode");
			orderInfoLayout.setVisibility(View.VISIBLE);
			getYuyueOrderInfo(1, testCode);
			break;
		case 2:
			break;
		case 3:
			orderInfoLayout.setVisibility(View.GONE);
			break;
		case 4:
			orderInfoLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("验证消费");

		rightImageView = (ImageView) findViewById(R.id.right_image);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setBackgroundResource(R.drawable.top_rt_scan_selector);

		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		orderInfoLayout = findViewById(R.id.testcode_orderInfoLayout);
		listView = (DCListview) findViewById(R.id.testcode_listView);

		jx1ImageView = (ImageView) findViewById(R.id.register_info_jixian1);
		mEditText = (EditText) findViewById(R.id.testcode_edt);
		testButton = (Button) findViewById(R.id.testcode_btn);

		// The bundle's randomCode takes precedence over the plain "randomCode" extra.
		if (bundle != null) {
			mEditText.setText(bundle.getString("randomCode"));
		} else {
			mEditText.setText(randomCode);
		}
		
		// Type 2 makes no lookup request, so its row values come straight from intent extras, with
		// the project string formatted by getProject.
		if(type == 2){
			confirmOrderInfo = new ConfirmOrderInfo();
			confirmOrderInfo.nickname = getIntent().getStringExtra("nickname");
			confirmOrderInfo.address = getIntent().getStringExtra("address");
			confirmOrderInfo.spenddate = getIntent().getStringExtra("date");
			confirmOrderInfo.all_price = getIntent().getStringExtra("totalPay");
			confirmOrderInfo.projec_name = getProject(getIntent().getStringExtra("project"));
		}

		// The adapter is attached after confirmOrderInfo is built, so type 2 rows show values on
		// first layout.
		listView.setDividerHeight(0);
		adapter = new DialogAdapter();
		listView.setAdapter(adapter);
	}

	/**
	 * Splits on "->" into packages and each package on "@", then keeps field 3 as the name and
	 * field 1 as the price, joined by commas. For example, "a@10@x@Cut->b@20@y@Dye" gives
	 * "Cut(￥10),Dye(￥20)". A package with fewer than four fields throws, the exception is caught,
	 * and the result holds only the packages before it.
	 */
	private String getProject(String project) {
		String[] packages = project.split("->");
		StringBuilder projectStr = new StringBuilder();
		try {
			for (int i = 0; i < packages.length; i++) {
				String[] prj = packages[i].split("@");
				if (i == packages.length - 1) {
					projectStr.append(prj[3] + "(" + "￥" + prj[1] + ")");
				} else {
					projectStr.append(prj[3] + "(" + "￥" + prj[1] + ")" + ",");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return projectStr.toString();
	}

	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		mEditText.setOnFocusChangeListener(new JixianListener(jx1ImageView));
		testButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.testcode_btn:
			final String code = mEditText.getText().toString();
			// An empty code stops here, before any type branch or request.
			if (code.equals("")) {
				ToastUtil.showToast(context, "请输入验证码！");
				break;
			}
			switch (type) {
			case 1:// 1 预约点击进来

				// Type 1 only confirms after the typed code matches testCode. The confirm callback
				// needs confirmOrderInfo from the startup request; before that response arrives,
				// confirming does nothing.
				if (code.equals(testCode)) {
					Utils.showDialogs(context, "提示", "您，确定要验证消费吗？",
							new Utils.DialogCallBack() {
								@Override
								public void callBack() {
									if(confirmOrderInfo != null){
										confiemOrder(confirmOrderInfo.random_code);
									}
								}
							});
				} else {
					ToastUtil.showToast(context, "验证码错误！");
				}
				break;
			// No lookup is made. The typed code and the "orderId" extra (0 when missing) go
			// straight to the visit confirm request.
			case 2:// 2 随机码进来
				Utils.showDialogs(context, "提示", "您，确定要验证消费吗？",
						new Utils.DialogCallBack() {
							@Override
							public void callBack() {
								visitConfiemOrder(code, getIntent().getIntExtra("orderId", 0));
							}
						});
				break;
			// For types 3 and 4 the confirm dialog is shown only from the lookup response, never
			// from here.
			case 3:// 3 上门点击进来
				getVisitOrderInfo(3, code);
				break;
				
			case 4:
				getYuyueOrderInfo(4, code);
				break;
			case 0:
			default:
				break;
			}
			break;
		case R.id.right_image:
			// The scanned code comes back through onActivityResult.
			startActivityForResult(new Intent(TestCodeActivity.this,
					CaptureActivity.class),
					ContentUtils.YUYUE_MANAGER_TESTCODE);
			break;
		default:
			break;
		}
	}

	/**
	 * The type parameter shadows the field. Callers pass 1 to refresh the on-screen list or 4 to
	 * open the confirm dialog once the "confirmOrder" object is parsed into confirmOrderInfo.
	 */
	private void getYuyueOrderInfo(final int type, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("huserid", UserLoginState.getUserInfo().userid);
		map.put("random_code", code);
		RequestEntity request = new RequestEntity(URLUtils.GET_CONFIRM_ORDER,
				map);

		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(TestCodeActivity.this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String res = JsonUtil.getJsonValueByKey(result,
								"confirmOrder");

						confirmOrderInfo = JsonUtil.toObject(res,
								ConfirmOrderInfo.class);
						if (type == 1) {
							adapter.notifyDataSetChanged();
						}else if(type == 4){
							showConfirmDialog(type);
						}

					}

					@Override
					public void onResponseFailed(String result) {
						// Only dismisses the loading dialog instead of calling the parent failure
						// handler; a toast appears only for resultCode "1".
						super.dismissDialog();
						if (JsonUtil.getJsonValueByKey(result, "resultCode")
								.equals("1")) {
							ToastUtil.showToast(
									TestCodeActivity.this.context,
									"无此预约码,请核对后再验证");
						}
					}
				});
		apiCaller.call(request, TestCodeActivity.this);
	}

	/**
	 * Looks up a home-visit order keyed by the user's id as hairstyle_id and the typed code as
	 * consume_verify_code.
	 */
	private void getVisitOrderInfo(final int type, String code) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceOrder.hairstyle_id",
				UserLoginState.getUserInfo().userid);
		map.put("userServiceOrder.consume_verify_code", code);
		RequestEntity request = new RequestEntity(
				"getServiceOrderDetailByCode.do", map);

		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(TestCodeActivity.this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String res = JsonUtil.getJsonValueByKey(result,
								"orderDetail");
						String isCorrectCode = JsonUtil.getJsonValueByKey(
								result, "isCorrectCode");

						visitOrderDetail = JsonUtil.toObject(res,
								OrderDetail.class);
						// An isCorrectCode of "1" means no such order. Otherwise detail_package is
						// formatted before the dialog, because the adapter shows it verbatim.
						if ("1".equals(isCorrectCode)) {
							ToastUtil.showToast(
									TestCodeActivity.this.context,
									"无此预约码,请核对后再验证");
						} else {
							visitOrderDetail.detail_package = getProject(visitOrderDetail.detail_package);
							showConfirmDialog(type);
						}

					}

					@Override
					public void onResponseFailed(String result) {
						super.dismissDialog();
						if (JsonUtil.getJsonValueByKey(result, "resultCode")
								.equals("1")) {
							ToastUtil.showToast(
									TestCodeActivity.this.context,
									"无此预约码,请核对后再验证");
						}
					}
				});
		apiCaller.call(request, TestCodeActivity.this);
	}

	/**
	 * Sends the reserve and user ids from the "order" bundle with the typed code to
	 * HAIRSTYLE_CONFIRM_CONSUME. On success it returns result 10 and closes, so it needs a
	 * non-null bundle.
	 */
	private void verifyCash() {
		if ("".equals(mEditText.getText().toString())) {
			ToastUtil.showToast(context, "请输入验证码");

		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("reserveid", bundle.getInt("reserve_id"));
			map.put("huserid", bundle.getInt("huserid"));
			map.put("cuserid", bundle.getInt("cuserid"));
			map.put("random_code", mEditText.getText().toString());
			RequestEntity request = new RequestEntity(
					URLUtils.HAIRSTYLE_CONFIRM_CONSUME, map);

			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(TestCodeActivity.this) {
						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							ToastUtil.showToast(TestCodeActivity.this.context, "验证成功");
							setResult(10);
							finish();
						}

						@Override
						public void onResponseFailed(String result) {
							if (mDialog != null && mDialog.isShowing()) {
								mDialog.dismiss();
							}
							// resultCode "2" means a wrong code and "1" a failed check. Any other
							// response shows the raw result text.
							if (JsonUtil.getJsonValueByKey(result, "resultCode")
									.equals("2")) {
								ToastUtil.showToast(
										TestCodeActivity.this.context,
										"验证码不正确,请核对后再验证");
							} else if (JsonUtil.getJsonValueByKey(result,
									"resultCode").equals("1")) {
								ToastUtil.showToast(
										TestCodeActivity.this.context, "验证码失败");
							} else {
								Utils.showToast(TestCodeActivity.this.context, "出错啦：" + result);
							}
						}
					});
			apiCaller.call(request, TestCodeActivity.this);
		}
	}

	/**
	 * Always shows four label/value rows: nickname, time, project and amount. Each getView
	 * inflates a fresh row instead of reusing convertView.
	 */
	private class DialogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 4;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(TestCodeActivity.this.context)
					.inflate(R.layout.item_test_code_order_info, null);
			TextView text1 = (TextView) view
					.findViewById(R.id.item_test_code_text1);
			TextView text2 = (TextView) view
					.findViewById(R.id.item_test_code_text2);

			switch (position) {
			case 0:
				text1.setText("顾客昵称:");
				break;
			case 1:
				// With type 0, rows 1 and 2 keep the item layout's own label text.
				if (type == 1 || type == 4) {
					text1.setText("预约时间:");
				} else if (type == 2 || type == 3) {
					text1.setText("上门时间:");
				}
				break;
			case 2:
				if (type == 1 || type == 4) {
					text1.setText("预约项目:");
				} else if (type == 2 || type == 3) {
					text1.setText("服务项目:");
				}
				break;
			case 3:
				text1.setText("付款金额:");
				break;
			default:
				break;
			}

			// Values are read from the fields at draw time, so notifyDataSetChanged after a lookup
			// shows the new order.
			if (confirmOrderInfo != null) {
				switch (position) {
				case 0:
					text2.setText(confirmOrderInfo.nickname);
					break;
				case 1:
					text2.setText(confirmOrderInfo.spenddate);
					break;
				case 2:
					text2.setText(confirmOrderInfo.projec_name);
					break;
				case 3:
					text2.setText(confirmOrderInfo.all_price);
					break;
				default:
					break;
				}
			}

			// Applied after the confirmOrderInfo values, so for type 3 the visit order's values
			// win on every row.
			if (type == 3 && visitOrderDetail != null) {
				switch (position) {
				case 0:
					text2.setText(visitOrderDetail.customer_nickname);
					break;
				case 1:
					text2.setText(visitOrderDetail.come_date + " \t"
							+ visitOrderDetail.start_time);
					break;
				case 2:
					text2.setText(visitOrderDetail.detail_package);
					break;
				case 3:
					text2.setText(visitOrderDetail.all_price);
					break;
				default:
					break;
				}
			}
			return view;
		}
	};

	/**
	 * Builds a new ListView with its own DialogAdapter, so the dialog reads the order fields as
	 * they are when it opens. The callback's confirm call depends on type and on the matching
	 * field being non-null.
	 */
	private void showConfirmDialog(final int type) {
		ListView listView = new ListView(context);
		listView.setDividerHeight(0);
		listView.setAdapter(new DialogAdapter());
		Utils.showCustomDialogs(context, "确认消费", listView,
				new Utils.DialogCallBack() {
					@Override
					public void callBack() {
						if (type == 4) {
							if (confirmOrderInfo != null) {
								confiemOrder(confirmOrderInfo.random_code);
							}
						} else if (type == 3 && visitOrderDetail != null) {
							visitConfiemOrder(
									visitOrderDetail.consume_verify_code,
									visitOrderDetail.order_id);
						}
					}
				});
	}

	/**
	 * Posts the user id and code to CONFIRM_ORDER and passes verifyFlag, parsed as an int, to
	 * textResult.
	 */
	private void confiemOrder(Object randomCode) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("huserid", UserLoginState.getUserInfo().userid);
		map.put("random_code", randomCode);
		RequestEntity request = new RequestEntity(URLUtils.CONFIRM_ORDER, map);

		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(TestCodeActivity.this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String verifyFlag = JsonUtil.getJsonValueByKey(result,
								"verifyFlag");
						textResult(Integer.parseInt(verifyFlag));
					}
				});
		apiCaller.call(request, TestCodeActivity.this);
	}

	/**
	 * Confirms a home-visit order by hairstyle_id, code and order id at serviceConsumeConfirm.do.
	 */
	private void visitConfiemOrder(Object randomCode, Object orderId) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceOrder.hairstyle_id",
				UserLoginState.getUserInfo().userid);
		map.put("userServiceOrder.consume_verify_code", randomCode);
		map.put("userServiceOrder.order_id", orderId);

		RequestEntity request = new RequestEntity("serviceConsumeConfirm.do",
				map);

		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(TestCodeActivity.this) {
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						String verifyFlag = JsonUtil.getJsonValueByKey(result,
								"verifyFlag");
						textResult(Integer.parseInt(verifyFlag));
						// Result 11 is set for every parsed response, including failing flags, so
						// the caller receives it whenever this screen later closes.
						setResult(11);
					}
				});
		apiCaller.call(request, TestCodeActivity.this);
	}

	/**
	 * Only flag 1 closes the screen, after the user taps the single button and result 11 is set.
	 * Flags 0, 2, 3 and 4 show a failure reason and keep the screen open, and other values show
	 * nothing.
	 */
	private void textResult(int verifyFlag) {
		switch (verifyFlag) {
		case 0:
			Utils.showDialogs(context, "验证提示", "验证失败！\n验证码错误！");
			break;
		case 1:
			Utils.showDialogsSingleBtn(context, "验证提示", "恭喜，验证成功！", "我知道了",
					new Utils.DialogCallBack() {

						@Override
						public void callBack() {
							setResult(11);
							finish();
						}
					});
			break;
		case 2:
			Utils.showDialogs(context, "验证提示", "验证失败！\n订单已消费过了,无法再次验证");
			break;
		case 3:
			Utils.showDialogs(context, "验证提示", "验证失败！\n此订单已退款,无法验证");
			break;
		case 4:
			Utils.showDialogs(context, "验证提示", "验证失败！\n此订单正在退款中,无法验证");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode rather than requestCode. 1012 carries the scanned text in the
		// "data" extra, which replaces the code field.
		switch (resultCode) {
		case 1012:
			mEditText.setText(data.getStringExtra("data"));
			break;

		default:
			break;
		}
	}

}
