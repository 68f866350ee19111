/*
 * Shows one group-buy order, chosen by the "id" and "payStatus" intent extras, and lets the user
 * pay, request a refund, edit the order or open related screens. onCreate binds views and sets
 * their visibility from payStatus, then getData posts getGroupbuyOrderDetail.do. Its callback
 * stores the parsed order in detailDate, builds the package list and calls setValue to fill the
 * views. The action button either opens the payment screen (status 0) or shows the refund-method
 * dialog (status 1), whose OK button posts refundmentGroupbuyOrder.do through Refund. detailDate
 * stays null until the response arrives, so most click paths check it first.
 */
package com.lordenor.groupBuy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lordenor.groupBuy.entity.ProjectInfo;
import com.lordenor.home.HtmlActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.DCListview;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyMyOrderDetailActivity extends BaseActivity   implements View.OnClickListener{
	
	/**
	 * Order id from the intent, or -1 when the extra is absent; sent as orderBean.id in both the
	 * detail and refund requests.
	 */
	private int id;
	private TextView  telText,orderSignText,totalPrice,buyNum,spenddateText,priceText;
	private TextView costPrice,shopNameText,projectName,fxquan,randomCodeText;
	private DCListview projectListView;
	private TextView commentLevelText,commentCount,packageDesc;
	private ImageView headimg,commentLevel;
	private Button payBtn;
	private Intent intent;
	/**
	 * Read once in onCreate and never updated. It decides which views initView shows and what the
	 * action button does in onClick.
	 */
	private int payStatus;
	/**
	 * Null until the detail response is parsed; setValue and several click cases read its fields.
	 */
	private GroupBuyMyOrderDetail detailDate;
	/**
	 * Indexed by total_comment_level parsed as an int, so only levels 0 to 5 map to an image.
	 */
	private int[] starImage ={R.drawable.dp_avg0,R.drawable.dp_avg1,R.drawable.dp_avg2,R.drawable.dp_avg3,R.drawable.dp_avg4,R.drawable.dp_avg5};
	/**
	 * Parsed from detailDate.package_info; ProjectAdapter reads it directly, so the adapter is
	 * only attached once it is non-null.
	 */
	private List<ProjectInfo> projectInfo;
	private ProjectAdapter projectAdapter;
	private View randomCodeView,commentView,fxquanView;
	/**
	 * Two styled labels for the refund dialog; the checked index is sent as the refund type.
	 */
	private Spannable[] types = new Spannable[2];
	/**
	 * Index of the checked refund option, starting at 0 to match the dialog's initially checked
	 * item; it persists across reopenings of the cached dialog.
	 */
	private int type=0;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_myorder_detail_layout);
		// Defaults to -1 when the extra is missing.
		id = getIntent().getIntExtra("id", -1);
		payStatus=getIntent().getIntExtra("payStatus",-1);
		// initView must run before event, because event registers listeners on fields that
		// initView looks up; getData comes last since its callback writes into those views.
		initView();
		event();
		getData(); 	
	}
	
	
	@Override
	public void initView() {
		
		((TextView) findViewById(R.id.title_name)).setText("订单详情");
		ImageView gohome = (ImageView) findViewById(R.id.go_home);
		gohome.setVisibility(View.VISIBLE);
		ImageView editOrder = (ImageView) findViewById(R.id.right_image);
		editOrder.setBackgroundResource(R.drawable.selector_btn_edit);
		editOrder.setOnClickListener(this);
		
		telText=(TextView) findViewById(R.id.groupbuy_myorder_detail_telId);
		orderSignText=(TextView) findViewById(R.id.groupbuy_myorder_detail_orderSignId);
		totalPrice=(TextView) findViewById(R.id.groupbuy_myorder_detail_totalPriceId);
		buyNum=(TextView) findViewById(R.id.groupbuy_myorder_detail_countId);
		spenddateText=(TextView) findViewById(R.id.groupbuy_myorder_detail_timeId);
		priceText=(TextView) findViewById(R.id.groupbuy_myorder_detail_priceId);
		costPrice=(TextView) findViewById(R.id.groupbuy_myorder_detail_costPriceId);
		shopNameText=(TextView) findViewById(R.id.groupbuy_myorder_detail_nameId);
		projectName=(TextView) findViewById(R.id.groupbuy_myorder_detail_textId);
		fxquan=(TextView) findViewById(R.id.search_gropu_detail_fxquanId);
		randomCodeText=(TextView) findViewById(R.id.groupbuy_myorder_detail_randomCodeId);
		commentView=findViewById(R.id.search_gropu_detail_comment_viewId);
		fxquanView=findViewById(R.id.search_gropu_detail_fxquanViewId);
		projectListView=(DCListview) findViewById(R.id.groupbuy_myorder_detail_project_listViewId);
		packageDesc= (TextView) findViewById(R.id.groupbuy_myorder_detail_project_packdesId);
		commentLevel=(ImageView) findViewById(R.id.search_gropu_detail_starId);
		commentLevelText=(TextView) findViewById(R.id.search_gropu_detail_starTextId);
		commentCount=(TextView) findViewById(R.id.search_gropu_detail_commentCountId);
		randomCodeView=findViewById(R.id.groupbuy_myorder_detail_randomCodeViewId);
		headimg=(ImageView) findViewById(R.id.groupbuy_myorder_detail_headImgId);
		payBtn=(Button) findViewById(R.id.groupbuy_myorder_detail_payBtnId);	
		
		// Each known status sets its own visibility and button text; any other value, including
		// -1, leaves the layout defaults.
		if(payStatus==2){
			payBtn.setVisibility(View.GONE);
			commentView.setVisibility(View.VISIBLE);
			fxquanView.setVisibility(View.VISIBLE);
			
		}else if(payStatus==1){
			commentView.setVisibility(View.GONE);
			fxquanView.setVisibility(View.GONE);
			payBtn.setVisibility(View.VISIBLE);
			// For status 1 the button reads "退 款" and onClick opens the refund dialog.
			payBtn.setText("退 款");
			
		}else if(payStatus==0){
			commentView.setVisibility(View.GONE);
			fxquanView.setVisibility(View.GONE);
			randomCodeView.setVisibility(View.GONE);
			payBtn.setVisibility(View.VISIBLE);
			payBtn.setText("付 款");
			// The edit icon is only made visible for unpaid orders (status 0).
			editOrder.setVisibility(View.VISIBLE);
			
		}else if(payStatus==3){
			commentView.setVisibility(View.GONE);
			fxquanView.setVisibility(View.GONE);
			payBtn.setVisibility(View.VISIBLE);
			randomCodeView.setVisibility(View.GONE);
			payBtn.setText("已退款");
			// For status 3 the button shows "已退款" with a gray background, and onClick has no
			// branch for this status.
			payBtn.setBackgroundResource(R.drawable.shape_btn_gray);
		}
	
	}
	
	

	@Override
	public void goHome(View v) {
		super.goHome(v);
		this.finish();
	}


	@Override
	public void event() {		
		findViewById(R.id.groupbuy_myorder_detail_htmlDetailBtnId).setOnClickListener(this);
		payBtn.setOnClickListener(this);
		headimg.setOnClickListener(this);
		projectName.setOnClickListener(this);
		commentView.setOnClickListener(this);
		shopNameText.setOnClickListener(this);
	}
	

	@Override
	public void setValue() {
		
		// A single try covers every assignment, so if detailDate is null the first line throws and
		// no view is filled.
		try {
			
			mImageFetcher.loadImage(detailDate.showpic, headimg);
			
			telText.setText(detailDate.order_mobile);
			orderSignText.setText(detailDate.order_sn);
			// all_price, groupbuy_num and the other fields are strings that are shown as received,
			// with only unit or currency text added.
			totalPrice.setText(detailDate.all_price+"元");
			buyNum.setText(detailDate.groupbuy_num);
			spenddateText.setText(detailDate.spenddate);
			packageDesc.setText(detailDate.package_desc);
			priceText.setText("¥"+detailDate.groupbuy_price);
			shopNameText.setText(detailDate.tenant_name);
			projectName.setText(detailDate.groupbuy_name);
			randomCodeText.setText(detailDate.random_code);
			fxquan.setText(detailDate.random_code);
			costPrice.setText("¥"+detailDate.cost_price);
			// setFlags keeps the paint's existing flags and adds strike-through.
			costPrice.getPaint().setFlags(costPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //设置中划线
			commentCount.setText(detailDate.groupbuyCommentCount+"条评论");
			
			// Appends ".0", so a level of "4" displays as "4.0".
			commentLevelText.setText(detailDate.total_comment_level+".0");
			// A level of "3" selects dp_avg3; a non-numeric or out-of-range level throws here, and
			// the catch skips only the star image because this is the last step.
			commentLevel.setImageResource(starImage[Integer.parseInt(detailDate.total_comment_level)]);
			

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("orderBean.id", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				"getGroupbuyOrderDetail.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The order object sits under the "groupbuyOrderDetail" key of the response and is
				// mapped into GroupBuyMyOrderDetail.
				String res = JsonUtil.getJsonValueByKey(result, "groupbuyOrderDetail");
				detailDate = JsonUtil.toObject(res, GroupBuyMyOrderDetail.class);
				
				if(detailDate!=null)
					projectInfo = JsonUtil.toObjectList(detailDate.package_info,ProjectInfo.class);
					
				// If the detail or its package_info could not be parsed, projectInfo stays null
				// and the list gets no adapter.
				if(projectInfo!=null){
					projectAdapter=new ProjectAdapter();
					projectListView.setAdapter(projectAdapter);
					
				}
				
				// Runs even when detailDate is null; setValue's catch absorbs the resulting
				// exception.
				setValue();
				
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}
	
	/**
	 * Rows come straight from projectInfo by position; getItem and getItemId return placeholders,
	 * and getView inflates a fresh row each time instead of reusing convertView.
	 */
	private class ProjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return projectInfo.size();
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
			View view = getLayoutInflater().inflate(R.layout.item_group_buy_detail_project_info_list, null);
			TextView projectName=(TextView) view.findViewById(R.id.item_group_buy_detail_project_sort);
			TextView count=(TextView) view.findViewById(R.id.item_group_buy_detail_project_count);
			TextView price=(TextView) view.findViewById(R.id.item_group_buy_detail_project_priceId);
			projectName.setText(projectInfo.get(position).package_name);
			// Shows the package count with "次" appended and the price with "元" appended.
			count.setText(projectInfo.get(position).package_num+"次");
			price.setText(projectInfo.get(position).package_price+"元");
			
			return view;
		}
	}
	
	/**
	 * Does nothing unless the user is logged in. It sends the order id, the current user id and
	 * the chosen refund type.
	 */
	private void Refund(int type){
		if(IsLogin.isLogin(context)){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderBean.id", id);
			map.put("orderBean.cuserid",UserLoginState.getUserInfo().userid);
			map.put("orderBean.refundment_type", type);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					"refundmentGroupbuyOrder.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res = JsonUtil.getJsonValueByKey(result,"payStatus");
					// The response's payStatus picks the outcome: "2" only shows a toast and keeps
					// the screen open, while "3" and "5" set MyGroupBuyListActivity.isRefresh and
					// close this screen. Any other value does nothing.
					if (res.equals("2")) {
						ToastUtil.showToast(context, "已消费，不能退款");
					} else if (res.equals("3")) {
						ToastUtil.showToast(context, "退款成功");
						MyGroupBuyListActivity.isRefresh = true;
						finish();
					} else if (res.equals("5")) {
						ToastUtil.showToast(context,"退款中...");
						MyGroupBuyListActivity.isRefresh = true;
						finish();
					}
				}
			});
			apiCaller.call(HairStyleWorkDayInfo, this);
		}
	}
	
	private void chooseDialog(){
		Spannable WordtoSpan = new SpannableString("退到中国好发型账户余额\n(立即到账)");
		Spannable WordtoSpan2 = new SpannableString("原路退回\n(3-7个工作日内退款到原支付方)");
		// In "退到中国好发型账户余额\n(立即到账)" the first 11 characters are the main label, so span 11–18
		// covers the newline and the bracketed note, which are shown in the time color at 70%
		// size.
		WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time)), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		WordtoSpan.setSpan(new RelativeSizeSpan(0.7f), 11, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//0.7f表示默认字体大小的70% 
		// In the second label the first 4 characters are the main text, so span 4–22 styles the
		// newline plus the 17-character bracketed note through the end of the string.
		WordtoSpan2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.time)), 4,22 , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		WordtoSpan2.setSpan(new RelativeSizeSpan(0.7f), 4, 22, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//0.7f表示默认字体大小的70%
		types[0] = WordtoSpan;//用作退回中国好发型
        types[1] = WordtoSpan2; // 原路退回
        // The dialog is built only once and reused, so the spans rebuilt on later calls are not
        // shown.
        if (alertDialog == null) {
        	alertDialog = new AlertDialog.Builder(GroupBuyMyOrderDetailActivity.this)
            .setTitle("选择退款方式")
            .setSingleChoiceItems(types, 0,
                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,
		                    int whichButton) {		       
		            	// Only records the choice; nothing is sent until OK is pressed.
		            	type=whichButton;
		            }
	        })
            .setNeutralButton(R.string.alert_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            
                        	// Sends whichever index was last checked, which is 0 if the user never
                        	// changed the selection.
                        	Refund(type);
                        	
                        	
                        }
                    })
            .setNegativeButton(R.string.alert_dialog_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        }
                    })
            .create();
        }
        alertDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.groupbuy_myorder_detail_payBtnId:
			// For an unpaid order, copies the string fields into a MyGroupBuyOrder, parsing price,
			// count and id to numbers, and hands it to the payment screen before closing this one.
			if(payStatus==0 && detailDate!=null){
				MyGroupBuyOrder order=new MyGroupBuyOrder();
				order.all_price=Double.parseDouble(detailDate.all_price);
				order.groupbuy_num=Integer.parseInt(detailDate.groupbuy_num);
				order.groupbuy_name=detailDate.groupbuy_name;
				order.id=Integer.parseInt(detailDate.id);

				Intent intent=new Intent(this,GroupBuyPayActivity.class);
				intent.putExtra("data", order);
				startActivityForResult(intent,ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT);
				finish();
			}else if(payStatus==1){
				// For status 1, payment is replaced by the refund-method dialog.
				chooseDialog();
			}
			break;
			
		case R.id.search_gropu_detail_comment_viewId:
				if(detailDate==null) break;
				Intent intent3=new Intent(this, GroupBuyCommentActivity.class);
				// The comment screen receives groupbuy_id as the string it was parsed as.
				intent3.putExtra("id", detailDate.groupbuy_id);
				startActivity(intent3);
			break;
			
		case R.id.groupbuy_myorder_detail_headImgId:
		case R.id.groupbuy_myorder_detail_nameId:
		case R.id.groupbuy_myorder_detail_textId:		
				if(detailDate==null) break;
				intent=new Intent(this,GroupBuyDetailActivity.class);
				// The deal screen expects an int id, so groupbuy_id is parsed before it is passed.
				intent.putExtra("id", Integer.parseInt(detailDate.groupbuy_id));
				startActivity(intent);	
			break;
		case R.id.groupbuy_myorder_detail_htmlDetailBtnId:
				intent=new Intent(this,HtmlActivity.class);
				// Builds the web page URL from BASE_URL plus groupbuyDetailForHtml.do, with
				// groupbuyBean.id set to the deal id.
				intent.putExtra("url", URLUtils.BASE_URL+"groupbuyDetailForHtml.do"+"?groupbuyBean.id="+detailDate.groupbuy_id);
				intent.putExtra("title", "团购详情");
				startActivity(intent);			
			break;
		case R.id.right_image:
				Intent intent2=new Intent(this,GroupBuySumitOrderActivity.class);
				// Passes the whole detail object to the order-submit screen and then closes this
				// one.
				intent2.putExtra("detailDate", detailDate);
				startActivity(intent2);
				finish();
			break;
			
		default:
			break;
		}
		
	}
	

}
