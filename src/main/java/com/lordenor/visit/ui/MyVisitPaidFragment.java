/*
 * Shows the signed-in user's home-visit service orders that match pay_status 1, one page of 15 at
 * a time, in a pull-to-refresh list. Whether the user's is_fxs value is "1" picks the server
 * endpoint, the order labels and where each button leads. onRefresh clears dataList and asks for
 * page 1. onLoadMore asks for the next page. Each response appends to dataList, and onLoad then
 * stops the list spinners and clears isRefresh. Screens opened from a row return result code 55 to
 * make the list reload.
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
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.common.util.JsonUtil;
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

/**
 * Set as the XListView listener, so a pull down calls onRefresh and a pull up calls onLoadMore.
 */
public class MyVisitPaidFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView mListView;
	private View empty_view;
	/**
	 * Shared by both request callbacks and the adapter. It grows by appending and is cleared only
	 * in onRefresh.
	 */
	private List<VisitOrder> dataList = new ArrayList<VisitOrder>();
	private MyAdapter myAdapter;
	/**
	 * Starts at 1 and goes back to 1 in onRefresh. onLoadMore raises it before it sends the
	 * request.
	 */
	private int pageNo = 1;
	/**
	 * The server's totalCount, checked against dataList.size() to decide if load-more stays on.
	 * With totalCount 40, two pages give 30 rows and load-more stays on; the third page gives 40
	 * rows and turns it off.
	 */
	private int totalcount = 0;
	/**
	 * getView picks a title background from here by order status, using indexes 1 to 3.
	 */
	private int[] color_bg = new int[] { R.color.white, R.color.title_bg1,
			R.color.title_bg2, R.color.title_bg3 };

	/**
	 * One shared instance. onDestroy sets it back to null.
	 */
	public static MyVisitPaidFragment hairPeopleYuyueList = null;

	/**
	 * Returns the same fragment on each call until onDestroy clears the static field, then makes a
	 * new one.
	 */
	public static MyVisitPaidFragment getInstance() {
		if (hairPeopleYuyueList == null) {
			hairPeopleYuyueList = new MyVisitPaidFragment();
		}
		return hairPeopleYuyueList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mImageFetcher.setLoadingImage(R.drawable.nopicture);

		// Read again on each onCreateView; it decides the endpoint, the labels and the click
		// targets.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			is_fxs = true;
		} else {
			is_fxs = false;
		}

		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		mListView.setDividerHeight(0);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Stays off until a response shows that the server has more orders than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		Bundle bundle = getArguments();
		// && binds tighter than ||, so a hairstylist always loads at once, while a customer loads
		// only when the arguments hold flag 1.
		if (bundle != null && bundle.getInt("flag") == 1 || is_fxs) {
			onRefresh();
		}
		return v;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared instance so the next getInstance makes a new fragment instead of
		// returning this destroyed one.
		hairPeopleYuyueList = null;
		System.gc();
	}
	/**
	 * Set to false on each successful response.
	 */
	public boolean isFirst = true;

	/** 查询顾客上门服务订单 */
	private void getCustomerOrder(int state) {
		// Asks for the orders where the signed-in user is the customer, for page pageNo with
		// status state. The request runs asynchronously, and its callback fills dataList.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		// The page size is always 15, and the server pages with it together with pageNo.
		map.put("pageSize", 15);
		map.put("userServiceOrder.pay_status", state);

		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryCustomerUserServiceOrder.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isFirst = false;
				// Runs first, so the spinners stop and isRefresh clears before the response is
				// parsed.
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");

				// If totalCount is not a decimal integer, parseInt throws and the rest of this
				// callback does not run, so no rows are added.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));

				// Appends the page. On a refresh the list is already empty because onRefresh
				// cleared it.
				dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
				myAdapter.notifyDataSetChanged();
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				// Load-more stays on only while the server reports more orders than are held.
				if (dataList != null && totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// On failure it only stops the spinners and clears isRefresh. dataList and pageNo
				// stay as they are.
				onLoad();
			}

		});

		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	/** 发型师查询上门服务订单 */
	private void getHairStyleOrder(int state) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Same as getCustomerOrder, but it filters by the signed-in user as hairstylist and calls
		// the hairstylist endpoint.
		map.put("userServiceOrder.hairstyle_id", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		map.put("userServiceOrder.pay_status", state);

		RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryHairStyleUserServiceOrder.do", map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isFirst = false;
				onLoad();
				String res = JsonUtil.getJsonValueByKey(result, "list");

				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalCount"));

				dataList.addAll(JsonUtil.toObjectList(res, VisitOrder.class));
				myAdapter.notifyDataSetChanged();
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}
				if (dataList != null && totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				onLoad();
			}

		});

		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	private boolean is_fxs;

	/**
	 * getItem returns null and getItemId returns 0, so every click handler reaches its order
	 * through a dataList index.
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * Reused by every payBtn click and overwritten before each start.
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
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_order_list,
							null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Rows are recycled, so these visibilities are reset before the switch. A row last
				// used for a default-status order would otherwise keep its button and label
				// hidden.
				holder.cancelOrderBtn.setVisibility(View.GONE);
				holder.payBtn.setVisibility(View.VISIBLE);
				holder.orderState.setVisibility(View.VISIBLE);
				// 订单状态：1待消费 2待点评 3已退款 5已点评 6退款中
				switch (dataList.get(position).pay_status) {
				// Status 1 (waiting): a hairstylist sees colour 2 with a verify button, and a
				// customer sees colour 1 with a refund button.
				case 1:

					if (is_fxs) {
						holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[2]));
						holder.orderState.setText("待服务");
						holder.payBtn.setText("去验证");
					} else {
						holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[1]));
						holder.orderState.setText("待消费");
						holder.payBtn.setText("去退款");
					}

					break;
				case 2:
					if (is_fxs) {
						holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[3]));
						holder.orderState.setText("交易完成");
					} else {
						holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[2]));
						holder.orderState.setText("未点评");
						holder.payBtn.setText("去点评");
					}

					break;
				case 3:
					holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[3]));
					holder.orderState.setText("已退款");
					holder.payBtn.setText("查看详情");
					break;
				case 5:
					holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[3]));
					if (is_fxs) {
						holder.orderState.setText("交易完成");
					} else {
						holder.orderState.setText("已点评");
						holder.payBtn.setText("查看详情");
					}

					break;

				case 6:
					holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[3]));
					holder.orderState.setText("退款中");
					holder.payBtn.setText("查看详情");
					break;

				// For any status without a case, both the label and the button are hidden.
				default:
					holder.titleLayout.setBackgroundColor(getResources().getColor(color_bg[3]));
					holder.payBtn.setVisibility(View.GONE);
					holder.orderState.setVisibility(View.GONE);
					holder.cancelOrderBtn.setVisibility(View.GONE);
					break;
				}

				if (is_fxs) {
					holder.head_name.setText("顾客：" + dataList.get(position).nickname);

					// For a hairstylist the button row shows only for status 1. For a customer
					// this method never changes btnLayout.
					if (dataList.get(position).pay_status == 1) {
						holder.btnLayout.setVisibility(View.VISIBLE);
						holder.cancelOrderBtn.setVisibility(View.GONE);
					} else {
						holder.btnLayout.setVisibility(View.GONE);
					}
				} else {
					holder.head_name.setText("发型师：" + dataList.get(position).nickname);
				}
				holder.visitTime
						.setText("上门时间：" + dataList.get(position).come_date + " " + dataList.get(position).start_time);
				holder.addressTv.setText("上门地址：" + dataList.get(position).come_address);

				// 处理项目名称
				holder.projectName.setText(getProject(dataList.get(position).detail_package));
				holder.priceTv.setText("合计: ¥" + dataList.get(position).all_price);

				mImageFetcher.loadImage(dataList.get(position).head_img, holder.head_imageView);

				// Opens the other party's profile: the member page for a hairstylist, or the
				// hairstylist page for a customer. Both use user_id.
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if (is_fxs) {
							Intent intent = new Intent(getActivity(), MemberPageActivity.class);
							intent.putExtra("id", dataList.get(position).user_id);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), HairStylistPageActivity.class);
							intent.putExtra("id", dataList.get(position).user_id);
							intent.putExtra("name", dataList.get(position).nickname);
							startActivity(intent);
						}

					}
				});

				holder.payBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only statuses 1, 2, 3, 5 and 6 start an activity. For any other value the
						// click does nothing.
						switch (dataList.get(position).pay_status) {
						// The request codes 22 and 2 are not checked. onActivityResult reloads
						// only when the result code is 55. Status 1 sends a hairstylist to the
						// code-verify screen and a customer to the order detail.
						case 1:

							if (is_fxs) {
								intent = new Intent(getActivity(), TestCodeActivity.class);
								intent.putExtra("type", 2);
								intent.putExtra("nickname", dataList.get(position).nickname);
								intent.putExtra("date",
										dataList.get(position).come_date + "  \t" + dataList.get(position).start_time);
								intent.putExtra("project", dataList.get(position).detail_package);
								intent.putExtra("address", dataList.get(position).come_address);
								intent.putExtra("totalPay", String.valueOf(dataList.get(position).all_price));
								intent.putExtra("orderId", dataList.get(position).order_id);
								startActivityForResult(intent, 22);
							} else {
								intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
								intent.putExtra("orderId", dataList.get(position).order_id);
								intent.putExtra("shopid", dataList.get(position).shop_id);
								intent.putExtra("customerNickname", dataList.get(position).nickname);
								startActivityForResult(intent, 2);
							}

							break;
						// Status 2 opens the review screen. A hairstylist's status-2 row is shown
						// with no text set on the button here.
						case 2:
							intent = new Intent(getActivity(), EvaluateTaActivity.class);
							intent.putExtra("type", 3);
							intent.putExtra("fxsName", dataList.get(position).nickname);
							intent.putExtra("fxsid", dataList.get(position).user_id);
							intent.putExtra("shopid", dataList.get(position).shop_id);
							intent.putExtra("orderid", dataList.get(position).order_id);
							startActivityForResult(intent, 22);

							break;
						case 3:
						case 5:
						case 6:
							intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
							intent.putExtra("orderId", dataList.get(position).order_id);
							intent.putExtra("shopid", dataList.get(position).shop_id);
							intent.putExtra("customerNickname", dataList.get(position).nickname);
							startActivityForResult(intent, 2);
							break;
						}

					}
				});
			} catch (Exception e) {
				// Any exception while binding, such as one thrown by getProject, is printed, and
				// the row is returned partly bound.
				e.printStackTrace();
			}
			return convertView;
		}

		/***
		 * 处理项目名称
		 */
		private String getProject(String project) {
			String packages[] = project.split("->");
			StringBuilder projectStr = new StringBuilder();
			for (int i = 0; i < packages.length; i++) {
				String prj[] = packages[i].split("@");
				if (i == packages.length - 1) {
					projectStr.append("--" + prj[3] + "(¥" + Utils.keepDecimal(Double.parseDouble(prj[1]), 1) + ")");
				} else {
					projectStr.append("--" + prj[3] + "(¥" + Utils.keepDecimal(Double.parseDouble(prj[1]), 1) + ")\n");
				}

			}
			return projectStr.toString();
		}

		/**
		 * Holds each row's view lookups, made once when the row is inflated and reused through the
		 * view tag.
		 */
		class ViewHolder {
			public LinearLayout titleLayout;
			public View btnLayout;
			public ImageView head_imageView;
			public TextView head_name;
			public TextView projectName;
			public TextView visitTime;
			public TextView addressTv;
			public TextView priceTv;
			public TextView orderState;
			public Button payBtn;
			public Button cancelOrderBtn;

			public ViewHolder(View view) {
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

	private boolean isRefresh;

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// List position 1 is taken as dataList index 0. A position with no matching order
				// throws, and the catch below only prints it.
				int i = position - 1;

				try {
					Intent intent = new Intent(getActivity(), VisitOrderDetailActivity.class);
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

	@Override
	public void onRefresh() {
		// Stops a second refresh from starting while one is in flight. onLoad clears the flag
		// after success or failure. onLoadMore neither checks nor sets it.
		if (!isRefresh) {
			isRefresh = true;
			dataList.clear();
			pageNo = 1;
			if (is_fxs) {
				// Both roles always ask for status 1.
				getHairStyleOrder(1);
			} else {
				getCustomerOrder(1);
			}

		}
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the request, so the callback appends the next 15 orders
		// after the ones already held.
		pageNo++;
		if (is_fxs) {
			getHairStyleOrder(1);
		} else {
			getCustomerOrder(1);
		}

	}

	public void onLoad() {
		isRefresh = false;
		// onLoad runs from the request callbacks, so it checks that the list view exists before
		// stopping its spinners.
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 for any request code that returns result code 55.
		if (resultCode == 55) {
			onRefresh();
		}
	}
}
