/*
 * Shows the logged-in user's hair-appointment orders for one pay status, with pull-to-refresh and
 * paged loading. onRefresh resets to page 1 and clears the list, and onLoadMore advances the page;
 * both call getDataNoPaid, whose callback appends the rows, then sets the empty view and whether
 * load-more is allowed. The adapter draws each order by its pay_status. Tapping a row opens the
 * order detail, the avatar opens a profile, and the verify button opens code entry for a result,
 * where result code 11 reloads the list.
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
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;
import com.lordenor.yuyue.entity.HiarOrderInfo;
import com.lordenor.yuyue.entity.ReserveInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements IXListViewListener so the XListView calls onRefresh on pull-down and onLoadMore on
 * pull-up.
 */
public class YuyueHairstylelistFragment extends BaseFragment implements
		XListView.IXListViewListener {
	private XListView mListView;
	private List<HiarOrderInfo> dataList = new ArrayList<HiarOrderInfo>();
	private MyAdapter myAdapter;
	/**
	 * One-based page counter: onRefresh resets it, onLoadMore increments it, and a failed request
	 * rolls it back.
	 */
	private int pageNo = 1;
	private ImageView rightImageView;
	private View empty_view;
	/**
	 * Row count reported by the server; comparing it with dataList's size decides whether another
	 * page can be pulled.
	 */
	private int totalcount = 0;
	/**
	 * Read from the fragment arguments, sent to the server as pay_status and forwarded to the
	 * detail screen.
	 */
	private int type;
	/**
	 * Set false by onRefresh; nothing else in this class reads it.
	 */
	public boolean isFirst = true;

	/**
	 * Caches the host activity's right_image view; onCreateView later hides it, so it depends on
	 * onAttach running before onCreateView.
	 */
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		rightImageView = (ImageView) activity.findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.top_rt_hook_selector);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		// getArguments() must hold an int "type", otherwise this line throws.
		type = getArguments().getInt("type");
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		rightImageView.setVisibility(View.GONE);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows the server has more rows than are shown.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// Only type 1 loads right away; other types stay empty until a pull-down or an onRefresh
		// call.
		if (type == 1)
			onRefresh();
		return v;
	}

	/**
	 * Requests page pageNo with 15 rows per page, filtered by user id and pay status, from the
	 * order endpoint.
	 */
	private void getDataNoPaid() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("pay_status", type);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.GET_ORDER_BYHuser,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// Integer.parseInt throws if totalcount is missing or not numeric.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,"totalcount"));
				// Appends rather than replaces, so each new page follows the earlier ones;
				// onRefresh is what empties the list first.
				dataList.addAll(JsonUtil.toObjectList(res,HiarOrderInfo.class));
				myAdapter.notifyDataSetChanged();
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				// Example: totalcount 40 gives 15 then 30 rows after two pages, so load-more stays
				// on; after the third page 40 is not more than 40, so it turns off.
				if (dataList != null&& totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes onLoadMore's increment so the next pull asks for the same page again;
				// page 1 is never lowered.
				if (pageNo > 1) {
					pageNo--;
				}
				onLoad();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the list view's header occupies position 0
				int i = position - 1;
				// Copies the tapped order into a ReserveInfo; project is the project name followed
				// by the total price in parentheses.
				Intent intent = new Intent(getActivity(),
						YuyueOrderDetailActivity.class);
				ReserveInfo reserveInfo = new ReserveInfo();
				reserveInfo.date = dataList.get(i).spenddate;
				reserveInfo.fxsName = dataList.get(i).nickname;
				reserveInfo.telNum = dataList.get(i).order_mobile;
				reserveInfo.project = dataList.get(i).projec_name + "("
						+ dataList.get(i).all_price + ")";
				reserveInfo.fxsid = dataList.get(i).huserid;
				reserveInfo.shopid = dataList.get(i).shop_id;
				reserveInfo.shopname = dataList.get(i).shop_name;
				reserveInfo.address = dataList.get(i).shop_address;
				intent.putExtra("type", type);
				intent.putExtra("data", reserveInfo);
				// random_code is passed separately, next to the ReserveInfo.
				intent.putExtra("random_code", dataList.get(i).random_code);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onRefresh() {
		isFirst = false;
		// The list is cleared and the adapter notified before the request, so old rows vanish at
		// once; the null check covers a call made before onCreateView has built the adapter.
		dataList.clear();
		if (myAdapter != null) {
			myAdapter.notifyDataSetChanged();
		}
		pageNo = 1;
		getDataNoPaid();
	}

	@Override
	public void onLoadMore() {
		pageNo++;
		getDataNoPaid();
	}

	/**
	 * Stops both the refresh and the load-more indicator, whichever of them started the request.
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
		// Only the result code is checked; 11 from any launched activity reloads from page 1.
		if (resultCode == 11) {
			onRefresh();
		}
	}

	/**
	 * Reads dataList directly; getItem returns null and getItemId 0, so click handlers index
	 * dataList themselves.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				ViewHolder holder = null;
				// A new row inflates the layout and stores a ViewHolder in its tag; a recycled row
				// reuses the holder from the tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_visit_order_list, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The cancel button is hidden on every row, so its empty click listener below has
				// nothing to respond to.
				holder.cancelOrderBtn.setVisibility(View.GONE);
				holder.head_name.setText("顾客：" + dataList.get(position).nickname);
				// Status 1 shows a "待服务" header with a "去验证" button; status 2 shows "交易完成" and
				// hides the button bar.
				switch (dataList.get(position).pay_status) {
				case 1:
					holder.titleLayout.setBackgroundColor(getResources()
							.getColor(R.color.title_bg1));
					holder.orderState.setText("待服务");
					holder.payBtn.setText("去验证");
					break;
				case 2:
					holder.titleLayout.setBackgroundColor(getResources()
							.getColor(R.color.title_bg3));
					holder.orderState.setText("交易完成");
					holder.btnLayout.setVisibility(View.GONE);
					break;
				}

				holder.visitTime.setText("预约时间："
						+ dataList.get(position).spenddate);
				holder.addressTv.setText("门店地址："
						+ dataList.get(position).shop_address);
				holder.projectName.setText("--"
						+ dataList.get(position).projec_name);
				holder.priceTv.setText("合计：¥"
						+ dataList.get(position).all_price);
				mImageFetcher.loadImage(dataList.get(position).head_img,
						holder.head_imageView);
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// When the current user's is_fxs is "1", opens the member page for the
						// order's cuserid; otherwise opens the stylist page with huserid and
						// nickname.
						if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
							Intent intent3 = new Intent(getActivity(),
									MemberPageActivity.class);
							intent3.putExtra("id",
									dataList.get(position).cuserid);
							startActivity(intent3);
						} else {
							Intent intent3 = new Intent(getActivity(),
									HairStylistPageActivity.class);
							intent3.putExtra("id",
									dataList.get(position).huserid);
							intent3.putExtra("name",
									dataList.get(position).nickname);
							startActivity(intent3);
						}
					}
				});

				holder.payBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {

						Intent intent = new Intent(getActivity(),
								TestCodeActivity.class);
						intent.putExtra("type", 1);
						intent.putExtra("testCode",
								dataList.get(position).random_code);
						// Opens the code entry screen with request code 1; onActivityResult
						// reloads the list when it returns result code 11.
						startActivityForResult(intent, 1);
					}
				});

				holder.cancelOrderBtn
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
							}
						});
			} catch (Exception e) {
				// An exception while binding is only printed, and the row is returned bound up to
				// the point of failure.
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so a recycled row is not searched again with findViewById.
		 */
		class ViewHolder {
			LinearLayout titleLayout;
			TextView orderState;
			ImageView head_imageView;
			TextView head_name;
			TextView projectName;
			TextView priceTv;
			TextView visitTime;
			TextView addressTv;
			Button payBtn;
			Button cancelOrderBtn;
			View btnLayout;

			public ViewHolder(View view) {
				titleLayout = (LinearLayout) view
						.findViewById(R.id.visit_order_list_titleLayoutId);
				// Kept as a plain View because only its visibility is changed.
				btnLayout = view.findViewById(R.id.visit_order_list_btnLayout);
				head_imageView = (ImageView) view
						.findViewById(R.id.visit_order_list_headImgId);
				head_name = (TextView) view
						.findViewById(R.id.visit_order_list_nameId);
				projectName = (TextView) view
						.findViewById(R.id.visit_order_list_projectId);
				priceTv = (TextView) view
						.findViewById(R.id.visit_order_list_priceId);
				visitTime = (TextView) view
						.findViewById(R.id.visit_order_list_visitTimeId);
				addressTv = (TextView) view
						.findViewById(R.id.visit_order_list_addressId);
				orderState = (TextView) view
						.findViewById(R.id.visit_order_list_orderStateId);
				payBtn = (Button) view
						.findViewById(R.id.visit_order_list_payBtnId);
				cancelOrderBtn = (Button) view
						.findViewById(R.id.visit_order_list_cancelOrderId);
			}
		}
	}

}
