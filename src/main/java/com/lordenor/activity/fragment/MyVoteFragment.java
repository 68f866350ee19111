/*
 * Shows, in a MyPbListView, a paged staggered list of StarShow2 items fetched from MY_RELATE with
 * queryType 1. Pull-to-refresh clears the list and resets page to 1, load-more advances page, and
 * isReflash blocks either from starting while a request is pending. Each successful response
 * appends items, passes the full list to setData, sets load-more from totalcount and the loaded
 * count, and shows or hides the empty view. Because the fields live on the shared getInstance
 * fragment, a recreated view restores the cached list and its load-more state without a new
 * request.
 */
package com.lordenor.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.MyPbListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

/**
 * 我给别人点赞的界面
 */
public class MyVoteFragment extends BaseFragment implements View.OnClickListener, PbListView.IXListViewListener {
	private LinearLayout loadingLayout;
	private MyPbListView myPbListView;
	private int page = 1;
	private int totalcount = 0;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	private boolean isReflash = false;
	private View empty_view;
	private Context context;
	/**
	 * Shared instance from getInstance, cleared in onDestroy so the next call creates a new
	 * fragment.
	 */
	public static MyVoteFragment myVoteFragment = null;

	public static MyVoteFragment getInstance() {
		if (myVoteFragment == null) {
			myVoteFragment = new MyVoteFragment();
		}
		return myVoteFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		View v = inflater.inflate(R.layout.fragment_mystarshow_pb, null);

		// Image fade-in is disabled on the inherited fetcher for this list.
		mImageFetcher.setImageFadeIn(false);
		loadingLayout = (LinearLayout) v
				.findViewById(R.id.theme_loading_layout);
		empty_view = v.findViewById(R.id.empty_Layout);
		myPbListView = (MyPbListView) v.findViewById(R.id.pblistview);
		myPbListView.setPullLoadEnable(true);
		myPbListView.mListView.setXListViewListener(this);

		event();
		if (dataList.size() <= 0) {
			getData();
		} else {
			// Restores the full display from cached state: data, load-more from the saved
			// totalcount (for example 30 < 40 keeps it on), and the empty view hidden, since this
			// branch runs only with a non-empty list.
			loadingLayout.setVisibility(View.GONE);
			myPbListView.setData(dataList);
			myPbListView.setPullLoadEnable(totalcount > dataList.size());
			empty_view.setVisibility(View.GONE);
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
			// The list is emptied and page reset; the view updates when the page-1 response calls
			// setData.
			dataList.clear();
			page = 1;
			getData();
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The next page is requested; a failure brings page back down.
			page++;
			getData();
		}
	}

	private void onLoad() {
		isReflash = false;
		// Ends the list's refresh indicator after either kind of request.
		myPbListView.stopRefresh();
	}

	private void event() {
		myPbListView.mListView
				.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(PLA_AdapterView<?> parent,
							View view, int position, long id) {
						// Converts the click position to a dataList index by subtracting one, so
						// position 1 opens dataList.get(0). An index out of range throws and is
						// only printed.
						int index = position - 1;
						try {
							Intent intent = new Intent(context,
									StarShowDetailActivity.class);
							intent.putExtra("data",
									(Serializable) dataList.get(index));
							startActivityForResult(intent,
									ContentUtils.STAR_SHOW);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		// queryType 1 is sent with the user id and page fields of 15 items per page.
		map.put("queryType", 1);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.MY_RELATE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Integer.parseInt throws on a non-numeric totalcount, which happens before any
				// items are added.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));
				// The full accumulated list is handed to the view on each successful response.
				myPbListView.setData(dataList);
				if (totalcount > dataList.size()) {
					myPbListView.setPullLoadEnable(true);
				} else {
					myPbListView.setPullLoadEnable(false);
				}
				if (dataList != null && !dataList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Keeps page at the last loaded page after a failed load-more, so a retry asks for
				// the same page.
				if (page > 1) {
					page--;
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
	@Override
	public void onDestroyView() {
		// Releases the list view's resources before the fragment view goes away.
		myPbListView.destoryView();
		super.onDestroyView();
	}
}
