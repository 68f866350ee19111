/*
 * Lists salons for the stored city, filtered by area and sorted by one of three orders, with each
 * row's distance from the user's position. Start-up requests page 1 at the stored coordinates, and
 * if both are zero it also starts locating; a successful fix saves the new coordinates and
 * requests page 1 again. The area and sort popups, pull-to-refresh, load-more and the locate
 * callback all go through getData, which replaces or extends dataList for MyAdapter. A response
 * with exactly one shop skips the list and opens that shop's detail screen.
 */
package com.lordenor.search.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.PoiMapActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.search.entity.Area;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.search.entity.Shop;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView titleTv;
	/**
	 * Sent as pageNo; set back to 1 whenever the filter, sort order or position changes.
	 */
	private int page = 1;
	private int totalcount = 0;
	/**
	 * Set by refresh and load-more while their request runs; the popup and locate paths call
	 * getData without checking it.
	 */
	private boolean isReflash = false;
	private List<Shop> dataList = new ArrayList<Shop>();
	private XListView mListView = null;
	private View ProgressLayout;
	private View empty_view;

	private ImageView goHome;

	private MyAdapter myAdapter;

	/**
	 * Screen width in pixels; popups are made half this wide.
	 */
	private int diaplayWidth;

	private List<String> orderList;
	/** 搜索类型：1离我最近 2点评最多 3点击最多 **/
	private int queryType = 1;
	/** 区域ID **/
	private String areaid = "0";
	/** 城市ID **/
	private String cityCode;

	private TextView whereButton;
	private TextView sortButton;
	private PopupWindow popupWindow;
	private ListView poplistView;
	private List<String> areaNames;
	private List<Area> areas;
	/**
	 * Tells the shared popup's click handler which list it shows: 1 for areas, 0 for sort orders.
	 */
	private int flag;

	private View leftBtn;
	private View rightBtn;
	private CityOper cityOper;

	private ImageView rightImageView;
	/**
	 * The user's latitude and longitude; both being 0 means no stored position, which makes
	 * onCreate start locating.
	 */
	private double lat;
	private double ln;
	private TextView locationTextView;
	private View locationView;
	private ImageView locationImg;
	private Locate locate;

	private DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * Indexed by Shop.total_comment_level, so that level must be 0 to 5.
	 */
	private int[] starImage = new int[] { R.drawable.dp_avg0, R.drawable.dp_avg1, R.drawable.dp_avg2,
			R.drawable.dp_avg3, R.drawable.dp_avg4, R.drawable.dp_avg5 };

	private boolean isLocate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_merchant);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		iniQuery();
		initView();
		event();
		// The stored position is read back as strings defaulting to "0", so a first run yields
		// 0,0.
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		isLocate = true;
		locationTextView.setText(MyShared.getString("address", " "));
		locationImg.setSelected(false);
		// Requests at once with whatever position is stored; if locating follows, ShopLocate
		// requests page 1 again with the fix.
		getData(1);
		if (ln == 0 && lat == 0) {
			locationImg.setSelected(true);
			locationTextView.setText("正在定位...");
			locate = new Locate(context, new ShopLocate());
		}
	}

	private void iniQuery() {
		cityOper = new CityOper(context);
		// Without a city match cityCode stays null, and that null is what getData puts under
		// cityid.
		if (cityOper.findByFullName(MyShared.getString("city_name", "")) != null) {
			cityCode = cityOper.findByFullName(MyShared.getString("city_name", "")).getId();
		}
		poplistView = new ListView(this);
		// Label order must match the queryType values 1, 2 and 3 chosen by popup position.
		orderList = new ArrayList<String>();
		orderList.add("离我最近");
		orderList.add("点评最多");
		orderList.add("点击最多");
	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("沙龙");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		rightImageView = (ImageView) findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.selector_location_icon);
		rightImageView.setVisibility(View.VISIBLE);

		ProgressLayout = findViewById(R.id.ProgressLayoutId);
		whereButton = (TextView) findViewById(R.id.search_result_bt1);
		sortButton = (TextView) findViewById(R.id.search_result_bt3);
		leftBtn = findViewById(R.id.search_leftBtn);
		rightBtn = findViewById(R.id.search_rightBtn);
		locationTextView = (TextView) findViewById(R.id.laction_text);
		locationImg = (ImageView) findViewById(R.id.laction_refreshBtnId);
		locationView = findViewById(R.id.laction_refreshViewId);
		empty_view = findViewById(R.id.empty_Layout);

		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setDividerHeight(0);
		// Load-more starts off; getData switches it on only while totalcount exceeds the rows
		// held.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

	}

	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		locationView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, MerchantDetailActivity.class);
				// List positions are one ahead of dataList here, so position 1 opens
				// dataList.get(0); the attest extra this activity received is passed on,
				// defaulting to 0.
				intent.putExtra("data", (Serializable) dataList.get(position - 1));
				intent.putExtra("attest", getIntent().getIntExtra("attest", 0));
				startActivity(intent);
			}
		});
	}

	/**
	 * Both popups reuse one ListView; its adapter and click handler are replaced on each call, and
	 * the handler reads flag to decide what a tap means.
	 */
	private void showPopuWindow(View v, List<String> list) {
		poplistView.setAdapter(new ArrayAdapter<String>(context, R.layout.popuwindow_listview_item, list));
		poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		popupWindow = Utils.showPopuWindow(context, v, poplistView, diaplayWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (flag == 1) {
					if (areas != null && !areas.isEmpty()) {
						// Index 0 is the all-areas entry added in onClick, whose id is "0"; other
						// positions take that area's own id.
						if (position == 0) {
							areaid = "0";
							whereButton.setText(areas.get(position).name);
						} else {
							areaid = areas.get(position).id;
							whereButton.setText(areas.get(position).name);
						}
					}
				} else {
					// Sort position n becomes queryType n+1, matching the labels in orderList.
					switch (position) {
					case 0:
						queryType = 1;
						break;
					case 1:
						queryType = 2;
						break;
					case 2:
						queryType = 3;
						break;
					}
					sortButton.setText(orderList.get(position));
				}
				// Any new area or sort order restarts from page 1 with an emptied list before
				// requesting.
				mListView.setSelection(0);
				page = 1;
				dataList.clear();
				myAdapter.notifyDataSetChanged();
				getData(1);
				popupWindow.dismiss();
			}
		});
	}

	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("queryType", queryType);
		map.put("cityid", cityCode);
		map.put("areaid", areaid);
		map.put("latitude", lat);
		map.put("longitude", ln);

		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity(URLUtils.SHOP_LIST_V2, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			// This empty override skips the base class's prepared behaviour for every call; the
			// response handlers hide ProgressLayout instead.
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				totalcount = Integer.parseInt((JsonUtil.getJsonValueByKey(result, "totalcount")));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				// a first page replaces the rows: the answer for the stored position and the one
				// after a locate both arrive
				if (page == 1) {
					dataList.clear();
				}
				dataList.addAll(JsonUtil.toObjectList(res, Shop.class));
				if (dataList != null && !dataList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}
				// Example: totalcount 40 with pages of 15 keeps load-more on at 15 and 30 rows and
				// turns it off at 40.
				if (totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}

				myAdapter.notifyDataSetChanged();
				onLoad();
				// With exactly one shop the list is skipped: that shop's detail screen opens and
				// this activity finishes, so ProgressLayout is left as it was.
				if (totalcount == 1) {
					Intent intent = new Intent(context, MerchantDetailActivity.class);
					intent.putExtra("data", dataList.get(0));
					intent.putExtra("attest", getIntent().getIntExtra("attest", 0));
					startActivity(intent);
					finish();
				} else {
					ProgressLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the increment made by onLoadMore so the next try asks for the same page.
				if (page > 1) {
					page--;
				}
				ProgressLayout.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);
				if (myAdapter != null)
					myAdapter.notifyDataSetChanged();
				onLoad();
			}

		});

		apiCaller.call(requestEntity, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// The map screen gets the name, address and coordinates of every shop currently
			// loaded, sent as a Parcelable list of MapInfo.
			Intent intent = new Intent(context, PoiMapActivity.class);
			List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
			for (Shop shop : dataList) {
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = shop.shopname;
				mapInfo.address = shop.address;
				mapInfo.latitude = shop.latitude;
				mapInfo.longitude = shop.longitude;
				mapInfoList.add(mapInfo);
			}
			intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mapInfoList);
			startActivity(intent);
			break;
		case R.id.laction_refreshViewId:
			if (locationTextView != null) {
				locationTextView.setText("正在定位...");
			}
			locationImg.setSelected(true);
			// The first tap creates the Locate with ShopLocate as its callback, as onCreate does
			// when no position is stored; later taps call locate() on that same instance.
			if (locate == null) {
				locate = new Locate(context, new ShopLocate());
			} else {
				locate.locate();
			}
			break;
		case R.id.search_leftBtn:
			flag = 1;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// A built list always holds the all-areas entry, so this condition rebuilds areas on
			// each tap: entry "0" first, then the areas found for cityCode.
			if (areas == null || !areas.isEmpty()) {
				areas = new ArrayList<Area>();
				areas.add(new Area("0", getResources().getString(R.string.all_area)));
				areas.addAll(cityOper.findByCityCode(cityCode));
			}
			// areaNames mirrors areas index for index, so a popup position picks the same element
			// in both.
			if (areaNames == null) {
				areaNames = new ArrayList<String>();
			} else {
				areaNames.clear();
			}
			for (Area area : areas) {
				areaNames.add(area.name);
			}
			showPopuWindow(leftBtn, areaNames);
			break;
		case R.id.search_rightBtn:
			flag = 0;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showPopuWindow(rightBtn, orderList);
			break;
		}
	}

	/**
	 * Static, but emptied in onDestroy; keyed only by list position.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this the static cache would keep this activity's item views after the activity
		// is gone.
		cacheSparse.clear();
	}

	/**
	 * The row count follows dataList; getItem and getItemId return fixed values, so click handling
	 * reads dataList directly.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList != null && !dataList.isEmpty() ? dataList.size() : 0;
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
			View view;
			ViewHolder holder;
			// Item views are cached per position in soft references instead of using convertView
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				// The garbage collector may clear a soft reference, which gives null here and a
				// fresh inflate below.
				view = cacheSparse.get(position).get();
			}
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.merchant_item_layou, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// A cached view stays tied to its position, so every field is rebound from dataList on
			// each call.
			if (dataList.get(position).is_auth == 1) {
				holder.rzIcon.setVisibility(View.VISIBLE);
			} else {
				holder.rzIcon.setVisibility(View.GONE);
			}
			holder.nameTextView.setText(dataList.get(position).shopname);
			holder.addressTextView.setText(dataList.get(position).address);
			// Argument order is the user's longitude then latitude, followed by the shop's
			// latitude then longitude.
			holder.juliTextView.setText(Utils.getDistance(ln, lat, dataList.get(position).latitude,
					dataList.get(position).longitude));
			holder.starImageView.setImageResource(starImage[dataList.get(position).total_comment_level]);

			// A null or empty showpic falls back to the placeholder, which onCreate also sets as
			// the fetcher's loading image.
			if (dataList.get(position).showpic != null && !dataList.get(position).showpic.equals("")) {
				mImageFetcher.loadImage(dataList.get(position).showpic, holder.imageView);
			} else {
				holder.imageView.setImageResource(R.drawable.nopicture);
			}
			return view;
		}

		class ViewHolder {
			ImageView rzIcon;
			ImageView imageView;
			ImageView starImageView;
			TextView nameTextView;
			TextView addressTextView;
			TextView juliTextView;

			public ViewHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.merchant_item_ico);
				starImageView = (ImageView) view.findViewById(R.id.merchant_item_star);
				rzIcon = (ImageView) view.findViewById(R.id.merchant_item_re_ico);
				nameTextView = (TextView) view.findViewById(R.id.merchant_item_name);
				addressTextView = (TextView) view.findViewById(R.id.merchant_item_weizi);
				juliTextView = (TextView) view.findViewById(R.id.merchant_item_juli);
			}
		}
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// Clears and redraws at once so the old rows vanish while page 1 loads.
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			page = 1;
			getData(0);
		}
	}

	@Override
	public void onLoadMore() {
		// Only the isReflash guard applies here; whether more rows exist is handled by
		// setPullLoadEnable in getData.
		if (!isReflash) {
			isReflash = true;
			page++;
			getData(0);
		}
	}

	/**
	 * Called after every response; it clears the guard and stops both the refresh and load-more
	 * indicators.
	 */
	private void onLoad() {
		isReflash = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * Receives the outcome of Locate; locationImg's selected state marks locating in progress and
	 * is cleared on both success and failure.
	 */
	private class ShopLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location location) {
			ln = location.lng;
			lat = location.lat;
			isLocate = true;
			if (locationTextView != null) {
				locationTextView.setText(location.address);
			}
			// Hands the fix and the location text view to the Locate instance.
			locate.locationPointSearch(location.lat, location.lng, locationTextView);
			locationImg.setSelected(false);
			// Redraws the rows so distances use the new ln and lat before the new page arrives.
			myAdapter.notifyDataSetChanged();
			// Saved so the next start reads this position instead of locating again.
			MyShared.saveData("longitude", ln);
			MyShared.saveData("latitude", lat);

			// Restarts from page 1 at the new position; getData clears dataList when that first
			// page arrives.
			page = 1;
			getData(1);
		}

		@Override
		public void locateFail(String text) {
			// Keeps the old ln and lat and the rows already shown; only the text, the icon and a
			// toast change.
			if (locationTextView != null) {
				locationTextView.setText("未定位成功");
			}
			isLocate = false;
			locationImg.setSelected(false);
			ToastUtil.showToast(context, text);
		}

	}
}
