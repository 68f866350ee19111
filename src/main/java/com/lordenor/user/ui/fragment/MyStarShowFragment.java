/*
 * Lists the logged-in user's own star-show posts in a waterfall view, 10 per page from the
 * MY_STARSHOW endpoint, with pull-to-refresh and load-more. Gestures adjust pageNo and call
 * getData. The success callback appends the page to dataList, rebinds the view and uses totalcount
 * to decide whether more pages exist, then onLoad clears the isReflash guard and stops the
 * indicator. Tapping an item opens the detail screen for a result, and a returned result code of 1
 * reloads the list from the first page. getInstance caches the instance statically and onDestroy
 * releases it.
 */
package com.lordenor.user.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.lordenor.utils.URLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyStarShowFragment extends Fragment implements View.OnClickListener,
		MyWaterfallView.XListViewListener {
	private Context context;
	private MyWaterfallView myPbListView;
	public static MyStarShowFragment myStarShowFragment = null;
	private int pageNo = 1;
	private int totalcount = 0;
	/**
	 * Request code passed when opening the detail screen; onActivityResult does not compare
	 * against it.
	 */
	private final int STAR_SHOW_DETAIL = 1;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * Guards refresh and load-more, so a second gesture is ignored until onLoad runs from either
	 * callback.
	 */
	private boolean isReflash = false;
	private boolean isLoadMore = true;

	public static MyStarShowFragment getInstance() {
		if (myStarShowFragment == null) {
			myStarShowFragment = new MyStarShowFragment();
		}
		return myStarShowFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_mystarshow, null);
		myPbListView = (MyWaterfallView) v
				.findViewById(R.id.pblistview);
		myPbListView.setXListListener(this);
		event();
		// The first view creation requests the current pageNo; later ones reuse the retained dataList.
		if (dataList.isEmpty()) {
			getData();
		} else {
			// Rebinding is needed because the new view starts empty while dataList still holds the
			// earlier pages.
			myPbListView.setData(dataList);
		}
		return v;
	}

	public void onDestroy() {
		super.onDestroy();
		myStarShowFragment = null;
		System.gc();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// pageNo is reset together with the list, so the next append starts at item zero of
			// page 1.
			dataList.clear();
			pageNo = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoadMore) {
			if (!isReflash) {
				isReflash = true;
				pageNo++;
				getData();
			}
		} else {
			// With no more pages, the gesture is ended immediately and a toast is shown instead of
			// a request.
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}
	}

	private void onLoad() {
		isReflash = false;
		myPbListView.stopRefresh();
	}

	private void event() {
		myPbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position,
					long id) {
				try {
					int index = position;
					Intent intent = new Intent(context,
							StarShowDetailActivity.class);
					// The tapped StarShow2 is passed whole as the "data" extra, so the detail
					// screen receives it without another fetch.
					intent.putExtra("data", (Serializable) dataList.get(index));
					startActivityForResult(intent, STAR_SHOW_DETAIL);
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
		Map<String, Object> map = new HashMap<String, Object>();
		// The user id, the page number and the fixed page size of 10 make up the whole query.
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity requestEntity = new RequestEntity(
				URLUtils.MY_STARSHOW, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result,"list");
				totalcount = Integer.parseInt(JsonUtil
						.getJsonValueByKey(result, "totalcount"));
				dataList.addAll(JsonUtil.toObjectList(res,
						StarShow2.class));
				myPbListView.setData(dataList);
				// Example: totalcount 25 at 10 per page gives 10, 20, then 25 items; only after
				// the third page does isLoadMore become false.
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
				// Undoing the increment from onLoadMore lets the next pull retry the page that
				// failed.
				if (pageNo > 1) {
					pageNo--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child result with code 1 clears the list and refetches page 1, so the list is
		// rebuilt from the server.
		if (resultCode == 1) {
			dataList.clear();
			pageNo = 1;
			getData();
		}
	}

}
