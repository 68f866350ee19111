/*
 * Shows the logged-in user's collected star-show entries in a waterfall view, fetched 15 per page
 * from URLUtils.MY_RELATE with queryType 6. Pull-to-refresh clears the list and reloads page 1,
 * and load-more asks for the next page. The isReflash flag blocks a second request until onLoad
 * clears it. Each successful response is appended to dataList, pushed to the view, and compared
 * with the server's totalcount to decide whether load-more may fetch again. Tapping an entry opens
 * StarShowDetailActivity with that entry passed as a Serializable extra.
 */
package com.lordenor.activity.fragment;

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

public class MyCollectStarshowFragment extends Fragment implements View.OnClickListener, MyWaterfallView.XListViewListener {
	/**
	 * Shared instance handed out by getInstance; onDestroy resets it to null so the next
	 * getInstance call builds a new fragment.
	 */
	public static MyCollectStarshowFragment myVoteFragment = null;
	private Context context;
	private LinearLayout loadingLayout;
	private MyWaterfallView mypbListView;
	private int page = 1;
	private int totalcount = 0;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * Set while a request is in flight; onRefresh and onLoadMore do nothing while it is true, and
	 * onLoad clears it.
	 */
	private boolean isReflash = false;
	/**
	 * Starts true so the first load-more asks for page 2; after that each successful response
	 * recomputes it from totalcount.
	 */
	private boolean isLoadMore = true;

	public static MyCollectStarshowFragment getInstance() {
		if (myVoteFragment == null) {
			myVoteFragment = new MyCollectStarshowFragment();
		}
		return myVoteFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.context = getActivity();
		View v = inflater.inflate(R.layout.fragment_mystarshow, null);
		loadingLayout = (LinearLayout) v.findViewById(R.id.theme_loading_layout);
		mypbListView = (MyWaterfallView) v.findViewById(R.id.pblistview);
		mypbListView.setXListListener(this);
		event();
		// dataList lives on the fragment, not the view, so a recreated view is handed the rows
		// already loaded and the loading layout is hidden.
		if (dataList.size() <= 0) {
			getData();
		} else {
			mypbListView.setData(dataList);
			loadingLayout.setVisibility(View.GONE);
		}
		return v;
	}

	@Override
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
			dataList.clear();
			page = 1;
			getData();
		}

	}

	@Override
	public void onLoadMore() {
		 // When no more pages remain, no request is made: onLoad stops the indicator and a toast
		 // is shown instead.
		 if (isLoadMore) {
			 if (!isReflash) {
				 isReflash = true;
				// The page is advanced before the request; on failure the callback steps it back,
				// so a page 2 to 3 attempt that fails leaves page at 2 for the next try.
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
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(MyCollectStarshowFragment.this.context, StarShowDetailActivity.class);
					// The tapped position indexes dataList directly; any exception, such as an
					// out-of-range index or a failed cast, is printed and the tap is ignored.
					intent.putExtra("data", (Serializable) dataList.get(position));
					startActivityForResult(intent, ContentUtils.STAR_SHOW);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	};

	private void getData() {
		if (IsLogin.isLogin(context)) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		map.put("queryType", 6);

		RequestEntity requestEntity = new RequestEntity(URLUtils.MY_RELATE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// With totalcount 40, two loaded pages give 30 rows, so isLoadMore stays true; the
				// third page brings 40 rows and turns it off.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// Rows are appended, so a fresh list depends on onRefresh having cleared dataList
				// before page 1 is requested.
				dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));

				mypbListView.setData(dataList);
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
				// The page > 1 check keeps the page from going below 1 when the first page fails.
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	}
}
