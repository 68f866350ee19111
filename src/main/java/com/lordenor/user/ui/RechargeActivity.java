/*
 * Shows a grid of point packages and charges the chosen one through ZhiFuBaoPay or WeixinPay,
 * depending on which payment row the user last selected. Package labels and prices come from two
 * parallel arrays read by the same grid position. When a payment reports success, the package
 * label is turned into an integer point count and recharge posts that count, the price and the
 * user id to the server. onClick sets payType and the grid listener reads it, while index carries
 * the tapped position into the payment callbacks. Every onResume reloads the shown balance.
 */
package com.lordenor.user.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.ZhiFuBaoPay;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.GetMyScore;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;
import com.lordenor.weixin.pay.WeixinPay;

import java.util.HashMap;
import java.util.Map;

/**
 * 充值积分
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private TextView  titleTv;
	private TextView balance;
	/**
	 * Kept as a field because the dialog's button listeners are attached before the dialog is
	 * built, and they read it only when clicked.
	 */
	AlertDialog pointDialog;
	/**
	 * Last balance parsed from the server in getCurrentBalance.
	 */
	private float accountbalance;
	private ImageView goHome;
	/**
	 * Grid position of the most recently tapped package; the payment callbacks read this field
	 * rather than their own position.
	 */
	private int index;
	
	private GridView mGridView;
	private View weixinView,zhifubaoView;
	private RadioButton zhifubaoBtn,weiXinBtn;
	
	/**
	 * Parallel to money by index, so both arrays must stay the same length; getCount sizes the
	 * grid from score alone. A label containing 万 is parsed as a multiple of 10000, so "2万"
	 * becomes 20000.
	 */
	private String[] score = {"500","1000","2000","5000","1万","2万","5万","10万","50万","100万"};
	/**
	 * Prices in yuan; for example, position 3 charges 50 for "5000" points.
	 */
	private int[] money = {5,10,20,50,100,200,500,1000,5000,10000};
	/**
	 * Starts at 0, which matches zhifubaoBtn being checked in initView.
	 */
	private int payType;//支付方式  0 是支付宝 1 是微信
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_recharge);
		
		// initView must run first, because event attaches listeners to the views it looks up.
		initView();
		event();
	}
	
	
	public void initView(){
		super.initView();
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("充值");
		
		goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		balance = (TextView)findViewById(R.id.user_recharge_balanceId);
		mGridView = (GridView)findViewById(R.id.user_recharge_gridViewId);
		mGridView.setAdapter(new GridViewAdapter());
		
		weixinView = findViewById(R.id.groupbuy_pay_weixinViewId);
		zhifubaoView = findViewById(R.id.groupbuy_pay_zhifubaoViewId);
		zhifubaoBtn = (RadioButton)findViewById(R.id.groupbuy_pay_zhifubaoBtnId);
		weiXinBtn = (RadioButton)findViewById(R.id.groupbuy_pay_weiXinBtnId);
		zhifubaoBtn.setChecked(true);
	}
	
	
	public void event(){
		super.event();
		zhifubaoBtn.setOnClickListener(this);
		weiXinBtn.setOnClickListener(this);
		zhifubaoView.setOnClickListener(this);
		weixinView.setOnClickListener(this);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				if(payType == 0){
					// The amount goes in as a yuan string; position 2 sends "20".
					new ZhiFuBaoPay(context).pay(
							RechargeActivity.this, 
							"积分充值", 
							money[position]+"", 
							"中国好发型积分充值："+score[position]+"积分", 
							"jifen", 
							new PaidCallBack(){
								public void paidSuccess(String accountId) {
									int sc;
									// Removes 万 and scales the number: "5万" becomes "5", then
									// 50000. Plain labels such as "500" parse directly.
									if(score[index].contains("万")){
										sc = Integer.parseInt(score[index].replace("万", "")) * 10000;
									}else {
										sc = Integer.parseInt(score[index]);
									}
									recharge(
											sc, 
											money[index],
											accountId);
								}
								public void paidFailed() {
								}
						}
					);
				}else {
					// WeixinPay receives the amount in units of 1/100 yuan, so 50 yuan becomes
					// 5000.
					int pay = money[position]*100;  //价格
					 new WeixinPay(context).pay(pay,"中国好发型积分充值："+score[position]+"积分", "jifen", new PaidCallBack(){
							public void paidSuccess(String accountId) {
								int sc;
								if(score[index].contains("万")){
									sc = Integer.parseInt(score[index].replace("万", "")) * 10000;
								}else {
									sc = Integer.parseInt(score[index]);
								}
								recharge(
										sc, 
										money[index],
										accountId);
							}
							
							public void paidFailed() {
								
							}
						} );
				}
			}
		});

	
	}
	
	
	/**
	 * Sends the purchased point count, the price in yuan and the user id to RECHARGE_SCORE, and on
	 * success shows a toast with the score. It expects a logged-in user, because userid is read
	 * from getUserInfo() without a check.
	 */
	public void recharge(final int score,int money,String accountId){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("giftBean. score_num",score);
			map.put("giftBean.userid",UserLoginState.getUserInfo().userid);
			map.put("giftBean.score_money",money);
			RequestEntity requestEntity = new RequestEntity(URLUtils.RECHARGE_SCORE,map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(RechargeActivity.this.context, "成功充值"+score+"积分");
				}
			});
			apiCaller.call(requestEntity, context);
	}
	
	
	
	/**
	 * Each cell shows score[position] with "积分" and money[position] with "元". getItem and
	 * getItemId return fixed values, so clicks rely on the position only.
	 */
	private class GridViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return score.length;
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
		public View getView(int position, View convertView,ViewGroup parent) {
			// Inflates a fresh row on every call instead of reusing convertView.
			convertView =getLayoutInflater().inflate(R.layout.recharge_score_item, null);
			TextView scoreTV = (TextView)convertView.findViewById(R.id.recharge_score_item_scoreId);
			TextView moneyTV = (TextView)convertView.findViewById(R.id.recharge_score_item_moneyId);
			scoreTV.setText(score[position]+"积分");
			moneyTV.setText(money[position]+"元");
			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so the balance text
		// is reloaded whenever the screen comes back to the front.
		GetMyScore.getData(this,balance);
	}
	
	public void goHome(View v){
		super.goHome(v);
		finish();
	}
	
	/**
	 * Lets the payment classes report their outcome back to this activity; the accountId from a
	 * success is passed on to recharge.
	 */
	public interface PaidCallBack{
		 void paidSuccess(String accountId);
		 void paidFailed();
	}
	
	
	/**
	 * Does nothing when no user is logged in. Otherwise it fetches the balance and opens the
	 * dialog with the package price, the balance and the difference between them. For example,
	 * price 50 with balance 20.5 gives 29.5.
	 */
	public void getCurrentBalance(final int position){
		if(UserLoginState.getUserInfo() != null){
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("id", UserLoginState.getUserInfo().userid);
			RequestEntity requestEntity = new RequestEntity(URLUtils.GET_USER_BALANCE,map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String balanceStr = JsonUtil.getJsonValueByKey(result, "balance");
					accountbalance = Float.parseFloat(balanceStr);
					// Converts the int price to a float by way of its string form.
					float totalplayBalance = Float.parseFloat(money[position]+"");
					float playBalance = totalplayBalance - Float.parseFloat(accountbalance+"");
					showPayPointDialog(position,totalplayBalance,accountbalance,playBalance);
				}
				@Override
				public void onRequestPrepared() {
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}
	
	
	/**
	 * Shows the total, the current balance and the amount still to pay. Confirming either pays the
	 * remaining amount or takes the balance path.
	 */
	private void showPayPointDialog(final int position,final float totalplayBalance,float balance,final float playBalance) {
		View view = getLayoutInflater().inflate(R.layout.dialog_pay_point, null);
		TextView totalPay = (TextView) view.findViewById(R.id.dialog_pay_point_totalPayId);
		TextView acount = (TextView) view.findViewById(R.id.dialog_pay_point_accountId);
		TextView pay = (TextView) view.findViewById(R.id.dialog_pay_point_payId);
		Button define = (Button) view.findViewById(R.id.dialog_pay_point_defineId);
		Button cancel = (Button) view.findViewById(R.id.dialog_pay_point_cancelId);
		// A balance larger than the price gives a negative difference, which is shown as 0元. For
		// example, balance 80 and price 50 give -30.
		if(playBalance < 0){
			pay.setText(String.valueOf(0) +"元");
		}else{
			pay.setText(String.valueOf(playBalance)+"元");
		}
		
		totalPay.setText(String.valueOf(totalplayBalance) + "元");
		acount.setText(String.valueOf(balance) + "元");
		define.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pointDialog.dismiss();
				// Only a positive remainder is charged, and it is passed as a float string such as
				// "29.5".
				if(playBalance > 0){
					new ZhiFuBaoPay(context).pay(RechargeActivity.this, "积分充值", String.valueOf(playBalance), score[position]+"积分", "jifen", new PaidCallBack(){
						public void paidSuccess(String accountId) {
							int sc;
							if(score[index].contains("万")){
								sc = Integer.parseInt(score[index].replace("万", "")) * 10000;
							}else {
								sc = Integer.parseInt(score[index]);
							}
						}
						public void paidFailed() {
						}
					});
				}else {
					/**
					 * 余额充值金额
					 */
					accountbalance = totalplayBalance;
					int sc;
					if(score[index].contains("万")){
						sc = Integer.parseInt(score[index].replace("万", "")) * 10000;
					}else {
						sc = Integer.parseInt(score[index]);
					}
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pointDialog.dismiss();
			}
		});
		// Built after the listeners exist; they find the dialog through the field when clicked.
		pointDialog = new AlertDialog.Builder(this).setView(view).create();
		pointDialog.show();
	}


	@Override
	public void onClick(View v) {
		// The row view and its radio button select the same method. Both buttons are set
		// explicitly so that only one stays checked.
		switch (v.getId()) {
		case R.id.groupbuy_pay_zhifubaoViewId:
		case R.id.groupbuy_pay_zhifubaoBtnId:
			zhifubaoBtn.setChecked(true);
			weiXinBtn.setChecked(false);
			payType = 0;
			break;
		case R.id.groupbuy_pay_weixinViewId:
		case R.id.groupbuy_pay_weiXinBtnId:
			zhifubaoBtn.setChecked(false);
			weiXinBtn.setChecked(true);
			payType = 1;
			break;
		default:
			break;
		}
	}
}
