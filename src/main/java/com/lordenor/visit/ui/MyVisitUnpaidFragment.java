/*
 * Shows a paged list of home-visit service orders with pay status 0 for the logged-in user,
 * queried as a hair stylist or as a customer depending on the user's is_fxs flag. onCreateView
 * builds the XListView and adapter and calls onRefresh, which clears dataList, resets pageNo to 1
 * and calls getHairStyleOrder or getCustomerOrder; onLoadMore increments pageNo and appends the
 * next page. Both query methods share dataList, pageNo and totalcount, and their callbacks toggle
 * the empty view and enable pull-to-load only while totalcount exceeds the loaded rows. Row
 * buttons open payment or call cancelOrder or delOrder, which update the matching row in place.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.VisitOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyVisitUnpaidFragment extends BaseFragment implements XListView.IXListViewListener{
	/**
	 * Made visible when a query response leaves dataList empty, hidden otherwise.
	 */
	private View empty_view;
	private XListView mListView;
	private MyAdapter myAdapter;
	private boolean is_fxs;//是否是发型师
	/**
	 * Rows backing MyAdapter: cleared by onRefresh, appended to by each page response, edited in
	 * place by cancelOrder and delOrder.
	 */
	private List<VisitOrder> dataList=new ArrayList<VisitOrder>();
	/**
	 * 1-based page index sent with each query; onLoadMore increments it before requesting.
	 */
	private int pageNo=1;
	/**
	 * Server "totalCount" from the latest response, compared with dataList.size() to decide
	 * whether more pages exist.
	 */
	private int totalcount=0;
	public boolean isFirst=true;
	/**
	 * Instance returned by getInstance; onDestroy resets it to null so the next getInstance call
	 * creates a new fragment.
	 */
	public static MyVisitUnpaidFragment hairPeopleYuyueList = null; 
	public static MyVisitUnpaidFragment getInstance() { 
		if (hairPeopleYuyueList == null) { 
			hairPeopleYuyueList = new MyVisitUnpaidFragment(); 
		} 
		return hairPeopleYuyueList; 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Placeholder shown while row head images load through mImageFetcher in getView.
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		// Must run before onRefresh below, since onRefresh picks the query by is_fxs; "1" means
		// stylist.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			is_fxs=true;
		}else {
			is_fxs=false;
		}
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		empty_view = v.findViewById(R.id.empty_Layout);
		
		mListView = (XListView) v.findViewById(R.id.xlistview);
		mListView.setDividerHeight(0);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Pull-to-load stays off until a response shows that totalcount exceeds the rows loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// Loads page 1 as soon as the view exists.
		onRefresh();
		return v;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		hairPeopleYuyueList = null; 
		System.gc();
	}
	/**
	 * 获取订单列表
	 * @param state 
	 */
	private void getCustomerOrder(int state) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("userServiceOrder.pay_status", state);
		
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryCustomerUserServiceOrder.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Called first so the refresh and load-more indicators stop even if parsing below
				// throws.
				MyVisitUnpaidFragment.this.onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");	
				// totalCount must be an integer string; parseInt throws otherwise, before any rows
				// are appended.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
				// Appends rather than replaces, so pages accumulate; onRefresh clears the list
				// first to start over.
				dataList.addAll(JsonUtil.toObjectList(res,VisitOrder.class));
				myAdapter.notifyDataSetChanged();
				if (dataList == null|| dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				if (dataList!=null&&totalcount>dataList.size()) {
					mListView.setPullLoadEnable(true);
				}else {
					mListView.setPullLoadEnable(false);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// On failure only the indicators stop; dataList and pageNo keep their current
				// values.
				MyVisitUnpaidFragment.this.onLoad();
			}});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}
	/**
	 * Compares string forms so ids of different types match, e.g. Integer 7 and "7"; returns -1
	 * when no row has the id.
	 */
	private int indexOfOrder(Object orderId){
		for (int i = 0; i < dataList.size(); i++) {
			if (String.valueOf(dataList.get(i).order_id).equals(String.valueOf(orderId))) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * On success sets the row's pay_status to 4 locally, so getView redraws it as cancelled with a
	 * delete button without reloading. The row is found by id at response time because the list
	 * may have changed while the request was pending.
	 */
	private void cancelOrder(final Object orderId,final int position){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userServiceOrder.order_id", orderId);
		RequestEntity requestEntity = new RequestEntity("cancelServiceOrder.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(MyVisitUnpaidFragment.this.context, "订单取消成功");
				int index = indexOfOrder(orderId);
				if (index >= 0) {
					dataList.get(index).pay_status=4;
				}
				myAdapter.notifyDataSetChanged();
				
			}});
		apiCaller.call(requestEntity, getActivity());
	}
	private void delOrder(final Object orderId,final int position){
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userServiceOrder.order_id", orderId);
		RequestEntity requestEntity = new RequestEntity("deleteServiceOrder.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(MyVisitUnpaidFragment.this.context, "订单删除成功");
				// Removes the row whose order id matches, if it is still in the list.
				int index = indexOfOrder(orderId);
				if (index >= 0) {
					dataList.remove(index);
				}
				myAdapter.notifyDataSetChanged();
			}});
		apiCaller.call(requestEntity, getActivity());
	}
	/**
	 * 获取发型师订单
	 * @param state
	 */
	private void getHairStyleOrder(int state) {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("userServiceOrder.pay_status", state);
		
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryHairStyleUserServiceOrder.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				MyVisitUnpaidFragment.this.onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");	
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));
				dataList.addAll(JsonUtil.toObjectList(res,VisitOrder.class));
				myAdapter.notifyDataSetChanged();
				if (dataList == null|| dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				if (dataList!=null&&totalcount>dataList.size()) {
					mListView.setPullLoadEnable(true);
				}else {
					mListView.setPullLoadEnable(false);
				}
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				MyVisitUnpaidFragment.this.onLoad();
			}});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}
							
	/**
	 * 解析分项目
	 * 
	 * @param project
	 *            分项目字符串，项目间以"->"分隔，字段间以"@"分隔
	 * @return 返回按行排列的项目文本
	 */
	private String getProject(String project) {
		// 解析项目
		String[] packages = project.split("->");
		// Each "->" package yields one "--name(¥price)" line, with name at field 3 and price at
		// field 1 formatted by Utils.keepDecimal to 1 place; lines join with "\n" and the last
		// gets none, so two packages give two lines.
		StringBuilder projectStr = new StringBuilder();
		// A package with fewer than four fields or a non-numeric price stops the loop here, and
		// the text built so far is returned.
		try {
			for (int i = 0; i < packages.length; i++) {
				String[] prj = packages[i].split("@");
				if (i == packages.length - 1) {
					projectStr.append("--" + prj[3]+ "(¥"+ Utils.keepDecimal(Double.parseDouble(prj[1]), 1)+ ")");
				} else {
					projectStr.append("--" + prj[3]+ "("+ "¥"+ Utils.keepDecimal(Double.parseDouble(prj[1]), 1)+ ")" + "\n");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return projectStr.toString();
	}


	private void event() {
		// 查看订单详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头部占第0位
				int i = position - 1;
				Intent intent = new Intent(getActivity(),VisitOrderDetailActivity.class);
				// Request code 2; a result code of 11 delivered to onActivityResult reloads the
				// list.
				intent.putExtra("orderId", dataList.get(i).order_id);
				intent.putExtra("customerNickname",dataList.get(i).nickname);
				startActivityForResult(intent, 2);
			}
		});
	}

	@Override
	public void onRefresh() {
		// Reset order matters: the list is cleared and pageNo set to 1 before the query, so the
		// response repopulates from the first page.
		isFirst=false;
		dataList.clear();
		pageNo=1;
		if (is_fxs) {
			getHairStyleOrder(0);
		}else {
			getCustomerOrder(0);
		}
	}

	@Override
	public void onLoadMore() {
		// dataList is kept, so the next page's rows are appended after the current ones.
		pageNo++;
		if (is_fxs) {
			getHairStyleOrder(0);
		}else {
			getCustomerOrder(0);
		}
	}
	
	/**
	 * mListView is null until onCreateView runs, hence the check before stopping both indicators.
	 */
	public void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only result code 11 reloads; the request code is not checked.
	    if(resultCode==11){
	    	onRefresh();
	    }
	}


	
	/**
	 * Reads dataList directly, so the row count is always dataList.size() and changes show after
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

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
			ViewHolder holder;
			try {
				// Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs once
				// per inflated row.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

					// Stylists see the customer's name and no button bar; customers see the
					// stylist's name.
					if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
						holder.btnLayout.setVisibility(View.GONE);
						holder.head_name.setText("顾客："+dataList.get(position).nickname);
					}else {
						holder.head_name.setText("发型师："+dataList.get(position).nickname);
					}
					
					// Status 0 shows pay and cancel, status 4 (cancelled) turns the pay button
					// into delete, any other status hides the buttons and state text.
					if (dataList.get(position).pay_status==0) {
						holder.titleLayout.setBackgroundColor(getResources().getColor(R.color.title_bg2));
						holder.orderState.setText("等待支付");
						holder.payBtn.setText("去支付");
						holder.cancelOrderBtn.setVisibility(View.VISIBLE);
					}else if (dataList.get(position).pay_status==4) {
						holder.titleLayout.setBackgroundColor(getResources().getColor(R.color.title_bg3));
						holder.cancelOrderBtn.setVisibility(View.GONE);
						holder.orderState.setText("订单-已取消");
						holder.payBtn.setText("删除订单");
					}else {
						holder.titleLayout.setBackgroundColor(getResources().getColor(R.color.title_bg3));
						holder.payBtn.setVisibility(View.GONE);
						holder.orderState.setVisibility(View.GONE);
						holder.cancelOrderBtn.setVisibility(View.GONE);
					}
					
					holder.visitTime.setText("上门时间："+dataList.get(position).come_date+" "+dataList.get(position).start_time);
					holder.addressTv.setText("上门地址："+dataList.get(position).come_address);
					holder.projectName.setText(getProject(dataList.get(position).detail_package));
					holder.priceTv.setText("合计:¥ "+dataList.get(position).all_price);
					// Loads the other party's head image through the shared image fetcher, showing
					// the placeholder set in onCreateView.
					mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView);
					holder.head_imageView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the member page for a stylist viewing a customer, or the
							// stylist page, with name, for a customer; both pass user_id as "id".
							if (UserLoginState.getUserInfo().is_fxs.equals("1")) {//发型师这边查看顾客
								Intent intent2 = new Intent(getActivity(), MemberPageActivity.class);
								intent2.putExtra("id", dataList.get(position).user_id);
								startActivity(intent2);
							}else {
								Intent intent2 = new Intent(getActivity(), HairStylistPageActivity.class);
								intent2.putExtra("id",dataList.get(position).user_id);
								intent2.putExtra("name",dataList.get(position).nickname);
								startActivity(intent2);
							}
						
							
						}
					});
					holder.payBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// pay_status is read at click time, so a row cancelled after binding
							// deletes instead of paying; payment starts through the activity with
							// request code 22.
							if (dataList.get(position).pay_status==0) {
								Intent i5 = new Intent(context,VisitPayActivity.class);
								i5.putExtra("orderId", String.valueOf(dataList.get(position).order_id));
								i5.putExtra("project", dataList.get(position).detail_package);
								i5.putExtra("totalPrice", dataList.get(position).all_price);
								getActivity().startActivityForResult(i5, 22);
							}else if (dataList.get(position).pay_status==4){
								delOrder(dataList.get(position).order_id,position);
							}
						}
					});
					holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Uses the order id at this position; cancelOrder locates the row
							// again by id when the response arrives.
							cancelOrder(dataList.get(position).order_id,position);
						}
					});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Holds the row's views, looked up once in the constructor and reused each time the row is
		 * rebound.
		 */
		class ViewHolder {
			LinearLayout titleLayout;
			View btnLayout;
			ImageView head_imageView;
			TextView head_name;//发型师或者是顾客名称
			TextView projectName;//项目
			TextView priceTv;//总价
			TextView visitTime;//上门时间
			TextView addressTv;
			TextView orderState;
			Button payBtn;
			Button cancelOrderBtn;
			public ViewHolder(View view){
				titleLayout=(LinearLayout) view.findViewById(R.id.visit_order_list_titleLayoutId);
				btnLayout=view.findViewById(R.id.visit_order_list_btnLayout);
				head_imageView=(ImageView) view.findViewById(R.id.visit_order_list_headImgId);
				head_name=(TextView) view.findViewById(R.id.visit_order_list_nameId);
				projectName=(TextView) view.findViewById(R.id.visit_order_list_projectId);
				priceTv=(TextView) view.findViewById(R.id.visit_order_list_priceId);
				visitTime=(TextView) view.findViewById(R.id.visit_order_list_visitTimeId);
				addressTv=(TextView) view.findViewById(R.id.visit_order_list_addressId);
				orderState=(TextView) view.findViewById(R.id.visit_order_list_orderStateId);
				payBtn= (Button) view.findViewById(R.id.visit_order_list_payBtnId);
				cancelOrderBtn= (Button) view.findViewById(R.id.visit_order_list_cancelOrderId);
			}
		}
	}

}
