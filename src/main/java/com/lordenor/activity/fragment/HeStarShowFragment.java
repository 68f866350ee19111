/*
 * Fragment listing the current user's show posts in a pull-to-refresh list, ten per page. getData
 * picks the endpoint from the user's role, appends each returned page to dataList and turns
 * load-more on only while the server's total exceeds what is loaded. Refresh resets to page 1 with
 * an empty list, load-more advances the page, and both share the isReflash guard. Tapping a post
 * opens its detail screen for a result, and onActivityResult reloads the list from page 1.
 */
package com.lordenor.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.MyPbListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

/**
 * 我的晒单列表
 */
public class HeStarShowFragment extends Fragment implements View.OnClickListener,
		PbListView.IXListViewListener {

	public static HeStarShowFragment myStarShowFragment = null;
	private Context context;
	private MyPbListView mypbListView;
	private int pageNo = 1;
	private int totalcount = 0;

	private final int STAR_SHOW_DETAIL = 1;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	private boolean isReflash = false;
	
	
	/**
	 * Lazily created single instance, cleared in onDestroy so the next call builds a new one.
	 */
	public static HeStarShowFragment getInstance() {

		if (myStarShowFragment == null) {
			myStarShowFragment = new HeStarShowFragment();
		}
		return myStarShowFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = getActivity();

		View v = inflater.inflate(R.layout.fragment_mystarshow_pb, null);
		mypbListView = (MyPbListView) v
				.findViewById(R.id.pblistview);
		
		// Load-more starts off; getData turns it on once the total shows more pages remain.
		mypbListView.setPullLoadEnable(false);
		mypbListView.mListView.setXListViewListener(this);
		
		event();
		getData();
		return v;
	}

	@Override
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
		// isReflash blocks a second refresh or load-more while one is being started; onLoad clears
		// it and stops the refresh indicator.
		if(!isReflash){
			isReflash = true;
			dataList.clear();
			pageNo = 1;
			getData();
			onLoad();
		}
	}
	
	@Override
	public void onLoadMore() {
		if(!isReflash){
			isReflash = true;
			pageNo = pageNo + 1;
			getData();
			onLoad();
		}
	}
	
	private void onLoad() {
		isReflash = false;
		mypbListView.stopRefresh();
	}
	
	private void event() {
		mypbListView.mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are shifted by one relative to dataList: position 1 opens
				// dataList[0], and position 0 gives index -1, whose exception the catch absorbs.
				int i = position - 1;
				try {
					Intent intent = new Intent(context,
							StarShowDetailActivity.class);
					intent.putExtra("data", (Serializable) dataList.get(i));
					startActivityForResult(intent, STAR_SHOW_DETAIL);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	private void getData() {

		String url = "";
		// A user whose is_fxs is "1" gets the custom list URL, anyone else the hairstylist URL.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			url = URLUtils.MY_STARSHOW_BY_CUSTOM;
		} else {
			url = URLUtils.MY_STARSHOW_BY_HAIRSTYLE;
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(url, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				// Pages accumulate in dataList, so callers clear it before reloading from page 1.
				dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));
				mypbListView.setData(dataList);
				
				// Example: with totalcount 25, page 1 loads 10 and leaves load-more on; after page
				// 3 the list holds 25 and load-more is turned off.
				if(dataList!=null && totalcount > dataList.size()){
					mypbListView.setPullLoadEnable(true);
				}else{
					mypbListView.setPullLoadEnable(false);
				}
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compared against the request constant 1. A detail screen that finishes with result code
		// 1 triggers a reload from page 1 into an emptied list.
		if(resultCode == STAR_SHOW_DETAIL){
			dataList.clear();
			pageNo = 1;
			getData();
		}
	}
}
