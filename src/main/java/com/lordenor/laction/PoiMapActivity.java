/*
 * Shows a list of stores, passed in the launching intent under "data", as pin markers on an AMap
 * map and leads the user to a route to one of them. initView registers this activity as the map's
 * listener and adapter and adds one marker per store through addMarkersToMap. For the first store,
 * that method also places the camera and starts location updates. Each location fix reaches
 * locationListener, which redraws the position marker and records currentLocation. Tapping a
 * marker stores its index in currentMerchant. The route button then opens RouteListActivity with
 * currentLocation as the start and that store as the end.
 */
package com.lordenor.laction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.search.entity.MapInfo;

import java.util.List;

/**
 * 地图界面
 * 
 */
public class PoiMapActivity extends Activity implements View.OnClickListener,
		AMap.InfoWindowAdapter, AMap.OnCameraChangeListener,
		AMap.OnMapLoadedListener, AMap.OnMarkerClickListener {

	/**
	 * Bound to the activity lifecycle through mapView.onCreate in initView and the lifecycle
	 * overrides below.
	 */
	private MapView mapView;
	/**
	 * Each button is wired to onClick in onCreate, which tells them apart by view id.
	 */
	private ImageButton btnBack, btnZoomIn, btnZoomOut, btnLocation;
	/**
	 * Assigned in initView, which onCreate always calls, so onDestroy can call removeUpdates on
	 * it.
	 */
	private LocationManagerProxy mAMapLocationManager = null;
	TextView tv1, tv2;
	/**
	 * Null when the intent carries no "data" extra. Its size decides whether storeDetailView stays
	 * visible: one store shows it, more than one hides it until a marker tap.
	 */
	private List<MapInfo> mapInfoList;
	private TextView poiNameTv, poiAddrTv;
	private View storeDetailView;
	/**
	 * Latest fix from locationListener. It stays null until the first fix arrives, and the route
	 * button refuses to continue while it is null.
	 */
	private AMapLocation currentLocation = null;
	private Marker positionMarker = null;
	private LinearLayout viewRouteLy = null;
	/**
	 * Index into mapInfoList of the last tapped marker. It starts at 0, so before any tap the
	 * route button targets the first store.
	 */
	private int currentMerchant = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_map_activity);
		mapView = (MapView) findViewById(R.id.map_view);
		poiNameTv = (TextView) findViewById(R.id.name);
		poiAddrTv = (TextView) findViewById(R.id.addr);
		storeDetailView = findViewById(R.id.map_storeDetailViewId);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnZoomIn = (ImageButton) findViewById(R.id.btn_zoom_in);
		btnZoomIn.setOnClickListener(this);
		btnZoomOut = (ImageButton) findViewById(R.id.btn_zoom_out);
		btnZoomOut.setOnClickListener(this);
		btnLocation = (ImageButton) findViewById(R.id.btn_location);
		btnLocation.setOnClickListener(this);
		viewRouteLy = (LinearLayout) findViewById(R.id.view_route);
		viewRouteLy.setOnClickListener(this);
		// Read before initView because initView loops over this list to add the markers.
		mapInfoList = getIntent().getParcelableArrayListExtra("data");
		initView(savedInstanceState);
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
		mAMapLocationManager.removeUpdates(locationListener);
		mapView.onDestroy();
		super.onDestroy();
	}

	public void initView(Bundle savedInstanceState) {
		// The MapView receives the saved state here, before the map settings and listeners below
		// are applied.
		mapView.onCreate(savedInstanceState);
		mapView.getMap().setMyLocationEnabled(false);
		mapView.getMap().getUiSettings().setZoomControlsEnabled(false);
		mapView.getMap().getUiSettings().setTiltGesturesEnabled(false);
		mapView.getMap().getUiSettings().setRotateGesturesEnabled(false);

		mapView.getMap().setOnCameraChangeListener(this);
		mapView.getMap().setOnMapLoadedListener(this);
		mapView.getMap().setOnMarkerClickListener(this);
		mapView.getMap().setInfoWindowAdapter(this);

		// Fetched before the marker loop because addMarkersToMap requests location updates from it
		// for the first store.
		mAMapLocationManager = LocationManagerProxy.getInstance(this);
		// With no list, no marker is added, the camera is not moved and no location updates are
		// requested; only the detail panel is hidden.
		if (mapInfoList != null) {
			for (int i = 0; i < mapInfoList.size(); i++) {
				addMarkersToMap(mapInfoList.get(i),i);
			}

		}else{
			storeDetailView.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds one pin for store i. When i is 0 it also starts location updates and positions the
	 * camera. It fills or hides the detail panel depending on how many stores there are. A null
	 * entry is skipped.
	 */
	private void addMarkersToMap(MapInfo mapInfo,int i) {
		if(mapInfo != null){
			// Latitude and longitude are strings; a non-numeric value makes parseDouble throw out
			// of this method and out of onCreate.
			LatLng latlng = new LatLng(Double.parseDouble(mapInfo.latitude),
					Double.parseDouble(mapInfo.longitude));
			Bitmap icon = BitmapFactory.decodeResource(this.getResources(),
					R.drawable.ic_pin_merchant);
			// period carries a 1-based index: the store at i=2 gets period 3, and onMarkerClick
			// subtracts 1 to get back 2.
			MarkerOptions marker = new MarkerOptions().position(latlng)
					.title(mapInfo.name).snippet(mapInfo.address)
					.icon(BitmapDescriptorFactory.fromBitmap(icon))
					.perspective(true).draggable(true).period(i+1);
			mapView.getMap().addMarker(marker);
			//第一个门店设置camera
			if(i == 0){
				// Updates are requested with a 5000 ms minimum interval and a 10 m minimum
				// distance; btn_location makes the same request.
				mAMapLocationManager.requestLocationUpdates(
						"lbs", 5000, 10, locationListener);
				CameraUpdate msgCmrUpdate = CameraUpdateFactory
						.newCameraPosition(new CameraPosition(latlng, 15f, 0, 0));
				mapView.getMap().moveCamera(msgCmrUpdate);
				// This second move keeps the centre set above but replaces zoom 15 with zoom 12.
				mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(12f));
			}
			// With exactly one store, the panel is filled once and zoom 16 overrides the 12 set
			// above, since this runs afterwards. With more stores the panel is hidden on every
			// call.
			if (mapInfoList.size() == 1) {
				poiNameTv.setText(mapInfo.name);
				poiAddrTv.setText(mapInfo.address);
				mapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(16f));
			}else{
				storeDetailView.setVisibility(View.GONE);
			}
		}
	

	}

	@Override
	public void onCameraChangeFinish(CameraPosition arg0) {
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	/**
	 * Each fix replaces the position marker. currentLocation is set only after that marker is added, and
	 * the route button needs it non-null.
	 */
	private final AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(Location location) {

		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Null fixes are ignored, so positionMarker and currentLocation keep their previous
			// values.
			if (location != null) {
				try {
					LatLng latlng = new LatLng(location.getLatitude(),
							location.getLongitude());
					Bitmap icon = BitmapFactory.decodeResource(
							PoiMapActivity.this.getResources(),
							R.drawable.ic_maps_indicator_current_position);
					MarkerOptions marker = new MarkerOptions()
							.position(latlng)
							.icon(BitmapDescriptorFactory.fromBitmap(icon));

					// The old marker is removed first, so at most one position marker is on the
					// map.
					if (positionMarker != null) {
						positionMarker.remove();
					}
					positionMarker = mapView.getMap().addMarker(marker);
					// Set only after the marker is added; if anything above throws, the catch
					// leaves currentLocation at its previous value.
					currentLocation = location;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

		}

		@Override
		public void onProviderEnabled(String arg0) {

		}

		@Override
		public void onProviderDisabled(String arg0) {

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			super.onBackPressed();
			break;
		case R.id.btn_zoom_in:
			mapView.getMap().moveCamera(CameraUpdateFactory.zoomIn());

			break;
		case R.id.btn_zoom_out:
			mapView.getMap().moveCamera(CameraUpdateFactory.zoomOut());
			break;
		case R.id.btn_location:
			try {
				// Requests updates again and centres on the last fix at zoom 15. Before any fix,
				// currentLocation is null, so the call throws inside the try, the trace is printed
				// and the camera does not move.
				mAMapLocationManager.requestLocationUpdates(
						"lbs", 5000, 10, locationListener);
				CameraUpdate msgCmrUpdate = CameraUpdateFactory
						.newCameraPosition(new CameraPosition(new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude()), 15f, 0, 0));
				mapView.getMap().moveCamera(msgCmrUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.view_route:
			// Stops with a toast while no fix has arrived yet.
			if(currentLocation == null){
				ToastUtil.showToast(this, "还未定位成功");
				return;
			}
			try {
				// Start is the current fix and end is the selected store's parsed coordinates; the
				// city code of the current fix is passed along too.
				MapInfo entity = mapInfoList.get(currentMerchant);
				Intent intent = new Intent(this, RouteListActivity.class);
				LatLonPoint startPoint = new LatLonPoint(
						currentLocation.getLatitude(),
						currentLocation.getLongitude());
				LatLonPoint endPoint = new LatLonPoint(
						Double.parseDouble(entity.latitude),
						Double.parseDouble(entity.longitude));
				intent.putExtra("start_point", startPoint);
				intent.putExtra("end_point", endPoint);
				intent.putExtra("cityCode", currentLocation.getCityCode());
				if(entity != null){
					intent.putExtra("name", entity.name);
				}
				this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// A tap on a marker toggles its info window, and the detail panel follows it when there
		// are several stores.
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
			// With one store the panel was filled in addMarkersToMap and stays visible; with more
			// it is shown only while a window is open.
			if (mapInfoList.size() > 1) {
				storeDetailView.setVisibility(View.GONE);
			}
		} else {
			currentMerchant = marker.getPeriod()-1; //页面过来的时候，默认设置的是1开始
			marker.showInfoWindow();
			poiNameTv.setText(marker.getTitle());
			poiAddrTv.setText(marker.getSnippet());
			if (mapInfoList.size() > 1) {
				storeDetailView.setVisibility(View.VISIBLE);
			}
		}
		// Returning true consumes the click so the map does not reopen the info window.
		return true;

	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated each time a window is shown. Only the title is set; the second
		// text view is hidden.
		View infoContent = LayoutInflater.from(this).inflate(
				R.layout.marker, null);
		tv1 = (TextView) infoContent
				.findViewById(R.id.marker_title);
		tv2 = (TextView) infoContent
				.findViewById(R.id.marker_text);
		tv2.setVisibility(View.GONE);
		tv1.setText(marker.getTitle());
		return infoContent;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		// Returning null keeps the map's default window frame, with getInfoContents supplying what
		// goes inside it.
		return null;
	}
}
