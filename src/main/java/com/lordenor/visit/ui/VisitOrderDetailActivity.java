/*
 * Shows one home-visit service order, for either a customer or a user whose is_fxs value is "1",
 * and lets them act on it according to its pay status. onCreate reads that flag, builds the views,
 * wires the clicks, then fetches the order from getServiceOrderDetailV2.do. The response fills
 * orderDetail, which setInfo and setProjectInfo render and which the click handlers later read.
 * The bottom button's meaning depends on both pay_status and the flag: pay, refund, verify or
 * review. Refunds go through a two-choice dialog, and results from child screens update the status
 * label and this screen's own result.
 */
package com.lordenor.visit.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ShowLog;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.visit.entity.DetailProject;
import com.lordenor.visit.entity.OrderDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitOrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code for the review screen; onActivityResult matches it with result code 11 to mark
	 * the order as reviewed.
	 */
	private static final int EVALUATE = 22;
	/**
	 * Request code for the code-verification screen; with result code 11 the order is shown as
	 * consumed.
	 */
	private static final int TEST_CODE = 23;
	private TextView payStateTv;
	private TextView hairStyleNicknameTv;
	private TextView telTv;
	private TextView addressTv;
	private TextView visiTimeTv;
	private TextView customerName;
	private TextView totalPayTv;
	private TextView orderNum;
	private TextView creatTime;
	private View orderNumLayout;
	private TextView serviceTimeTv;
	private TextView scanCodeTv;
	private Button payBtn;
	private View scanCodeLayout;
	private ImageView scanImageView;
	private View buttomLayout;
	private DCListview projectListView;
	private MyAdapter myAdapter;
	/**
	 * Set once in onCreate from the logged-in user's is_fxs value being "1"; it picks the contact
	 * label and who the phone button dials.
	 */
	private boolean is_fxs;
	/**
	 * Rows for MyAdapter; setProjectInfo replaces this list with a new one and then notifies the
	 * adapter.
	 */
	private List<DetailProject> projectList = new ArrayList<DetailProject>();
	private Button copyCodeBtn;
	/**
	 * Stays null until the detail request succeeds, so every click handler that reads it checks
	 * for null first.
	 */
	private OrderDetail orderDetail;
	private TextView fxsTellBtn;
	/**
	 * Sum of service_duration over the parsed project entries, shown in minutes; setProjectInfo
	 * adds to it without resetting it.
	 */
	private int totalServiceTime;
	/**
	 * The two styled labels of the refund dialog: index 0 is refund to balance, index 1 is refund
	 * to the original payment; showRefundDialog fills both.
	 */
	private Spannable[] selectReturn = new Spannable[2];
	/**
	 * Index of the chosen refund option, shared by the dialog list's click listener, SelectAdapter
	 * and the dialog's confirm callback; it keeps its value between openings.
	 */
	private int select=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_order_detail);
		// is_fxs must be set before initView, because initView uses it to pick the contact label
		// and whether the bottom bar shows.
		if(UserLoginState.getUserInfo().is_fxs.equals("1")){
			is_fxs = true;
		}else{
			is_fxs = false;
		}
		// event needs the views that initView looks up, and the detail request goes last so its
		// callback finds every view ready.
		initView();
		event();
		getOrderDetail();
	}

	@Override
	public void initView() {
		super.initView();
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("订单详情");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		payStateTv = (TextView) findViewById(R.id.visit_order_detail_payState);
		hairStyleNicknameTv = (TextView) findViewById(R.id.visit_order_detail_hairStyleNickname);
		telTv = (TextView) findViewById(R.id.visit_order_detail_tel);
		addressTv = (TextView) findViewById(R.id.visit_order_detail_visit_address);
		visiTimeTv = (TextView) findViewById(R.id.visit_order_detail_visitTime);
		customerName = (TextView) findViewById(R.id.visit_order_detail_customerName);
		totalPayTv = (TextView) findViewById(R.id.visit_order_detail_totalPayId);
		orderNum = (TextView) findViewById(R.id.visit_order_detail_orderNum);
		creatTime = (TextView) findViewById(R.id.visit_order_detail_creatTime);
		orderNumLayout = findViewById(R.id.visit_order_detail_orderNumLayoutId);
		serviceTimeTv  = (TextView) findViewById(R.id.visit_order_detail_serviceTime);
		scanCodeTv = (TextView) findViewById(R.id.visit_order_detail_scancode);
		payBtn = (Button) findViewById(R.id.visit_order_detail_payBtn);
		scanCodeLayout = findViewById(R.id.visit_order_detail_scancode_layout);
		scanImageView = (ImageView) findViewById(R.id.visit_order_detail_scancode_img);
		buttomLayout = findViewById(R.id.visit_order_detail_buttomLayout);
		copyCodeBtn = (Button) findViewById(R.id.visit_order_detail_copyCode);
		fxsTellBtn = (TextView) findViewById(R.id.visit_order_detail_fxs_tel);

		projectListView = (DCListview) findViewById(R.id.visit_order_detail_projectsListView);
		myAdapter = new MyAdapter();
		projectListView.setAdapter(myAdapter);
		
		// Users with the flag start with the bottom bar hidden; setInfo may show the pay button
		// again for a pay_status of 1.
		if(is_fxs){
			fxsTellBtn.setText("联系顾客");
			buttomLayout.setVisibility(View.GONE);
		}else{
			fxsTellBtn.setText("联系发型师");
			buttomLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void event() {
		super.event();
		payBtn.setOnClickListener(this);
		copyCodeBtn.setOnClickListener(this);
		// Only these five views respond to clicks; onClick tells them apart by view id.
		findViewById(R.id.visit_order_detail_service_tel).setOnClickListener(this);
		findViewById(R.id.visit_order_detail_fxs_tel_layout).setOnClickListener(this);
		hairStyleNicknameTv.setOnClickListener(this);
	}
	
	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the "orderId" extra from the launching intent, or 0 when that extra is absent.
		map.put("userServiceOrder.order_id", getIntent().getIntExtra("orderId",0));
		RequestEntity request = new RequestEntity("getServiceOrderDetailV2.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Only the "orderDetail" value of the response is parsed; storing it in the field
				// lets the click handlers use it later.
				String str = JsonUtil.getJsonValueByKey(result,"orderDetail");
				orderDetail = JsonUtil.toObject(str, OrderDetail.class);
				setInfo(orderDetail);
			}
		});
		apiCaller.call(request,this);
	}
	
	/**
	 * 退款
	 * @param type
	 * 0：退回到账户余额；1：原路退回
	 */
	private void Refund(int type) {
		// Runs only when IsLogin.isLogin reports a login; type is the dialog choice, 0 for balance
		// and 1 for the original payment route.
		if(IsLogin.isLogin(context)){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userServiceOrder.order_id", getIntent().getIntExtra("orderId",0));
			map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
			map.put("userServiceOrder.refundment_type", type); 
			RequestEntity request = new RequestEntity("refundmentSerivceOrder.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String payStatus = JsonUtil.getJsonValueByKey(result,"payStatus");
					// The server's payStatus picks the outcome: 2 already consumed, 3 refunded, 6
					// refund in progress, 7 duplicate request; any other value changes nothing.
					switch (Integer.parseInt(payStatus)) {
					case 2:
						Utils.showDialogs(context, "退款失败", "已消费，无法退款！");
						payStateTv.setText("已消费");
						buttomLayout.setVisibility(View.GONE);
						break;
					case 3:
						Utils.showDialogs(context, "退款成功", "已退款成功！");
						// Only a completed refund sets the static isRefresh flag on
						// Home_3_mineFragment and gives this screen the result code 55.
						Home_3_mineFragment.isRefresh = true;
						setResult(55);
						payStateTv.setText("已退款");
						buttomLayout.setVisibility(View.GONE);
						break;
					case 6 :
						Utils.showDialogs(context, "退款中", "退款申请成功,3-7个工作日会退到您的账号上。");
						payStateTv.setText("退款中");
						buttomLayout.setVisibility(View.GONE);
						break;
					case 7:
						Utils.showDialogs(context, "退款失败", "请不要重复退款！");
						buttomLayout.setVisibility(View.GONE);
					default:
						break;
					}
				}
			});
			apiCaller.call(request,this);
		}
	}
	
	/**
	 * Does nothing when the parse gave null; otherwise it fills the text fields, sets the status
	 * views by pay_status, then builds the project rows.
	 */
	private void setInfo(OrderDetail orderDetail) {
		if(orderDetail != null){
			hairStyleNicknameTv.setText(orderDetail.nickname);
			telTv.setText(orderDetail.tel_code);
			addressTv.setText(orderDetail.come_address);
			visiTimeTv.setText(orderDetail.come_date + "  \t" + orderDetail.start_time);
			totalPayTv.setText("¥"+orderDetail.all_price);
			creatTime.setText(orderDetail.order_time);
			// Users with the flag see the customer nickname passed in the intent; other users see
			// their own nickname.
			if(UserLoginState.getUserInfo().is_fxs.equals("1")){
				customerName.setText(getIntent().getStringExtra("customerNickname"));
			}else{
				customerName.setText(UserLoginState.getUserInfo().nickname);
			}

			// Maps pay_status to a label and button: 0 unpaid, 1 awaiting service, 2 not reviewed,
			// 3 refunded, 4 cancelled, 5 reviewed, 6 refund in progress. A value outside 0 to 6
			// leaves these views unchanged.
			switch (Integer.parseInt(orderDetail.pay_status)) {
			case 0:
				payStateTv.setText("未支付");
				payBtn.setText("去支付");
				orderNum.setVisibility(View.GONE);
				scanCodeLayout.setVisibility(View.GONE);
				if(UserLoginState.getUserInfo().is_fxs.equals("1")){
					buttomLayout.setVisibility(View.GONE);
				}
				orderNumLayout.setVisibility(View.GONE);
				break;
			// At status 1, users with the flag get a verify button; other users get a refund
			// button and a QR image of the verify code.
			case 1:
				if(UserLoginState.getUserInfo().is_fxs.equals("1")){
					payBtn.setVisibility(View.VISIBLE);
					payStateTv.setText("待服务");
					payBtn.setText("去验证");
				}else{
					payBtn.setText("退\t款");
					payStateTv.setText("待消费");
					scanCodeTv.setText("验证码："+orderDetail.consume_verify_code);
					// Passes the verify code and a 180 by 180 size to Utils.createQRImage, which
					// targets scanImageView.
					Utils.createQRImage(orderDetail.consume_verify_code, scanImageView, 180, 180);
				}
				orderNum.setText(orderDetail.order_sn);
				break;
			case 2:
				if(UserLoginState.getUserInfo().is_fxs.equals("1")){
					buttomLayout.setVisibility(View.GONE);
				}
				payStateTv.setText("未点评");
				payBtn.setText("去点评");
				orderNum.setText(orderDetail.order_sn);
				scanCodeTv.setText("验证码："+orderDetail.consume_verify_code);
				Utils.createQRImage(orderDetail.consume_verify_code, scanImageView, 180, 180);
				break;
			case 3:
				payStateTv.setText("已退款");
				buttomLayout.setVisibility(View.GONE);
				orderNum.setText(orderDetail.order_sn);
				scanCodeLayout.setVisibility(View.GONE);
				break;
			case 4:
				payStateTv.setText("订单已经取消");
				buttomLayout.setVisibility(View.GONE);
				orderNum.setVisibility(View.GONE);
				scanCodeLayout.setVisibility(View.GONE);
				break;
			case 5:
				payStateTv.setText("已点评");
				buttomLayout.setVisibility(View.GONE);
				orderNum.setText(orderDetail.order_sn);
				scanCodeTv.setText("验证码："+orderDetail.consume_verify_code);
				Utils.createQRImage(orderDetail.consume_verify_code, scanImageView, 180, 180);
				break;
			case 6:
				payStateTv.setText("退款中");
				buttomLayout.setVisibility(View.GONE);
				orderNum.setText(orderDetail.order_sn);
				scanCodeLayout.setVisibility(View.GONE);
				break;
			}
			// This runs after every case, so users with the flag never see the verify code or its
			// QR image, whatever the status.
			if(UserLoginState.getUserInfo().is_fxs.equals("1")){
				scanCodeLayout.setVisibility(View.GONE);
			}
			setProjectInfo(orderDetail.detail_package);
		}
	}
	
	/**
	 * 设置项目信息
	 * @param project
	 */
	private void setProjectInfo(String project) {
		// detail_package holds entries joined by "->", each with fields joined by "@": id, price,
		// minutes, name, then a material flag at index 7 and "name,price" at index 8. For example
		// "1@50@30@A->2@80@45@B" gives two rows and adds 75 minutes; an entry with a non-numeric
		// id, price or minutes is dropped by the outer catch.
		String[] packages = project.split("->");
		projectList = new ArrayList<DetailProject>();
		for(int i=0;i<packages.length;i++){
			try {
				String[] prj = packages[i].split("@");
				DetailProject detailProject = new DetailProject();
				detailProject.project_id = Integer.parseInt(prj[0]);
				detailProject.project_price = Double.parseDouble(prj[1]);
				detailProject.service_duration = Integer.parseInt(prj[2]);
				detailProject.project_name = prj[3];
				// The material fields are optional. If they are missing or malformed, the entry is
				// still kept, and its material flag stays 0 so no material row shows.
				try {
					String[] material = prj[8].split(",");
					detailProject.materialPrice = Double.parseDouble(material[1]);
					detailProject.materialName = material[0];
					detailProject.is_materialCost = Integer.parseInt(prj[7]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// This runs only for entries whose first four fields parsed, so dropped entries
				// add no time.
				totalServiceTime += detailProject.service_duration;
				projectList.add(detailProject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Called after the loop so the list redraws once, with the fully built projectList.
		myAdapter.notifyDataSetChanged();
		try {
			serviceTimeTv.setText(totalServiceTime+"分钟");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 去支付
	 */
	private void goPay(){
		if(orderDetail != null){
			Intent intent = new Intent(context, VisitPayActivity.class);
			intent.putExtra("orderId", orderDetail.order_id);
			// Request code 55 is matched in onActivityResult: result 11 from the pay screen passes
			// 11 on and closes this screen.
			startActivityForResult(intent, 55);
		}
	}
	
	/**
	 * 去点评
	 */
	private void goEvaluate() {
		if(orderDetail != null){
			Intent intent = new Intent(this, VisitCommentActivity.class);
			intent.putExtra("type", 3);
			intent.putExtra("fxsName", orderDetail.nickname);
			// The ids are held as strings and parsed here; a non-numeric id throws before the
			// review screen starts.
			intent.putExtra("fxsid", Integer.parseInt(orderDetail.hairstyle_id));
			intent.putExtra("orderid", Integer.parseInt(orderDetail.order_id));
			intent.putExtra("shopid", getIntent().getIntExtra("shopid", 0));
			intent.putExtra("price", orderDetail.all_price);
			intent.putExtra("projectName", UtilsVisit.getProjectName(orderDetail.detail_package));
			intent.putExtra("img", orderDetail.head_img);
			startActivityForResult(intent, EVALUATE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are routed by view id; most branches need orderDetail, which is null until the
		// detail request succeeds.
		switch (v.getId()) {  
		case R.id.visit_order_detail_copyCode:
			ClipboardManager copy = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			// This copies the code alone, without the "验证码：" prefix shown in the label.
			if(orderDetail != null)
				copy.setPrimaryClip(ClipData.newPlainText("randCode", orderDetail.consume_verify_code));
			ToastUtil.showToast(context, "已复制到剪贴板中");
			break;
		case R.id.visit_order_detail_hairStyleNickname:
			if(orderDetail != null){
				Intent intent = new Intent(this, HairStylistPageActivity.class);
				intent.putExtra("id", Integer.parseInt(orderDetail.hairstyle_id));
				intent.putExtra("name", orderDetail.nickname);
				startActivity(intent);
			}
			break;
		// Users with the flag dial the order's tel_code; other users dial hairstyleMobile.
		case R.id.visit_order_detail_fxs_tel_layout:
			if(is_fxs){
				if(orderDetail != null)
					CallPhone.dial(context,orderDetail.tel_code);
			}else{
				if(orderDetail != null)
					CallPhone.dial(context,orderDetail.hairstyleMobile);
			}
			break;
		case R.id.visit_order_detail_service_tel:
			CallPhone.dial(context, getResources().getString(R.string.tel_num));
			break;
		case R.id.visit_order_detail_payBtn:
			// The catch covers parseInt on pay_status and on the ids, so a bad value only prints a
			// stack trace and nothing opens.
			try {
				if(orderDetail != null){
					switch (Integer.parseInt(orderDetail.pay_status)) {
					case 0:     //去支付
						goPay();
						break;
					case 1:     //退款or验证
						// At status 1 the same button opens verification with request code
						// TEST_CODE for users with the flag, and the refund dialog for others.
						if(UserLoginState.getUserInfo().is_fxs.equals("1")){
							Intent intent = new Intent(this, TestCodeActivity.class);
							intent.putExtra("type", 2);
							intent.putExtra("nickname", getIntent().getStringExtra("customerNickname"));
							intent.putExtra("date", orderDetail.come_date + "\t" + orderDetail.start_time);
							intent.putExtra("project", orderDetail.detail_package);
							intent.putExtra("address", orderDetail.come_address);
							intent.putExtra("totalPay", String.valueOf(orderDetail.all_price));
							intent.putExtra("orderId", Integer.parseInt(orderDetail.order_id));
							startActivityForResult(intent, TEST_CODE);
						}else{
							showRefundDialog();
						}
						break;
					case 2:     //去点评
						goEvaluate();
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	private void showRefundDialog() {
		//到账
		Spannable WordtoSpan = new SpannableString("退到中国好发型账户余额\n(立即到账)");
		//原路退回
		Spannable WordtoSpan2 = new SpannableString("原路退回\n(3-7个工作日内退款到原支付方)");
		// The spans cover the line break and the bracketed note. In the first label the
		// 11-character main text ends at index 11, and 11 to 18 runs to the end of the
		// 18-character string. In the second, "原路退回" is 4 characters, and 4 to 22 covers the rest
		// of its 22 characters. Both notes are drawn in the time color at 0.7 size.
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time)), 11, 18,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), 11, 18,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time)), 4, 22,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		WordtoSpan2.setSpan(new RelativeSizeSpan(0.7f), 4, 22,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		selectReturn[0] = WordtoSpan;
		selectReturn[1] = WordtoSpan2;
		ListView listview = new ListView(context);
		listview.setDividerHeight(0);
		SelectAdapter selectAdapter = new SelectAdapter();
		listview.setAdapter(selectAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Storing the tapped row and redrawing moves the selected mark to it; the refund
				// itself waits for the dialog's confirm callback.
				select = position;
				selectAdapter.notifyDataSetChanged();
			}
		});
		// On confirm the current select value picks the refund type; values other than 0 or 1 send
		// no request.
		Utils.showCustomDialogs(context, "选择退款方式", listview, new Utils.DialogCallBack() {

			@Override
			public void callBack() {
				if(select == 0){
					Refund(0);
				}else if(select == 1){
					Refund(1);
				}
			}
		});
	}
	
	/**
	 * Always two rows, one per selectReturn entry; a row is marked selected when its position
	 * equals select.
	 */
	private class SelectAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return 2;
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
			View view = LayoutInflater.from(context).inflate(R.layout.item_visit_project, null);
			TextView projectName = (TextView) view.findViewById(R.id.visit_project_projectNameId);
			TextView checkBox = (TextView) view.findViewById(R.id.visit_project_checkBoxId);
			projectName.setText(selectReturn[position]);
			// setSelected on the check view gives the marked row its selected look, as decided by
			// its layout.
			if(select == position){
				checkBox.setSelected(true);
			}else{
				checkBox.setSelected(false);
			}
			return view;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 11 means success from any of the three child screens; each success also
		// passes 11 back to this screen's caller.
		if (requestCode == EVALUATE && resultCode == 11) {
			setResult(11);
			payStateTv.setText("已点评");
			buttomLayout.setVisibility(View.GONE);
		}else if (requestCode == TEST_CODE && resultCode == 11) {
			setResult(11);
			payStateTv.setText("已消费");
			buttomLayout.setVisibility(View.GONE);
		}else if (requestCode == 55 && resultCode == 11) {
			setResult(11);
			finish();
		}
	}
	
	/**
	 * Shows one row per parsed project with its name, minutes and price; the material row appears
	 * only when is_materialCost is 1.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return projectList.size();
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
			View v = LayoutInflater.from(context).inflate(R.layout.item_visit_detail_project, null);
			TextView projectTv = (TextView) v.findViewById(R.id.item_visit_detail_project);
			TextView priceTv = (TextView) v.findViewById(R.id.item_visit_detail_project_Price); 
			TextView serverTimeTv = (TextView) v.findViewById(R.id.item_visit_detail_project_time);
			TextView materialName = (TextView) v.findViewById(R.id.item_visit_detail_materialName);
			TextView materialPrice = (TextView) v.findViewById(R.id.item_visit_detail_material_Price);
			View materialLayout = v.findViewById(R.id.item_visit_detail_materialLayout);
			projectTv.setText(projectList.get(position).project_name);
			serverTimeTv.setText(projectList.get(position).service_duration+"分钟");
			priceTv.setText("¥"+projectList.get(position).project_price);
			ShowLog.showLog("materialName="+projectList.get(position).materialName);
			// The material flag is set only when index 7 and index 8 both parsed, so entries with
			// no material data fall to the hidden branch.
			if(projectList.get(position).is_materialCost == 1){
				materialLayout.setVisibility(View.VISIBLE);
				materialName.setText("*"+projectList.get(position).materialName);
				materialPrice.setText("¥"+projectList.get(position).materialPrice);
			}else{
				materialLayout.setVisibility(View.GONE);
			}
			return v;
		}
		
	}
}
