/*
 * Shows a paged list of customer reservations that a stylist can bid on, fetched with saved or
 * freshly located coordinates. onCreateView resets paging and either calls getData directly or
 * waits for the ReleaseLocate callback. getData appends each page to dataList, which the inner
 * adapter renders. Pull-to-refresh bumps refreshCount and reloads from page 1, so responses to
 * earlier requests are ignored, while load-more only advances pageNo. A row's bid button opens
 * showDialog, which asks for verification or takes a price, and a bid accepted by the server
 * through quote_reserve triggers a refresh.
 */
package com.lordenor.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.order.entity.QuoteReserveOrder;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发单人预约详情
 */
public class GrabOrderFragment extends BaseFragment implements
		XListView.IXListViewListener {

	private View empty_view;
	private TextView yuyueTotalTextView;
	private XListView mListView;
	public static GrabOrderFragment hairPeopleYuyueList = null;
	private MyAdapter myAdapter;
	private ImageView rightImageView;
	/**
	 * Rows rendered by MyAdapter; pages are appended here, and only onRefresh and onCreateView
	 * empty it.
	 */
	private List<QuoteReserveOrder> dataList = new ArrayList<>();
	private int pageNo = 1;// 数据列表的页数
	/**
	 * onLoadMore leaves this unchanged, so a page requested by load-more is still applied unless a
	 * refresh happens before it returns.
	 */
	private int refreshCount = 0;// 刷新次数，用于丢弃刷新前发出的请求结果
	/**
	 * Compared with dataList.size() after each page to decide whether load-more stays enabled.
	 */
	private int totalcount = 0; // 预约总数

	private String lng;// 经纬度
	private String lat;

	/**
	 * Two fixed decimals with no forced integer digit, so a distance such as 0.5 formats as ".50",
	 * which getView then prefixes with 0.
	 */
	DecimalFormat df = new DecimalFormat("###.00");

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grab_order_fragment, null);
		empty_view = v.findViewById(R.id.empty_Layout); // 为空时显示的布局
		mListView = (XListView) v.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response reports more rows on the server than the list
		// holds.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		event();
		lng = MyShared.getString("longitude", "");
		lat = MyShared.getString("latitude", "");
		// A view made again for the same fragment loads from page 1 into an emptied list.
		dataList.clear();
		pageNo = 1;
		// 已保存经纬度则直接加载，否则先定位
		if(!"".equals(lng) && !"".equals(lat)){
			getData();
		} else {
			// Location is fetched asynchronously; ReleaseLocate fills lng and lat and only then
			// starts the first load.
			new Locate(getActivity(), new ReleaseLocate(), true);
		}
		return v;
	}
	// 定位回调
	private class ReleaseLocate implements Locate.LocateCallback {
		@Override
		public void locateSuccess(Location gpoint) {
			lng = String.valueOf(gpoint.lng);
			lat = String.valueOf(gpoint.lat);
			getData();
		}
		@Override
		public void locateFail(String msg) {
			// On failure the message is shown and the list still loads, with "0" sent as both
			// coordinates.
			try {
				ToastUtil.showToast(getActivity(), msg);
				lng = "0";
				lat = "0";
				getData();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
	}

	// =====================网络请求
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("huserid", UserLoginState.getUserInfo().userid);
		map.put("latitude", lat);
		map.put("longitude", lng);
		map.put("pageNo", pageNo);
		// Page size is fixed at 15 and pageNo starts at 1.
		map.put("pageSize", 15);
		// Captures the refresh generation at send time; the response is applied only if no
		// onRefresh ran in between.
		final int requestRefresh = refreshCount;
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.QUOTE_RESERVE_LIST, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(getActivity()) {
					@Override
					public void onResponseSuccess(String res) {
						super.onResponseSuccess(res);
						if (requestRefresh != refreshCount) {
							return;
						}
						String res1 = JsonUtil
								.getJsonValueByKey(res, "list");
						totalcount = Integer.parseInt(JsonUtil
								.getJsonValueByKey(res, "totalcount"));
						dataList.addAll(JsonUtil.toObjectList(
								res1, QuoteReserveOrder.class));
						myAdapter.notifyDataSetChanged();
						// The empty layout appears only when no rows are held at all, so an empty
						// later page leaves earlier rows visible.
						if (dataList == null || dataList.isEmpty()) {
							empty_view.setVisibility(View.VISIBLE);
						} else {
							empty_view.setVisibility(View.GONE);
						}
						// With totalcount 40, load-more is enabled after page 1 (15 rows) and page
						// 2 (30 rows), and disabled once page 3 brings the list to 40.
						if (dataList != null && totalcount > dataList.size()) {
							mListView.setPullLoadEnable(true);
						} else {
							mListView.setPullLoadEnable(false);
						}
					}
				});
		apiCaller.call(requestEntity, getActivity());
	}

	// 抢单
	private void quote_reserve(int reserveid, String price) {
		// Sends the price text exactly as entered for one reservation; on success it reloads from
		// page 1 so the row can show its grabbed state from fresh data.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("reserveid", reserveid);
		map.put("quotePrice", price);
		map.put("huserid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.HAIRSTYLE_QUOTE_RESERVE, map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(getActivity()) {

					@Override
					public void onResponseSuccess(String res) {
						super.onResponseSuccess(res);
						ToastUtil.showToast(getActivity(), "抢单成功,等待顾客选择");
						onRefresh();
					}

					@Override
					public void onResponseFailed(String res) {
						if (mDialog != null) {
							mDialog.dismiss();
						}
						int resCode = Integer.parseInt(JsonUtil
								.getJsonValueByKey(res, "resultCode"));
						// Result code 2 means this user already bid on the reservation; any other
						// code shows the raw response text.
						switch (resCode) {
						case 2:
							Utils.CenterToast(getActivity(), "此订单您已经抢过了",
									1);
							break;
						default:
							Utils.showToast(getActivity(), "出错啦：" + res);
							break;
						}
					}
				});
		apiCaller.call(requestEntity, getActivity());
	}
	// 点击事件
	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				position = position - 1;

			}

		});

	}

	// 显示dialog, 1 为验证弹参，2为抢单弹参
	private void showDialog(final int type, final int reserveid) {
		// One layout serves both modes: type 1 shows the verification text and hides the price
		// field, type 2 does the reverse. Cancelling a type 1 dialog opens a type 2 dialog for the
		// same reservation, while confirming a type 1 dialog only closes it.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.grab_order_dialog, null);
		TextView title = (TextView) view
				.findViewById(R.id.grab_order_dialog_titleTextId);
		final TextView cancel = (TextView) view
				.findViewById(R.id.grab_order_dialog_cancelId);
		final TextView define = (TextView) view
				.findViewById(R.id.grab_order_dialog_defineId);
		TextView content = (TextView) view
				.findViewById(R.id.grab_order_dialog_contentTextId);
		final EditText editText = (EditText) view
				.findViewById(R.id.grab_order_dialog_editTextId);
		final View editTextparent = view
				.findViewById(R.id.grab_order_dialog_editTextParentId);
		if (type == 1) {
			title.setText("认证提示");
			define.setText("去认证");
			content.setVisibility(View.VISIBLE);
			editTextparent.setVisibility(View.GONE);
		} else if (type == 2) {
			Spannable WordtoSpan = new SpannableString("该套餐的报价(确定后不可修改)");
			// Greys the span from index 6, the opening bracket, up to index 14 exclusive, leaving
			// the six-character prefix in the default colour.
			WordtoSpan.setSpan(new ForegroundColorSpan(Color.GRAY), 6, 14,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			define.setText("抢  单");
			title.setText(WordtoSpan);
			content.setVisibility(View.GONE);
			editTextparent.setVisibility(View.VISIBLE);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (type == 1) {
					showDialog(2, reserveid);
				}
			}
		});
		define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Empty text, "0", "-3" and "abc" each keep the dialog open with a toast; "12.5"
				// passes and is sent as "12.5".
				if (type == 2) {
					String price = editText.getText().toString();
					if (price == null || "".equals(price)) {
						ToastUtil.showToast(getActivity(), "请输入您的报价");
						return;
					}
					// Non-numeric input is rejected. The text as typed is sent, not the
					// parsed float.
					try {
						if (Float.parseFloat(price) <= 0) {
							ToastUtil.showToast(getActivity(), "报价必须大于0元");
							return;
						}
					} catch (NumberFormatException e) {
						ToastUtil.showToast(getActivity(), "请输入有效的报价");
						return;
					}
					quote_reserve(reserveid, price);
				}
				// Reached for type 1 or a valid type 2 price; the dialog closes before the bid
				// response arrives.
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onRefresh() {
		// Bumping the generation first means any in-flight getData response is dropped instead of
		// appending to the list cleared below.
		refreshCount++;
		dataList.clear();
		myAdapter.notifyDataSetChanged();
		pageNo = 1;
		getData();
		// The pull indicators are stopped as soon as the request is sent, not when its response
		// arrives.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// The next page is appended to the rows already held.
		pageNo++;
		getData();
		onLoad();
	}

	public void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Row count follows dataList directly, so notifyDataSetChanged after any append or
			// clear is enough to redraw.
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
			// Any exception while binding is printed and the partly filled row is still returned.
			try {
				ViewHolder holder;
				// New rows are inflated with a fresh ViewHolder stored as the tag; recycled rows
				// reuse that holder.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.grab_order_fragment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.head_name.setText(dataList.get(position).nickname);// 昵称
				holder.yuyueTimeTextView.setText("消费日期:"
						+ dataList.get(position).reserve_date);// 消费日期
				holder.projectTextView
						.setText(dataList.get(position).reserve_project);

				// For example 0.5 gives ".50", which becomes "0.50", and 12.3 gives "12.30" with
				// no change.
				String distance = df
						.format(dataList.get(position).distance);
				if (distance.startsWith(".")) {
					distance = 0 + distance;
				}
				holder.distanceText.setVisibility(View.VISIBLE);
				holder.distanceText.setText(distance + "km");// 距离
				holder.yuyueTypeTextView.setText("发型用途:"
						+ dataList.get(position).hairStyleUse); // 发型用途
				holder.otherTextView.setText("已约:"
						+ dataList.get(position).to_reserve_num + "次 "); // 几次已约
				mImageFetcher.loadImage(
						dataList.get(position).head_img,
						holder.head_imageView);
				if (dataList.get(position).sex == 1) {
					holder.sexImage.setImageResource(R.drawable.sex_male);// 男
				} else {
					holder.sexImage.setImageResource(R.drawable.sex_female);// 女
				}
				// A hairStyleId above 0 marks a reservation this user already bid on; the row is
				// greyed and the click handler refuses a second bid.
				if (dataList.get(position).hairStyleId > 0) {
					holder.btn.setText("已抢单");
					holder.btn.setBackgroundColor(Color.GRAY);
				} else {
					holder.btn.setText("抢单");
					holder.btn.setBackgroundResource(R.drawable.selector_red_btn);
				}
				// Listeners are replaced on every bind, so a recycled row acts on the position it
				// currently shows.
				holder.btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (dataList.get(position).hairStyleId > 0) {
							ToastUtil.showToast(getActivity(), "此订单您已经抢过了");
							return;
						}
						// Only fxs_verify "1" goes straight to the price dialog; any other value
						// shows the verification prompt first.
						if (UserLoginState.getUserInfo().fxs_verify
								.equals("1")) {
							showDialog(2, dataList.get(position).reserve_id); // 可以抢单
						} else {
							showDialog(1, dataList.get(position).reserve_id); // 验证提示
						}
					}
				});
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the avatar opens that customer's member page, passing their
						// userid as the "id" extra.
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
		 * Views are looked up once per inflated row, so rebinding a recycled row skips
		 * findViewById.
		 */
		class ViewHolder {
			ImageView head_imageView;// 头像
			ImageView sexImage;
			TextView head_name;
			TextView yuyueTypeTextView;// 预约类型
			TextView yuyueTimeTextView;// 预约时间
			TextView projectTextView;// 项目名称
			TextView otherTextView;// 其它
			TextView distanceText;// 距离
			Button btn;// 抢单按钮
			public ViewHolder(View view) {
				head_imageView = (ImageView) view
						.findViewById(R.id.grab_order_fragment_item_headImageId);// 头像
				sexImage = (ImageView) view
						.findViewById(R.id.grab_order_fragment_item_sexImageId);// 性别
				head_name = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_nameId);
				yuyueTypeTextView = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_typeId);
				yuyueTimeTextView = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_timeId);
				projectTextView = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_objectNameId); // 项目名称
				otherTextView = (TextView) view
						.findViewById(R.id.grab_order_fragment_item_otherId); // 其它
				distanceText = (TextView) view.findViewById(R.id.grab_order_fragment_item_distanceId);
				btn = (Button) view.findViewById(R.id.grab_order_fragment_item_btnId); // 抢单按钮
			}
		}
	}

}
