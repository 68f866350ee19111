/*
 * Shows the route options for one travel mode as a list. onCreate reads the mode and city code
 * from the arguments that createRouteFragment stored, and onCreateView builds the list with an
 * adapter bound to routeItemList. onActivityCreated then starts an asynchronous AMap RouteSearch
 * for bus (1), drive (2) or walk (3). The matching on...Searched callback stores the raw result in
 * a static field, refills routeItemList and notifies the adapter. Tapping a row opens
 * RouteActivity with that row's item, its index and the mode.
 */
package com.lordenor.laction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.services.route.WalkStep;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.laction.entity.RouteInfo;
import com.lordenor.laction.entity.RouteItem;
import com.lordenor.view.XListView;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RouteFragment extends BaseFragment implements
		RouteSearch.OnRouteSearchListener, XListView.IXListViewListener {

	/**
	 * Static, so each field holds the latest result of its kind across every RouteFragment
	 * instance; each search callback overwrites its own field before building items.
	 */
	public static BusRouteResult busRouteResult;
	public static DriveRouteResult driveRouteResult;
	public static WalkRouteResult walkRouteResult;

	private Context context;
	private View view;
	// 开始搜索路径规划方案
	private int busMode = 3;
	/**
	 * Passed as the mode argument of the drive query, as walkMode is for the walk query and
	 * busMode for the bus query.
	 */
	private int drivingMode = 0;
	private int walkMode = 0;
	// 定义一个路径规划搜索类的对象
	private RouteSearch routeSearch;
	/**
	 * 1, 2 or 3 picks the bus, drive or walk search in onActivityCreated; any other value starts
	 * no search and leaves the list empty.
	 */
	private int routeMode;
	private String cityCode;
	private XListView mListView = null;
	private RouteItemAdapter routeItemAdapter = null;
	/**
	 * The adapter is given this same list object, and each search callback clears and refills it
	 * in place, so the adapter shows the new rows once it is notified.
	 */
	private List<RouteItem> routeItemList = new ArrayList<RouteItem>();
	ListView localListView = null;

	/**
	 * Copies the RouteInfo values into the arguments Bundle, which Android keeps when it
	 * re-creates the fragment; onCreate and onActivityCreated read them back under the same keys.
	 */
	public static RouteFragment createRouteFragment(RouteInfo routeInfo) {
		RouteFragment f = new RouteFragment();
		Bundle args = new Bundle();
		args.putParcelable("start_point", routeInfo.getStartPoint());
		args.putParcelable("end_point", routeInfo.getEndPoint());
		args.putInt("route_mode", routeInfo.getRouteMode());
		args.putString("city_code", routeInfo.getCityCode());
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was built by createRouteFragment; without arguments, getArguments()
		// returns null and this line throws.
		routeMode = this.getArguments().getInt("route_mode");
		cityCode = this.getArguments().getString("city_code");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_merchant, null);
		context = this.getActivity();
		// initViewFragment must run before initEvent, because initEvent attaches its click
		// listener to the mListView that initViewFragment looks up.
		initViewFragment();
		initEvent();
		return view;
	}

	// 初始化列表
	public void initViewFragment() {
		mListView = (XListView) view.findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		// The adapter receives the same routeItemList instance that the search callbacks fill.
		routeItemAdapter = new RouteItemAdapter(context, routeItemList);
		mListView.setAdapter(routeItemAdapter);
	}

	// 初始化监听器
	public void initEvent() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Sends the tapped RouteItem, its list index and this fragment's routeMode to
				// RouteActivity.
				Intent intent = new Intent(context, RouteActivity.class);
				intent.putExtra("index", position - 1);
				// The clicked position is one ahead of routeItemList. Row p maps to item p-1.
				intent.putExtra("route_bean",
						(Serializable) routeItemList.get(position - 1));
				intent.putExtra("mode", routeMode);
				startActivity(intent);
			}
		});
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The calculate...Asyn calls below return at once, and the result comes back later through
		// the on...Searched method of this listener.
		routeSearch = new RouteSearch(getActivity());
		routeSearch.setRouteSearchListener(this);
		RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
				(LatLonPoint) getArguments().getParcelable("start_point"),
				(LatLonPoint) getArguments().getParcelable("end_point"));
		if (routeMode == 1) {
			RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, busMode,
					cityCode, 0);
			routeSearch.calculateBusRouteAsyn(query);
		} else if (routeMode == 2) {
			RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode,
					null, null, "");
			routeSearch.calculateDriveRouteAsyn(query);
		} else if (routeMode == 3) {
			RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, walkMode);
			routeSearch.calculateWalkRouteAsyn(query);
		}
	}

	@Override
	public void onBusRouteSearched(BusRouteResult result, int errorCode) {
		// errorCode is not read. Only a null result is skipped. Items are rebuilt only while the
		// fragment is still attached, has a view and the result has paths.
		if (result != null) {
			try {
				if (getActivity() != null && getView() != null
						&& !isExistList(result.getPaths())) {
					busRouteResult = result;
					List<BusPath> paths = result.getPaths();
					Iterator<BusPath> iterator = paths.iterator();
					routeItemList.clear();
					while (iterator.hasNext()) {
						BusPath busPath = iterator.next();
						if (busPath == null) {
							continue;
						}
						RouteItem routeItem = new RouteItem();
						// Divides the distance by 1000 and rounds it HALF_UP to two places, so
						// 2000 becomes 2.0 and is shown as "2.0 公里".
						float dis = busPath.getDistance() / 1000;
						double dis2 = new BigDecimal(dis).setScale(2,
								RoundingMode.HALF_UP).doubleValue();
						routeItem.setLength(String.valueOf(dis2) + " 公里");
						StringBuilder sb = new StringBuilder();
						// Stops one step before the last, and adds an arrow only while more than
						// two steps remain from i. With three steps, i=0 appends "A--->" and i=1
						// appends "B", giving "A--->B". Steps without a bus line add neither a
						// name nor an arrow.
						for (int i = 0; i < busPath.getSteps().size() - 1; i++) {
							BusStep step = busPath.getSteps().get(i);
							if (step.getBusLine() != null) {
								sb.append(step.getBusLine().getBusLineName());
								if (busPath.getSteps().size() - i > 2) {
									sb.append("--->");
								}
							}
						}
						routeItem.setRoad(sb.toString());
						routeItemList.add(routeItem);
					}
				}
				// If the paths are empty or the fragment has no view, routeItemList keeps its
				// previous items and the adapter is simply refreshed with them.
				routeItemAdapter.setRouteItemList(routeItemList);
				routeItemAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 集合为 null 或为空时返回 true
	public static <T> boolean isExistList(List<T> list) {
		boolean isExist = false;
		if (list == null || list.isEmpty()) {
			isExist = true;
		}
		return isExist;
	}

	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
		// Only the first path is turned into an item. If that path is null, the method returns
		// after the list was cleared and the adapter was notified.
		if (getActivity() != null && getView() != null && result != null) {
			driveRouteResult = result;
			List<DrivePath> paths = result.getPaths();
			Iterator<DrivePath> iterator = paths.iterator();
			routeItemList.clear();
			if (iterator.hasNext()) {
				DrivePath drivePath = iterator.next();
				if (drivePath == null) {
					routeItemAdapter.notifyDataSetChanged();
					return;
				}
				RouteItem routeItem = new RouteItem();
				// Same kilometre rounding as for bus paths: 2000 becomes "2.0 公里".
				float dis = drivePath.getDistance() / 1000;
				double dis2 = new BigDecimal(dis).setScale(2,
						RoundingMode.HALF_UP).doubleValue();
				routeItem.setLength(String.valueOf(dis2) + " 公里");
				StringBuilder sb = new StringBuilder();
				// Appends each non-empty road name after "-->". Roads A, "" and B give
				// "途经-->A-->B". If no step has a road, the text stays exactly "途经" and the check
				// below replaces it with a fixed label.
				sb.append("途经");
				for (int i = 0; i < drivePath.getSteps().size(); i++) {
					DriveStep step = drivePath.getSteps().get(i);
					String road = step.getRoad();
					if (!TextUtils.isEmpty(step.getRoad())) {
						sb.append("-->" + road);
					}
				}
				if ("途经".equals(sb.toString())) {
					routeItem.setRoad("途经 无名路 ");
				} else {
					routeItem.setRoad(sb.toString());
				}
				routeItemList.add(routeItem);
			}
		}
		// The adapter is notified even when no item was built.
		if (routeItemList != null) {
			routeItemAdapter.setRouteItemList(routeItemList);
			routeItemAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
		// Same flow as onDriveRouteSearched: only the first walk path becomes an item, with the
		// same kilometre rounding and joining of road names.
		if (getActivity() != null && getView() != null && result != null) {
			walkRouteResult = result;
			List<WalkPath> paths = result.getPaths();
			Iterator<WalkPath> iterator = paths.iterator();
			routeItemList.clear();
			if (iterator.hasNext()) {
				WalkPath walkPath = iterator.next();
				if (walkPath == null) {
					routeItemAdapter.notifyDataSetChanged();
					return;
				}
				RouteItem routeItem = new RouteItem();
				// For example, 2000 becomes 2.0 and is shown as "2.0 公里".
				float dis = walkPath.getDistance() / 1000;
				double dis2 = new BigDecimal(dis).setScale(2,
						RoundingMode.HALF_UP).doubleValue();
				routeItem.setLength(String.valueOf(dis2) + " 公里");
				StringBuilder sb = new StringBuilder();
				sb.append("途经");
				for (int i = 0; i < walkPath.getSteps().size(); i++) {
					WalkStep step = walkPath.getSteps().get(i);
					String road = step.getRoad();
					if (!TextUtils.isEmpty(step.getRoad())) {
						sb.append("-->" + road);
					}
				}
				if ("途经".equals(sb.toString())) {
					routeItem.setRoad("途经 无名路 ");
				} else {
					routeItem.setRoad(sb.toString());
				}
				routeItemList.add(routeItem);
			}
		}
		if (routeItemList != null) {
			routeItemAdapter.setRouteItemList(routeItemList);
			routeItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Required by IXListViewListener. Refresh does nothing here, and initViewFragment calls
	 * setPullLoadEnable(false).
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

}
