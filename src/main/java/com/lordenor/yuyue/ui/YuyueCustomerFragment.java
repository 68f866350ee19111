/*
 * Shows a customer's reservations as a pull-to-refresh, paged list in one of two modes chosen by
 * the "type" argument: 1 lists unpaid reservations and 2 lists paid orders. onRefresh and
 * onLoadMore set pageNo and call getDataNoPaid or getDataPaid, whose callbacks append the parsed
 * page to the matching list, toggle the empty view and keep pull-up loading on while totalcount
 * exceeds the rows held. MyAdapter renders whichever list matches type, and row taps, the row
 * button and the avatar open detail, payment, evaluation or stylist screens. onAttach must run
 * before onCreateView, because onCreateView hides the image view that onAttach finds. A result
 * code of 11 from a started screen reloads the list from page 1.
 */
package com.lordenor.yuyue.ui;

import android.app.Activity;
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
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.MyOrder;
import com.lordenor.user.entity.MyReserve;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;
import com.lordenor.yuyue.entity.ReserveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约 及 预约列表  客户风格
 */
public class YuyueCustomerFragment extends BaseFragment implements
		XListView.IXListViewListener{

	private TextView yuyueTotalTextView;
	private MyAdapter myAdapter;
	private XListView mListView;
	/**
	 * Paid orders shown when type is 2; emptied by onRefresh and then filled page by page.
	 */
	private List<MyOrder> paidDataList = new ArrayList<MyOrder>();
	/**
	 * Unpaid reservations shown when type is 1; emptied by onRefresh and then filled page by page.
	 */
	private List<MyReserve> noPaidDataList = new ArrayList<MyReserve>();
	private ImageView rightImageView;
	/**
	 * 1-based page index sent with each request; every request asks for 15 rows.
	 */
	private int pageNo = 1;
	/**
	 * Read from the fragment arguments in onCreateView; any value other than 1 or 2 makes the
	 * adapter report zero rows.
	 */
	private int type;
	private View empty_view;
	/**
	 * Total reported by the last successful response, compared with the list size to decide
	 * whether pull-up loading stays enabled.
	 */
	private int totalcount = 0;
	public boolean isFirst = true;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// These views are looked up in the host activity's layout, not the fragment's, so the
		// activity must contain these ids by attach time.
		yuyueTotalTextView = (TextView) activity
				.findViewById(R.id.myreservation_total);
		
		rightImageView = (ImageView) activity
				.findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.top_rt_hook_selector);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		// getArguments must hold "type"; without it type stays 0 and nothing loads or shows.
		type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		rightImageView.setVisibility(View.GONE);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows more rows on the server than are held.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// Only the unpaid mode loads at once; type 2 loads when onRefresh is called, for example
		// by a pull-down or a result code of 11.
		if( type==1 ){
			onRefresh();
		}
		return v;
	}

	/*
	 * 已付款
	 */
	private void getDataPaid() {
		int userid = UserLoginState.getUserInfo().userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cuserid", userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);

		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.GET_ORDER_BYCUSER, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Indicators are stopped before parsing, so they end even if the parsing below
				// throws.
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// parseInt throws if totalcount is not an integer string, in which case the list
				// keeps its previous rows.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				// Appends rather than replaces: onRefresh empties the list before page 1, so later
				// pages extend it.
				paidDataList.addAll(JsonUtil.toObjectList(res, MyOrder.class));
				myAdapter.notifyDataSetChanged();
				if (paidDataList == null || paidDataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				}else {
					empty_view.setVisibility(View.GONE);
				}
				// Example: totalcount 40 with 30 rows held keeps pull-up on; 40 of 40 turns it
				// off.
				if (paidDataList != null && totalcount > paidDataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the increment from onLoadMore so the next attempt asks for the same page;
				// page 1 is never reduced.
				if (pageNo > 1) {
					pageNo--;
				}
				onLoad();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	// 预约数据(未付款)
	private void getDataNoPaid() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cuserid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.GET_Reserve_BYCUSER, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				noPaidDataList.addAll(JsonUtil.toObjectList(res,MyReserve.class));
				myAdapter.notifyDataSetChanged();
				if (noPaidDataList == null || noPaidDataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				}else {
					empty_view.setVisibility(View.GONE);
				}
				if (noPaidDataList != null && totalcount > noPaidDataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				if (pageNo > 1) {
					pageNo--;
				}
				onLoad();
				// Unlike the paid request, a failure here also updates the empty view, so a failed
				// first page shows it.
				if (noPaidDataList == null || noPaidDataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				}else {
					empty_view.setVisibility(View.GONE);
				}
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of the data indices, so position 1 maps to index 0
				// of the current list.
				position= position-1;
				if (type == 2) {
					orderDetail(position);
				} else if (type==1) {
					pay(position);
				}
			}
		});
	}

	/**
	 * Copies the unpaid reservation at the data index into a ReserveInfo and opens
	 * YuyueOrderDetailActivity with type 1. It is started through the activity, so the result goes
	 * to the activity's onActivityResult rather than straight to this fragment.
	 */
	private void pay(int position) {
		Intent intent = new Intent(getActivity(),
				YuyueOrderDetailActivity.class);
		ReserveInfo reserveInfo = new ReserveInfo();
		// Date and start time are joined with one space into a single display string.
		reserveInfo.date = (noPaidDataList.get(position).reserve_date + " " + noPaidDataList
				.get(position).starttime);
		reserveInfo.fxsName = (noPaidDataList.get(position).nickname);
		reserveInfo.telNum = (noPaidDataList.get(position).phone);
		reserveInfo.project = (noPaidDataList.get(position).reserve_project);
		reserveInfo.fxsid = noPaidDataList.get(position).huserid;
		reserveInfo.reserve_id = noPaidDataList.get(position).reserve_id;
		reserveInfo.shopid = noPaidDataList.get(position).shopid;
		reserveInfo.shopname = noPaidDataList.get(position).shopname;
		reserveInfo.address = noPaidDataList.get(position).address;
		intent.putExtra("type", 1);
		intent.putExtra("data", reserveInfo);
		getActivity().startActivityForResult(intent,
				ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT);
	}
	/**
	 * Builds a ReserveInfo from the paid order at the data index and maps its state to the detail
	 * screen's type: pay_status 2 gives 4 if comment_status is 1, else 3; pay_status 1 gives 2;
	 * pay_status 3 gives 7; any other status adds no type extra. Started through the fragment, so
	 * a result of 11 reaches this class's onActivityResult.
	 */
	private void orderDetail(int position) {
		Intent intent = new Intent(getActivity(),
				YuyueOrderDetailActivity.class);
		ReserveInfo reserveInfo = new ReserveInfo();
		reserveInfo.date = paidDataList.get(position).spenddate;
		reserveInfo.fxsName = paidDataList.get(position).nickname;
		reserveInfo.telNum = paidDataList.get(position).order_mobile;
		// Example: a project named Cut with all_price 88 becomes "Cut(88元)".
		reserveInfo.project = paidDataList.get(position).projec_name + "("
				+ paidDataList.get(position).all_price + "元)";
		reserveInfo.fxsid = paidDataList.get(position).huserid;
		reserveInfo.shopid = paidDataList.get(position).shopid;
		reserveInfo.shopname = paidDataList.get(position).shopname;
		reserveInfo.address = paidDataList.get(position).address;
		if (paidDataList.get(position).pay_status == 2) {
			// 已消费
			if (paidDataList.get(position).comment_status == 1) {
				// 已评价
				intent.putExtra("type", 4);
			} else {
				// 待评价
				intent.putExtra("type", 3);
			}
		} else if (paidDataList.get(position).pay_status == 1) {
			// 待消费
			intent.putExtra("type", 2);
		} else if (paidDataList.get(position).pay_status == 3) {
			// 已退款
			intent.putExtra("type", 7);
		}
		intent.putExtra("data", reserveInfo);
		intent.putExtra("random_code", paidDataList.get(position).random_code);
		startActivityForResult(intent,
				ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT);
	}
	

	@Override
	public void onRefresh() {
		isFirst =false;
		// A refresh always restarts at page 1 and empties the current mode's list before
		// requesting it.
		pageNo = 1;
		if (type==1) {
			noPaidDataList.clear();
			// Guards calls made before onCreateView has created the adapter.
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
			getDataNoPaid();
		} else {
			paidDataList.clear();
			if (myAdapter != null) {
				myAdapter.notifyDataSetChanged();
			}
			getDataPaid();
		}
	}

	@Override
	public void onLoadMore() {
		// pageNo goes up before the request and is rolled back if the request fails.
		pageNo++;
		if (type==1) {
			getDataNoPaid();
		} else {
			getDataPaid();
		}
	}

	/**
	 * Ends both the pull-down and pull-up indicators; mListView is null if the view has not been
	 * created yet.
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
		// Switches on resultCode, not requestCode, so any started screen that returns 11 triggers
		// a full reload.
		switch (resultCode) {
		case 11:
			onRefresh();
			break;
		}
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// The row count follows the same type switch as the loaders, so each mode shows only
			// its own list.
			if (type == 1) {
				return noPaidDataList.size();
			} else if(type==2) {
				return paidDataList.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Click handlers index the lists by position directly, so no item object or id is
			// supplied.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Any exception while binding a row is printed and the partly filled view is still
			// returned.
			try {
				ViewHolder holder;
				if(convertView == null){
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The cancel button is hidden on every row and its listener does nothing.
				holder.cancelOrderBtn.setVisibility(View.GONE);
				if (type == 2) {
					holder.head_name.setText("发型师："+paidDataList.get(position).nickname);
					holder.addressTv.setText("门店地址："+paidDataList.get(position).address);
					// Header colour, state text and button follow pay_status: 1 is waiting to be
					// used, 2 is used and split by comment_status, 3 is refunded.
					switch (paidDataList.get(position).pay_status) {
						case 1 :
							// 待消费
							holder.titleLayout.setBackgroundColor(YuyueCustomerFragment.this.getResources().getColor(R.color.title_bg1));
							holder.orderState.setText("待消费");
							holder.btnLayout.setVisibility(View.VISIBLE);
							holder.payBtn.setText("查看详情");
							break;
						case 2 :
							if( paidDataList.get(position).comment_status==0 ){
							// 已消费 未评价
								holder.titleLayout.setBackgroundColor(YuyueCustomerFragment.this.getResources().getColor(R.color.title_bg2));
								holder.orderState.setText("未评价");
								holder.btnLayout.setVisibility(View.VISIBLE);
								holder.payBtn.setText("去评价");
							}else if( paidDataList.get(position).comment_status==1 ) {
							// 已评价
								holder.titleLayout.setBackgroundColor(YuyueCustomerFragment.this.getResources().getColor(R.color.title_bg3));
								holder.orderState.setText("已评价");
								holder.btnLayout.setVisibility(View.GONE);
							}
							break;
						case 3 :
							// 已退款
							holder.titleLayout.setBackgroundColor(YuyueCustomerFragment.this.getResources().getColor(R.color.title_bg3));
							holder.orderState.setText("已退款");
							holder.btnLayout.setVisibility(View.GONE);
							break;
					}
					holder.visitTime.setText("预约时间："+paidDataList.get(position).spenddate);
					holder.projectName.setText("--"+paidDataList.get(position).projec_name);
					holder.priceTv.setText("合计："+paidDataList.get(position).all_price);
					mImageFetcher.loadImage(paidDataList.get(position).head_img, holder.head_imageView);
				} else if(type == 1){
					holder.head_name.setText("发型师："+noPaidDataList.get(position).nickname);
					holder.addressTv.setText("门店地址："+noPaidDataList.get(position).address);
					holder.titleLayout.setBackgroundColor(YuyueCustomerFragment.this.getResources().getColor(R.color.title_bg2));
					holder.orderState.setText("未付款");
					holder.payBtn.setText("去付款");
					holder.visitTime.setText("预约时间："+noPaidDataList.get(position).reserve_date+" "+noPaidDataList.get(position).starttime);
					mImageFetcher.loadImage(noPaidDataList.get(position).head_img, holder.head_imageView);
					// reserve_project is expected as name(price); "Cut(88)" shows "--Cut" and
					// "合计：88".
					String project = noPaidDataList.get(position).reserve_project;
					try {
						// Without a "(" indexOf returns -1 and substring throws, so the whole
						// project string is shown instead.
						holder.projectName.setText("--"+project.substring(0, project.indexOf("(")));
					} catch (StringIndexOutOfBoundsException e) {
						e.printStackTrace();
						holder.projectName.setText(project);
					}
					try {
						// If the brackets are missing or misordered, the total falls back to a
						// zero amount.
						holder.priceTv.setText("合计："+project.substring(project.indexOf("(")+1, project.indexOf(")")));
					} catch (Exception e) {
						e.printStackTrace();
						holder.priceTv.setText("合计：\u00a50");
					}
				}
				// Listeners are set on every bind and capture the current position, so a recycled
				// view acts on the row it now shows.
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), HairStylistPageActivity.class);
						if(type == 1){
							intent.putExtra("id", noPaidDataList.get(position).huserid);
							intent.putExtra("name", noPaidDataList.get(position).nickname);
						} else if(type==2){
							intent.putExtra("id", paidDataList.get(position).huserid);
							intent.putExtra("name", paidDataList.get(position).nickname);
						}
						startActivity(intent);
					}
				});
				holder.payBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(type == 1){
							pay(position);
						} else if(type==2){
							// Only used orders that are not yet rated open EvaluateTaActivity with
							// request code 12; every other paid order opens its detail screen.
							if( paidDataList.get(position).pay_status==2
									&& paidDataList.get(position).comment_status==0 ){
								// 已消费 未评价
								Intent intent = new Intent(context, EvaluateTaActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("fxsid", paidDataList.get(position).huserid);
								intent.putExtra("fxsName", paidDataList.get(position).nickname);
								intent.putExtra("randomCode", paidDataList.get(position).random_code);
								startActivityForResult(intent, 12);
							}else {
								// 其它的
								orderDetail(position);
							}
						}
					}
				});
				holder.cancelOrderBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		/**
		 * Holds the row's child views, found once per inflated item_visit_order_list view and
		 * reused through the view's tag when the row is recycled.
		 */
		class ViewHolder{
			LinearLayout titleLayout;
			View btnLayout;
			ImageView head_imageView;
			TextView head_name,projectName,priceTv,visitTime,addressTv,orderState;
			Button payBtn,cancelOrderBtn;
			public ViewHolder(View view){
				titleLayout = (LinearLayout) view.findViewById(R.id.visit_order_list_titleLayoutId);
				btnLayout = view.findViewById(R.id.visit_order_list_btnLayout);
				head_imageView = (ImageView) view.findViewById(R.id.visit_order_list_headImgId);
				head_name = (TextView) view.findViewById(R.id.visit_order_list_nameId);
				projectName = (TextView) view.findViewById(R.id.visit_order_list_projectId);
				priceTv = (TextView) view.findViewById(R.id.visit_order_list_priceId);
				visitTime = (TextView) view.findViewById(R.id.visit_order_list_visitTimeId);
				addressTv = (TextView) view.findViewById(R.id.visit_order_list_addressId);
				orderState = (TextView) view.findViewById(R.id.visit_order_list_orderStateId);
				payBtn = (Button) view.findViewById(R.id.visit_order_list_payBtnId);
				cancelOrderBtn = (Button) view.findViewById(R.id.visit_order_list_cancelOrderId);
			}
		}
	}
}
