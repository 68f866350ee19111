/*
 * Shows the logged-in user's unpaid home-visit service orders (pay_status 0) in a paged
 * pull-to-refresh list. The user's role decides which query runs: when is_fxs is "1" the orders
 * are looked up by hairstyle_id, and otherwise by customer_id. onCreateView requests page 1,
 * onRefresh clears the rows and starts again from page 1, and onLoadMore asks for the next page.
 * Every successful response is appended to dataList, which MyAdapter draws. The pageNo, totalcount
 * and dataList fields are shared by the two query methods and the row buttons, and the row buttons
 * cancel, delete, pay or dial by editing dataList in place once the server replies.
 */
package com.lordenor.visit.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;
import com.lordenor.visit.ui.UtilsVisit;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;
import com.lordenor.visit.ui.VisitPayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVisitUnpaidFragment extends BaseFragment implements XListView.IXListViewListener{
	public static MyVisitUnpaidFragment hairPeopleYuyueList = null;
	private XListView mListView;
	private MyAdapter myAdapter;
	private List<VisitOrder> dataList = new ArrayList<>();
	/**
	 * Page to request, counted from 1. onLoadMore raises it before the request, and a failed
	 * request lowers it again so the same page can be retried.
	 */
	private int pageNo = 1;
	/**
	 * Holds totalCount from the last successful response. It is compared with dataList.size() to
	 * decide whether pull-to-load stays enabled.
	 */
	private int totalcount = 0;
	private View loadingLayout;
	private View empty_view;
	public boolean isFirst = true;  // 判断是否是第一次进入初始化
	/**
	 * Role flag, read once when the view is created. payBtn clicks use it, while row binding and
	 * head-image clicks check UserLoginState again each time.
	 */
	private boolean is_fxs;

	
	public MyVisitUnpaidFragment(){}
        

	 @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                             Bundle savedInstanceState) {
			mImageFetcher.setLoadingImage(R.drawable.nopicture);
			if(UserLoginState.getUserInfo().is_fxs.equals("1")){
				is_fxs = true;
			}else{
				is_fxs = false;
			}
			View v = inflater.inflate(R.layout.visit_fragment_list, null);
			loadingLayout = v.findViewById(R.id.loading_layout);
			empty_view = v.findViewById(R.id.empty_Layout);
			mListView = (XListView)v.findViewById(R.id.xlistview);
			mListView.setDividerHeight(0);
			myAdapter = new MyAdapter();
			mListView.setAdapter(myAdapter);
			// Pull-to-load stays off until a response shows that more orders remain on the server.
			mListView.setPullLoadEnable(false);
			mListView.setXListViewListener(this);
			event();
			if(is_fxs){
				// A flag of 1 marks the first load, so the callback may show loadingLayout.
				// Refresh and load-more pass 0 and rely only on the list's own indicators.
				getHairStyleOrder(1);
			}else{
				getCustomerOrder(1);
			}
			return v;
	    }
	
		@Override
		public void onDestroy() {
			super.onDestroy();
			hairPeopleYuyueList = null;
			System.gc();
		}
		

		private void getCustomerOrder(final int flag) {
			Map<String, Object> map = new HashMap<String, Object>();
			// The customer query filters by the user's id as customer_id with pay_status 0, and
			// fetches 15 orders per page.
			map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
			map.put("pageNo", pageNo);
			map.put("pageSize", 15);
			map.put("userServiceOrder.pay_status", 0);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryCustomerUserServiceOrderV2.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout){
				@Override
				public void onRequestPrepared() {
					// 仅首次加载时显示加载界面
					if(flag == 1) {
						super.onRequestPrepared();
					}
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// Stops both the refresh and the load-more indicators, whichever one started
					// this request.
					onLoad();
					String res = JsonUtil.getJsonValueByKey(result, "list");
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
					// Appends rather than replaces. onRefresh has already cleared dataList, so
					// page 1 starts fresh and later pages extend it. For example, with totalCount
					// 32, page 1 leaves 15 < 32 so pull-to-load is enabled, and page 3 brings the
					// count to 32, so it is disabled.
					dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
					myAdapter.notifyDataSetChanged();
					if(dataList == null || dataList.isEmpty()){
						empty_view.setVisibility(View.VISIBLE);
					}else{
						empty_view.setVisibility(View.GONE);
					}
					if(dataList == null || (totalcount <= dataList.size())){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Any failure shows the empty view, whether or not rows from earlier pages are
					// still in the list.
					empty_view.setVisibility(View.VISIBLE);
					// Undoes the increment from onLoadMore. Page 1 is never lowered to 0.
					if(pageNo > 1) pageNo--;
					onLoad();
				}
			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
		

		private void cancelOrder(Object orderId, final int position) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userServiceOrder.order_id", orderId);
			RequestEntity requestEntity = new RequestEntity("cancelServiceOrder.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this.getActivity()){
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "订单取消成功");
					// Marks the row as cancelled (status 4) instead of reloading, so getView then
					// shows the state "订单-已取消" and the "删除订单" button. position is the adapter
					// position captured when the row was bound.
					dataList.get(position).pay_status = 4;
					myAdapter.notifyDataSetChanged();
				}
			});
			apiCaller.call(requestEntity, getActivity());
		}
		
		
		private void delOrder(Object orderId, final int position) {
			Map<String, Object> map = new HashMap<>();
			map.put("userServiceOrder.order_id", orderId);
			RequestEntity requestEntity = new RequestEntity("deleteServiceOrder.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(context, "订单取消成功");
					// Removes the row by its bound position, so every later row shifts down one
					// index. totalcount is left unchanged.
					dataList.remove(position);
					myAdapter.notifyDataSetChanged();
				}
			});
			apiCaller.call(requestEntity, getActivity());
		}
		
		private void getHairStyleOrder(final int flag) {
			Map<String, Object> map = new HashMap<>();
			// Same query as getCustomerOrder, except the user's id is sent as hairstyle_id.
			map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
			map.put("pageNo", pageNo);
			map.put("pageSize", 15);
			map.put("userServiceOrder.pay_status", 0);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryHairStyleUserServiceOrderV2.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout){
				@Override
				public void onRequestPrepared() {
					// 仅首次加载时显示加载界面
					if(flag == 1) {
						super.onRequestPrepared();
					}
				}
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					onLoad();
					String res = JsonUtil.getJsonValueByKey(result, "list");
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
					dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
					myAdapter.notifyDataSetChanged();
					if(dataList == null || dataList.isEmpty()){
						empty_view.setVisibility(View.VISIBLE);
					}else{
						empty_view.setVisibility(View.GONE);
					}
					if(dataList == null || (totalcount <= dataList.size())){
						mListView.setPullLoadEnable(false);
					}else{
						mListView.setPullLoadEnable(true);
					}
				}
				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					empty_view.setVisibility(View.VISIBLE);
					if(pageNo > 1) pageNo--;
					onLoad();
				}
			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
    
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头部占用的位置
				int index = position - 1;
				try {
					Intent intent = new Intent(
							MyVisitUnpaidFragment.this.getActivity(),
							VisitOrderDetailActivity.class);
					// Opens the order detail with the row's order id and nickname, using request
					// code 2 on this fragment.
					intent.putExtra("orderId", dataList.get(index).order_id);
					intent.putExtra("customerNickname", dataList.get(index).nickname);
					startActivityForResult(intent, 2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
    
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		isFirst = false;
		// Clearing before the request lets the page-1 response rebuild the list, because the
		// success handler only appends.
		dataList.clear();
		pageNo = 1;
		if(is_fxs){
			getHairStyleOrder(0);
		}else{
			getCustomerOrder(0);
		}
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Incremented before the request goes out. The failure handlers roll it back.
		pageNo++;
		if(is_fxs){
			getHairStyleOrder(0);
		}else{
			getCustomerOrder(0);
		}
	}

	/**
	 * Called from every query callback. The null check covers a callback that arrives before
	 * mListView is set.
	 */
	public void onLoad() {
		if(mListView!= null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	
	/**
	 * MyAdapter适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows read dataList by position directly, so getItem and getItemId are not used for
			// binding.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Recycles row views: a new row is inflated and gets its ViewHolder in the tag,
				// while a reused row takes its holder back from the tag.
				if(convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}
				// A hairstylist sees the same text on every row ("待服务") and a "联系顾客" button. A
				// customer sees a state and buttons chosen by pay_status: 0 means unpaid and 4
				// means cancelled.
				if(UserLoginState.getUserInfo().is_fxs.equals("1")){  // 我为理发师时
					holder.head_name.setText(dataList.get(position).nickname);  // 客户昵称
					holder.orderState.setText("待服务");
					holder.cancelOrderBtn.setVisibility(View.GONE);
					holder.payBtn.setText("联系顾客");
				}else{   // 我为顾客时
					holder.head_name.setText(dataList.get(position).nickname);  // 理发师昵称
					if(dataList.get(position).pay_status == 0){ // 待支付
						holder.orderState.setText("等待支付");
						holder.payBtn.setText("去支付");	
						holder.cancelOrderBtn.setVisibility(View.VISIBLE);
					}else if(dataList.get(position).pay_status == 4){  // 已取消
						holder.cancelOrderBtn.setVisibility(View.GONE);
						holder.orderState.setText("订单-已取消");
						holder.payBtn.setText("删除订单");
					}else{
						holder.payBtn.setVisibility(View.GONE);
						holder.orderState.setVisibility(View.GONE);
						holder.cancelOrderBtn.setVisibility(View.GONE);
					}
				}
				// Joins come_date and start_time with a space, for example "上门时间：<date> <time>".
				holder.visitTime.setText("上门时间：" + dataList.get(position).come_date + " " + dataList.get(position).start_time);
				holder.addressTv.setText("上门地址：" + dataList.get(position).come_address);
				holder.projectName.setText(UtilsVisit.getProjectName(dataList.get(position).detail_package));
				holder.priceTv.setText("¥ " + dataList.get(position).all_price);
				// Loads the row's head image at 85×85.
				mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView, 85, 85);
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The head image opens the member page for a hairstylist and the
						// VisitDetailActivity page for a customer. Both pass the row's user_id as
						// "id".
						if(UserLoginState.getUserInfo().is_fxs.equals("1")){ // 我是理发师
							// 查看顾客信息跳转到会员个人主页
							Intent intent3 = new Intent(getActivity(), MemberPageActivity.class);
							intent3.putExtra("id", dataList.get(position).user_id);
							startActivity(intent3);
						}else{  // 我是顾客
							// 查看时光屋师傅主页
							Intent intent = new Intent(context, VisitDetailActivity.class);
							intent.putExtra("id", dataList.get(position).user_id);
							startActivity(intent);
						}
					}
				});
				
				
				// 联系顾客 | 去支付 | 删除订单
				holder.payBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// What the button does depends on the role and the status. A hairstylist
						// dials the row's tel_code. A customer with status 0 opens payment, and a
						// customer with status 4 deletes the order.
						if(is_fxs){  // 我是理发师时
							Utils.callDial(context, dataList.get(position).tel_code);  // 联系顾客
						}else{  // 我是顾客时
                           if(dataList.get(position).pay_status == 0){  //待支付
                        	   Intent intent = new Intent(context, VisitPayActivity.class);
							   intent.putExtra("orderId", String.valueOf(dataList.get(position).order_id));
							   // Started through the host activity with request code 22, so
							   // Android delivers the result to the activity, not to this
							   // fragment.
							   getActivity().startActivityForResult(intent, 22);
                           }else if(dataList.get(position).pay_status == 4){  // 已取消
                        	   delOrder(dataList.get(position).order_id, position);
                           }
						}
					}
				});
				
				
				holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the cancel request for this row. The row changes to cancelled only
						// after the server reports success.
						cancelOrder(dataList.get(position).order_id, position);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		/**
		 * Caches each row's child views, so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder{
			View btnLayout;
			ImageView head_imageView;
			TextView head_name;
			TextView projectName;
			TextView priceTv;
			TextView visitTime;
			TextView addressTv;
			TextView orderState;
			Button payBtn;
			Button cancelOrderBtn;
			
			public ViewHolder(View view){
				btnLayout = view.findViewById(R.id.visit_order_list_btnLayout);
				head_imageView = (ImageView)view.findViewById(R.id.visit_order_list_headImgId);
				head_name = (TextView)view.findViewById(R.id.visit_order_list_nameId);
				projectName = (TextView)view.findViewById(R.id.visit_order_list_projectId);
				priceTv = (TextView)view.findViewById(R.id.visit_order_list_priceId);
				visitTime = (TextView)view.findViewById(R.id.visit_order_list_visitTimeId);
				addressTv = (TextView)view.findViewById(R.id.visit_order_list_addressId);
				orderState = (TextView)view.findViewById(R.id.visit_order_list_orderStateId);
				payBtn = (Button)view.findViewById(R.id.visit_order_list_payBtnId);
				cancelOrderBtn = (Button)view.findViewById(R.id.visit_order_list_cancelOrderId);
			}
		}
	}
	
}
