/*
 * Lists a customer's past orders page by page in a pull-to-refresh XListView. onCreateView sets up
 * the list and requests the first page. Each reply to getData is appended to dataList, which
 * MyAdapter renders, and the reply also decides whether the empty view and pull-to-load-more are
 * shown. onRefresh restarts from page one, onLoadMore asks for the next page, and a result code of
 * 1 from a launched screen triggers a refresh. Each row offers buttons to review the stylist, to
 * publish a show and to open the stylist's page.
 */
package com.lordenor.order;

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
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.order.entity.SpendOrder;
import com.lordenor.starshow.ui.ReleaseStarshowActivity;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerHistoryOrderFragment extends BaseFragment implements
		XListView.IXListViewListener {

	public static CustomerHistoryOrderFragment hairPeopleYuyueList = null;
	private XListView mListView;
	/**
	 * Holds every page received so far in request order. The adapter reads it directly, and only
	 * onRefresh clears it.
	 */
	private List<SpendOrder> dataList = new ArrayList<SpendOrder>();
	private MyAdapter myAdapter;

	/**
	 * Page to request next. It starts at 1, onLoadMore increments it and onRefresh resets it.
	 */
	private int pageNo = 1;
	private int totalcount = 0;
	private View empty_view;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grab_order_fragment, null);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a reply shows that more records exist than are held.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		getData();
		return v;
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cuserid", UserLoginState.getUserInfo().userid);
		// Requests only records with reserve_status 1, 15 per page, for the current pageNo.
		map.put("reserve_status", 1);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.GET_GUOTE_RESERVE, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				String res = JsonUtil.getJsonValueByKey(result, "list");
				// totalcount is the server's count of all matching records. Integer.parseInt
				// throws if the value is missing or not numeric.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				dataList.addAll(JsonUtil.toObjectList(res,
						SpendOrder.class));
				myAdapter.notifyDataSetChanged();

				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}

				// For example, totalcount 40 after page one leaves 15 held, so load-more is
				// enabled. After page three all 40 are held and it is turned off.
				if (dataList != null && totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item; rows read dataList by position instead.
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
				// A new row is inflated only when no recycled view is given. Its ViewHolder is
				// stored in the tag so that later reuse skips the findViewById lookups.
				if (convertView == null) {
					// FIXME 此处convertView为空时传入的LayoutInflater参数为null
					convertView = LayoutInflater
							.from(parent.getContext())
							.inflate(
									R.layout.grab_order_release_list_history_item,
									null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.head_name.setText(dataList.get(position).nickname);

				
				
				holder.yuyueTimeTextView.setText("消费时间:"+dataList.get(position).reserve_date);
				holder.yuyueTypeTextView.setText("发型用途:"+dataList.get(position).hairStyleUse);
				holder.objectTextView.setText("项目:"+dataList.get(position).reserve_project);
				
				if (dataList.get(position).sex == 1)
					holder.sexImage.setImageResource(R.drawable.sex_male);
				else
					holder.sexImage.setImageResource(R.drawable.sex_female);

				// comment_status 1 marks an order already reviewed and shows a gray label. Any
				// other value shows the red review label.
				if(dataList.get(position).comment_status == 1){
					holder.btn.setText("已点评");
					holder.btn.setBackgroundResource(R.drawable.shape_btn_gray);
				}else{
					holder.btn.setText("去点评");
					holder.btn.setBackgroundResource(R.drawable.selector_red_btn);
				}
				mImageFetcher.loadImage(
						dataList.get(position).head_img,
						holder.head_imageView);

				// Listeners are set on every bind, so a recycled row acts on its current position
				// and not the one it was first built for.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only status 0 opens the review screen. Its result comes back through
						// onActivityResult, where result code 1 reloads the list.
						if(dataList.get(position).comment_status == 0){
							Intent intent = new Intent(getActivity(),
									EvaluateTaActivity.class);
							intent.putExtra("type", 1);
							intent.putExtra("fxsid", dataList.get(position).huserid);
							intent.putExtra("fxsName", dataList.get(position).nickname);
							intent.putExtra("randomCode", dataList.get(position).random_code);
							startActivityForResult(intent,
									ContentUtils.YUYUE_PINGJIA);
						}
					}
				});
				
				holder.showBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ReleaseStarshowActivity.class);
							intent.putExtra("fxsid",  dataList.get(position).huserid);
							intent.putExtra("name", dataList.get(position).nickname);
							startActivity(intent);
						}
				});
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									HairStylistPageActivity.class);
							intent.putExtra("id",  dataList.get(position).huserid);
							intent.putExtra("name", dataList.get(position).nickname);
							startActivity(intent);
						}
				});
			} catch (Exception e) {
				// Any exception while binding a row is printed, and the row is still returned,
				// possibly with partial content.
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			ImageView head_imageView,sexImage;
			TextView head_name;
			TextView yuyueTypeTextView;// 服务类型
			TextView objectTextView;
			TextView yuyueTimeTextView;// 预约时间
			Button btn,showBtn;

			public ViewHolder(View view) {
				head_imageView = (ImageView) view
						.findViewById(R.id.grab_order_fragment_item_headImageId);
				sexImage = (ImageView) view
						.findViewById(R.id.grab_order_fragment_item_sexImageId);
				head_name = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_nameId);
				yuyueTypeTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_history_item_typeId);
				yuyueTimeTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_history_item_timeId);
				objectTextView = (TextView) view
						.findViewById(R.id.grab_order_release_list_history_item_objectId);
				btn = (Button) view
						.findViewById(R.id.grab_order_release_list_history_item_btnId);
				showBtn = (Button) view
						.findViewById(R.id.grab_order_release_list_history_item_showbtnId);
			}

		}
	}

	@Override
	public void onRefresh() {
		// Clears the held rows and resets to page 1 before requesting, so the reply replaces the
		// list rather than extending it.
		dataList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 1;
		getData();
		// Stops both the refresh and load-more indicators once the request has been issued.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Advances the page before requesting, so the reply is appended after the rows already
		// held.
		pageNo++;
		getData();
		onLoad();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Switches on resultCode, not requestCode. Only 1 triggers a refresh; the other values
		// leave the list unchanged.
		switch (resultCode) {
		case 0:
			break;
		case 1:
			onRefresh();
			break;
		case 2:
			break;
		case 3:
			break;
		default:
			break;
		}
	}

	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
