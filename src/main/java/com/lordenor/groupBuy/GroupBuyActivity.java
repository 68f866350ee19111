/*
 * Group-buy home screen: getData posts the stored longitude and latitude to groupbuyIndexInfo.do
 * and fills an advert slideshow and a recommended list from the response. A fixed eight-cell
 * category grid opens GroupBuyListActivity with types 1 to 8, and the "more" and "all" controls
 * open it with type 0. Tapping a recommended row opens GroupBuyDetailActivity with that row's id
 * and the coordinates. Pull-to-refresh re-requests the data without the prepared step, and a
 * failure shows loadFailedView, whose tap retries.
 */
package com.lordenor.groupBuy;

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

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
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

public class GroupBuyActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, XPullView.OnHeaderRefreshListener {

	private XPullView xPullView;
	private TextView loadFailedView, moreGroupBuy;
	private ScrollView scrollView;
	private MyViewPager myViewPager;
	private CustomListView recommendList;
	private Button allGroupBuy;
	private ListViewAdapter recommendListAdapter;
	private MyViewPager2 myViewPager1;
	/**
	 * Replaced as a whole on each successful response and read directly by ListViewAdapter and
	 * onItemClick.
	 */
	private List<GroupBuyList> groupBuyListDate;
	private int diaplayWidth;
	private List<Advert> AdvertListDate;// 幻灯片数据
	/**
	 * Parallel to names: index i gives the icon and label of grid cell i, and both arrays have
	 * eight entries to match the grid's count of 8.
	 */
	private int[] icon = { R.drawable.main_menu_xifa, R.drawable.main_menu_jianfa,
			R.drawable.main_menu_tangfa, R.drawable.main_menu_ranfa,
			R.drawable.main_menu_yanghu, R.drawable.main_menu_jiefa,
			R.drawable.main_menu_jiafa, R.drawable.main_menu_zaoxing };
	private String[] names = { "洗发", "剪发", "烫发", "染发", "养护", "接发", "假发", "造型" };
	public boolean isCurrentView;
	/**
	 * Coordinates kept as strings from MyShared, defaulting to "0", and sent with the request and
	 * to the detail screen.
	 */
	private String lon, lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_home_fragment);
		initView();
		// The coordinates and display width are read before getData, because the request map uses
		// lon and lat and the response handler passes diaplayWidth to the slideshow.
		lon = MyShared.getString("longitude", "0");
		lat = MyShared.getString("latitude", "0");
		diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		getData(1);
		event();
	}

	/**
	 * Smoothly scrolls the page back to the top when the scroll view exists.
	 */
	public void scollTop() {
		if (scrollView != null)
			scrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void initView() {
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		TextView liveStreamName = (TextView) findViewById(R.id.title_name);
		liveStreamName.setText("团购");
		moreGroupBuy=(TextView)findViewById(R.id.groupbuy_home_fragment_moreId);
		xPullView = (XPullView) findViewById(R.id.groupbuy_home_fragment_xpullView);
		xPullView.setOnHeaderRefreshListener(this);
		xPullView.setPullLoadEnable(false);
		loadFailedView = (TextView) findViewById(R.id.groupbuy_home_fragment_loadFailedId);
		scrollView = (ScrollView) findViewById(R.id.groupbuy_home_fragment_scrollView);
		allGroupBuy = (Button) findViewById(R.id.groupbuy_home_fragment_allgroupBuyId);
		allGroupBuy.setOnClickListener(this);
		myViewPager = (MyViewPager) findViewById(R.id.groupbuy_home_fragment_viewPagerId);
		myViewPager1 = (MyViewPager2) findViewById(R.id.groupbuy_home_fragment_viewPager1Id);
		recommendList = (CustomListView) findViewById(R.id.groupbuy_home_fragment_recommendListId);
		recommendList.setDividerShow(false);
		recommendListAdapter = new ListViewAdapter();
		recommendList.setAdapter(recommendListAdapter);
		recommendList.setOnItemClickListener(this);
		initMyViewPager1();
		addViewPager(myViewPager.mViewPager);
	}

	/**
	 * Runs after each successful response; with no adverts it does nothing and leaves the pager as
	 * it was.
	 */
	private void initMyViewPager() {
		if (AdvertListDate == null || AdvertListDate.isEmpty())
			return;

		myViewPager.setAdvertContent(AdvertListDate, diaplayWidth);
		myViewPager.setLocate(lon, lat);
		// The slideshow is started only if it is not already running, so a pull refresh updates
		// the adverts without starting it again.
		if (!myViewPager.slideShow) {
			myViewPager.setDuration(400);
			myViewPager.starSlideshow();
		}

	}

	@Override
	public void onDestroy() {
		// Stops the slideshow before the activity is torn down.
		myViewPager.stopSlideshow();
		super.onDestroy();
	}

	/**
	 * Builds the single-page category grid of four columns; grid position 0 sends groupbuy_type 1
	 * and position 7 sends 8, leaving 0 for the "more" and "all" controls.
	 */
	private void initMyViewPager1() {
		List<View> list = new ArrayList<View>();
		DCGridView gridView = new DCGridView(this);
		gridView.setHorizontalSpacing(2);
		gridView.setVerticalSpacing(2);
		gridView.setNumColumns(4);
		gridView.setSelector(R.drawable.selector_btn_red_green);
		gridView.setAdapter(new GridViewAdapter(8, 1));
		list.add(gridView);
		myViewPager1.setContent(list);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(context,
						GroupBuyListActivity.class);
				intent.putExtra("groupbuy_type", position + 1);
				startActivity(intent);
			}
		});

	}

	@Override
	public void event() {
		loadFailedView.setOnClickListener(this);
		moreGroupBuy.setOnClickListener(this);
	}

	/**
	 * type 1 runs the callback's prepared step, while a pull refresh passes 2 and skips it; both
	 * ask for the first page of 15.
	 */
	private void getData(final int type) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("groupbuyBean. latitude", lat);
		map.put("groupbuyBean. longitude", lon);
		map.put("pageNo", 1);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity("groupbuyIndexInfo.do",
				map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				if (type == 1) {
					super.onRequestPrepared();
				}
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The pull header is closed on success and on failure, so the refresh animation
				// always ends.
				xPullView.onHeaderRefreshComplete();
				loadFailedView.setVisibility(View.GONE);
				String advert = JsonUtil.getJsonValueByKey(result, "advertList");
				String groupbuyList = JsonUtil.getJsonValueByKey(result,
						"groupbuyList");
				// Both lists are replaced rather than appended, since each request fetches page 1
				// again.
				groupBuyListDate = JsonUtil.toObjectList(groupbuyList,
						GroupBuyList.class);
				AdvertListDate = JsonUtil.toObjectList(advert, Advert.class);
				initMyViewPager();
				// The recommended list is told to redraw only when the new list has entries.
				if (groupBuyListDate != null && !groupBuyListDate.isEmpty()) {
					recommendList.notifyDataSetChanged();
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				xPullView.onHeaderRefreshComplete();
				// The failure message stays visible until a later success hides it; tapping it
				// calls getData(1).
				loadFailedView.setVisibility(View.VISIBLE);
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.groupbuy_home_fragment_loadFailedId:
			getData(1);
			break;
		case R.id.groupbuy_home_fragment_moreId:
		case R.id.groupbuy_home_fragment_allgroupBuyId:
			Intent intent = new Intent(context,
					GroupBuyListActivity.class);
			intent.putExtra("groupbuy_type", 0);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context,
				GroupBuyDetailActivity.class);
		// The row position indexes groupBuyListDate directly, and lon is passed under the key
		// "ln".
		intent.putExtra("id", groupBuyListDate.get(position).id);
		intent.putExtra("ln", lon);
		intent.putExtra("lat", lat);
		startActivity(intent);
	}

	private class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (groupBuyListDate != null)
				return groupBuyListDate.size();
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each call inflates a new row and ignores convertView, then fills shop name, title, sold
		 * count and prices from the item at this position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_group_buy_recommendlist, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.item_group_but_list_headimg);
			TextView desTextView = (TextView) view
					.findViewById(R.id.item_group_but_list_des);
			TextView price = (TextView) view
					.findViewById(R.id.item_group_but_list_priceId);// 售价
			TextView cost_price = (TextView) view
					.findViewById(R.id.item_group_but_list_delpriceId);// 原价
			TextView showName = (TextView) view
					.findViewById(R.id.item_group_but_list_shopName);
			TextView distanceTextView = (TextView) view
					.findViewById(R.id.item_group_but_list_distance);
			TextView buyCountText = (TextView) view
					.findViewById(R.id.item_group_but_list_buyCountId);// 已售份数
			showName.setText(groupBuyListDate.get(position).shopname);
			desTextView.setText(groupBuyListDate.get(position).groupbuy_name);
			buyCountText.setText("已售" + groupBuyListDate.get(position).groupbuy_num);
			// Both prices pass through Utils.getBestPrice and are shown after a ¥ sign; the second
			// is the original price.
			price.setText("¥"
					+ Utils.getBestPrice(String.valueOf(groupBuyListDate
							.get(position).groupbuy_price)));
			cost_price.setText("¥"
					+ Utils.getBestPrice(String.valueOf(groupBuyListDate
							.get(position).cost_price)));
			// Strike-through is added to the paint's existing flags, keeping anti-aliasing.
			cost_price.getPaint().setFlags(cost_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// The head image loads asynchronously into the new row's ImageView.
			mImageFetcher.loadImage(groupBuyListDate.get(position).showpic,
					imageView);
			return view;
		}
	}

	/**
	 * Adapter for the category grid: count fixes the number of cells, and flag chooses the layout.
	 */
	private class GridViewAdapter extends BaseAdapter {

		private int count;
		private int flag;

		public GridViewAdapter(int count, int i) {
			this.count = count;
			this.flag = i;
		}

		@Override
		public int getCount() {
			return count;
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
			View view = null;
			ImageView img;
			TextView name;
			// Only flag 1 builds a view, reading icon and names at this position, so count must
			// not exceed the eight array entries.
			if (flag == 1) {
				view = getLayoutInflater().inflate(
						R.layout.item_group_buy_home_gridview1, null);
				img = (ImageView) view
						.findViewById(R.id.item_group_but_home_gridview1_imag);
				name = (TextView) view
						.findViewById(R.id.item_group_but_home_gridview1_text);
				img.setImageResource(icon[position]);
				name.setText(names[position]);
			}
			return view;
		}
	}

	/**
	 * Pull-to-refresh reloads through getData(2), so no prepared step runs before the request.
	 */
	@Override
	public void onRefresh(XPullView view) {
		getData(2);
	}
}
