/*
 * Lists the user's visit orders requested with pay_status 3, in pages of 15, on an XListView with
 * pull-to-refresh and pull-up load-more. onCreateView builds the list and requests page 1. Each
 * successful reply appends its page to dataList, stores the server total, toggles the empty view,
 * and turns load-more on only while fewer rows are held than that total. onRefresh clears the list
 * and resets pageNo before requesting again, while onLoadMore increments pageNo and appends.
 * onLoad runs after every reply to clear the refresh guard and stop the list's indicators. Rows
 * and their button open VisitOrderDetailActivity, and a returned result code of 55 triggers a
 * refresh.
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
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;
import com.lordenor.visit.ui.UtilsVisit;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 已预约----已退款
 */
public class MyVisitRefundFragment extends BaseFragment implements XListView.IXListViewListener{
	private XListView mListView;
	private MyAdapter myAdapter;
	private View loadingLayout,empty_view;
	/**
	 * Set in onRefresh and cleared in onLoad after each reply, so a second pull while a refresh
	 * request is in flight is ignored.
	 */
	private boolean isRefresh;
	private List<VisitOrder> dataList = new ArrayList<VisitOrder>();
	/**
	 * 1-based page number sent with each request; the page size is fixed at 15 in
	 * getCustomerOrder.
	 */
	private int pageNo=1;
	/**
	 * Server's total row count, compared with dataList.size() to decide whether load-more stays
	 * enabled.
	 */
	private int totalcount = 0;
	/** 是否第一次加载标记*/
	public boolean isFirst=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		View v = inflater.inflate(R.layout.visit_fragment_list, null);
		loadingLayout = v.findViewById(R.id.loading_layout);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView=(XListView)v.findViewById(R.id.xlistview);
		mListView.setDividerHeight(0);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a reply shows the server holds more rows than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		Bundle bundle = getArguments();
		if(bundle != null){
			bundle.getInt("flag");
		}
		// Every call in this class passes 0, so onRequestPrepared below never reaches the base
		// callback's version, which was given loadingLayout.
		getCustomerOrder(0);
		return v;
	}
	
	/**
	 * 查询用户的上门订单
	 */
	private void getCustomerOrder(final int flag){
		Map<String , Object> map = new HashMap<String , Object>();
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("userServiceOrder.pay_status", 3);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryCustomerUserServiceOrderV2.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingLayout) {

			// Only flag 1 runs the base callback's preparation step; flag 0 skips it.
			public void onRequestPrepared() {
				if(flag == 1){
					super.onRequestPrepared();
				}
			};
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isFirst=false;
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
				// Rows are appended, not replaced, which is why onRefresh clears dataList before
				// requesting page 1 again.
				dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				if (dataList != null && !dataList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
				// With a total of 20, the first page of 15 enables load-more; after page 2 adds 5,
				// 20 is not greater than 20, so it turns off.
				if (dataList != null && totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// On failure the empty view is shown, and onLoad still clears the refresh guard so
				// a later pull can retry.
				empty_view.setVisibility(View.VISIBLE);
				onLoad();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}
	
	private class MyAdapter extends BaseAdapter{
		/**
		 * Shared across all rows' button clicks; each branch that uses it assigns a fresh Intent
		 * first.
		 */
		Intent intent;
		@Override
		public int getCount() {
			return dataList.size();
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
			try {
				ViewHolder holder = null;
				// A row view is inflated and its ViewHolder attached only once; recycled views
				// reuse the holder from their tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The cancel button is hidden for every row in this list.
				holder.cancelOrderBtn.setVisibility(View.GONE);
				// Statuses 3 and 6 get a state label and a "查看详情" button; any other status hides
				// the button and the label.
				switch (dataList.get(position).pay_status) {
				case 3:// 已退款
					holder.orderState.setText("已退款");
					holder.payBtn.setText("查看详情");
					break;
				case 6:// 退款中
					holder.orderState.setText("退款中");
					holder.payBtn.setText("查看详情");
					break;
				default:
					holder.payBtn.setVisibility(View.GONE);
					holder.orderState.setVisibility(View.GONE);
					holder.cancelOrderBtn.setVisibility(View.GONE);
					break;
				}
				holder.head_name.setText("发型师：" + dataList.get(position).nickname);
				holder.visitTime.setText("上门时间：" + dataList.get(position).come_date + " " + dataList.get(position).start_time);
				holder.addressTv.setText("上门地址：" + dataList.get(position).come_address);
				holder.priceTv.setText("合计: ¥" + dataList.get(position).all_price);
				holder.projectName.setText(UtilsVisit.getProjectName(dataList.get(position).detail_package));
				
				// Avatar requested at 85 by 85, with the placeholder image set in onCreateView.
				mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView, 85, 85);
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, VisitDetailActivity.class);
						// The avatar opens VisitDetailActivity with the order's user_id passed as
						// "id".
						intent.putExtra("id", dataList.get(position).user_id);
						startActivity(intent);
					}
				});
				holder.payBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Only statuses 3 and 5 open the order detail screen, with request code 2;
						// every other status does nothing on tap.
						switch (dataList.get(position).pay_status) {
						case 0:// 待付款
							break;
						case 1:// 已付款(待服务)
							break;
						case 2:// 服务中
							break;
						case 3:// 已退款
							intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
							intent.putExtra("orderId", dataList.get(position).order_id);
							intent.putExtra("shopid", dataList.get(position).shop_id);
							intent.putExtra("customerNickname", dataList.get(position).nickname);
							startActivityForResult(intent, 2);
							break;
						case 4:// 已完成
							
							break;
						case 5:// 待评价
							intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
							intent.putExtra("orderId", dataList.get(position).order_id);
							intent.putExtra("shopid", dataList.get(position).shop_id);
							intent.putExtra("customerNickname", dataList.get(position).nickname);
							startActivityForResult(intent, 2);
							break;
						case 6:// 退款中
							break;
						default:
							break;
						}
					}
				}); 
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder{
			/** 上门订单列表-头像 */
			ImageView head_imageView;
			/** 上门订单列表-姓名 */
			TextView head_name;
			/** 上门订单列表-项目名称 */
			TextView projectName;
			/** 上门订单列表-项目金额 */
			TextView priceTv;
			/** 上门订单列表-项目上门时间 */
			TextView visitTime;
			/** 上门订单列表-项目上门地址 */
			TextView addressTv;
			/** 上门订单列表-订单状态 */
			TextView orderState;
			/** 上门订单列表-底部按钮布局 */
			View btnLayout;
			/** 上门订单列表-可操作-按钮 */
			Button payBtn;
			/** 上门订单列表-取消按钮 */
			Button cancelOrderBtn;
			
			/**
			 * Looks up each child view once, so getView does not search the row again on reuse.
			 */
			public ViewHolder(View view) {
				btnLayout=view.findViewById(R.id.visit_order_list_btnLayout);
				head_imageView=(ImageView) view.findViewById(R.id.visit_order_list_headImgId);
				head_name=(TextView) view.findViewById(R.id.visit_order_list_nameId);
				projectName=(TextView) view.findViewById(R.id.visit_order_list_projectId);
				priceTv=(TextView) view.findViewById(R.id.visit_order_list_priceId);
				visitTime=(TextView) view.findViewById(R.id.visit_order_list_visitTimeId);
				addressTv=(TextView) view.findViewById(R.id.visit_order_list_addressId);
				orderState=(TextView) view.findViewById(R.id.visit_order_list_orderStateId);
				payBtn=(Button) view.findViewById(R.id.visit_order_list_payBtnId);
				cancelOrderBtn=(Button) view.findViewById(R.id.visit_order_list_cancelOrderId);
			}
		}
	}
	
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表带有下拉刷新头部，位置需减一
				int i = position -1;
				// A position that is not a data row, such as the header at 0 giving index -1,
				// makes dataList.get throw, and the exception is caught here. Valid rows open the
				// detail screen with request code 1.
				try {
					Intent intent = new Intent(getActivity(),VisitOrderDetailActivity.class);
					intent.putExtra("orderId", dataList.get(i).order_id);
					intent.putExtra("shopid", dataList.get(i).shop_id);
					intent.putExtra("customerNickname", dataList.get(i).nickname);
					startActivityForResult(intent, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		if(!isRefresh){
			isRefresh = true;
			// The adapter is told the list is empty before the request, so old rows disappear at
			// once and the reply's addAll starts from nothing.
			dataList.clear();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
			pageNo = 1;
			getCustomerOrder(0); 
		}
	}

	// 上拉加载
	@Override
	public void onLoadMore() {
		// The next page is requested, and its rows are appended to what is already shown.
		pageNo += 1;
		getCustomerOrder(0);
	}
	
	/**
	 * Called from both the success and failure callbacks, so the list never stays stuck in its
	 * refreshing or loading state.
	 */
	public void onLoad() {
		isRefresh = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either detail request code returning 55 reloads the list from page 1.
		if(resultCode == 55){
			onRefresh();
		}
	}
}
