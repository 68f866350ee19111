/*
 * Shows a paged list of hair stylists that a server query returns for the current location, city,
 * area, sort order and sex. onCreate resolves the city code from the saved city name, builds the
 * views, wires the listeners and calls loate. loate fetches at once with saved coordinates or
 * starts a location lookup whose callback makes the first fetch. Two filter popups share one
 * PopupWindow, and the flag field tells their item listener which menu is open; picking an entry
 * clears the rows and fetches page 1 again. Pull-to-refresh and load-more both go through the
 * isReflash guard, which loadComplete clears.
 */
package com.lordenor.search.ui;

import android.content.Context;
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
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.MerchantLocationActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.model.City;
import com.lordenor.search.entity.Area;
import com.lordenor.search.entity.HairStylist;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 寻找名师
 * 
 * @category search
 * 
 */
public class FindMasterActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Rows built up across pages: each successful response appends to it, and it is cleared before
	 * page 1 is fetched again. The adapter, row taps and the map intent all read it.
	 */
	private List<HairStylist> data;
	// 缓存viewHolder中的View
	private SparseArray<SoftReference<View>> cacheSparse;
	private Context context;
	private ImageView goHome;
	private View searchBarLayout;
	private XListView mListView;
	private TextView titleTv;
	private View leftBtn;
	private ListView poplistView;
	private PopupWindow popupWindow;
	private List<String> orderList;
	private List<String> areaNames;
	private List<Area> areas;

	private TextView whereButton;
	private TextView sortButton;

	/**
	 * Server-reported total, compared with data.size() to decide whether load-more stays enabled.
	 */
	private int totalcount = 0;
	private MyAdapter myAdapter;
	private ImageView rightImageView;
	/**
	 * 1-based page sent with each request; onLoadMore raises it, and a failed response lowers it
	 * again when it is above 1.
	 */
	private int pageNo = 1;

	private Locate locate;
	// 地图位置
	private TextView locationTextView;
	// 重新定位按钮
	private ImageView locationImg;
	// 重新定位层
	private View locationView;
	// 经度
	private double ln;
	// 纬度
	private double lat;

	private CityOper cityOper;
	private String cityCode;

	/**
	 * Defaults sent with every request. areaid "0" is also the id of the all-areas entry built in
	 * onClick, and orderType 1 is what the first sort entry selects; sex starts at 2, the same
	 * value the last sort entry sets.
	 */
	private String areaid = "0";
	private int orderType = 1;
	private int sex = 2;
	
	private View emptyView;

	private View loadingView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_merchant);
		mImageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
		// Used by showPopuWindow to size the popup to half the screen width.
		diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The order matters: iniQuery creates cityOper and poplistView, initView creates the
		// adapter and list, and loate may call getData, which needs both.
		iniQuery();
		initView();
		event();
		loate();
	}

	private void iniQuery() {
		try {
			cityOper = new CityOper(this);
			// If no city matches the saved name, cityCode stays null until a location fix finds a
			// matching city.
			City city = cityOper.findByFullName(MyShared.getString("city_name",
					""));
			if (city != null) {
				cityCode = city.getId();
			}
			poplistView = new ListView(this);
			// The order of these entries must match the position switch in the sort popup's item
			// listener.
			orderList = new ArrayList<String>();
			orderList.add("离我最近");
			orderList.add("最热");
			orderList.add("点评最多");
			orderList.add("男神");
			orderList.add("女神");
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		data = new ArrayList<HairStylist>();
		cacheSparse = new SparseArray<SoftReference<View>>();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("找名师");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		rightImageView = (ImageView) findViewById(R.id.right_image);
		rightImageView
				.setBackgroundResource(R.drawable.top_rt_shop_top_map_selector);
		rightImageView.setVisibility(View.VISIBLE);
		searchBarLayout = findViewById(R.id.search_searchBarId);
		searchBarLayout.setVisibility(View.GONE);
		whereButton = (TextView) findViewById(R.id.search_result_bt1);
		sortButton = (TextView) findViewById(R.id.search_result_bt3);
		leftBtn = findViewById(R.id.search_leftBtn);
		locationTextView = (TextView) findViewById(R.id.laction_text);
		locationImg = (ImageView) findViewById(R.id.laction_refreshBtnId);
		locationView = findViewById(R.id.laction_refreshViewId);
		emptyView=findViewById(R.id.empty_Layout);
		mListView = (XListView) findViewById(R.id.xlistview);
		loadingView = findViewById(R.id.loading_viewId);
		mListView.setDividerHeight(0);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response reports more items than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
	}

	private void loate() {
		// Missing values default to "0", so (0,0) is treated as having no saved fix.
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		isLocate = true;
		locationTextView.setText(MyShared.getString("address", " "));
		locationImg.setSelected(false);
		// With no saved fix, a Locate is created and isFirstLocate lets its callback fetch page 1
		// once. With a saved fix, page 1 is fetched at once with the loading view (prams 1).
		if (ln == 0 && lat == 0) {
			isFirstLocate = true;
			locate = new Locate(context, new FindHairStylistLocate(), true);
		} else {
			getData(1);
		}
	}

	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		findViewById(R.id.search_rightBtn).setOnClickListener(this);
		locationView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List positions are shifted down by one before data is indexed; an index outside
				// data throws and is caught below, so such a tap starts nothing.
				position -= 1;
				try {
					Intent intent = new Intent(context,
							HairStylistPageActivity.class);
					intent.putExtra("id", data.get(position).id);
					intent.putExtra("name", data.get(position).nickname);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 获取发型师数据
	 * 
	 * @param prams
	 *            1 : show加载动画
	 */
	private void getData(final int prams) {
		// The query is built from the current field values, so callers set pageNo, areaid,
		// orderType and sex before calling. is_fxs and is_star_teacher are fixed at 1, and the
		// page size is 20.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("is_fxs", 1);
		map.put("pageNo", pageNo);
		map.put("pageSize", 20);
		map.put("sex", sex);
		map.put("latitude", lat);
		map.put("longitude", ln);
		map.put("is_star_teacher", 1);
		map.put("cityid", cityCode);
		map.put("areaid", areaid);
		map.put("orderType", orderType);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.FIND_HAIR_STYLE_LIST, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this,
				loadingView) {

			@Override
			public void onRequestPrepared() {
				// Only prams 1 runs the default prepare step that uses loadingView; refresh and
				// load-more pass 0.
				if(prams==1){
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Clears isReflash and stops the list's refresh and load-more states before
				// parsing.
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount=Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				// A null, empty or "[]" list leaves data unchanged, so the empty view depends on
				// earlier pages too.
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					data.addAll(JsonUtil.toObjectList(res, HairStylist.class));
				}
				myAdapter.notifyDataSetChanged();
				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Example: totalcount 45 with 20 rows loaded enables load-more; after the third
				// page, 45 rows are loaded and it is disabled.
				if (data != null && totalcount > data.size()) {
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Undoes the increment from onLoadMore, so the next load-more asks for the same
				// page. The empty view is shown even when earlier rows are still listed.
				if (pageNo > 1) {
					pageNo--;
				}
				emptyView.setVisibility(View.VISIBLE);
				if(myAdapter!=null){
					myAdapter.notifyDataSetChanged();
				}
				loadComplete();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	@Override
	public void onBackPressed() {
		// Back closes an open popup before it closes the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 1 while the area popup is showing and 0 for the sort popup. The shared item listener reads
	 * it, so it is set before showPopuWindow.
	 */
	private int flag;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_leftBtn:
			flag = 1;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Builds the area list for the current cityCode with an all-areas entry "0" first, so
			// popup position i maps to areas.get(i).
			if (areas == null || !areas.isEmpty()) {
				areas = new ArrayList<Area>();
				areas.add(new Area("0", getResources().getString(
						R.string.all_area)));
				areas.addAll(cityOper.findByCityCode(cityCode));
			}

			// areaNames runs parallel to areas, index for index, and feeds the popup adapter.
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
			showPopuWindow(sortButton, orderList);
			break;
		case R.id.laction_refreshViewId:
			locationTextView.setText("正在定位...");
			// The first manual relocation creates a Locate with the two-argument constructor;
			// later ones reuse it with its dialog turned off. The selected image is cleared again
			// by either callback.
			if (locate == null) {
				locate = new Locate(context, new FindHairStylistLocate());
			} else {
				locate.isShowDialog(false);
				locate.locate();
			}
			locationImg.setSelected(true);
			break;
		case R.id.right_image:
			// The map screen gets one MapInfo for each row loaded so far, not for all totalcount
			// stylists.
			Intent intent = new Intent(context, MerchantLocationActivity.class);
			List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
			for (HairStylist shop : data) {
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = shop.nickname;
				mapInfo.address = "所属沙龙:" + shop.shopname;
				mapInfo.latitude = shop.latitude;
				mapInfo.longitude = shop.longitude;
				mapInfoList.add(mapInfo);
			}
			intent.putParcelableArrayListExtra("data",
					(ArrayList<? extends Parcelable>) mapInfoList);
			startActivity(intent);
			break;
		}
	}

	/**
	 * Each call builds a new PopupWindow around the same poplistView, half the display width wide.
	 * The item listener decides which filter to change from flag.
	 */
	private void showPopuWindow(View view, List<String> list) {
		poplistView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.popuwindow_listview_item, list));
		poplistView.setDivider(getResources().getDrawable(
				R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		popupWindow = new PopupWindow(poplistView, diaplayWidth / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_search_popudialog_bg));
		popupWindow.showAsDropDown(view);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (flag == 1) {
					// The area entry is applied only when areas holds entries; the list is then
					// reset and page 1 fetched with the loading view.
					if (areas != null && !areas.isEmpty()) {
						areaid = areas.get(position).id;
						whereButton.setText(areas.get(position).name);
					}
					data.clear();
					myAdapter.notifyDataSetChanged();
					pageNo = 1;
					getData(1);
					popupWindow.dismiss();
				} else {
					// Positions 0, 1 and 2 set orderType 1, 3 and 4 and leave sex as it was; 3 and
					// 4 set orderType 2 with sex 1 or 2. Example: picking entry 3 and then entry 1
					// sends orderType 3 with sex still 1.
					switch (position) {
					case 0:
						// 离我最近
						orderType = 1;
						break;
					case 1:
						// 最热
						orderType = 3;
						break;
					case 2:
						// 点评最多
						orderType = 4;
						break;
					case 3:
						// 男神
						orderType = 2;
						sex = 1;
						break;
					case 4:
						// 女神
						orderType = 2;
						sex = 2;
						break;
					default:
						break;
					}
					sortButton.setText(orderList.get(position));
					data.clear();
					myAdapter.notifyDataSetChanged();
					pageNo = 1;
					getData(1);
					popupWindow.dismiss();
				}
			}

		});

	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/**
	 * Stops refresh and load-more from overlapping: it is set before the request and cleared in
	 * loadComplete on success or failure.
	 */
	private boolean isReflash;
	private int diaplayWidth;
	/**
	 * Passed as both width and height when avatars are loaded.
	 */
	private final int size = 75;

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 without the loading view; it is ignored while another
		// request of this kind is running.
		if (!isReflash) {
			isReflash = true;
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
			// Advances the page before the fetch; onResponseFailed rolls it back.
			pageNo++;
			getData(0);
		}
	}

	/**
	 * Handles both the launch-time and the manual location lookups. On success it shows the
	 * address for the point, stores the coordinates, redraws rows so distances update, adopts a
	 * matching city and saves the fix so the next launch skips locating. Only the launch-time
	 * lookup triggers a fetch, through isFirstLocate.
	 */
	private class FindHairStylistLocate implements Locate.LocateCallback {
		@Override
		public void locateSuccess(Location location) {
			locate.locationPointSearch(location.lat, location.lng,
					locationTextView);
			locationImg.setSelected(false);
			ln = location.lng;
			lat = location.lat;
			isLocate = true;
			myAdapter.notifyDataSetChanged();
			City city = cityOper.findByFullName(location.cityName);
			if (city != null) {
				cityCode = city.getId();
			}
			MyShared.saveData("longitude", ln);
			MyShared.saveData("latitude", lat);
			MyShared.saveData("address", location.address);
			if (isFirstLocate) {
				getData(1);
				isFirstLocate = false;
			}
		}

		@Override
		public void locateFail(String text) {
			// When the launch-time lookup fails, page 1 is still fetched with the coordinates left
			// at 0.
			locationTextView.setText(text);
			locationImg.setSelected(false);
			isLocate = false;
			if (isFirstLocate) {
				getData(1);
				isFirstLocate = false;
			}
		}
	}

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
			// Reports zero rows for a null or empty data list.
			return data != null && !data.isEmpty() ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View view;
			ViewHolder holder;
			// A cached view is reused only for the same position. When the rows are replaced after
			// a refresh, that view shows a different stylist, so every field below is set on each
			// bind.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.item_search_hairsytlist_list, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.nameTextView.setText(data.get(position).nickname);

			holder.jobTv.setText("职位:"
					+ Utils.getJob(data.get(position).userjob - 1));

			if ("".equals(data.get(position).shopname)) {
				holder.shopTextView.setText("门店:暂无");
			} else {
				holder.shopTextView.setText("门店:"
						+ data.get(position).shopname);
			}
			holder.showCountTextView.setText("");
			holder.locationTextView.setText("作品:\t"
					+ data.get(position).showCount);
			// Computed from the current ln and lat on each bind, so a new fix followed by
			// notifyDataSetChanged updates every distance.
			holder.distanceTextView.setText(Utils.getDistance(ln, lat,
					data.get(position).latitude, data.get(position).longitude));
			holder.shopTextView.setVisibility(View.VISIBLE);
			holder.locationTextView.setVisibility(View.VISIBLE);
			// fxs_verify is compared as the string "1", while is_reserve and come_server_status
			// are compared as the int 1. INVISIBLE keeps each badge's space in the row layout.
			if (data.get(position).fxs_verify.equals("1")) {
					holder.renzImageView.setVisibility(View.VISIBLE);
			} else {
				holder.renzImageView.setVisibility(View.INVISIBLE);
			}
			if (data.get(position).is_reserve == 1) {
				holder.yuyueImageView.setVisibility(View.VISIBLE);
			} else {
				holder.yuyueImageView.setVisibility(View.INVISIBLE);
			}
			if (data.get(position).come_server_status == 1) {
				holder.visitImageView.setVisibility(View.VISIBLE);
			} else {
				holder.visitImageView.setVisibility(View.INVISIBLE);
			}
			// A null or empty head_img gets the same default avatar that onCreate sets as the
			// loading image.
			if (data.get(position).head_img != null
					&& !data.get(position).head_img.equals("")) {
				mImageFetcher.loadImage(data.get(position).head_img,
						holder.imageView, size, size);
			} else {
				holder.imageView.setImageResource(R.drawable.fyq_my_head_male);
			}

			return view;
		}

		class ViewHolder {
			/**
			 * Holds the row's child views found once at inflation, so binds skip findViewById.
			 */
			SmartImageView imageView;
			ImageView renzImageView;
			ImageView yuyueImageView;
			ImageView visitImageView;
			TextView nameTextView;
			TextView showCountTextView;
			TextView shopTextView;
			TextView jobTv;
			TextView distanceTextView;
			TextView locationTextView;

			public ViewHolder(View view) {
				imageView = (SmartImageView) view
						.findViewById(R.id.merchant_detail_item_ico);
				renzImageView = (ImageView) view
						.findViewById(R.id.merchant_detail_item_rz);
				yuyueImageView = (ImageView) view
						.findViewById(R.id.merchant_detail_item_yy);
				visitImageView = (ImageView) view
						.findViewById(R.id.merchant_detail_item_visit);
				nameTextView = (TextView) view
						.findViewById(R.id.merchant_detail_item_name);
				jobTv = (TextView) view
						.findViewById(R.id.merchant_detail_item_job);
				shopTextView = (TextView) view
						.findViewById(R.id.merchant_detail_item_shop);
				showCountTextView = (TextView) view
						.findViewById(R.id.fxshi_item_fxxiu);
				locationTextView = (TextView) view
						.findViewById(R.id.merchant_detail_item_mxy_total);
				distanceTextView = (TextView) view
						.findViewById(R.id.merchant_detail_item_weizi);
			}
		}
	}
	
	/**
	 * Set only by loate when no saved fix exists, and cleared after the first locate callback
	 * fetches.
	 */
	private boolean isFirstLocate=false;
	
	private DecimalFormat df=new DecimalFormat("#.00");
	
	private boolean isLocate=false;
}
