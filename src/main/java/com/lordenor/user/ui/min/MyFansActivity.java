/*
 * Shows the logged-in user's fans as a paged pull-to-refresh list, where each row opens the fan's
 * profile and carries a follow toggle. getData fetches one page of 15 into dataList, the shared
 * list that MyAdapter renders. onRefresh clears that list and restarts at page 1, while onLoadMore
 * advances page and appends. The isReflash flag lets only one refresh or load-more run until
 * onLoad clears it, and load-more stays enabled only while the server's totalcount exceeds the
 * rows held. addFollow and cancelFollow change a fan's isFollow only after the server confirms,
 * then redraw the list.
 */
package com.lordenor.user.ui.min;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.MyFans;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的粉丝
 */
public class MyFansActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView mListView;
	private View empty_view;
	/**
	 * page is the 1-based page number sent as pageNo; it moves ahead before a load-more request
	 * and steps back if that request fails.
	 */
	private int page = 1;
	/**
	 * Server-reported number of fans across all pages, compared with the size of dataList to
	 * decide whether more pages remain.
	 */
	private int totalcount = 0;
	private MyAdapter myAdapter;
	/**
	 * True from the start of a refresh or load-more until onLoad runs, so a second pull made while
	 * a request is in flight is ignored.
	 */
	private boolean isReflash = false;
	private List<MyFans> dataList = new ArrayList<MyFans>();
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_listiew_layout);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		initView();
		event();
		getData(1);
	}

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.title_name)).setText("我的粉丝");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		empty_view = findViewById(R.id.empty_Layout);

		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);

		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}

	@Override
	public void event() {
		super.event();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs one ahead of the dataList index, so row 1 is
				// dataList[0]; fans with is_fxs equal to 1 open the stylist page with id and name,
				// and all others open the member page with id only.
				if (dataList.get(position - 1).is_fxs != 1) {
					Intent intent = new Intent(
							MyFansActivity.this.context,
							MemberPageActivity.class);
					intent.putExtra("id", dataList.get(position - 1).userid);
					MyFansActivity.this.startActivity(intent);
				} else {
					Intent intent = new Intent(
							MyFansActivity.this.context,
							HairStylistPageActivity.class);
					intent.putExtra("id", dataList.get(position - 1).userid);
					intent.putExtra("name",
							dataList.get(position - 1).nickname);
					MyFansActivity.this.startActivity(intent);
				}
			}
		});
	}

	/**
	 * flag 1 marks the first load and lets the base callback do its request-prepared handling;
	 * pull actions pass 2, which skips it.
	 */
	private void getData(final int flag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("nickname", "");
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				"queryFansList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
				if (flag == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// New rows are appended, so a refresh depends on onRefresh having cleared dataList
				// before the request.
				dataList.addAll(JsonUtil.toObjectList(res, MyFans.class));

				myAdapter.notifyDataSetChanged();
				// Example: with totalcount 40, the first two pages of 15 leave 15 and then 30
				// rows, so load-more stays on; the third page brings the count to 40 and turns it
				// off.
				if (totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				isEmpty();
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Stepping back keeps page on the last page that loaded, so the next load-more
				// asks for the same page again; page never drops below 1.
				if (page > 1) {
					page--;
				}
				onLoad();
				isEmpty();
			}
		});

		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	private void isEmpty() {
		if (dataList == null || dataList.isEmpty()) {
			empty_view.setVisibility(View.VISIBLE);
		} else {
			empty_view.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clearing and redrawing before the request empties the list at once, and resetting
			// page to 1 makes the appended rows start from the first page.
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			getData(2);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			page++;
			getData(2);
		}
	}

	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	private void addFollow(final MyFans recommend) {
		// When no user is logged in, userId stays 0 and is still sent as videoBean.user_id.
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("addFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(MyFansActivity.this.context, "关注成功");
				// Only the in-memory fan object changes; notifyDataSetChanged then redraws the
				// follow button image from isFollow.
				recommend.isFollow = 1;
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	private void cancelFollow(final MyFans recommend) {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(MyFansActivity.this.context, "取消关注");
				// Same as for following: the local flag is reset and the redraw swaps the button
				// image back.
				recommend.isFollow = 0;
				myAdapter.notifyDataSetChanged();
			}
		});
		apiCaller.call(requestEntity, context);
	}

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
			View view = null;
			if (cacheSparse.get(position) != null) {
				view = cacheSparse.get(position).get();
			}

			// Any exception while binding is printed and the view is still returned, possibly only
			// partly filled.
			try {
				ViewHolder holder;
				// A newly inflated row gets its ViewHolder stored as the view tag, so later binds
				// of that view can skip the findViewById lookups.
				if (view == null) {
					view = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.recommend_list_item, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				final MyFans fan = dataList.get(position);
				holder.nickName.setText(fan.nickname);
				holder.fansNum.setText("粉丝:" + fan.userFansCount);
				// Stylists (is_fxs equal to 1) show fxs_desc as their second line; everyone else
				// shows u_signa.
				if (fan.is_fxs == 1) {
					holder.content.setText(fan.fxs_desc);
				} else {
					holder.content.setText(fan.u_signa);
				}
				if (fan.isFollow == 1) {
					holder.btn.setImageResource(R.drawable.user_fensi_yi);
				} else {
					holder.btn.setImageResource(R.drawable.user_fensi_jia);
				}
				mImageFetcher.loadImage(fan.head_img, holder.headImage);
				holder.btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// isFollow is read when the button is clicked rather than when the row was
						// bound, so the toggle acts on the latest state.
						if (dataList.get(position).isFollow == 1) {
							cancelFollow(dataList.get(position));
						} else {
							addFollow(dataList.get(position));
						}

					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			ImageView headImage;
			TextView nickName;
			TextView content;
			TextView fansNum;
			ImageView btn;

			public ViewHolder(View view) {
				headImage = (ImageView) view
						.findViewById(R.id.recommend_item_headImageId);
				nickName = (TextView) view
						.findViewById(R.id.recommend_item_nameId);
				content = (TextView) view
						.findViewById(R.id.recommend_item_messageId);
				fansNum = (TextView) view
						.findViewById(R.id.recommend_item_fansNumId);
				btn = (ImageView) view
						.findViewById(R.id.recommend_item_btnId);
			}
		}
	}

}
