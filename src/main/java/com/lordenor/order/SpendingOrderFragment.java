/*
 * Shows a paged list of the logged-in user's spend orders, fetched from the server with
 * reserve_status 0 and 15 orders per page. onCreateView, onRefresh and onLoadMore set pageNo and
 * call getData, whose response appends to dataList and turns pull-to-load on or off. A failed
 * response steps pageNo back. The row button opens TestCodeActivity for a result, and a result
 * code of 10 reloads the list from page 1.
 */
package com.lordenor.order;

import android.content.Intent;
import android.graphics.Color;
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
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.order.entity.SpendOrder;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpendingOrderFragment extends BaseFragment implements
		XListView.IXListViewListener {
	public static SpendingOrderFragment hairPeopleYuyueList = null;
	/**
	 * Holds every page loaded so far, in arrival order; the adapter reads it directly by position.
	 */
	private List<SpendOrder> dataList = new ArrayList<SpendOrder>();
	private XListView mListView;
	private MyAdapter myAdapter;
	/**
	 * One-based number of the last page requested; onLoadMore moves it forward and a failed
	 * response moves it back.
	 */
	private int pageNo = 1;
	/**
	 * Server-reported total of matching orders, compared with dataList's size to decide whether
	 * more pages exist.
	 */
	private int totalcount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grab_order_fragment, null);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows the total exceeds what is already loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// A view made again for the same fragment loads from page 1 into an emptied list.
		dataList.clear();
		pageNo = 1;
		getData();
		return v;
	}

	/**
	 * Results are appended to dataList, never replaced, so callers starting over must clear
	 * dataList and set pageNo to 1 first.
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("huserid", UserLoginState.getUserInfo().userid);
		map.put("reserve_status", 0);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.QUOTE_RESERVE_BY_HUSERID, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						// The "list" value holds this page's orders as JSON, parsed into
						// SpendOrder objects below.
						String res = JsonUtil.getJsonValueByKey(result, "list");
						totalcount = Integer.parseInt(JsonUtil
								.getJsonValueByKey(result, "totalcount"));
						dataList.addAll(JsonUtil.toObjectList(res, SpendOrder.class));
						myAdapter.notifyDataSetChanged();
						// Example: totalcount 40 after two pages gives 30 rows, so 40 > 30 keeps
						// load-more on; after the third page 40 rows equal the total and it turns
						// off.
						if (dataList != null && totalcount > dataList.size()) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}

					public void onResponseFailed(String result) {
						super.onResponseFailed(result);
						// Undoes onLoadMore's increment so the next load-more asks for the same
						// page again; page 1 is never lowered.
						if (pageNo > 1) {
							pageNo--;
						}
					}
				});
		apiCaller.call(HairStyleWorkDayInfo, this.getActivity());

	}

	/**
	 * 为listview的item设置事件
	 */
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				final int p = position - 1;
			}
		});

	}

	@Override
	public void onRefresh() {
		// Cleared before reloading because getData appends rather than replaces.
		dataList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 1;
		getData();
		// Runs right after the request is sent, so the refresh and load-more indicators stop
		// without waiting for the response.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Requests the following page; if it fails, onResponseFailed steps pageNo back.
		pageNo = pageNo + 1;
		getData();
		onLoad();
	}

	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	};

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

		/**
		 * Inflates a row only when no recycled view is given; otherwise it reuses the ViewHolder
		 * kept in the view's tag and rebinds it to the order at position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			try {
				ViewHolder holder = null;
				if (convertView == null) {
					convertView = LayoutInflater
							.from(parent.getContext())
							.inflate(R.layout.grab_order_fragment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.head_name.setText(dataList
						.get(position).nickname);
				holder.yuyueTimeTextView.setText("消费时间:"
						+ dataList.get(position).reserve_date
						);
				holder.distanceText.setText("12km");
				holder.yuyueTypeTextView.setText("发型用途:" +dataList.get(position).hairStyleUse);
				holder.otherTextView.setText("消费金额:"
						+ dataList.get(position).quotePrice + "元");
				holder.projectTextView
						.setText(dataList.get(position).reserve_project);
				mImageFetcher.loadImage(
						dataList.get(position).head_img,
						holder.head_imageView);
				// A sex value of 1 shows the male icon; any other value shows the female one.
				if (dataList.get(position).sex == 1) {
					holder.sexImage.setImageResource(R.drawable.sex_male);
				} else {
					holder.sexImage.setImageResource(R.drawable.sex_female);
				}
				// A pay_status of "0" marks an unpaid order, shown as a gray "待支付" button whose
				// click does nothing.
				if (dataList.get(position).pay_status.equals("0")) {
					holder.btn.setText("待支付");
					holder.btn.setBackgroundColor(Color.GRAY);
				} else {
					holder.btn.setText("验证");
					holder.btn.setBackgroundResource(R.drawable.selector_red_btn);
				}
				// Set again on every bind, so a recycled row's button uses the order now at this
				// position.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!dataList.get(position).pay_status
								.equals("0")) {
							// Sends the order's random code and ids in a bundle under "order",
							// with request code 110.
							Intent intent=new Intent(getActivity(),TestCodeActivity.class);
							Bundle bundle=new Bundle();
							bundle.putString("randomCode", dataList.get(position).random_code);
							bundle.putInt("huserid", dataList.get(position).huserid);
							bundle.putInt("cuserid", dataList.get(position).userid);
							bundle.putInt("reserve_id", dataList.get(position).reserve_id);
						    intent.putExtra("order", bundle);
							startActivityForResult(intent,110)	;
						}
					}
				});
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), MemberPageActivity.class);
						intent.putExtra("id", dataList.get(position).userid);
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		/**
		 * Keeps the row's child views, looked up once when the row is inflated.
		 */
		class ViewHolder {
			ImageView head_imageView;
			ImageView sexImage;
			TextView head_name;
			TextView projectTextView;
			TextView yuyueTimeTextView;
			TextView distanceText;
			TextView yuyueTypeTextView;
			TextView otherTextView;
			Button btn;

			public ViewHolder(View v) {
				head_imageView = (ImageView) v.findViewById(R.id.grab_order_fragment_item_headImageId);
				sexImage = (ImageView) v.findViewById(R.id.grab_order_fragment_item_sexImageId);
				head_name = (TextView) v.findViewById(R.id.grab_order_fragment_item_nameId);
				yuyueTypeTextView = (TextView) v.findViewById(R.id.grab_order_fragment_item_typeId);
				projectTextView = (TextView) v.findViewById(R.id.grab_order_fragment_item_objectNameId);
				yuyueTimeTextView = (TextView) v.findViewById(R.id.grab_order_fragment_item_timeId);
				otherTextView = (TextView) v.findViewById(R.id.grab_order_fragment_item_otherId);
				distanceText = (TextView) v.findViewById(R.id.grab_order_fragment_item_distanceId);
				btn = (Button) v.findViewById(R.id.grab_order_fragment_item_btnId);

			}
		}
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 10 from the started activity triggers a full reload from page 1, whatever
		// the request code.
		if(resultCode==10){
			onRefresh();
		}
	}


}
