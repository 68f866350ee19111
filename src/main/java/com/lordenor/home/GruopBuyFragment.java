/*
 * Shows the group-buy home screen: a category grid, an advert carousel and a recommended deal
 * list, refreshed from the `groupbuyIndexInfo.do` endpoint. `onCreateView` builds the views and
 * reads the stored location. `getData` then fills `groupBuyListDate` and `AdvertListDate`, which
 * the list adapter and carousel read. `getData` runs from `onResume`, pull-to-refresh or a tap on
 * the failure text. Taps on a category, a deal or the "all" controls open `GroupBuyListActivity`
 * or `GroupBuyDetailActivity`, passing a type code or the deal id with the location.
 */
package com.lordenor.home;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.groupBuy.GroupBuyDetailActivity;
import com.lordenor.groupBuy.GroupBuyListActivity;
import com.lordenor.groupBuy.entity.GroupBuyList;
import com.lordenor.home.entity.Advert;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.CustomListView;
import com.lordenor.view.DCGridView;
import com.lordenor.view.MyViewPager;
import com.lordenor.view.MyViewPager2;
import com.lordenor.view.XPullView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 团购首页面
 * 
 */
public class GruopBuyFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XPullView.OnHeaderRefreshListener {
	/**
	 * Root layout inflated in onCreateView; initView looks up every child through it, so it must
	 * be set first.
	 */
	private View view;
	/**
	 * 轮播
	 */
	private MyViewPager myViewPager;
	/**
	 * 轮播card
	 */
	private MyViewPager2 myViewPager1;
	/**
	 * 总布局
	 */
	private ScrollView scrollView;
	/**
	 * ui部分，“更多”按钮
	 */
	private TextView moreGroupBuy;
	/**
	 * ui部分，更多商品部分
	 */
	private CustomListView recommendList;
	/**
	 * 数据加载失败，显示的textView
	 */
	private TextView loadFailedView;
	/**
	 * 下拉刷新器
	 */
	private XPullView xPullView;
	/**
	 * ui部分，全部团购
	 */
	private Button allGroupBuy;
	/**
	 * Nothing in this class sets this flag; onResume loads data only while it is true.
	 */
	public boolean isCurrentView;
	/**
	 * 结构化的团购数据
	 */
	private List<GroupBuyList> groupBuyListDate;
	/**
	 * Advert entries parsed from the "advertList" key on each successful load; the carousel starts
	 * only when this is non-empty.
	 */
	private List<Advert> AdvertListDate;
	/**
	 * 推荐list的适配器
	 */
	private ListViewAdapter recommendListAdapter;
	/**
	 * Stored location strings, defaulting to "0" when nothing is saved; sent with the request and
	 * passed on to the carousel and the detail screen.
	 */
	private String lon, lat;
	/**
	 * Screen width in pixels, handed to the carousel when advert content is set.
	 */
	private int diaplayWidth;

	/**
	 * gridview的图片
	 */
	private int[] icon = { R.drawable.main_menu_xifa, R.drawable.main_menu_jianfa,
			R.drawable.main_menu_tangfa, R.drawable.main_menu_ranfa,
			R.drawable.main_menu_yanghu, R.drawable.main_menu_jiefa,
			R.drawable.main_menu_jiafa, R.drawable.main_menu_zaoxing

	};
	/**
	 * Gridview的名称
	 */
	private String[] names = { "洗发", "剪发", "烫发", "染发", "养护", "接发", "假发", "造型", };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated before initView runs, because initView looks up its views inside
		// this root.
		view = inflater.inflate(R.layout.groupbuy_home_fragment, null);
		initView();
		// The location is read after initView but before any request, since getData is first
		// reached through onResume, which runs after this method.
		lon = MyShared.getString("longitude", "0");
		lat = MyShared.getString("latitude", "0");
		diaplayWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		event();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume only triggers a fetch when no deals are loaded yet, so returning to a filled
		// screen does not reload it; pull-to-refresh is the way to force a reload.
		if (isCurrentView) {
			if (groupBuyListDate == null || groupBuyListDate.isEmpty()) {
				getData();
			}
		}

	}

	/**
	 * 滚到顶部
	 */
	public void scollTop() {
		// The null check lets callers invoke this before onCreateView has run.
		if (scrollView != null) {
			scrollView.smoothScrollTo(0, 0);
		}
	}

	private void initView() {
		moreGroupBuy = (TextView) view.findViewById(R.id.groupbuy_home_fragment_moreId);
		xPullView = (XPullView) view.findViewById(R.id.groupbuy_home_fragment_xpullView);
		xPullView.setOnHeaderRefreshListener(this);
		loadFailedView = (TextView) view.findViewById(R.id.groupbuy_home_fragment_loadFailedId);
		scrollView = (ScrollView) view.findViewById(R.id.groupbuy_home_fragment_scrollView);
		allGroupBuy = (Button) view.findViewById(R.id.groupbuy_home_fragment_allgroupBuyId);
		allGroupBuy.setOnClickListener(this);
		myViewPager = (MyViewPager) view.findViewById(R.id.groupbuy_home_fragment_viewPagerId);
		myViewPager1 = (MyViewPager2) view.findViewById(R.id.groupbuy_home_fragment_viewPager1Id);
		recommendList = (CustomListView) view.findViewById(R.id.groupbuy_home_fragment_recommendListId);
		recommendList.setDividerShow(false);
		recommendListAdapter = new ListViewAdapter();
		recommendList.setAdapter(recommendListAdapter);
		recommendList.setOnItemClickListener(this);
		initMyViewPager1();
	}

	/**
	 * 初始化广告页轮播
	 */
	private void initMyViewPager() {
		if (AdvertListDate != null && !AdvertListDate.isEmpty()) {
			myViewPager.setAdvertContent(AdvertListDate, diaplayWidth);
			myViewPager.setLocate(lon, lat);
			// The slideShow check keeps a second successful refresh from starting the slideshow
			// again while it is already running; the content and location are still updated each
			// time.
			if (!myViewPager.slideShow) {
				myViewPager.setDuration(400);
				myViewPager.starSlideshow();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops the slideshow started in initMyViewPager when the fragment is destroyed.
		myViewPager.stopSlideshow();
		super.onDestroy();
	}

	/**
	 * 初始化团购类型的gridview
	 */
	private void initMyViewPager1() {
		// Builds a single carousel page holding a 4-column grid of 8 category cells, which gives
		// two rows.
		List<View> list = new ArrayList<View>();
		DCGridView gridView = new DCGridView(getActivity());
		gridView.setHorizontalSpacing(1);
		gridView.setVerticalSpacing(1);
		gridView.setNumColumns(4);
		gridView.setSelector(R.drawable.selector_btn_red_green);
		/** gridview的adapter */
		GridViewAdapter adapter = new GridViewAdapter(8, 1);
		gridView.setAdapter(adapter);
		list.add(gridView);
		myViewPager1.setContent(list);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				Intent intent = new Intent(getActivity(),
						GroupBuyListActivity.class);
				// Categories are sent as 1 to 8 (for example, the third cell, position 2, sends
				// 3), because 0 is used by onClick to mean all group buys.
				intent.putExtra("groupbuy_type", position + 1);
				startActivity(intent);
			}
		});
	}

	public void event() {
		loadFailedView.setOnClickListener(this);
		moreGroupBuy.setOnClickListener(this);
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupbuyBean. latitude", lat);
		map.put("groupbuyBean. longitude", lon);
		// Always asks for the first page of 15 entries, so a refresh replaces the data rather than
		// appending a page.
		map.put("pageNo", 1);
		map.put("pageSize", 15);

		RequestEntity requestEntity = new RequestEntity("groupbuyIndexInfo.do",
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(
				getActivity()) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Both callbacks end the pull-to-refresh header, so the indicator stops whether
				// the request succeeds or fails.
				xPullView.onHeaderRefreshComplete();
				loadFailedView.setVisibility(View.GONE);
				String advert = JsonUtil.getJsonValueByKey(result, "advertList");
				String groupbuyList = JsonUtil.getJsonValueByKey(result,
						"groupbuyList");
                // Both lists are replaced wholesale from the response; the adapter reads
                // groupBuyListDate directly, so notifyDataSetChanged must follow.
                groupBuyListDate = JsonUtil.toObjectList(groupbuyList, GroupBuyList.class);
				AdvertListDate = JsonUtil.toObjectList(advert, Advert.class);
				initMyViewPager();//初始化轮播界面
				recommendList.notifyDataSetChanged();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				xPullView.onHeaderRefreshComplete();
				// The failure text stays visible until the next success hides it; tapping it
				// retries through onClick.
				loadFailedView.setVisibility(View.VISIBLE);
			}

		});
		apiCaller.call(requestEntity, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the failure text re-runs the same request as a pull-to-refresh.
		case R.id.groupbuy_home_fragment_loadFailedId:// 加载失败，点击刷新数据
			getData();
			break;
		case R.id.groupbuy_home_fragment_moreId:
		case R.id.groupbuy_home_fragment_allgroupBuyId:// 查看全部团购：
			/** 当groupbuy_type=0时，表示查看全部团购，否则查看自己点击的类型的团购 */
			Intent intent = new Intent(getActivity(),
					GroupBuyListActivity.class);
			intent.putExtra("groupbuy_type", 0);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(getActivity(), GroupBuyDetailActivity.class);
		// The row position indexes groupBuyListDate directly, which assumes the list has no header
		// rows shifting positions; the location goes out under the keys "ln" and "lat".
		intent.putExtra("id", groupBuyListDate.get(position).id);
		intent.putExtra("ln", lon);
		intent.putExtra("lat", lat);
		startActivity(intent);
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reports 0 rows before the first load or when parsing returned null, so getView is
			// never asked for a missing entry.
			return groupBuyListDate != null ? groupBuyListDate.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every call and convertView is ignored, so rows are never
			// reused.
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_group_buy_recommendlist, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.item_group_but_list_headimg);
			TextView desTextView = (TextView) view
					.findViewById(R.id.item_group_but_list_des);
			TextView price = (TextView) view
					.findViewById(R.id.item_group_but_list_priceId);
			TextView cost_price = (TextView) view
					.findViewById(R.id.item_group_but_list_delpriceId);
			TextView showName = (TextView) view
					.findViewById(R.id.item_group_but_list_shopName);
			TextView view1 = (TextView) view
					.findViewById(R.id.item_group_but_list_distance);
			TextView buyCountText = (TextView) view
					.findViewById(R.id.item_group_but_list_buyCountId);
			showName.setText(groupBuyListDate.get(position).shopname);
			desTextView.setText(groupBuyListDate.get(position).groupbuy_name);
			buyCountText.setText("已售"
					+ groupBuyListDate.get(position).groupbuy_num);
			price.setText("￥"
					+ Utils.getBestPrice(String.valueOf(groupBuyListDate
							.get(position).groupbuy_price)));
			cost_price.setText("￥"
					+ Utils.getBestPrice(String.valueOf(groupBuyListDate.get(
							position).cost_price)));
			// Adds the strike-through flag to the existing paint flags so the original price shows
			// as crossed out beside the current price.
			cost_price.getPaint().setFlags(cost_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
			// The image is loaded by URL through mImageFetcher, which this class uses but does not
			// declare.
			mImageFetcher.loadImage(groupBuyListDate.get(position).showpic,
					imageView);
			return view;
		}

	}

	/**
	 * gridview的adapter
	 */
	private class GridViewAdapter extends BaseAdapter {
		/**
		 * Selects the cell layout; only the value 1 is handled, and any other value makes getView
		 * return null.
		 */
		private int i;
		private int count;

		public GridViewAdapter(int count, int i) {
			this.count = count;
			this.i = i;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View cl, ViewGroup parent) {
			View view = null;
			// Mode 1 draws the category cell whose icon and label share the same index, e.g.
			// position 2 shows the third icon with "烫发".
			if (i == 1) {// 团购界面的类型gridView
				view = getLayoutInflater(getArguments()).inflate(
						R.layout.item_group_buy_home_gridview1, null);
				ImageView img = (ImageView) view
						.findViewById(R.id.item_group_but_home_gridview1_imag);
				TextView name = (TextView) view
						.findViewById(R.id.item_group_but_home_gridview1_text);
				img.setImageResource(icon[position]);
				name.setText(names[position]);
			}
			return view;
		}
	}

	@Override
	public void onRefresh(XPullView view) {
		// A pull-down gesture starts the same full reload as the first load.
		getData();
	}
}
