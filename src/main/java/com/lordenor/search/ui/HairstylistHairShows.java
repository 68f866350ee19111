/*
 * Shows a paged waterfall grid of one stylist's show posts, chosen by the "id" and "name" intent
 * extras. onCreate requests page 1 with the default request-prepared display. Pull-to-refresh and
 * load-more request further pages of 10 without that display, and isReflash lets only one of them
 * run at a time. Each successful response appends to dataList and hands the whole list to the
 * grid. Tapping a cell opens the detail screen for that post.
 */
package com.lordenor.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solraria.MyWaterfallView;
import com.solraria.StaggeredGridView;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.utils.URLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HairstylistHairShows extends BaseActivity implements MyWaterfallView.XListViewListener {

	private MyWaterfallView myPbListView;
	private String id;
	private String name;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	private int totalcount = 0;
	/**
	 * True while a refresh or load-more request is in flight; onLoad clears it after either
	 * response, so gestures made during a request are ignored.
	 */
	private boolean isReflash = false;
	private int pageNo = 1;

	/**
	 * Whether the server reported more rows than dataList holds; it starts true and is recomputed
	 * after each successful page.
	 */
	private boolean isLoadMore = true;

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Cleared before the request so the new first page is not appended after stale rows.
			dataList.clear();
			pageNo = 1;
			getData(0);
		}
	}

	@Override
	public void onLoadMore() {
		if (isLoadMore) {
			if (!isReflash) {
				isReflash = true;
				// Advanced before the request; onResponseFailed steps it back so a retry asks for
				// the same page.
				pageNo++;
				getData(0);
			}
		} else {
			onLoad();
			ToastUtil.showToast(context, "没有更多了");
		}

	}

	private void onLoad() {
		isReflash = false;
		myPbListView.stopRefresh();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_hairstylist_hiarshow);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		initView();
		setValue();
		event();
		// Passing 1 lets onRequestPrepared run the base prepared behaviour only for this first
		// load; refresh and load-more pass 0.
		getData(1);
	}

	@Override
	public void initView() {
		super.initView();
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(name);
		myPbListView = (MyWaterfallView) findViewById(R.id.memberInfo_list);

	}

	@Override
	public void setValue() {

	}

	@Override
	public void event() {
		myPbListView.setXListListener(this);
		myPbListView.mListView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {

			@Override
			public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
				try {
					Intent intent = new Intent(HairstylistHairShows.this, StarShowDetailActivity.class);
					// The grid position indexes dataList directly, with no offset.
					intent.putExtra("data", (Serializable) dataList.get(position));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", id);
		map.put("pageNo", pageNo);
		map.put("pageSize", 10);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.MY_STARSHOW, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
				if (prams == 1)
					super.onRequestPrepared();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt((JsonUtil.getJsonValueByKey(result, "totalcount")));
				dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));
				// The full accumulated list is passed each time, not just the new page.
				myPbListView.setData(dataList);
				// Example: totalcount 25 with pages of 10 keeps isLoadMore true at 10 and 20 rows
				// and turns it false at 25.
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
				// Only undoes a load-more increment; a failed first page stays at page 1.
				if (pageNo > 1)
					pageNo--;
				onLoad();
			}

		});

		apiCaller.call(HairStyleWorkDayInfo, this);
	}
}
