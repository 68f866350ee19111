/*
 * Shows the logged-in user's cash coupons under three tabs (unused, used, expired) and, when
 * opened with "type" 1, lets the user pick a coupon to pay with. onCreate reads the "type" extra,
 * initView builds the tab headers and list and starts the request, and event attaches the click
 * handlers. getData's callback sorts the fetched coupons into three lists by outOfDate and
 * consume_status. The shared field ticketList always points at the active tab's list, and both the
 * adapter and the item click handler index into it. The selected tab is recorded only by which
 * selection image is visible, and each tab click repoints ticketList and redraws.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.visit.entity.Ticket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 现金券界面
 *
 */
public class TicketActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * 标题
	 */
	protected TextView title1,title2,title3;
	/**
	 * 选择的图标
	 */
	protected ImageView selectImg1,selectImg2,selectImg3;

	/**
	 * Clickable tab headers; onClick tells them apart by view id.
	 */
	protected RelativeLayout titleLayout1,titleLayout2,titleLayout3;

	//原数据
	private List<Ticket> ticketList ;
	//未使用券
	private List<Ticket> ticketList1 ;
	//已使用券
	private List<Ticket> ticketList2 ;
	//过期券
	private List<Ticket> ticketList3 ;

	//展示数据
	private ListView listView;
	
	/**
	 * Reads ticketList on every call, so reassigning that field and then calling
	 * notifyDataSetChanged switches what the list shows.
	 */
	private Myadapter myadapter;
	
	//现金券为空的布局
	private View emtityView;

	/**
	 * 从那边过来，=1说明是从立即付款那边过来的
	 */
	private int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_activity);
		// Defaults to 0 when the extra is absent, and then tapping a coupon does nothing.
		type=getIntent().getIntExtra("type", 0);
		// Must run after initView, because the listeners are attached to views that initView looks
		// up.
		initView();
		event();
		
	}
	
	@Override
	public void initView(){
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("现金券");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		emtityView=(RelativeLayout)findViewById(R.id.ticket_null);
		// Starts visible, so the empty layout shows while the request is pending and stays if it
		// never succeeds.
		emtityView.setVisibility(View.VISIBLE);
		
		findViewById(R.id.base_viewpager_title_layout).setVisibility(View.VISIBLE);
		titleLayout1=(RelativeLayout)findViewById(R.id.base_viewpager_title1_layout);
		titleLayout2=(RelativeLayout)findViewById(R.id.base_viewpager_title2_layout);
		titleLayout3=(RelativeLayout)findViewById(R.id.base_viewpager_title3_layout);
		
		title1=(TextView)findViewById(R.id.base_viewpager_title1);
		title2=(TextView)findViewById(R.id.base_viewpager_title2);
		title3=(TextView)findViewById(R.id.base_viewpager_title3);
		
		selectImg1=(ImageView)findViewById(R.id.base_viewpager_title1_img);
		selectImg2=(ImageView)findViewById(R.id.base_viewpager_title2_img);
		selectImg3=(ImageView)findViewById(R.id.base_viewpager_title3_img);
		
		title1.setText("未使用");
		title2.setText("已使用");
		title3.setText("已过期");
		
		// The first tab starts selected; getData's callback later reads these visibilities to
		// choose which list to show.
		selectImg1.setVisibility(View.VISIBLE);
		selectImg2.setVisibility(View.GONE);
		selectImg3.setVisibility(View.GONE);
		
		title1.setTextColor(getResources().getColor(R.color.tab_text_checked));
		title2.setTextColor(getResources().getColor(R.color.tab_text_normal));
		title3.setTextColor(getResources().getColor(R.color.tab_text_normal));

		// All lists start empty before the adapter is set, so getCount returns 0 until the
		// response arrives.
		ticketList = new ArrayList<Ticket>();
		ticketList1 = new ArrayList<Ticket>();
		ticketList2 = new ArrayList<Ticket>();
		ticketList3 = new ArrayList<Ticket>();
		listView=(ListView)findViewById(R.id.ticket_listId);
		
		myadapter=new Myadapter();
		listView.setAdapter(myadapter);
		
		// The call is asynchronous, and the lists are filled only in onResponseSuccess.
		getData();
	}
	
	@Override
	public void event(){
		super.event();
		
		titleLayout1.setOnClickListener(this);
		titleLayout2.setOnClickListener(this);
		titleLayout3.setOnClickListener(this);
		findViewById(R.id.ticket_helpId).setOnClickListener(this);
		
		// The click position indexes ticketList, the same active-tab list the adapter draws, so it
		// matches the tapped row.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				//点击时查看是否过期，没有过期可以使用,并回传值到立即付款界面
				//1.表明是从立即付款界面传下来的
				if(type==1){
					//0 未过期 1 过期
					if(ticketList.get(position).outOfDate.equals("0")){
						//0 未使用 1 已使用
						if(ticketList.get(position).consume_status.equals("0")){
							Intent intent=new Intent();
							intent.putExtra("cash", ticketList.get(position).par_value);
							intent.putExtra("id", ticketList.get(position).coupon_id);
							// Result code 11 returns the coupon's par_value as "cash" and its
							// coupon_id as "id" to the activity that started this one for a
							// result.
							setResult(11, intent);
							finish();
						}else{
							ToastUtil.showToast(context, "此现金券已经使用过来，不能再重复使用");
						}
					}else{
						ToastUtil.showToast(context, "此现金券已过期，不能使用");
					}
				}
				
			}
		});
	}
	
	/**
	 * 数据请求
	 */
	private void getData(){
		Map<String, Object> params=new HashMap<String, Object>();
		// The logged-in user's userid is sent as the customer filter for the coupon request.
		params.put("userServiceBaseInfo.customer_id", UserLoginState.getUserInfo().userid);
		
		RequestEntity entity=new RequestEntity("getUserServiceCoupon.do", params);
		ApiCaller caller=new ApiCaller(new DefaultHttpCallback(context)
		{
			@Override
			public void onResponseSuccess(String data)
			{
				super.onResponseSuccess(data);
				
				// Only the "couponList" value of the response is parsed into Ticket objects.
				String jsonStr=JsonUtil.getJsonValueByKey(data, "couponList");

				// ticketList briefly holds every coupon, then is repointed at the selected tab's list
				// below; the three tab lists are filled from it.
				ticketList=JsonUtil.toObjectList2(jsonStr,Ticket.class);

				//按是否过期和是否使用分到三个列表
				for(Ticket tt:ticketList){
					// Any value other than "0" counts as expired or used. For example, outOfDate
					// "0" with consume_status "1" goes to the used list, while outOfDate "1" goes
					// to the expired list whatever its consume status.
					if(tt.outOfDate.equals("0")){
						if(tt.consume_status.equals("0")){
							ticketList1.add(tt);
						}else{
							ticketList2.add(tt);
						}
					}else{
						ticketList3.add(tt);
					}
				}
				// The shown list must match whichever tab is currently selected.
				if(selectImg2.getVisibility()==View.VISIBLE){
					ticketList=ticketList2;
				}else if(selectImg3.getVisibility()==View.VISIBLE){
					ticketList=ticketList3;
				}else{
					ticketList=ticketList1;
				}
				
				// The empty layout is updated for the chosen list before the adapter redraws it.
				setEmtityView();

				myadapter.notifyDataSetChanged();
			}
		});
		
		caller.call(entity, context);
	}
	
	/**
	 * Shows the empty layout when the active list is null or empty and hides it otherwise; it is
	 * called after every change to ticketList.
	 */
	private void setEmtityView(){
		
		if(ticketList!=null&&!ticketList.isEmpty()){
			emtityView.setVisibility(View.GONE);
		}else{
			emtityView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case moves the selection image, recolors the titles and repoints ticketList,
		// then falls through to the shared refresh after the switch.
		switch (v.getId()) {
		case R.id.base_viewpager_title1_layout:
			selectImg1.setVisibility(View.VISIBLE);
			selectImg2.setVisibility(View.GONE);
			selectImg3.setVisibility(View.GONE);
			
			title1.setTextColor(getResources().getColor(R.color.tab_text_checked));
			title2.setTextColor(getResources().getColor(R.color.tab_text_normal));
			title3.setTextColor(getResources().getColor(R.color.tab_text_normal));
			
			ticketList=ticketList1;
			break;

		case R.id.base_viewpager_title2_layout:

			selectImg1.setVisibility(View.GONE);
			selectImg2.setVisibility(View.VISIBLE);
			selectImg3.setVisibility(View.GONE);
			
			title1.setTextColor(getResources().getColor(R.color.tab_text_normal));
			title2.setTextColor(getResources().getColor(R.color.tab_text_checked));
			title3.setTextColor(getResources().getColor(R.color.tab_text_normal));
			
			ticketList=ticketList2;
			break;
			
		case R.id.base_viewpager_title3_layout:
			selectImg1.setVisibility(View.GONE);
			selectImg2.setVisibility(View.GONE);
			selectImg3.setVisibility(View.VISIBLE);
			
			title1.setTextColor(getResources().getColor(R.color.tab_text_normal));
			title2.setTextColor(getResources().getColor(R.color.tab_text_normal));
			title3.setTextColor(getResources().getColor(R.color.tab_text_checked));
			
			ticketList=ticketList3;
			break;
			
		case R.id.ticket_helpId:
			startActivity(new Intent(TicketActivity.this,TicketHelpActivity.class));
			// Returns early so the shared refresh is skipped, since opening the help screen leaves
			// the shown list unchanged.
			return ;
		default:
			break;
		}
		setEmtityView();

		myadapter.notifyDataSetChanged();
	}

	/**
	 * Builds each row from ticketList as it stands at call time, so rows always reflect the active
	 * tab.
	 */
	private class Myadapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ticketList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {

			// A fresh row is inflated on every call, so the colors and backgrounds set below never
			// carry over between rows.
			View view=LayoutInflater.from(TicketActivity.this.context).inflate(R.layout.ticket_item, null);
			
			View ticketBg2 =view.findViewById(R.id.ticket_item_bg2Id);
			View ticketIco =view.findViewById(R.id.ticket_item_ico_Id);
			
			TextView valueTv=(TextView)view.findViewById(R.id.ticket_item_valueId);
			TextView desc=(TextView)view.findViewById(R.id.ticket_item_text1Id);
			TextView endTimeTv=(TextView)view.findViewById(R.id.ticket_item_endTimeId);

			// The face value is shown as is for every status; only its color changes below.
			valueTv.setText(ticketList.get(position).par_value);

			/**
			 * 判断未使用未过期
			 */
			if(ticketList.get(position).outOfDate.equals("0")){
				
				//0 未使用 1 已使用
				if(ticketList.get(position).consume_status.equals("0")){
					 
					// An unused, unexpired coupon gets the ticket_bg2 background, the first logo
					// and pink text.
					ticketBg2.setBackgroundResource(R.drawable.ticket_bg2);
					ticketIco.setBackgroundResource(R.drawable.ticket_logo1);
					
					endTimeTv.setText("有效期至："+ticketList.get(position).end_time);
					
					valueTv.setTextColor(getResources().getColor(R.color.pink));
					desc.setTextColor(getResources().getColor(R.color.pink));
					
				}else{
					//已经使用过
					ticketBg2.setBackgroundResource(R.drawable.ticket_bg3);
					// A used coupon gets the same faded styling as an expired one, and its end
					// time is marked as used.
					ticketIco.setBackgroundResource(R.drawable.ticket_logo2);
					
					endTimeTv.setText("有效期至："+ticketList.get(position).end_time+"(已使用)");
					
					valueTv.setTextColor(getResources().getColor(R.color.ticket_text_failure));
					desc.setTextColor(getResources().getColor(R.color.ticket_text_failure));
				}
				
			}else{
				
				//1表示已经过期(1过期0未过期)
				ticketBg2.setBackgroundResource(R.drawable.ticket_bg3);
				// Expired coupons share the faded styling, and their end time is marked as
				// expired.
				ticketIco.setBackgroundResource(R.drawable.ticket_logo2);
				
				endTimeTv.setText("有效期至："+ticketList.get(position).end_time+"(已过期)");
				
				valueTv.setTextColor(getResources().getColor(R.color.ticket_text_failure));
				desc.setTextColor(getResources().getColor(R.color.ticket_text_failure));

			}

			return view;
		}
		
	}
	
	

}
