/*
 * Shows the logged-in user's unpaid group-buy orders (pay_status 0) as a paged, pull-to-refresh
 * list loaded from myGroupbuyOrderList.do, and lets the user pay for an order, open its detail, or
 * pick several to delete through deleteGroupbuy.do. onAttach takes the delete and back buttons
 * from the host activity's layout, onCreateView builds the list and requests page 1, and event()
 * installs every click handler. Delete mode is shared state across those handlers: isDel, the
 * selected positions that drive row highlighting, and the comma-terminated id string. Refresh and
 * load-more both feed getDataNoPaid, which appends each page to dataList.
 */
package com.lordenor.groupBuy;

import android.app.Activity;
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
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.groupBuy.entity.MyGroupBuyOrder;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyGroupBuyListFragment1 extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * Holds the instance handed out by getInstance, and onDestroy clears it.
	 */
	public static MyGroupBuyListFragment1 hairPeopleYuyueList = null;

	private List<MyGroupBuyOrder> dataList = new ArrayList<MyGroupBuyOrder>();
	private View empty_view;
	private MyAdapter myAdapter;
	private XListView mListView;
	/**
	 * Page number sent with each request. It starts at 1, onLoadMore raises it, and a failed
	 * response lowers it again while it is above 1.
	 */
	private int pageNo = 1;
	private TextView yuyueTotalTextView;
	/**
	 * Server-side total from the last response, compared with dataList.size() to decide whether
	 * load-more is offered.
	 */
	private int totalcount = 0;
	private ImageView delBtn, cancelBtn;
	private int isDel; // 判断是否为删除状态
	/**
	 * Ids picked for deletion, each followed by a comma.
	 */
	private String deleOrderIds = "";
	/**
	 * Adapter positions of picked rows; getView paints these yellow, so the highlight survives
	 * view recycling.
	 */
	private List<Integer> selectList = new ArrayList<Integer>();

	/**
	 * Returns the same fragment on every call until onDestroy clears the static field.
	 */
	public static MyGroupBuyListFragment1 getInstance() {
		if (hairPeopleYuyueList == null) {
			hairPeopleYuyueList = new MyGroupBuyListFragment1();
		}
		return hairPeopleYuyueList;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// These views belong to the host activity, not this fragment, so the host layout must
			// contain these ids before onCreateView and event() use delBtn and cancelBtn.
			yuyueTotalTextView = (TextView) activity
					.findViewById(R.id.myreservation_total);
			delBtn = (ImageView) activity.findViewById(R.id.right_image);
			delBtn.setBackgroundResource(R.drawable.top_star_show_detail_dele_selector);
			cancelBtn = (ImageView) activity.findViewById(R.id.go_home);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Placeholder shown while row images load.
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		delBtn.setVisibility(View.GONE);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response reports more orders than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		// Flag 1 lets the callback's default onRequestPrepared run. Refresh and load-more pass 2,
		// which skips it.
		getDataNoPaid(1);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With the static reference cleared, the next getInstance call builds a new fragment.
		hairPeopleYuyueList = null;
		System.gc();
	}

	/**
	 * Requests one page of 15 unpaid orders for the current user at the current pageNo, and does
	 * nothing when not logged in.
	 */
	private void getDataNoPaid(final int flag) {
		if (IsLogin.isLogin(getActivity())) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderBean.pay_status", 0);
			map.put("orderBean.cuserid", UserLoginState.getUserInfo().userid);
			map.put("pageNo", pageNo);
			map.put("pageSize", 15);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					"myGroupbuyOrderList.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onRequestPrepared() {
					if (flag == 1) {
						super.onRequestPrepared();
					}
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					// Stops the refresh and load-more indicators before the result is processed.
					onLoad();
					String res = JsonUtil.getJsonValueByKey(result, "list");
					// A non-numeric totalcount throws NumberFormatException here, before any rows
					// are added.
					totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "totalcount"));
					// Results are appended, so a caller that wants a fresh list, as onRefresh
					// does, must clear dataList first.
					dataList.addAll(JsonUtil.toObjectList(res,
							MyGroupBuyOrder.class));
					myAdapter.notifyDataSetChanged();
					if (dataList == null || dataList.isEmpty()) {
						empty_view.setVisibility(View.VISIBLE);
					} else {
						empty_view.setVisibility(View.GONE);
					}
					// With totalcount 20, page 1 gives 15 rows, so load-more is enabled. Page 2
					// brings the size to 20, so it is disabled.
					if (dataList != null && totalcount > dataList.size()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Undoes the increment from onLoadMore so the same page is asked for again.
					// Page 1 is never lowered.
					if (pageNo > 1) {
						pageNo--;
					}
					empty_view.setVisibility(View.VISIBLE);
					onLoad();
				}

			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
	}

	/**
	 * Reads dataList directly. getItem and getItemId return fixed values, so all row data is
	 * looked up by position in dataList.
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
			ViewHolder holder = null;
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.item_mygroup_buy_fragment1_list,
									null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Both branches set a colour because a recycled view may still carry another row's
				// yellow.
				if (selectList.contains(position)) {
					convertView.setBackgroundColor(Color.YELLOW);
				} else {
					convertView.setBackgroundColor(getResources().getColor(
							R.color.transparent));
				}
				holder.nameText.setText(dataList.get(position).groupbuy_name);
				holder.priceText.setText("总价：" + dataList.get(position).all_price
						+ "元");
				holder.countText.setText("购买数量："
						+ dataList.get(position).groupbuy_num);
				mImageFetcher.loadImage(dataList.get(position).showpic,
						holder.head_imageView);
				holder.playBtn.setText("去付款");
				// The pay button does nothing while delete mode is on.
				holder.playBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isDel != 1) {
							pay(position);
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class ViewHolder {
			SmartImageView head_imageView;
			TextView nameText, countText, priceText;
			Button playBtn;

			public ViewHolder(View view) {
				head_imageView = (SmartImageView) view
						.findViewById(R.id.item_group_buy_fragment1_list_ico);
				nameText = (TextView) view
						.findViewById(R.id.item_group_buy_fragment1_list_name);
				countText = (TextView) view
						.findViewById(R.id.item_group_buy_fragment1_list_count);
				priceText = (TextView) view
						.findViewById(R.id.item_group_buy_fragment1_list_price);
				playBtn = (Button) view
						.findViewById(R.id.item_group_buy_fragment1_list_payBtnId);
			}
		}
	}

	/**
	 * Sends the picked ids. On success it clears the selection, leaves delete mode and reloads
	 * from page 1 through onRefresh.
	 */
	private void deleOrder() {
		if (IsLogin.isLogin(getActivity())) {
			Map<String, Object> map = new HashMap<String, Object>();
			String ids = deleOrderIds;
			if (ids.endsWith(",")) {
				ids = ids.substring(0, ids.length() - 1);
			}
			map.put("groupbuyBean.groupbuyOrderIds", ids);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					"deleteGroupbuy.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					deleOrderIds = "";
					selectList.clear();
					isDel = 0;
					delBtn.setVisibility(View.INVISIBLE);
					cancelBtn.setImageResource(R.drawable.back_selector);
					onRefresh();
				}

			});
			apiCaller.call(HairStyleWorkDayInfo, getActivity());
		}
	}

	private void pay(int position) {
		Intent i = new Intent(getActivity(), GroupBuyPayActivity.class);
		// putExtra with an object requires MyGroupBuyOrder to be Serializable or Parcelable.
		i.putExtra("data", dataList.get(position));
		// Started from the activity, so the result arrives in the host's onActivityResult under
		// this request code.
		getActivity().startActivityForResult(i,
				ContentUtils.YUYUE_MEMBER_LIST_FRAGMENT);
	}

	private void event() {
		// The back button also cancels delete mode: while isDel is 1 it clears the highlighted
		// positions instead of finishing the activity.
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDel == 1) {
					isDel = 0;
					cancelBtn.setImageResource(R.drawable.back_selector);
					delBtn.setVisibility(View.INVISIBLE);
					selectList.clear();
					myAdapter.notifyDataSetChanged();
				} else {
					getActivity().finish();
				}
			}
		});
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Ids are kept with a trailing comma, for example "3,7,"; deleOrder strips it so the
				// request gets "3,7".
				if (!deleOrderIds.equals("")) {
					deleOrder();
				} else {
					ToastUtil.showToast(getActivity(), "请选择要删除的订单");
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				// List positions are one ahead of dataList indices, so 1 is subtracted before
				// indexing.
				int position = arg2 - 1;
				try {
					if (isDel != 1) {
						Intent intent = new Intent(getActivity(),
								GroupBuyMyOrderDetailActivity.class);
						intent.putExtra("id", dataList.get(position).id);
						intent.putExtra("payStatus",
								dataList.get(position).pay_status);
						startActivity(intent);
					} else if (isDel == 1) {
						// match whole ids only, so that "2," is not found inside "12,"
						if (("," + deleOrderIds).contains(","
								+ dataList.get(position).id + ",")) {
							view.setBackgroundColor(getResources().getColor(
									R.color.white));
							// Removes one whole id. For "3,7," with id 3: ",3,7," becomes ",7,"
							// and substring(1) leaves "7,".
							deleOrderIds = ("," + deleOrderIds).replace(
									"," + dataList.get(position).id + ",", ",")
									.substring(1);
							// The cast makes this remove the value rather than the element at that
							// index.
							selectList.remove((Integer) position);
							// Deselecting the last picked row leaves delete mode.
							if (selectList.isEmpty()) {
								isDel = 0;
								delBtn.setVisibility(View.INVISIBLE);
								cancelBtn
										.setImageResource(R.drawable.back_selector);
							}
						} else {
							selectList.add(position);
							view.setBackgroundColor(Color.YELLOW);
							deleOrderIds = deleOrderIds
									+ dataList.get(position).id + ",";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				try {
					position = position - 1;
					// A long press only switches on delete mode and shows the delete button.
					isDel = 1;
					delBtn.setVisibility(View.VISIBLE);
					delBtn.setBackgroundResource(R.drawable.top_star_show_detail_dele_selector);
					cancelBtn.setImageResource(R.drawable.top_rt_hook_selector);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The long press is not consumed, so the release also reaches the item click
				// handler, which, with isDel now 1, picks the pressed row.
				return false;
			}
		});

	}

	@Override
	public void onRefresh() {
		// Skipped until onCreateView has created the list and adapter.
		if (mListView != null) {
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getDataNoPaid(2);
		}
	}

	@Override
	public void onLoadMore() {
		// pageNo is raised before the request. A failed response lowers it again.
		pageNo++;
		getDataNoPaid(2);
	}

	/**
	 * Called after each success and failure so the list's loading indicators never stay on.
	 */
	public void onLoad() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
}
