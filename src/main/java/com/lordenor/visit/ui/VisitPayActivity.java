/*
 * Runs payment for a service order identified by the "orderId" intent extra. onCreate fetches the
 * order, setInfo parses it into pricing and project rows, and getCurrentBalance then decides
 * whether the account balance covers the total. Fields shared by both adapters, the click handlers
 * and onActivityResult hold the state: totalPay, payBalance, cashTicket and the channel code in
 * type. pay() either launches a ZhiFuBaoPay or WeixinPay payment or goes straight to submit().
 * submit() reports the payment to the server and opens the success screen; onResume re-checks a
 * launched payment that has not called back.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ShowLog;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.view.MyProgressDialog;
import com.lordenor.visit.entity.DetailProject;
import com.lordenor.visit.entity.OrderDetail;
import com.lordenor.weixin.pay.WeixinPay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screen is only usable after getOrderDetail has filled orderDetail, because both adapters and
 * pay() read it without null checks.
 */
public class VisitPayActivity extends BaseActivity implements View.OnClickListener {
	private View weixinView, zhifubaoView;
	private RadioButton zhifubaoBtn, weiXinBtn;
	private Button payBtn;
	/**
	 * Order price after reduction_price, before any cash ticket or account balance is applied.
	 */
	private Double totalPay;
	private DCListview listview, projectListView;
	private ProjectAdapter projectAdapter;
	private Myadapter myadapter;
	/**
	 * Whole-unit value of the selected cash ticket; 0 means none is selected, and ticketId is then
	 * "0".
	 */
	private int cashTicket = 0;
	private String ticketId = "0";
	/**
	 * Amount still owed after the account balance is applied; 0.0 when the balance covers
	 * totalPay.
	 */
	private Double payBalance;
	/**
	 * Payment channel code, also sent to the server as pay_way: 1 is ZhiFuBaoPay, 2 is WeixinPay,
	 * 3 means the balance (plus ticket) covers everything and neither radio button stays checked.
	 */
	private int type = 1;
	private OrderDetail orderDetail;
	private Double accountBalance;
	private MyProgressDialog dialog;
	/**
	 * Set to true when an external pay channel is launched and cleared by its callbacks; if it is
	 * still true when the activity resumes, no callback has arrived yet.
	 */
	private boolean isPayBack;
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views after the
	 * background wait in onResume.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(isPayBack){
			//支付回调不成功
				ShowLog.showLog("handleMessage_submit-回调不成功");
				isPayBack=false;
				// No callback 3 s after returning, so the server is asked about the order with
				// isSuccessCallback 0.
				submit(0);
			}else{
				//支付回调成功
				cancelDialog();
			}
		};
	};
	private List<DetailProject> projectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_pay_layout);
		// The dialog cannot be dismissed by the user; only cancelDialog or the submit response
		// closes it.
		dialog=new MyProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		initView();
		event();
		getOrderDetail();
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("支付");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		weixinView = findViewById(R.id.groupbuy_pay_weixinViewId);
		zhifubaoView = findViewById(R.id.groupbuy_pay_zhifubaoViewId);
		zhifubaoBtn = (RadioButton) findViewById(R.id.groupbuy_pay_zhifubaoBtnId);
		weiXinBtn = (RadioButton) findViewById(R.id.groupbuy_pay_weiXinBtnId);
		zhifubaoBtn.setChecked(true);
		payBtn = (Button) findViewById(R.id.groupbuy_pay_payBtnId);
		listview = (DCListview) findViewById(R.id.visit_pay_listViewId);
		projectListView = (DCListview) findViewById(R.id.visit_pay_project_listViewId);
		projectAdapter = new ProjectAdapter();
		projectListView.setAdapter(projectAdapter);
	}

	@Override
	public void event() {
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		zhifubaoBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		
		super.onResume();
		// Shows the blocking dialog and waits 3 s on a worker thread so the UI is not frozen,
		// giving a late pay callback time to clear isPayBack before the handler decides.
		if(isPayBack){
			if(dialog!=null){dialog.show();}
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					ShowLog.showLog("onResume-开始计时3s");
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ShowLog.showLog("onResume-计时完成");
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	private void getOrderDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceOrder.order_id", getIntent().getStringExtra("orderId"));
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity("getServiceOrderDetailV2.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The order sits under the "orderDetail" key of the response; setInfo is skipped
				// if it does not parse.
				String orderJson = JsonUtil.getJsonValueByKey(result, "orderDetail");
				orderDetail = JsonUtil.toObject(orderJson, OrderDetail.class);
				if (orderDetail != null) {
					setInfo();
				}

			}
		});
		apiCaller.call(requestEntity, this);
	}

	private void setInfo() {
		try {
			// Example: all_price "100.50" and reduction_price 10 give totalPay 90.5. payBalance
			// starts equal to it until the balance is known.
			totalPay = Double.parseDouble(Utils.keepDecimal(Double.parseDouble(orderDetail.all_price), 2));
			totalPay -=orderDetail.reduction_price;
			payBalance = totalPay;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// detail_package holds projects separated by "->", each with "@"-separated fields: 0 id, 1
		// price, 2 duration, 3 name, 7 material-cost flag and 8 "materialName,materialPrice".
		String[] packages = orderDetail.detail_package.split("->");
		projectList = new ArrayList<DetailProject>();
		for (int i = 0; i < packages.length; i++) {
			String[] prj = packages[i].split("@");
			DetailProject detailProject = new DetailProject();
			detailProject.project_id = Integer.parseInt(prj[0]);
			detailProject.project_price = Double.parseDouble(prj[1]);
			detailProject.service_duration = Integer.parseInt(prj[2]);
			detailProject.project_name = prj[3];
			// Projects lacking the material fields are still listed. If field 8 fails to parse,
			// is_materialCost is never set, so the material line is hidden.
			try {
				String[] material = prj[8].split(",");
				detailProject.materialPrice = Double.parseDouble(material[1]);
				detailProject.materialName = material[0];
				detailProject.is_materialCost = Integer.parseInt(prj[7]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			projectList.add(detailProject);
		}
		projectAdapter.notifyDataSetChanged();
		// The summary adapter is only created here, after orderDetail exists, because its getCount
		// reads is_activity.
		myadapter = new Myadapter();
		listview.setAdapter(myadapter);
		// Must follow the setup above, since the balance callback reads totalPay and refreshes
		// myadapter.
		getCurrentBalance();
	}

	/**
	 * 获取当前余额
	 */
	private void getCurrentBalance() {
		// Without a logged-in user, no request is sent, and accountBalance and type keep their
		// initial values.
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", UserLoginState.getUserInfo().userid);
			RequestEntity requestEntity = new RequestEntity(URLUtils.GET_USER_BALANCE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String balanceStr = JsonUtil.getJsonValueByKey(result, "balance");
					try {
						accountBalance = Double.parseDouble(balanceStr);
						// Example: totalPay 90.5 with balance 100 switches to type 3 and owes 0.
						// With balance 30, payBalance becomes 60.5.
						if (totalPay <= accountBalance) {
							payBalance = 0.0;
							type = 3;
							weiXinBtn.setChecked(false);
							zhifubaoBtn.setChecked(false);
						} else {
							payBalance = Double.parseDouble(Utils.keepDecimal(totalPay - accountBalance, 2));
						}
						myadapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			apiCaller.call(requestEntity, this);
		}
	}

	/**
	 * 支付
	 */
	private void pay() {
		// Disabled until a pay callback reports failure or the submit request returns, which
		// blocks double payment.
		payBtn.setEnabled(false);
		final StringBuilder body = new StringBuilder();
		for (DetailProject project : projectList) {
			body.append(project.project_name + ",");
		}
		// The ticket is taken off what is still owed and clamped at 0. Example: 60.5 - 20 = 40.5.
		Double play = Double.parseDouble(Utils.keepDecimal(payBalance - cashTicket, 2));
		if (play < 0) {
			play = 0.0;
		}
		switch (type) {
		case 1:
			// Flag set before launching, so returning to this screen without a callback triggers
			// the check in onResume.
			isPayBack=true;
			new ZhiFuBaoPay(this).pay(this, "上门预约", String.valueOf(play), body.toString(), orderDetail.order_sn, new RechargeActivity.PaidCallBack() {
				@Override
				public void paidSuccess(String tradeNo) {
					ShowLog.showLog("paidSuccess-支付宝回调成功");
					isPayBack=false;
					submit(1);
				}

				@Override
				public void paidFailed() {
					cancelDialog();
					ShowLog.showLog("paidFailed-支付宝回调成功");
					payBtn.setEnabled(true);
					isPayBack=false;
				}
			});
			break;
		case 2:
			isPayBack=true;		
			// WeixinPay takes an integer amount in hundredths: 40.5 becomes 4050.
			new WeixinPay(this).pay((int) (play * 100), body.toString(), orderDetail.order_sn, new RechargeActivity.PaidCallBack() {
				@Override
				public void paidSuccess(String tradeNo) {
					ShowLog.showLog("paidSuccess-微信回调成功");
					isPayBack=false;
					submit(1);
				}

				@Override
				public void paidFailed() {
					cancelDialog();
					ShowLog.showLog("paidFailed-微信回调成功");
					payBtn.setEnabled(true);
					isPayBack=false;
				}
			});
			break;
		// Nothing external to pay, so the server is told directly with isSuccessCallback 0.
		case 3:
			submit(0);
			break;
		default:
			break;
		}
	}

	/**
	 * Summary rows are counted from the bottom. With is_activity 1 there are 5: total, activity
	 * description, balance, cash ticket, still to pay. Otherwise there are 4, and the total moves
	 * into the slot the description would use.
	 */
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderDetail.is_activity == 1 ? 5 : 4;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(R.layout.visit_pay_item, null);
			TextView projectNameTv = (TextView) view.findViewById(R.id.vist_pay_item_projectName);
			TextView priceTv = (TextView) view.findViewById(R.id.vist_pay_item_price);
			ImageView delBtn = (ImageView) view.findViewById(R.id.vist_pay_item_delBtn);
			// With 4 rows, getCount() - 5 is -1, so this branch only matches when is_activity is
			// 1.
			if (getCount() - 5 == position) {
				projectNameTv.setText("总价：");
				priceTv.setText(Utils.keepDecimal(Double.parseDouble(orderDetail.all_price), 2) + "元");
				priceTv.setTextColor(getResources().getColor(R.color.pink));
			} else if (getCount() - 4 == position) {
				if (orderDetail.is_activity == 1) {
					projectNameTv.setText(orderDetail.activity_desc.replace("->", "\n"));
					priceTv.setVisibility(View.GONE);
					projectNameTv.setTextColor(getResources().getColor(R.color.pink));
				} else {
					projectNameTv.setText("总价：");
					priceTv.setText(Utils.keepDecimal(Double.parseDouble(orderDetail.all_price), 2) + "元");
					priceTv.setTextColor(getResources().getColor(R.color.pink));
				}
			} else if (getCount() - 3 == position) {
				projectNameTv.setText("账户余额：");
				priceTv.setText(accountBalance + "元");
				priceTv.setTextColor(getResources().getColor(R.color.pink));
			} else if (getCount() - 2 == position) {
				projectNameTv.setText("现金券：");
				if (cashTicket == 0) {
					priceTv.setText("点击选择");
				} else {
					delBtn.setVisibility(View.VISIBLE);
					priceTv.setText("现金券" + cashTicket + "元");
				}
			} else if (getCount() - 1 == position) {
				projectNameTv.setText("还需支付：");
				if (payBalance - cashTicket < 0) {
					priceTv.setText("0元");
				} else {
					priceTv.setText(Utils.keepDecimal(payBalance - cashTicket, 2) + "元");
				}
				priceTv.setTextColor(getResources().getColor(R.color.pink));
			}
			// Only the cash-ticket row is clickable; activity-priced orders refuse tickets.
			if (getCount() - 2 == position) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (orderDetail.is_activity == 1) {
							ToastUtil.showToast(context, "活动价格，不能使用现金券");
						} else {
							Intent intent = new Intent(VisitPayActivity.this, TicketActivity.class);
							intent.putExtra("type", 1);
							startActivityForResult(intent, 2);
						}
					}
				});
				// Removing the ticket re-derives the channel: type 3 if nothing is owed, otherwise
				// back to ZhiFuBaoPay as the default.
				delBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ticketId = "0";
						cashTicket = 0;
						if (payBalance - cashTicket <= 0) {
							type = 3;
							weiXinBtn.setChecked(false);
							zhifubaoBtn.setChecked(false);
						} else {
							type = 1;
							zhifubaoBtn.setChecked(true);
							weiXinBtn.setChecked(false);
						}

						myadapter.notifyDataSetChanged();
					}
				});
			}

			return view;
		}

	}

	/**
	 * 取消dialog
	 */
	private void cancelDialog() {
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupbuy_pay_zhifubaoViewId:
		case R.id.groupbuy_pay_zhifubaoBtnId:
			// When the balance covers everything, channel clicks are refused and the clicked
			// button is unchecked again, keeping type 3.
			if (type == 3) {
				ToastUtil.showToast(context, "余额充足，请直接支付！");
				zhifubaoBtn.setChecked(false);
				return;
			}
			type = 1;
			zhifubaoBtn.setChecked(true);
			weiXinBtn.setChecked(false);
			break;
		case R.id.groupbuy_pay_weixinViewId:
		case R.id.groupbuy_pay_weiXinBtnId:
			if (type == 3) {
				ToastUtil.showToast(context, "余额充足，请直接支付！");
				weiXinBtn.setChecked(false);
				return;
			}
			type = 2;
			zhifubaoBtn.setChecked(false);
			weiXinBtn.setChecked(true);

			break;
		case R.id.groupbuy_pay_payBtnId:
			pay();
			break;
		default:
			break;
		}
	}

	private void submit(int isSuccessCallback) {
		// Clears the static paidCallBack fields of both pay classes before reporting.
		WeixinPay.paidCallBack=null;
		ZhiFuBaoPay.paidCallBack=null;
		// When the user is not logged in, no request is sent, and payBtn stays disabled and the
		// dialog stays up.
		if (!IsLogin.isLogin(this)) {
		} else {
			// The balance share sent is min(totalPay - ticket, balance). Example: 90.5 - 20 = 70.5
			// with balance 30 gives account_pay_money 30.
			Double totalPay = this.totalPay - cashTicket;
			if (totalPay < 0) {
				totalPay = 0.0;
			}
			Double accountPay = 0.0;
			if (totalPay <= accountBalance) {
				accountPay = totalPay;
			} else {
				accountPay =   accountBalance;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userServiceOrder.order_id", getIntent().getStringExtra("orderId"));
			map.put("userServiceOrder.order_sn", orderDetail.order_sn);
			map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
			map.put("userServiceOrder.account_pay_money", accountPay);
			map.put("userServiceOrder.pay_way", type);
			map.put("userServiceOrder.coupon_pay_money", cashTicket);
			map.put("userServiceOrder.coupon_id", ticketId);
			map.put("userServiceOrder.isSuccessCallback", isSuccessCallback);
			RequestEntity requestEntity = new RequestEntity("getPayedServiceOrder.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onRequestPrepared() {
					// This request gets a 30 s connect limit; both response paths set it back to
					// 15.
					HttpHelper.MAX_CONNECT_TIME=30;
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					cancelDialog();
					HttpHelper.MAX_CONNECT_TIME=15;
					payBtn.setEnabled(true);
					String paySuccess = JsonUtil.getJsonValueByKey(result, "paySuccess");
					// "0" only shows a toast. For "1" the verify code and order id from orderInfo
					// go to the success screen. Any other value just closes the dialog and
					// re-enables paying.
					if (paySuccess.equals("0")) {
						ToastUtil.showToast(context, "未支付成功");
					} else if (paySuccess.equals("1")) {
						String res = JsonUtil.getJsonValueByKey(result, "orderInfo");
						String randomCode = JsonUtil.getJsonValueByKey(res, "consume_verify_code");
						String order_id = JsonUtil.getJsonValueByKey(res, "order_id");
						Intent intent = new Intent(context, VisitPaySuccessActivity.class);
						intent.putExtra("randomCode", randomCode);
						intent.putExtra("id", order_id);
						intent.putExtra("project", orderDetail.detail_package);
						context.startActivity(intent);
						// Result code 11 and the isRefresh flag tell the caller and the mine tab
						// that the order changed.
						VisitPayActivity.this.setResult(11);
						Home_3_mineFragment.isRefresh=true;
						VisitPayActivity.this.finish();
					}
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					dialog.dismiss();
					HttpHelper.MAX_CONNECT_TIME=15;
					payBtn.setEnabled(true);
				}
				
			});
			apiCaller.call(requestEntity, this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not requestCode 2. The "cash" extra must be an integer
		// string, or parseInt throws.
		if (resultCode == 11 && data != null) {
			ticketId = data.getStringExtra("id");
			cashTicket = Integer.parseInt(data.getStringExtra("cash"));
			// Same channel rule as removing a ticket. Example: payBalance 15 with a 20 ticket
			// gives type 3.
			if (payBalance - cashTicket <= 0) {
				type = 3;
				weiXinBtn.setChecked(false);
				zhifubaoBtn.setChecked(false);
			} else {
				type = 1;
				zhifubaoBtn.setChecked(true);
				weiXinBtn.setChecked(false);
			}

			myadapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lists one row per parsed project, and shows an empty list until setInfo has built
	 * projectList.
	 */
	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return projectList != null ? projectList.size() : 0;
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
			View view = LayoutInflater.from(context).inflate(R.layout.visit_pay_item, null);
			TextView projectNameTv = (TextView) view.findViewById(R.id.vist_pay_item_projectName);
			TextView priceTv = (TextView) view.findViewById(R.id.vist_pay_item_price);
			TextView materialName = (TextView) view.findViewById(R.id.vist_pay_item_materialName);
			TextView materialPrice = (TextView) view.findViewById(R.id.vist_pay_item_materialprice);
			View materialLayout = view.findViewById(R.id.visit_pay_materialLayoutId);
			// Material name and price are shown only when field 7 of the package entry was 1.
			if (projectList.get(position).is_materialCost == 1) {
				materialLayout.setVisibility(View.VISIBLE);
				materialName.setText("*" + projectList.get(position).materialName);
				materialPrice.setText(projectList.get(position).materialPrice + "元");
			} else {
				materialLayout.setVisibility(View.GONE);
			}
			projectNameTv.setText(projectList.get(position).project_name);
			priceTv.setText(projectList.get(position).project_price + "元");
			priceTv.setTextColor(getResources().getColor(R.color.pink));
			return view;
		}

	}
}
