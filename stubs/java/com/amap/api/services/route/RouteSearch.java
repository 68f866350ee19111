// Stand-in for the search SDK's RouteSearch (stubs/). Every query is answered with ONE path: a
// single straight segment from the start to the end point, its distance the great-circle
// (haversine) distance between them and its duration that distance at a fixed speed for the mode
// (walk 1.2 m/s, bus 6 m/s, drive 10 m/s). The answer is posted on the main looper to the
// OnRouteSearchListener with code 0; a query missing a point gets a null result and code 1.
// Shapes: walk/drive = one step on an unnamed road whose instruction gives the metres; bus = a
// ride "直达公交" from "起点站" to "终点站" (no stations passed), then a last step walking 0 m.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {

	static final double WALK_SPEED = 1.2, BUS_SPEED = 6.0, DRIVE_SPEED = 10.0;
	static final int CODE_OK = 0, CODE_NO_POINT = 1;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int errorCode);

		void onDriveRouteSearched(DriveRouteResult result, int errorCode);

		void onWalkRouteSearched(WalkRouteResult result, int errorCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class BusRouteQuery {
		final FromAndTo fromAndTo;

		public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;

		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
		}
	}

	public static class WalkRouteQuery {
		final FromAndTo fromAndTo;

		public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
			this.fromAndTo = fromAndTo;
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnRouteSearchListener listener;

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		this.listener = listener;
	}

	public void calculateWalkRouteAsyn(WalkRouteQuery query) {
		final FromAndTo ft = query != null ? query.fromAndTo : null;
		WalkRouteResult result = null;
		if (hasPoints(ft)) {
			float d = distance(ft);
			List<WalkStep> steps = new ArrayList<WalkStep>();
			steps.add(new WalkStep("", "步行" + Math.round(d) + "米到达终点"));
			WalkPath path = new WalkPath(steps, d, duration(d, WALK_SPEED));
			result = new WalkRouteResult(Collections.singletonList(path), ft.from, ft.to);
		}
		final WalkRouteResult answer = result;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onWalkRouteSearched(answer, answer != null ? CODE_OK : CODE_NO_POINT);
				}
			}
		});
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		final FromAndTo ft = query != null ? query.fromAndTo : null;
		DriveRouteResult result = null;
		if (hasPoints(ft)) {
			float d = distance(ft);
			List<DriveStep> steps = new ArrayList<DriveStep>();
			steps.add(new DriveStep("", "驾车行驶" + Math.round(d) + "米到达终点"));
			DrivePath path = new DrivePath(steps, d, duration(d, DRIVE_SPEED));
			result = new DriveRouteResult(Collections.singletonList(path), ft.from, ft.to);
		}
		final DriveRouteResult answer = result;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onDriveRouteSearched(answer, answer != null ? CODE_OK : CODE_NO_POINT);
				}
			}
		});
	}

	public void calculateBusRouteAsyn(BusRouteQuery query) {
		final FromAndTo ft = query != null ? query.fromAndTo : null;
		BusRouteResult result = null;
		if (hasPoints(ft)) {
			float d = distance(ft);
			List<BusStep> steps = new ArrayList<BusStep>();
			steps.add(new BusStep(null, new RouteBusLineItem("直达公交",
					new BusStationItem("起点站"), new BusStationItem("终点站"), 0)));
			steps.add(new BusStep(new RouteBusWalkItem(0f), null));
			BusPath path = new BusPath(steps, d, duration(d, BUS_SPEED));
			result = new BusRouteResult(Collections.singletonList(path), ft.from, ft.to);
		}
		final BusRouteResult answer = result;
		handler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onBusRouteSearched(answer, answer != null ? CODE_OK : CODE_NO_POINT);
				}
			}
		});
	}

	private static boolean hasPoints(FromAndTo ft) {
		return ft != null && ft.from != null && ft.to != null;
	}

	private static float distance(FromAndTo ft) {
		return AMapUtils.calculateLineDistance(
				new LatLng(ft.from.getLatitude(), ft.from.getLongitude()),
				new LatLng(ft.to.getLatitude(), ft.to.getLongitude()));
	}

	/** Whole seconds. */
	private static long duration(float metres, double speed) {
		return Math.round(metres / speed);
	}
}
