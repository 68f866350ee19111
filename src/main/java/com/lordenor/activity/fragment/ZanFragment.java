/*
 * Lists the likes received on the user's video shows (mode 1) or hairstyle shows (mode 0) in a
 * paged pull-to-refresh list. getData only sends a request when IsLogin reports a login. Its
 * callback appends each page to dataList, refreshes the adapter, toggles load-more and the empty
 * layout, and then calls onLoad to clear the busy flag. MyAdapter draws each like from dataList:
 * the liker's avatar, name, time, the liked content and a mode-specific label. Tapping a row opens
 * the liked video or show. Tapping an avatar opens either a member page or a stylist page.
 */
package com.lordenor.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.entity.Zan;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.video.VideoDetailActivity;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**收到的点赞记录
 *
 */
@SuppressLint("ValidFragment")
public class ZanFragment extends BaseFragment implements XListView.IXListViewListener {
	public static ZanFragment myVoteFragment = null;
	private XListView mListView;
	private View empty_view;
	private MyAdapter myAdapter;
	private InputBox inputBox;

	/**
	 * The 1-based page number sent as pageNo. It is reset by refresh, raised by load-more and
	 * lowered after a failed load-more.
	 */
	private int page = 1;
	private int totalcount = 0;
	private List<Zan> dataList = new ArrayList<Zan>();
	/**
	 * Blocks a second refresh or load-more until onLoad runs for the current request.
	 */
	private boolean isReflash = false;
	/**
	 * Selects both the endpoint and the row label: 1 for videos, 0 for hairstyle shows.
	 */
	private int mode;

	/**
	 * The framework recreates the fragment through this one; onCreateView then takes the mode
	 * back from the saved state.
	 */
	public ZanFragment() {
	}

	public ZanFragment(int mode) {
		this.mode = mode;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mode", mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Here the fallback is 0 rather than the current field value, so a missing key selects
			// hairstyle-show mode.
			mode = savedInstanceState.getInt("mode");
		}
		View v = inflater.inflate(R.layout.fragment_mygroupbuy_layout, null);
		inputBox = new InputBox(getActivity());
		mImageFetcher.setLoadingImage(R.drawable.loading_avatar);
		empty_view = v.findViewById(R.id.empty_Layout);
		mListView = (XListView) v.findViewById(R.id.xlistview);
		// Load-more stays off until a response shows the total exceeds the rows loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

		event();

		getData(1);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myVoteFragment = null;
		System.gc();
	}

	private void event() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The list positions are one ahead of dataList, so position 1 becomes index 0
				// before the lookup.
				position = position - 1;
				// Mode 1 rows open the video detail screen by video_id. Every other mode opens the
				// show detail screen by starshowid.
				if (mode == 1) {
					Intent intent = new Intent(context,
							VideoDetailActivity.class);
					intent.putExtra("videoId",
							dataList.get(position).video_id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							StarShowDetailActivity.class);
					intent.putExtra("showid",
							dataList.get(position).starshowid);
					startActivity(intent);

				}
			}
		});
	}

	private void getData(final int flag) {
		// When not logged in, no request is made, but onLoad still runs so the refresh indicators
		// stop and the busy flag clears.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			String url = "";
			if (mode == 1) {
				url = "getMyVideoReceivePraise.do";
				// The two endpoints take the user id under different parameter names:
				// videoBean.user_id for videos and userid for shows.
				map.put("videoBean.user_id", UserLoginState.getUserInfo().userid);
			} else if (mode == 0) {
				map.put("userid", UserLoginState.getUserInfo().userid);
				url = "getMyStarShowReceivePraise.do";
			}
			map.put("pageNo", page);
			map.put("pageSize", 15);
			RequestEntity requestEntity = new RequestEntity(url, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {

				@Override
				public void onRequestPrepared() {
					if (flag == 1) {// 参数为1时显示加载框，否则不显示
						super.onRequestPrepared();
					}
				}

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);

					// With a total of 20 and pages of 15, page 1 leaves 20 > 15, so load-more is
					// enabled; page 2 brings the list to 20, so it is disabled.
					totalcount = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "total"));
					String res = JsonUtil.getJsonValueByKey(result, "list");
					dataList.addAll(JsonUtil.toObjectList(res, Zan.class));

					myAdapter.notifyDataSetChanged();
					if (totalcount > dataList.size()) {
						mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
					// The empty layout is shown only when no rows have been loaded across all
					// pages fetched so far.
					if (null == dataList || dataList.isEmpty()) {
						empty_view.setVisibility(View.VISIBLE);
					} else {
						empty_view.setVisibility(View.GONE);
					}
					onLoad();
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// Page 1 is never stepped below 1. A failed page 2 returns to 1, so the next
					// load-more asks for page 2 again.
					if (page > 1) {
						page--;
					}
					onLoad();
					// After a failed request the empty layout is made visible whatever dataList
					// already holds.
					empty_view.setVisibility(View.VISIBLE);
				}
			});
			apiCaller.call(requestEntity, getActivity());
		} else {
			onLoad();
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			// The adapter is told right away so the list shows no rows while page 1 is being
			// fetched.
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
		// Both indicators are stopped because this one method ends refresh, load-more and the
		// not-logged-in case alike.
		mListView.stopRefresh();
		mListView.stopLoadMore();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs
				// only once per inflated row.
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.zanfragment_item, null);
					holder = new ViewHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Zan zan = dataList.get(position);

				holder.nickName.setText(zan.nickname);
				holder.time.setText(zan.timeSpaceDesc);

				// The description is converted by InputBox before display. The next check reads
				// the resulting text, not the raw field.
				holder.content.setText(inputBox.getHtmlContent(zan.video_desc));

				if (mode == 1) {
					holder.textType.setText("喜欢了我的视频造型秀");
				} else if (mode == 0) {
					holder.textType.setText("喜欢了我的发型秀");
				}

				// The content line is hidden when the converted text is empty or only whitespace.
				if (holder.content.getText().toString().trim().equals("")) {
					holder.content.setVisibility(View.GONE);
				} else {
					holder.content.setVisibility(View.VISIBLE);
				}

				mImageFetcher.loadImage(zan.head_img,
						holder.head_imageView);

				// A listener is attached on every bind, so a recycled row always opens the user
				// shown at its current position.
				holder.head_imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 判断是否是造型师
						if (dataList.get(position).is_fxs != 1) {
							Intent intent = new Intent(getActivity(),
									MemberPageActivity.class);
							intent.putExtra("id",
									dataList.get(position).user_id);
							startActivity(intent);
						} else {
							Intent intent3 = new Intent(getActivity(),
									HairStylistPageActivity.class);
							intent3.putExtra("id",
									dataList.get(position).user_id);
							intent3.putExtra("name", dataList.get(position).nickname);
							startActivity(intent3);
						}
					}
				});
			} catch (Exception e) {
				// Any exception while binding is only printed, and the row view is returned as it
				// stands.
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView head_imageView;
			TextView nickName;
			TextView content;
			TextView textType;
			TextView time;

			public ViewHolder(View view) {
				head_imageView = (ImageView) view.findViewById(R.id.headIconId);
				nickName = (TextView) view.findViewById(R.id.zanfragment_item_name);
				content = (TextView) view.findViewById(R.id.zanfragment_item_content);

				textType = (TextView) view.findViewById(R.id.zanfragment_item_text);
				time = (TextView) view.findViewById(R.id.zanfragment_item_time);

			}
		}
	}
}
