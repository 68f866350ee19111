/*
 * Shows a paged list of home-visit stylists fetched from the server. The list can be filtered by
 * area and service project, sorted, and shows distances from the user's position. onCreate loads
 * project names, query defaults and views, then reads the saved coordinates and requests page 1;
 * with no saved coordinates, the first location fix requests it again. Three drop-down pickers
 * share one ListView and PopupWindow, and every pick resets to page 1 and refetches. getData tags
 * each request with a sequence number so only the newest response touches data, the adapter and
 * the empty view, while isReflash keeps pull-to-refresh and load-more from overlapping until
 * loadComplete.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordenor.laction.entity.Location;
import com.lordenor.search.entity.Area;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.visit.entity.ServiceArea;
import com.lordenor.visit.entity.VisitListEntity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * <p>Title: VisitListActivity.java</p>
 *
 * @description 上门列表
 */
public class VisitListActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {
	private ImageView goHome, locationImg;
	private TextView rightTV, titleTv, whereButton, middleButton, sortButton,
			locationTextView;
	private ListView poplistView;
	private XListView mListView;
	private View leftBtn, rightBtn, middleBtn, locationView, emptyView;
	private List<VisitListEntity> data;
	private List<String> scopeList, orderList, areaNames;
	private MyAdapter myAdapter;
	private PopupWindow popupWindow;
	private List<Area> areas;
	private boolean isReflash;
	/**
	 * Incremented by every getData call; a callback whose captured seq no longer equals it returns
	 * early, so a request finishing late cannot overwrite a newer result.
	 */
	private int requestSeq = 0;
	/**
	 * User coordinates sent with each request and used for each row's distance text; 0,0 stands
	 * for no saved location (see loate).
	 */
	private double ln, lat;
	private CityOper cityOper;
	/**
	 * pageNo is the 1-based page sent to the server with a page size of 15; totalcount from the
	 * last successful response decides whether load-more stays enabled.
	 */
	private int totalcount = 0, pageNo = 1, diaplayWidth;
	/**
	 * areaid "0" matches the id of the all-areas entry built in onClick; cityCode stays "" when
	 * the saved city name is not found in the local table.
	 */
	private String areaid = "0", cityCode = "";
	/**
	 * Set only when no coordinates were saved; the first fix clears it, and only a successful fix
	 * while it is set refetches the list.
	 */
	private boolean isFirstLocate = false;
	private Locate locate;
	/**
	 * Width and height passed to mImageFetcher.loadImage for each avatar.
	 */
	private final int size = 82;
	/**
	 * scopeId 0 means all projects; flag is the queryType 1 to 4, matching orderList positions 0
	 * to 3.
	 */
	private int scopeId = 0, flag = 1;
	private boolean isLocate = false;
	private View loadingView;

	/**
	 * Row views keyed by list position and held through soft references, so the system can reclaim
	 * them under memory pressure; getView reuses these instead of convertView.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_list);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);// 图片默认
		// Sizes the pickers: half this width for the order dialog, a third for the drop-downs.
		diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();

		// 获取项目
		if (null == ContentUtils.serviceProjectList) {
			// The project list is held statically in ContentUtils, so it is fetched only while
			// that is null; the project picker opens only once scopeList exists.
			getServieProject();
		} else {
			// Position 0 is "全部" (all), so picker position n maps to serviceProjectList entry n-1
			// (see showPopuWindow).
			scopeList = new ArrayList<String>();
			scopeList.add("全部");
			for (ServiceArea serviceArea : ContentUtils.serviceProjectList) {
				scopeList.add(serviceArea.project_name);
			}
		}
		// Must run before initView, which reads orderList.get(0) for the sort button label.
		iniQuery();// 初始化查询

		initView();
		event();
		
		// Runs after initView because it writes to locationTextView and locationImg and calls
		// getData, which uses myAdapter.
		loate();

	}

	private void iniQuery() {
		cityOper = new CityOper(context);
		// Looks up the saved city name in the local city table; the id found picks the areas
		// offered by the area picker.
		if (cityOper.findByFullName(MyShared.getString("city_name", "")) != null) {
			cityCode = cityOper
					.findByFullName(MyShared.getString("city_name", ""))
					.getId();
		}
		poplistView = new ListView(this);

		// Entry order matters: positions 0 to 3 become queryType flag 1 to 4 in showPopuWindow.
		orderList = new ArrayList<String>();// 排序
		orderList.add("离我最近");
		orderList.add("最便宜");
		orderList.add("上门次数");
		orderList.add("评价");

	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		data = new ArrayList<VisitListEntity>();
		// The cache field is static, so a new SparseArray here drops row views inflated by an
		// earlier instance of the activity.
		cacheSparse = new SparseArray<SoftReference<View>>();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText(getResources().getString(R.string.home_1_find_1));
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		whereButton = (TextView) findViewById(R.id.search_result_bt1);
		middleButton = (TextView) findViewById(R.id.search_result_bt2);
		sortButton = (TextView) findViewById(R.id.search_result_bt3);
		leftBtn = findViewById(R.id.search_leftBtn);
		rightBtn = findViewById(R.id.search_rightBtn);
		middleBtn = findViewById(R.id.search_middleBtn);
		locationTextView = (TextView) findViewById(R.id.laction_text);
		locationImg = (ImageView) findViewById(R.id.laction_refreshBtnId);
		locationView = findViewById(R.id.laction_refreshViewId);
		locationView.setVisibility(View.GONE);
		emptyView = findViewById(R.id.empty_Layout);
		mListView = (XListView) findViewById(R.id.xlistview);
		loadingView = findViewById(R.id.loading_layout);
		middleButton.setText("项目");
		whereButton.setText("区域");
		sortButton.setText(orderList.get(0));
		mListView.setDividerHeight(0);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response reports more rows than are loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
	}

	private void loate() {
		// Saved coordinates are stored as strings and default to "0" when absent.
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		isLocate = true;
		locationTextView.setText(MyShared.getString("address", " "));

		locationImg.setSelected(false);
		// Mode 1 shows the loading view and replaces the list contents.
		getData(1);

		// Stored coordinates of 0,0 count as no saved location. The first page is still requested
		// with 0,0. The first fix then requests the list again (see locateSuccess).
		if (ln == 0 && lat == 0) {
			locationImg.setSelected(true);
			isFirstLocate = true;
			locate = new Locate(context, new FindHairStylistLocate());// 初始化定位服务
		}
	}

	@Override
	public void event() {
		super.event();
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		middleBtn.setOnClickListener(this);
		locationView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				
				// Clicked positions are one ahead of data indices, so position 1 opens data index
				// 0; a position that maps outside data makes get throw, and the catch drops the
				// click.
				int tempPosition = position - 1;
				// 跳转美发师详情
				try {
					Intent int1 = new Intent(context,
							VisitDetailActivity.class);
					// The detail screen receives the stylist's user id, nickname and the two flags
					// fxs_verify and is_reserve.
					int1.putExtra("id", data.get(tempPosition).user_id);
					int1.putExtra("name", data.get(tempPosition).nickname);
					int1.putExtra("fxs_verify",
							data.get(tempPosition).fxs_verify);
					int1.putExtra("is_reserve",
							data.get(tempPosition).is_reserve);
					startActivity(int1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				

			}
		});
	}

	/***
	 * 排序弹框
	 * 
	 * @param view
	 * @param paramsList
	 *            集合
	 */
	private void showOrderDialog(View view, List<String> paramsList) {
		poplistView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.popuwindow_listview_item, paramsList));
		poplistView
				.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		poplistView.setBackgroundResource(R.drawable.shape_visit_detail_item_bg);
		// A new PopupWindow of half the screen width is built on each call and stored in
		// popupWindow, which onBackPressed checks.
		popupWindow = new PopupWindow(poplistView, diaplayWidth / 2,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.shape_search_popudialog_bg)); // 设置背景色
		popupWindow.showAsDropDown(view, 0, 0);

		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				popupWindow.dismiss();
				rightTV.setText(orderList.get(position));
			}
		});
	}

	/***
	 * 地理位置定位
	 */
	private class FindHairStylistLocate implements Locate.LocateCallback {
		@Override
		public void locateSuccess(Location location) {
			locationTextView.setText(location.address);
			locationImg.setSelected(false);
			ln = location.lng;
			lat = location.lat;
			isLocate = true;
			// The distance text depends on ln and lat, so the rows are redrawn; after the first fix
			// the list is fetched again.
			myAdapter.notifyDataSetChanged();
			if (isFirstLocate) {
				isFirstLocate = false;
				// Scrolls to the top before page 1 replaces the rows fetched with 0,0.
				mListView.setSelection(0);
				pageNo = 1;
				getData(1);
			}
		}

		@Override
		public void locateFail(String str) {
			// ln and lat keep their previous values, so after a first failure the list fetched
			// with 0,0 stays as it is.
			locationTextView.setText("未定位成功");
			locationImg.setSelected(false);
			isLocate = false;
			if (isFirstLocate) {
				isFirstLocate = false;
			}
		}
	}

	/**
	 * 获取列表数据
	 */
	private void getData(final int prams) {
		// Example: two quick filter picks give seq 5 and 6; if the response for 5 arrives after
		// the one for 6, requestSeq is 6 and the late callback returns early.
		final int seq = ++requestSeq;
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("pageNo", pageNo);
		p.put("pageSize", 15);
		p.put("userServiceBaseInfo.cityid",
				MyShared.getString("city_id", "0"));// 用户所在城市的ID
		p.put("userServiceBaseInfo.latitude", lat);
		p.put("userServiceBaseInfo.longitude", ln);
		p.put("userServiceBaseInfo.queryType", flag);
		p.put("userServiceBaseInfo.service_scope", scopeId);
		p.put("userServiceBaseInfo.come_area", areaid);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				"queryServiceHairStyleUserV2.do", p);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this, loadingView) {
			@Override
			public void onRequestPrepared() {
				// prams 1 is a first load or filter change and shows the loading view; 0 is
				// pull-to-refresh and 2 is load-more, which skip it.
				if (prams == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				// The base callback runs even for stale responses; only the list updates below are
				// skipped.
				super.onResponseSuccess(result);
				if (seq != requestSeq) {
					return;
				}
				// Clears isReflash and stops the list's refresh and load-more indicators before
				// the rows change.
				loadComplete();
				// Modes 0 and 1 replace the list; mode 2 appends the next page.
				if (prams == 1 || prams == 0) {
					data.clear();
				}

				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalCount"));
				// An empty or "[]" list adds nothing, so a replacing request leaves data empty and
				// the empty view is shown.
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					data.addAll(JsonUtil.toObjectList(res,
							VisitListEntity.class));
				}
				myAdapter.notifyDataSetChanged();

				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				// Example: totalCount 40 after two pages gives 30 rows, so load-more stays on; the
				// third page adds 10, and 40 > 40 is false, so it is turned off.
				if (data != null && totalcount > data.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				if (seq != requestSeq) {
					return;
				}
				if (prams == 2) {
					// onLoadMore already incremented pageNo, so it is rolled back and the next
					// attempt asks for the same page.
					pageNo--;
				}
				if (data == null || data.isEmpty()) {
					emptyView.setVisibility(View.VISIBLE);
				} else {
					emptyView.setVisibility(View.GONE);
				}
				if (myAdapter != null)
					myAdapter.notifyDataSetChanged();
				loadComplete();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	/***
	 * 获取服务项目
	 */
	private void getServieProject() {
		RequestEntity requestEntity = new RequestEntity("queryServiceProject.do");
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			// Overridden as empty, so the base preparation step is skipped for this background
			// fetch.
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String str = JsonUtil.getJsonValueByKey(result, "projectList");
				ContentUtils.serviceProjectList = (ArrayList<ServiceArea>) JsonUtil
						.toObjectList(str, ServiceArea.class);
				// When parsing yields null, scopeList stays null and the project picker does not
				// open.
				if (ContentUtils.serviceProjectList != null) {
					scopeList = new ArrayList<String>();
					scopeList.add("全部");
					for (ServiceArea serviceArea : ContentUtils.serviceProjectList) {
						scopeList.add(serviceArea.project_name);
					}
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open picker and leaves the activity only when none is showing.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.laction_refreshViewId:
			locationTextView.setText("正在定位...");
			// With no Locate yet, one is created with the same callback as in loate; otherwise
			// locate() asks the existing one for a new fix.
			if (locate == null) {
				locate = new Locate(context, new FindHairStylistLocate());
			} else {
				locate.locate();
			}
			locationImg.setSelected(true);
			break;
		case R.id.search_leftBtn:// 区域
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Rebuilt when null or holding entries: an all-areas entry with id "0" first, then the
			// city's areas from the local table, so picker position n is areas.get(n).
			if (areas == null || !areas.isEmpty()) {
				areas = new ArrayList<Area>();
				areas.add(new Area("0", getResources().getString(
						R.string.all_area)));
				areas.addAll(cityOper.findByCityCode(cityCode));
			}

			// areaNames mirrors areas index for index, so the picker position indexes both lists.
			if (areaNames == null) {
				areaNames = new ArrayList<String>();
			} else {
				areaNames.clear();
			}
			for (Area area : areas) {
				areaNames.add(area.name);
			}
			showPopuWindow(leftBtn, areaNames, 2);
			break;
		case R.id.search_rightBtn:// 排序
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showPopuWindow(rightBtn, orderList, 3);
			break;
		case R.id.right_text:// 排序
			showOrderDialog(rightTV, orderList);
			break;
		case R.id.search_middleBtn:// 服务项目
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			if (scopeList != null) {
				showPopuWindow(middleBtn, scopeList, 1);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * type selects the filter: 1 project, 2 area, 3 sort order. The shared poplistView gets a new
	 * adapter and listener on each call, so clicks act on the picker opened last.
	 */
	private void showPopuWindow(View view, final List<String> paramsList,
			final int type) {
		poplistView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.popuwindow_listview_item, paramsList));
		poplistView
				.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		popupWindow = Utils.showPopuWindow(context, view, poplistView,
				diaplayWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				if (type == 2) {// 区域
					if (areas != null && !areas.isEmpty()) {
						areaid = areas.get(position).id;
						whereButton.setText(areas.get(position).name);
					}

				} else if (type == 1) {// 服务项目

					// Example: position 2 picks the second project, serviceProjectList.get(1).id;
					// position 0 clears the project filter.
					if (position == 0) {
						scopeId = 0;
					} else {
						if (null != ContentUtils.serviceProjectList) {
							scopeId = ContentUtils.serviceProjectList
									.get(position - 1).id;
						}
					}
					middleButton.setText(scopeList.get(position));

				} else if (type == 3) {// 排序

					/***
					 * 排序方式 1为离我最近， 2为最便宜， 3为上门次数最多,4为评价最高
					 */
					switch (position) {
					case 0:
						flag = 1;
						break;
					case 1:
						flag = 2;
						break;
					case 2:
						flag = 3;
						break;
					case 3:
						flag = 4;
						break;
					default:
						break;
					}

					sortButton.setText(orderList.get(position));

				}
				// Every pick, even of the value already set, scrolls to the top and reloads page 1
				// before the popup closes.
				mListView.setSelection(0);
				pageNo = 1;
				getData(1);
				popupWindow.dismiss();

			}
		});
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/***
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// isReflash blocks a second refresh or load-more until loadComplete clears it; getData(1)
		// calls from the pickers do not check it.
		if (!isReflash) {
			isReflash = true;
			pageNo = 1;
			getData(0);
		}
	}

	/***
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The page is advanced before the request; the failure callback for mode 2 decrements
			// it again.
			pageNo++;
			getData(2);
		}
	}

	/***
	 * 刷新完成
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
			// Returns 0 both for a null list and an empty one.
			return (data != null && !data.isEmpty()) ? data.size() : 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the view stored for this position; when none is stored or the soft reference
			// was cleared, a new row is inflated and cached.
			View view = (null == cacheSparse.get(position)) ? null
					: cacheSparse.get(position).get();
			ViewHolder holder = null;
			if (null == view) {
				view = getLayoutInflater().inflate(R.layout.item_visit_list,
						null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			try {
				holder.nameTextView.setText(data.get(position).nickname);
				for (TextView badge : new TextView[] { holder.zuangTv, holder.jianTv, holder.huTv, holder.rangTv, holder.tangTv }) {
					// Cached rows keep badges from their last bind, so all badges are hidden
					// before this row's services are applied.
					badge.setVisibility(View.GONE);
				}
				if (data.get(position).service_scope != null && !"".equals(data.get(position).service_scope)) {
					String[] strs = data.get(position).service_scope
							.split(",");
					StringBuilder sb = new StringBuilder();
					for (int i = 0, len = strs.length; i < len; ++i) {
						sb.append(ContentUtils.getService(strs[i]) + ",");
						try {
							// Codes 1 to 5 each show one service badge. All badges are hidden
							// above, so a row shows only its stylist's services.
							// Entries that are not numbers are caught and skipped.
							switch (Integer.parseInt(strs[i])) {
							case 2:
								holder.zuangTv.setText("妆");
								holder.zuangTv.setVisibility(View.VISIBLE);
								break;
							case 3:
								holder.jianTv.setText("剪");
								holder.jianTv.setVisibility(View.VISIBLE);
								break;
							case 1:
								holder.huTv.setText("护");
								holder.huTv.setVisibility(View.VISIBLE);
								break;
							case 5:
								holder.rangTv.setText("染");
								holder.rangTv.setVisibility(View.VISIBLE);
								break;
							case 4:
								holder.tangTv.setText("烫");
								holder.tangTv.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
		
					}
					
				}
				if (data.get(position).come_area != null && !"".equals(data.get(position).come_area)) {
					String[] strs = data.get(position).come_area.split(",");
					StringBuilder sb = new StringBuilder();
					// Each comma-separated come_area id is looked up in the local city table to
					// build the row's area names.
					for (int i = 0, len = strs.length; i < len; ++i) {
						if (cityOper.findById(strs[i]) != null) {
							sb.append(cityOper.findById(strs[i]).getName() + ",");
						}
					}
					// Removes the trailing comma, so "12,15" becomes "name12,name15". Ids missing
					// from the city table are skipped; if none match, "暂无" is shown.
					holder.shopTextView.setText(sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "暂无");
				} else {
					holder.shopTextView.setText("暂无");
				}
				holder.showCountTextView.setTextColor(getResources().getColor(
						R.color.pink));
				holder.showCountTextView.setText("¥"
						+ data.get(position).low_price);
				holder.locationTextView
						.setText("已上门" + data.get(position).haird_number + "次");

				// Distance is computed from the current ln and lat, so it changes when a location
				// fix arrives and the adapter is notified.
				holder.distanceTextView.setText(Utils.getDistance(ln, lat,
						data.get(position).latitude, data.get(position).longitude));
				holder.shopTextView.setVisibility(View.VISIBLE);
				holder.locationTextView.setVisibility(View.VISIBLE);

				// Rows with no head_img show the default head_icon instead of loading an image.
				if (data.get(position).head_img != null
						&& !data.get(position).head_img.equals("")) {
					mImageFetcher.loadImage(data.get(position).head_img,
							holder.imageView, size, size);
				} else {
					holder.imageView.setImageResource(R.drawable.head_icon);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		class ViewHolder {
			ImageView imageView;
			TextView zuangTv, jianTv, rangTv, tangTv, huTv;
			TextView nameTextView;
			TextView shopTextView;
			TextView showCountTextView;
			TextView locationTextView;
			TextView distanceTextView;

			public ViewHolder(View view) {
				imageView = (ImageView) view
						.findViewById(R.id.merchant_detail_item_ico);
				zuangTv = (TextView) view
						.findViewById(R.id.visit_service_icon_zuang);
				jianTv = (TextView) view
						.findViewById(R.id.visit_service_icon_jian);
				rangTv = (TextView) view
						.findViewById(R.id.visit_service_icon_rang);
				tangTv = (TextView) view
						.findViewById(R.id.visit_service_icon_tang);
				huTv = (TextView) view
						.findViewById(R.id.visit_service_icon_hu);
				// Every badge starts hidden; getView shows only those matching the row's service
				// codes.
				zuangTv.setVisibility(View.GONE);
				jianTv.setVisibility(View.GONE);
				rangTv.setVisibility(View.GONE);
				tangTv.setVisibility(View.GONE);
				huTv.setVisibility(View.GONE);
				nameTextView = (TextView) view
						.findViewById(R.id.merchant_detail_item_name);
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

}
