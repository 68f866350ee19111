/*
 * Draws one route, by bus, car or on foot, on an AMap map and lists its steps in a sliding drawer.
 * onCreate binds the views, initView wires the map and drawer listeners, and initParam stores
 * screen metrics in static fields. Once the map has loaded, onMapLoaded reads the intent's "mode"
 * and "index" and takes the matching result from RouteFragment's static fields. It draws that path
 * as an overlay, fits the camera to its start and target, and picks a step adapter. It then fills
 * the drawer header from the "route_bean" extra and sizes the drawer from the step count.
 */
package com.lordenor.laction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.lordenor.chinahairshow.R;
import com.lordenor.laction.entity.RouteItem;

public class RouteActivity extends Activity implements View.OnClickListener, AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener, SlidingDrawer.OnDrawerCloseListener, SlidingDrawer.OnDrawerOpenListener, View.OnTouchListener {
	private MapView mapView;
	/**
	 * The drawer's open and close callbacks swap belowArrorIv and aboveArrorIv.
	 */
	private SlidingDrawer sliding;
	private TextView roadTv, lengthTv;
	private ListView listview;
	private ImageView belowArrorIv, aboveArrorIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.route_activity);
		mapView = (MapView) findViewById(R.id.map_view);
		sliding = (SlidingDrawer) findViewById(R.id.sliding);
		roadTv = (TextView) findViewById(R.id.road);
		lengthTv = (TextView) findViewById(R.id.length);
		listview = (ListView) findViewById(R.id.listview);
		belowArrorIv = (ImageView) findViewById(R.id.below_arror);
		aboveArrorIv = (ImageView) findViewById(R.id.above_arror);
		// initView registers onMapLoaded, which is the only reader of the metrics initParam
		// stores.
		initView(savedInstanceState);
		initParam(this);
	}

	public void initView(Bundle savedInstanceState) {
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setMyLocationEnabled(false);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);

		mapView.getMap().setOnCameraChangeListener(this);
		mapView.getMap().setOnMapLoadedListener(this);
		mapView.getMap().setOnMarkerClickListener(this);
		sliding.setOnDrawerCloseListener(this);
		sliding.setOnDrawerOpenListener(this);
		// The touch listener returns false, so map gestures still reach the map.
		mapView.setOnTouchListener(this);

		

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onMapLoaded() {
		// Mode 1 is bus, 2 is driving and 3 is walking. Any other value, including the default 0,
		// draws nothing and leaves adapter null, so the drawer below is not filled or resized.
		Intent intent = getIntent();
		int routeMode = intent.getIntExtra("mode", 0);
		int position = intent.getIntExtra("index", 0);
		BaseAdapter adapter = null;
		if (routeMode == 1) {
			BusRouteResult busRouteResult = RouteFragment.busRouteResult;
			// The index is checked against the path count; for example index 3 with 3 paths
			// returns without drawing.
			if (busRouteResult == null || busRouteResult.getPaths() == null
					|| position >= busRouteResult.getPaths().size()) {
				return;
			}
			BusPath busPath = busRouteResult.getPaths().get(position);
			LatLonPoint startPos = busRouteResult.getStartPos();
			LatLonPoint targetPos = busRouteResult.getTargetPos();
			BusRouteOverlay routeOverlay = new BusRouteOverlay(this,
					mapView.getMap(), busPath, startPos, targetPos);
			routeOverlay.removeFromMap();
			routeOverlay.addToMap();
			// The camera fits a box around the start and target with 10 px of padding.
			LatLngBounds bounds = new LatLngBounds.Builder().include(
					new LatLng(startPos.getLatitude(), startPos.getLongitude()))
					.include(
							new LatLng(targetPos.getLatitude(), targetPos
									.getLongitude())).build();
			mapView.getMap().moveCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, 10));
			adapter = new RouteAdapter(this, busPath);
		} else if (routeMode == 2) {
			DriveRouteResult driveRouteResult = RouteFragment.driveRouteResult;
			if (driveRouteResult == null) {
				return;
			}
			// The loop breaks after its first pass, so only the first driving path is drawn
			// whatever "index" says. An empty path list leaves adapter null.
			for (DrivePath drivePath : driveRouteResult.getPaths()) {
				LatLonPoint startPos = driveRouteResult.getStartPos();
				LatLonPoint targetPos = driveRouteResult.getTargetPos();
				DrivingRouteOverlay routeOverlay = new DrivingRouteOverlay(this,
						mapView.getMap(), drivePath, startPos, targetPos);
				routeOverlay.removeFromMap();
				routeOverlay.addToMap();
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(
								new LatLng(startPos.getLatitude(), startPos
										.getLongitude()))
						.include(
								new LatLng(targetPos.getLatitude(), targetPos
										.getLongitude())).build();
				mapView.getMap().moveCamera(
						CameraUpdateFactory.newLatLngBounds(bounds, 10));
				adapter = new RouteDriveAdapter(this, drivePath);
				break;
			}

		} else if (routeMode == 3) {
			WalkRouteResult walkRouteResult = RouteFragment.walkRouteResult;
			if (walkRouteResult == null) {
				return;
			}
			// As with driving, only the first walking path is drawn, and an empty list leaves
			// adapter null.
			for (WalkPath walkPath : walkRouteResult.getPaths()) {
				LatLonPoint startPos = walkRouteResult.getStartPos();
				LatLonPoint targetPos = walkRouteResult.getTargetPos();
				WalkRouteOverlay routeOverlay = new WalkRouteOverlay(this,
						mapView.getMap(), walkPath, startPos, targetPos);
				routeOverlay.removeFromMap();
				routeOverlay.addToMap();
				LatLngBounds bounds = new LatLngBounds.Builder()
						.include(
								new LatLng(startPos.getLatitude(), startPos
										.getLongitude()))
						.include(
								new LatLng(targetPos.getLatitude(), targetPos
										.getLongitude())).build();
				mapView.getMap().moveCamera(
						CameraUpdateFactory.newLatLngBounds(bounds, 10));
				adapter = new RouteWalkAdapter(this, walkPath);
				break;
			}
		}

		RouteItem entity = (RouteItem) intent
				.getSerializableExtra("route_bean");
		ViewGroup.LayoutParams sliderLp = sliding.getLayoutParams();
		// The header and list are filled only when the bean, an adapter and layout params all
		// exist; otherwise the drawer keeps its layout height.
		if (entity != null && adapter != null && sliderLp != null) {
			roadTv.setText(entity.getRoad());
			lengthTv.setText(entity.getLength());
			listview.setAdapter(adapter);

			// heightPixels holds the display density factor here. With 5 steps and a factor of 3.0
			// the height is (5*54+74)*3 = 1032 px, and it is capped at two thirds of density,
			// which holds the screen height in pixels: 1280 for 1920.
			int sliderHeight = (int) ((adapter.getCount() * 54 + 74) * heightPixels);
			if (sliderHeight > (2 * density) / 3) {
				sliderHeight = (2 * density) / 3;
			}
			sliderLp.height = sliderHeight;
			sliding.setLayoutParams(sliderLp);
			// After it is resized, the drawer is closed so it starts collapsed.
			sliding.close();
		}
	}

	// 获取手机分辨率
	public static int density;
	/**
	 * These statics are shared by every instance and overwritten on each onCreate. density
	 * receives dm.heightPixels and heightPixels receives dm.density.
	 */
	public static float heightPixels;
	public static void initParam(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.heightPixels;
		heightPixels = dm.density;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button id is handled; any other id falls through to default.
		case R.id.btn_back:
			super.onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDrawerClosed() {
		belowArrorIv.setVisibility(View.GONE);
		aboveArrorIv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDrawerOpened() {
		belowArrorIv.setVisibility(View.VISIBLE);
		aboveArrorIv.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}
}
