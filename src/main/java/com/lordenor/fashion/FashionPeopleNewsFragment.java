/*
 * Shows a paged list of news items with an image, title, text, time and issue number, fetched from
 * queryInformationList.do with info type 3 and 15 items per page. getData sends the request, and
 * its callback appends each page to data, refreshes MyAdapter and toggles the empty view and
 * pull-to-load. onRefresh and onLoadMore share the isReflash flag so only one request runs at a
 * time, and loadComplete clears it. Tapping an item opens HtmlActivity with a detail URL built
 * from that item's id.
 */
package com.lordenor.fashion;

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

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.fashion.entity.ActivityListInfo;
import com.lordenor.home.HtmlActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FashionPeopleNewsFragment extends BaseFragment implements
		View.OnClickListener, XListView.IXListViewListener {
	private View view, loadingView;
	private XListView mListView;
	private View emptyView;
	private MyAdapter myAdapter;
	private List<ActivityListInfo> data;
	/**
	 * Static cache of row views keyed by list position, held through soft references so the
	 * garbage collector may reclaim them; initView replaces it with a new empty cache each time
	 * the view is created.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse;
	/**
	 * True while a refresh or load-more request is in flight; loadComplete resets it on both
	 * success and failure.
	 */
	private boolean isReflash;
	/**
	 * Total item count reported by the server, compared with data.size() to decide whether another
	 * page exists.
	 */
	private int totalcount = 0;
	/**
	 * One-based page sent as pageNo; onRefresh resets it to 1, onLoadMore increments it, and a
	 * failed load-more steps it back.
	 */
	private int pageNo = 1;
	/**
	 * Image width in density-independent units for the row images.
	 */
	private int width;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = getLayoutInflater(getArguments()).inflate(
				R.layout.home_activity_layout, null);
		// Screen width minus a 25-unit margin, converted from pixels to dp; for example 1080 px at
		// density 3 gives (1080 - 75) / 3 = 335.
		float d = Utils.getDensity(context);
		width = (int) ((getActivity().getWindowManager().getDefaultDisplay()
				.getWidth() - 25 * d) / d);
		initView();
		event();
		// First load uses mode 1, the variant that calls the plain onRequestPrepared of
		// DefaultHttpCallback.
		getData(1);
		return view;
	}

	public void initView() {
		context = getActivity();
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		data = new ArrayList<ActivityListInfo>();
		cacheSparse = new SparseArray<SoftReference<View>>();
		emptyView = view.findViewById(R.id.empty_Layout);
		mListView = (XListView) view.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Pull-to-load stays off until a response reports more items than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		loadingView = view.findViewById(R.id.loading_viewId);
	}

	public void event() {
		emptyView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked list position is shifted down by one before indexing data; an index
				// that falls outside data throws, and the catch below only logs it.
				position = position - 1;
				try {

					Intent intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("url",
							URLUtils.BASE_URL + "informationDetailForHtml.do"
									+ "?fashionInformationBean.id="
									+ data.get(position).id);
					intent.putExtra("title", "名人详情");
					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * prams selects the request mode: 1 for the first load, 2 for a retry from the empty view
	 * (both run a variant of onRequestPrepared), and 0 for pull refresh or load-more, which runs
	 * neither variant and rolls back pageNo on failure.
	 */
	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("fashionInformationBean.info_type", 3);
		map.put("pageNo", pageNo);
		map.put("pageSize", 15);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				"queryInformationList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity(), loadingView) {
			@Override
			public void onRequestPrepared() {
				if (prams == 1) {
					super.onRequestPrepared();
				} else if (prams == 2) {
					super.onRequestPrepared("");
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				loadComplete();
				// Each successful page is appended to data, so earlier pages stay; onRefresh
				// clears data beforehand to start over.
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalcount"));
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					data.addAll(JsonUtil.toObjectList(res,
							ActivityListInfo.class));
				}
				myAdapter.notifyDataSetChanged();
				if (data != null && !data.isEmpty())
					emptyView.setVisibility(View.GONE);
				else
					emptyView.setVisibility(View.VISIBLE);

				// For example, with totalcount 40, two pages leave 30 items and load-more stays
				// on; the third page brings 40 and turns it off.
				if (data != null && totalcount > data.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the increment from onLoadMore so the same page is requested again; after
				// onRefresh pageNo is already 1, so it is left alone.
				if (prams == 0 && pageNo > 1)
					pageNo--;

				if (myAdapter != null)
					myAdapter.notifyDataSetChanged();

				loadComplete();
				// An empty list after a failure shows the empty view, whose tap retries with
				// getData(2).
				if (data == null || data.isEmpty())
					emptyView.setVisibility(View.VISIBLE);
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_Layout:
			getData(2);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh() {
		// Ignored while another request is pending, so a refresh cannot interleave with a
		// load-more.
		if (!isReflash) {
			isReflash = true;
			// Data is cleared before the request, so a failed refresh leaves an empty list and
			// shows the empty view.
			data.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getData(0);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// Moves to the next page; onResponseFailed steps it back if the request fails.
			pageNo++;
			getData(0);
		}
	}

	/**
	 * Called from both response paths to end the pull animations and allow the next refresh or
	 * load-more.
	 */
	private void loadComplete() {

		isReflash = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (data != null)
				return data.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SoftReference<View> softReference = null;
			View view = null;
			ViewHolder holder;
			// item views are cached per position through soft references
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				softReference = cacheSparse.get(position);
				view = softReference.get();
			}
			// convertView is not used; a row is reused only through the position cache, and every
			// reused or newly inflated row is rebound to the current item below.
			if (view == null) {
				view = getLayoutInflater(getArguments()).inflate(
						R.layout.item_fashion_people_news_list, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.titleTextView.setText(data.get(position).info_title);
			holder.contentTextView.setText(data.get(position).show_content);
			// Items are numbered downward from the list size: with 15 items the first row reads
			// 第15期 and the last 第1期, and loading another page renumbers every row.
			holder.countTextView.setText("第" + (data.size() - position) + "期");
			holder.creatTimeTextView.setText(data.get(position).createtime);
			// Images load at the computed width and a height of 180.
			mImageFetcher.loadImage(data.get(position).showpic,
					holder.imageView, width, 180);
			return view;
		}

		class ViewHolder {
			ImageView imageView;
			TextView contentTextView;
			TextView countTextView;
			TextView titleTextView;
			TextView creatTimeTextView;

			public ViewHolder(View view) {
				imageView = (ImageView) view
						.findViewById(R.id.item_fashion_people_news_list_imag);
				contentTextView = (TextView) view
						.findViewById(R.id.item_fashion_people_news_list_content);
				countTextView = (TextView) view
						.findViewById(R.id.item_fashion_people_news_list_count);
				titleTextView = (TextView) view
						.findViewById(R.id.item_fashion_people_news_list_title);
				creatTimeTextView = (TextView) view
						.findViewById(R.id.item_fashion_people_news_list_creatTime);
			}

		}
	}
}
