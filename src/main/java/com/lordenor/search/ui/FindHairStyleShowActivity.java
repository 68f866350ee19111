/*
 * Shows a paged, filterable list of hairstyle show entries fetched from the server, and opens a
 * detail screen when an entry is tapped. Three header buttons open popups: an area list built from
 * the local city database, a sort list, and a grid where hairstyle types and styles are ticked
 * into comma-separated number strings. Every filter change, pull-to-refresh or load-more goes
 * through getData, which sends pageNo, page size, the two number strings, areaid and orderType,
 * and appends the returned list to dataList. A new filter or a refresh resets pageNo to 1 and
 * clears dataList before the request.
 */
package com.lordenor.search.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.Area;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.MyPbListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

/**
 * 搜索结果
 * */
public class FindHairStyleShowActivity extends BaseActivity implements View.OnClickListener, PbListView.IXListViewListener {
	private TextView whereButton;
	private TextView styleButton;
	private TextView sortButton;
	private View leftBtn;
	private View middleBtn;
	private View rightBtn;
	private PopupWindow popupWindow; //左右两边
	private PopupWindow popupWindow2; //中间
	private ListView poplistView;
	private MyPbListView mypbListView;
	private View empty_view; // 空数据的布局文件;
	/**
	 * Area list for the left popup; its first entry is always the all-areas item with id "0", so
	 * popup positions index straight into it.
	 */
	private List<Area> areas;
	private List<String> areaNames, orderList; //区域名称
	private CityOper cityOper;
	/**
	 * Decides what a tap in the shared poplistView means: 1 picks an area, any other value picks a
	 * sort order.
	 */
	private int flag; // 为1表示选择的是片区
	private int diaplayWidth;
	private TextView titleTv;
	private Context context;
	private ImageView goHome;
	private String cityCode;
	/**
	 * Page requested next; load-more raises it first, and a failed response lowers it again so the
	 * same page is retried.
	 */
	private int pageNo = 1;
	private int totalcount = 0;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	/**
	 * True while a refresh or load-more request is running; blocks a second one until onLoad
	 * clears it.
	 */
	private boolean isReflash = false;
	private View loadingView;

	private RadioButton moreRadioButton;
	/**
	 * Comma-separated 1-based indices into styleName, e.g. "2,5" for 可爱 and 时尚; empty when none is
	 * ticked.
	 */
	private String style = "";
	/**
	 * Same format as style, indexing typeName, e.g. "1,4" for 长发 and BOB.
	 */
	private String type = "";
	private String[] typeName = { "长发", "中发", "短发", "BOB" };
	private String[] styleName = { "商务", "可爱", "知性", "摩登", "时尚", "动感" };
	/**
	 * "0" matches the all-areas entry that onClick puts at the head of areas.
	 */
	private String areaid = "0";
	/**
	 * Server sort code; 1 matches the first orderList item 最新, which is the initial choice.
	 */
	private int orderType = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		diaplayWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Order matters: the city code and orderList must exist before views and listeners use
		// them, and the first load runs last with the loading view shown.
		iniQuery();
		initView();
		event();
		getData(1);

	}

	/**
	 * Resolves the city by looking up the stored city name in the local database, falling back to
	 * the logged-in user's city id; cityCode stays null if neither is available.
	 */
	private void iniQuery() {
		cityOper = new CityOper(this);
		if (cityOper.findByFullName(MyShared.getString("city_name", "")) != null) {
			cityCode = cityOper.findByFullName(MyShared.getString("city_name", "")).getId();
		} else {
			if(UserLoginState.getUserInfo() != null){
				cityCode = UserLoginState.getUserInfo().cityid;
			}
		}
		poplistView = new ListView(this);
		// The five labels line up by position with the orderType codes set in showPopuWindow.
		orderList = new ArrayList<String>();
		orderList.add("最新");
		orderList.add("投票最多");
		orderList.add("玫瑰最多");
		orderList.add("炸弹最多");
		orderList.add("点评最多");
	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("发型秀");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		empty_view = findViewById(R.id.empty_Layout);
		whereButton = (TextView) findViewById(R.id.search_result_bt1);
		styleButton = (TextView) findViewById(R.id.search_result_bt2);
		sortButton = (TextView) findViewById(R.id.search_result_bt3);
		leftBtn = findViewById(R.id.search_leftBtn);
		middleBtn = findViewById(R.id.search_middleBtn);
		rightBtn = findViewById(R.id.search_rightBtn);
		mypbListView = (MyPbListView) findViewById(R.id.pblistview);
		// Pull-to-load stays off until a response shows totalcount larger than the loaded list.
		mypbListView.setPullLoadEnable(false);
		mypbListView.mListView.setXListViewListener(this);
		loadingView = findViewById(R.id.loading_viewId);
	}

	@Override
	public void event() {
		super.event();
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
		middleBtn.setOnClickListener(this);
		mypbListView.mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The list position runs one ahead of the dataList index; subtracting aligns them.
				// An index outside dataList, such as -1 from position 0, is caught and only
				// printed.
				position = position - 1;
				try {
					Intent intentShow = new Intent(context, StarShowDetailActivity.class);
					intentShow.putExtra("data", (Serializable) dataList.get(position));
					startActivity(intentShow);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Reuses the single poplistView for both the area and sort lists, in a new popup half the
	 * screen wide under the tapped button.
	 */
	private void showPopuWindow(View view, List<String> list) {
		poplistView.setAdapter(new ArrayAdapter<String>(context, R.layout.popuwindow_listview_item, list));
		poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
		poplistView.setDividerHeight(1);
		popupWindow = new PopupWindow(poplistView, diaplayWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_search_popudialog_bg));
		popupWindow.showAsDropDown(view);
		poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Area ids come from the same areas list that built the labels, so the position
				// picks the matching Area.
				if (flag == 1) { // 选择片区
					if (areas != null && !areas.isEmpty()) {
						areaid = areas.get(position).id;
						whereButton.setText(areas.get(position).name);
					}
				} else { // 排序
					// Maps the menu position to the server code, skipping 4: position 3 (炸弹最多)
					// sends 5, position 4 (点评最多) sends 6.
					switch (position) {
					case 0:
						orderType = 1;
						break;
					case 1:
						orderType = 2;
						break;
					case 2:
						orderType = 3;
						break;
					case 3:
						orderType = 5;
						break;
					case 4:
						orderType = 6;
						break;
					default:
						break;
					}
					sortButton.setText(orderList.get(position));
				}
				// Any new selection starts from page 1 with an empty list and scrolls to the top,
				// so results from the old filter are not mixed in.
				pageNo = 1;
				mypbListView.mListView.setSelection(0);
				dataList.clear();
				getData(1);
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Ends a request on both success and failure, so the next refresh or load-more is accepted
	 * again.
	 */
	private void onLoad() {
		isReflash = false;
		mypbListView.stopRefresh();
	}

	/**
	 * prams 1 shows the loading view through onRequestPrepared; refresh and load-more pass 0
	 * because the list shows its own indicator.
	 */
	private void getData(final int prams) {
		Map<String, Object> maps = new HashMap<String, Object>();
		maps.put("pageNo", pageNo);
		// Page size 15 fixes how many entries each pageNo covers.
		maps.put("pageSize", 15);
		maps.put("hairstyleStr", style);
		maps.put("hairtypeStr", type);
		maps.put("areaid", areaid);
		maps.put("orderType", orderType);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(URLUtils.QUERY_STARSHOW_LIST, maps);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this, loadingView) {

			@Override
			public void onRequestPrepared() {
				if (prams == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				if (res != null && !"".equals(res) && !"[]".equals(res)) {
					// Results are appended, so dataList must be cleared beforehand when a fresh
					// first page is wanted.
					dataList.addAll(JsonUtil.toObjectList(res, StarShow2.class));
				}

				if (dataList != null && !dataList.isEmpty()) {
					empty_view.setVisibility(View.GONE);
				} else {
					empty_view.setVisibility(View.VISIBLE);
				}

				// Load-more is enabled only while the server reports more entries than are held,
				// e.g. totalcount 40 with 30 loaded.
				if (dataList != null && totalcount > dataList.size()) {
					mypbListView.setPullLoadEnable(true);
				} else {
					mypbListView.setPullLoadEnable(false);
				}
				mypbListView.setData(dataList);
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				empty_view.setVisibility(View.VISIBLE);
				// Undoes the increment from onLoadMore so the failed page is requested again; page
				// 1 is never lowered.
				if (pageNo > 1) {
					pageNo -= 1;
				}
				onLoad();
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_leftBtn: // 选择区域
			flag = 1;
			if ((popupWindow != null) && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			// Rebuilds areas from the database for cityCode with the all-areas entry first, then
			// rebuilds the label list in the same order.
			if (areas == null || !areas.isEmpty()) {
				areas = new ArrayList<Area>();
				areas.add(new Area("0", getResources().getString(R.string.all_area)));
				areas.addAll(cityOper.findByCityCode(cityCode));
			}
			if (areaNames == null) {
				areaNames = new ArrayList<String>();
			} else {
				areaNames.clear();
			}
			for (Area area : areas) {
				areaNames.add(area.name);
			}
			showPopuWindow(whereButton, areaNames);
			break;
		case R.id.search_middleBtn: // 选择发型类型和风格
			showStylePopuWindow(styleButton);
			break;
		case R.id.search_rightBtn: // 排序
			flag = 0;
			if ((popupWindow != null) && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			showPopuWindow(sortButton, orderList);
			break;
		// Switching to the type tab first saves the style tab's working selection into style, then
		// redraws the grid with typeName.
		case R.id.findstarshow_popu_typeId: // 选发型类型
			if (typeFlag == 1) {
				style = tempType;
			}
			typeFlag = 0;
			typeText.setBackgroundColor(this.getResources().getColor(R.color.popu_textbg));
			styleText.setBackgroundColor(this.getResources().getColor(R.color.white));
			gridViewAdapter.notifyDataSetChanged();
			break;
		// Switching to the style tab saves the type tab's working selection into type before the
		// grid shows styleName.
		case R.id.findstarshow_popu_styleId: // 选风格
			if (typeFlag == 0) {
				type = tempType;
			}
			typeFlag = 1;
			gridViewAdapter.notifyDataSetChanged();
			styleText.setBackgroundColor(this.getResources().getColor(R.color.popu_textbg));
			typeText.setBackgroundColor(this.getResources().getColor(R.color.white));
			break;
		// Saves the working selection of the open tab, then reloads from page 1 with both type and
		// style applied.
		case R.id.findstarshow_popu_seachBtn:
			if (typeFlag == 0) {
				type = tempType;
			} else if (typeFlag == 1) {
				style = tempType;
			}
			pageNo = 1;
			mypbListView.mListView.setSelection(0);
			dataList.clear();
			getData(1);
			popupWindow2.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * 0 while the grid shows hairstyle types, 1 while it shows styles; each popup opening starts
	 * at 0.
	 */
	private int typeFlag;
	TextView typeText, styleText;
	String[] data = null;
	/**
	 * Working selection for the tab on screen, in the same comma format as type and style; it is
	 * copied into one of them on a tab switch or search.
	 */
	private String tempType = "";

	private void showStylePopuWindow(View view) {
		View popuView = LayoutInflater.from(this).inflate(R.layout.findstarshow_popu_layout, null);
		typeText = (TextView) popuView.findViewById(R.id.findstarshow_popu_typeId);
		Button searchBtn = (Button) popuView.findViewById(R.id.findstarshow_popu_seachBtn);
		styleText = (TextView) popuView.findViewById(R.id.findstarshow_popu_styleId);
		typeFlag = 0;
		typeText.setBackgroundColor(this.getResources().getColor(R.color.popu_textbg));
		GridView gridView = (GridView) popuView.findViewById(R.id.findstarshow_popu_gridViewId);
		gridViewAdapter = new GridViewAdapter();
		gridView.setAdapter(gridViewAdapter);
		typeText.setOnClickListener(this);
		styleText.setOnClickListener(this);
		searchBtn.setOnClickListener(this);
		popupWindow2 = new PopupWindow(popuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow2.setFocusable(true);
		popupWindow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.message_btn_submit));
		popupWindow2.showAsDropDown(view);
	}

	private GridViewAdapter gridViewAdapter;

	private class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The item count follows the open tab: 4 types or 6 styles.
			if (typeFlag == 0) {
				return typeName.length;
			} else if (typeFlag == 1) {
				return styleName.length;
			} else {
				return 0;
			}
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// Each call reloads data and tempType from the saved value of the open tab, so a box
			// is shown ticked when its number is in that saved string.
			if (typeFlag == 0) {
				data = typeName;
				tempType = type;
			} else if (typeFlag == 1) {
				data = styleName;
				tempType = style;
			}
			View view = LayoutInflater.from(FindHairStyleShowActivity.this).inflate(R.layout.popuwindow_gridview_item, null);
			TextView text = (TextView) view.findViewById(R.id.popuwindow_gridView_textId);
			CheckBox box = (CheckBox) view.findViewById(R.id.popuwindow_gridView_checkBoxId);
			if (data != null) {
				text.setText(data[position]);
			}
			// Item numbers are 1-based, so position 0 is matched as "1".
			if (tempType.contains((position + 1) + "")) {
				box.setChecked(true);
			}
			box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// Adds the number once, with a comma only when tempType already has
						// entries: ticking positions 0 then 2 gives "1" then "1,3".
						if (!tempType.contains((position + 1) + "")) {
							if ("".equals(tempType)) {
								tempType = (position + 1) + "";
							} else {
								tempType = new StringBuilder(tempType).append(",").append(position + 1).toString();
							}
						}
					} else {
						// Removing a number can leave stray commas, e.g. unticking 1 in "1,3"
						// gives ",3"; the steps below collapse doubles and strip leading and
						// trailing commas, giving "3".
						tempType = tempType.replace((position + 1) + "", "");
						if (tempType.contains(",,")) {
							tempType = tempType.replace(",,", ",");
						}
						if (tempType.startsWith(",")) {
							if (tempType.length() <= 1) {
								tempType = "";
							} else {
								tempType = tempType.substring(1, tempType.length());
							}
						}
						if (tempType.endsWith(",")) {
							tempType = tempType.substring(0, tempType.length() - 1);
						}
					}
				}
			});
			return view;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from page 1 with an empty list, unless a request is already running.
		if (!isReflash) {
			isReflash = true;
			dataList.clear();
			pageNo = 1;
			getData(0);
		}
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page and appends it, unless a request is already running.
		if (!isReflash) {
			isReflash = true;
			pageNo += 1;
			getData(0);
		}
	}
}
