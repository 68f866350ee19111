/*
 * Lists the users the logged-in user follows, fetched from queryFollowList.do in pages of 15 into
 * a pull-to-refresh XListView. The shared state is page, totalcount, dataList and the isReflash
 * guard. onRefresh clears the list and resets page to 1, and onLoadMore advances page. getData
 * then appends the response, and onLoad clears the guard and stops both indicators. Each row's
 * button calls addFollow or cancelFollow, which flip that item's is_follow and redraw the list.
 * Tapping a row opens a stylist page or a member page, chosen by the item's is_fxs.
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
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 我的关注
 */
public class MyWatcherActivity extends BaseActivity implements XListView.IXListViewListener{

	private XListView mListView;
	/**
	 * Page numbers start at 1 and are sent as pageNo; a failed load steps the number back.
	 */
	private int page = 1;
	/**
	 * The total reported by the server. Comparing it with dataList.size() decides whether
	 * load-more stays enabled.
	 */
	private int totalcount = 0;
	private List<MyFans> dataList = new ArrayList<MyFans>();
	private MyAdapter myAdapter;
	/**
	 * Set by onRefresh and onLoadMore, and cleared in onLoad. It stops a second request from
	 * starting while one is still pending.
	 */
	private boolean isReflash = false;
	private View empty_view;

	/**
	 * Row views by position, held through soft references so the collector may reclaim them.
	 * getView reuses a view from here when the reference still holds one.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pull_listiew_layout);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		initView();
		event();
		// Flag 1 lets the default callback run its preparation step for the first load; refresh
		// and load-more pass 2 and skip it.
		getData(1);
	}
	
	@Override
	public void initView() {
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("我的关注");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		empty_view = findViewById(R.id.empty_Layout);
		mListView = (XListView) findViewById(R.id.xlistview);
		// Load-more stays off until a response shows that the server has more rows than are
		// loaded.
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
				// the list has a header view, so positions are offset by one
				int index = position - 1;
				// is_fxs 1 opens the stylist page with id and nickname; any other value opens the
				// member page with id only.
				if(dataList.get(index).is_fxs != 1)
				{
					Intent intent = new Intent(context,MemberPageActivity.class);
					intent.putExtra("id", dataList.get(index).userid);
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(context,HairStylistPageActivity.class);
					intent.putExtra("id", dataList.get(index).userid);
					intent.putExtra("name", dataList.get(index).nickname);
					startActivity(intent);
				}
			}
		});
	}
	
	private void getData(final int flag) {
		// When the login check fails, no request is made; only the refresh and load-more
		// indicators are stopped.
		if(IsLogin.isLogin(context))
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("nickname", "");
			map.put("pageNo", page);
			// Example: with totalcount 40, page 1 loads 15 rows (40 > 15, load-more on), and page
			// 3 brings the list to 40 (load-more off).
			map.put("pageSize", 15);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryFollowList.do",
					map);
			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(this) {

						@Override
						public void onRequestPrepared() {
							if (flag == 1)
								super.onRequestPrepared();
						}

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							// The response must carry totalcount as an integer string for
							// parseInt.
							totalcount = Integer.parseInt(JsonUtil
									.getJsonValueByKey(result, "totalcount"));
							String res = JsonUtil.getJsonValueByKey(result,
									"list");
							// Rows are appended. Replacing the list only happens because onRefresh
							// clears it before requesting page 1.
							dataList.addAll(JsonUtil.toObjectList(res,
									MyFans.class));
							myAdapter.notifyDataSetChanged();
							if (totalcount > dataList.size())
								mListView.setPullLoadEnable(true);
							else
								mListView.setPullLoadEnable(false);
							if (dataList == null || dataList.isEmpty()) {
								empty_view.setVisibility(View.VISIBLE);
							} else {
								empty_view.setVisibility(View.GONE);
							}
							onLoad();
						}

						@Override
						public void onResponseFailed(String result) {
							super.onResponseFailed(result);
							// Stepping back means the next load-more asks for the same page again;
							// page never drops below 1 here.
							if (page > 1)
								page--;
							onLoad();
							empty_view.setVisibility(View.VISIBLE);
						}
					});
			apiCaller.call(HairStyleWorkDayInfo, this);
		}
		else
		{
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clearing and notifying before the request empties the visible list at once.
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

	/**
	 * The success, failure and not-logged-in paths all end here, which releases the isReflash
	 * guard.
	 */
	private void onLoad() {
		isReflash = false;
		mListView.stopRefresh();
		mListView.stopLoadMore();	
	}
	
	private class MyAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from dataList by position, so item and id lookups are not
			// used.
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
			// A cleared soft reference yields null, and a fresh row is then inflated and tagged
			// with its holder.
			if (cacheSparse.get(position) != null)
				view = cacheSparse.get(position).get();
			try {
				ViewHolder holder;
				if (view == null) {
					view = LayoutInflater.from(parent.getContext()).inflate(
							R.layout.recommend_list_item, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
				} else
					holder = (ViewHolder) view.getTag();

				final MyFans recommend = dataList.get(position);
				holder.nickName.setText(recommend.nickname);
				holder.fansNum.setText("粉丝:" + recommend.userFansCount);
				if (recommend.is_fxs == 1)
					holder.content.setText(recommend.fxs_desc);
				else
					holder.content.setText(recommend.u_signa);
				// 是否关注 0已关注 1未关注
				if (recommend.is_follow == 0)
					holder.btn.setImageResource(R.drawable.user_fensi_yi);
				else
					holder.btn.setImageResource(R.drawable.user_fensi_jia);
				mImageFetcher.loadImage(recommend.head_img, holder.headImage);
				
				// The listener is attached again on each bind and reads is_follow at click time: 0
				// (followed) calls cancelFollow, and anything else calls addFollow.
				holder.btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(dataList.get(position).is_follow == 0)
							cancelFollow(dataList.get(position));
						else
							addFollow(dataList.get(position));
					}
				});
			} catch (Exception e) {
				// A binding error is only printed; the view is still returned, possibly partly
				// filled.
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
	
	/**添加关注*/
	private void addFollow(final MyFans recommend){

		// Falls back to 0 when no user info is held.
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);

		RequestEntity requestEntity = new RequestEntity(
				"addFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					// This empty override replaces whatever the default callback does before the
					// request.
					@Override
					public void onRequestPrepared() {
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "关注成功");
						// The item is marked followed locally without fetching again, and the
						// redraw switches its button icon.
						recommend.is_follow = 0;
						myAdapter.notifyDataSetChanged();
					}
				});
		apiCaller.call(requestEntity, context);
	}
	
	/**取消关注*/
	private void cancelFollow(final MyFans recommend){

		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("videoBean.to_user_id", recommend.userid);
		map.put("videoBean.user_id", userId);

		RequestEntity requestEntity = new RequestEntity(
				"cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(
				new DefaultHttpCallback(context) {
					@Override
					public void onRequestPrepared() {
					}

					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(context, "取消关注");
						// 1 means not followed, so the next click on this row calls addFollow.
						recommend.is_follow = 1;
						myAdapter.notifyDataSetChanged();
					}
				});
		apiCaller.call(requestEntity, context);
	}
}
