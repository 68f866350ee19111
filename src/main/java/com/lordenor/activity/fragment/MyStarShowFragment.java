/*
 * Shows the logged-in user's own star shows in a waterfall grid with pull-to-refresh and
 * load-more. getData requests ten rows of the current page, appends the parsed StarShow2 rows to
 * dataList and passes the whole accumulated list to MyWaterfallView.setData. Whether another page
 * exists is tracked in isLoadMore, not in the view. isReflash blocks overlapping refresh and
 * load-more requests until onLoad clears it. Tapping an item opens its detail screen for a result,
 * and a result code of 1 reloads from page 1.
 */
package com.lordenor.activity.fragment;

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

/**
 * 我的秀
 * 
 * 
 */
public class MyStarShowFragment extends Fragment implements View.OnClickListener,
		MyWaterfallView.XListViewListener {
    
	/**
	 * Shared instance from getInstance; onDestroy resets it to null.
	 */
	public static MyStarShowFragment myStarShowFragment = null;
	/**
	 * Activity captured in onCreateView; the click listener and the no-more toast use it.
	 */
	private Context context;
	private int pageNo = 1;
	private int totalcount = 0;
	private MyWaterfallView myPbListView;
	/**
	 * Request code passed when the detail screen is launched.
	 */
	private final int STAR_SHOW_DETAIL = 1;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	private boolean isReflash = false;
    /**
     * Starts true so the first load-more is allowed; each successful response sets it to whether
     * totalcount exceeds the rows held.
     */
    private boolean isLoadMore =true;
	
	public MyStarShowFragment() {
		super();
	}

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
		myPbListView = (MyWaterfallView) v.findViewById(R.id.pblistview);
		myPbListView.setXListListener(this);

		event();
		getData();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        myStarShowFragment=null;
		System.gc();
	}
	@Override
	public void onClick(View v) {

	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Only dataList is cleared here, so the old items stay in the grid until the response
			// calls setData.
			dataList.clear();
			pageNo = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		
		if(isLoadMore){
			if (!isReflash) {
				isReflash = true;
				pageNo++;
				getData();
			}
		}else {
			// When no page remains, onLoad still runs to clear isReflash and stop the refresh
			// indicator before the toast is shown.
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}
		
		
	}

	private void onLoad() {
		isReflash = false;
		// Only stopRefresh is called; no separate load-more indicator is stopped here.
		myPbListView.stopRefresh();
	}

	private void event() {

		myPbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view,
					int position, long id) {

				try {
					Intent intent = new Intent(context,
							StarShowDetailActivity.class);
					// Here the position indexes dataList directly, with no offset. The row is cast
					// to Serializable, and any exception from the cast or the lookup is only
					// printed.
					intent.putExtra("data", (Serializable) dataList.get(position));
					startActivityForResult(intent, STAR_SHOW_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	private void getData() {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity requestEntity = new RequestEntity(URLUtils.MY_STARSHOW,
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result,
						"list");
				totalcount = Integer.parseInt(JsonUtil
						.getJsonValueByKey(result, "totalcount"));
				dataList.addAll(JsonUtil.toObjectList(res,
						StarShow2.class));
				// setData receives the full accumulated list each time, not just the new page.
				myPbListView.setData(dataList);
				// With totalcount 15, the first page leaves 10 rows and isLoadMore true; the
				// second page brings the count to 15 and sets it false.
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
				// A failed page above 1 steps pageNo back so the next load-more requests the same
				// page again.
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
		// Only resultCode is checked; requestCode is not compared with STAR_SHOW_DETAIL.
		if (resultCode == 1) {
			// reload from the first page after the detail screen reports a change
			dataList.clear();
			pageNo = 1;
			getData();
		}
	}

}
