/*
 * Shows the logged-in user's collected star-show items in a pull-to-refresh waterfall list,
 * fetched 15 per page from the MY_RELATE endpoint. onRefresh and onLoadMore adjust the page
 * counter and call getData. Its success callback appends the page to dataList, pushes the list to
 * the view, recomputes isLoadMore and ends the gesture through onLoad. The isReflash flag is
 * shared by these paths, so a pull gesture does not start a second request while one is pending. A
 * single instance is kept in a static field until onDestroy clears it.
 */
package com.lordenor.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solraria.MyWaterfallView;
import com.solraria.StaggeredGridView;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectStarshowFragment extends Fragment implements
		View.OnClickListener, MyWaterfallView.XListViewListener {
	private Context context;
	private LinearLayout loadingLayout;
	private MyWaterfallView mypbListView;
	/**
	 * Holds the instance handed out by getInstance; onDestroy resets it to null so the next call
	 * builds a fresh fragment.
	 */
	public static MyCollectStarshowFragment myVoteFragment = null;
	private int page = 1;
	private int totalcount = 0;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * True while a pull-triggered request is pending; it is set before getData and reset only in
	 * onLoad.
	 */
	private boolean isReflash = false;
	/**
	 * Recomputed after each successful page; false makes onLoadMore end the gesture with a toast
	 * instead of sending a request.
	 */
	private boolean isLoadMore = true;

	public static MyCollectStarshowFragment getInstance() {
		if (myVoteFragment == null) {
			myVoteFragment = new MyCollectStarshowFragment();
		}
		return myVoteFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_mystarshow, null);
		loadingLayout = (LinearLayout) v.findViewById(R.id.theme_loading_layout);
		mypbListView = (MyWaterfallView) v
				.findViewById(R.id.pblistview);
		mypbListView.setXListListener(this);
		event();
		// dataList survives view recreation on the retained instance, so a rebuilt view that
		// already has data skips both the loading layout and the request.
		if (dataList.size() > 0) {
			loadingLayout.setVisibility(View.GONE);
		} else {
			getData();
		}
		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		myVoteFragment = null;
		System.gc();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clearing before getData means the success callback's addAll rebuilds the list from
			// page 1 rather than appending onto old items.
			dataList.clear();
			page = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoadMore) {
			if (!isReflash) {
				isReflash = true;
				// The page is advanced before the request; onResponseFailed steps it back so the
				// next pull retries the same page.
				page++;
				getData();
			}
		} else {
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}
	}

	private void onLoad() {
		isReflash = false;
		mypbListView.stopRefresh();
	}

	private void event() {
		mypbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position,
					long id) {
				try {
					// The grid position is used directly as the dataList index; any exception from
					// the lookup or the launch is only printed.
					int index = position;
					Intent intent = new Intent(context,
							StarShowDetailActivity.class);
					//点击的是哪一个取datalist中的哪一项
					intent.putExtra("data", (Serializable) dataList.get(index));
					startActivityForResult(intent, ContentUtils.STAR_SHOW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 去服务器取数据
	 * 
	 */
	private void getData() {
		// Without a login no request is sent, but onLoad still runs so the indicator stops and
		// isReflash is released.
		if (IsLogin.isLogin(context)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("pageNo", page);
			map.put("pageSize",15);
			map.put("queryType", 6);
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.MY_RELATE, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
					getActivity()) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					totalcount = Integer.parseInt(JsonUtil
							.getJsonValueByKey(result, "totalcount"));
					String res = JsonUtil.getJsonValueByKey(result,
							"list");
					dataList.addAll(JsonUtil.toObjectList(res,
							StarShow2.class));
					mypbListView.setData(dataList);
					// Example with totalcount 40 and 15 per page: after page 2 the list holds 30,
					// so loading more stays on; after page 3 it holds 40 and it turns off.
					if (dataList != null && totalcount > dataList.size()) {
						isLoadMore = true;
					} else {
						isLoadMore = false;
					}
					onLoad();
				}

				@Override
				public void onResponseFailed(String result) {
					super.onResponseFailed(result);
					// The counter never drops below 1, so a failed first load or refresh retries
					// page 1.
					if (page > 1) {
						page--;
					}
					onLoad();
				}
			});
			apiCaller.call(requestEntity, getActivity());
		} else {
			onLoad();
		}
	}

}
