// Stand-in for the map SDK's AMap (the controller behind MapView) (stubs/). There are no tiles:
// the map is the MapView's plain background, each marker is a child ImageView of the MapView placed
// by a Web-Mercator projection around the camera target, and a shown info window is a child view
// above its marker. Tapping a marker view calls the OnMarkerClickListener (without a listener it
// toggles the info window). The camera is a plain value; moveCamera calls the camera listener's two
// methods at once. onMapLoaded comes once, posted on the main looper after MapView.onCreate.
// getMapScreenMarkers() and getCameraPosition() let a test read the map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final Map<Marker, View> markerViews = new HashMap<Marker, View>();
	private final Map<Marker, View> infoViews = new HashMap<Marker, View>();
	/** Starts on the default location setting's city centre. */
	private CameraPosition camera = new CameraPosition(new LatLng(31.2304, 121.4737), 10f, 0f, 0f);
	private OnCameraChangeListener cameraChangeListener;
	private OnMapLoadedListener mapLoadedListener;
	private OnMarkerClickListener markerClickListener;
	private InfoWindowAdapter infoWindowAdapter;
	private boolean myLocationEnabled;
	private boolean loaded;
	private Bitmap defaultPin;

	AMap(MapView view) {
		this.view = view;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/**
	 * This only stores the flag. No location layer or own-position dot is drawn, unlike the SDK,
	 * which shows the device's position when this is enabled.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		mapLoadedListener = listener;
		if (loaded && listener != null) {
			handler.post(new Runnable() {
				public void run() {
					if (mapLoadedListener != null) {
						mapLoadedListener.onMapLoaded();
					}
				}
			});
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public void moveCamera(CameraUpdate update) {
		if (update == null) {
			return;
		}
		camera = update.apply(camera, mapWidth(), mapHeight());
		view.requestLayout();
		view.invalidate();
		if (cameraChangeListener != null) {
			cameraChangeListener.onCameraChange(camera);
			cameraChangeListener.onCameraChangeFinish(camera);
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Marker addMarker(MarkerOptions options) {
		if (options == null) {
			return null;
		}
		final Marker[] self = new Marker[1];
		final Marker marker = new Marker(options, new Runnable() {
			public void run() {
				sync(self[0]);
			}
		});
		self[0] = marker;
		ImageView icon = new ImageView(view.getContext());
		BitmapDescriptor descriptor = options.getIcon();
		Bitmap bitmap = descriptor != null ? descriptor.getBitmap() : null;
		icon.setImageBitmap(bitmap != null ? bitmap : defaultPin());
		icon.setContentDescription(options.getTitle());
		icon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				markerClicked(marker);
			}
		});
		markers.add(marker);
		markerViews.put(marker, icon);
		view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	/** The markers now on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers() {
		// Every added marker is returned, even one placed far outside the visible map. The SDK
		// returns only markers within the screen.
		return new ArrayList<Marker>(markers);
	}

	void loaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (mapLoadedListener != null) {
			mapLoadedListener.onMapLoaded();
		}
	}

	private void markerClicked(Marker marker) {
		if (markerClickListener != null) {
			// The listener's return value is ignored. Returning false here neither shows the info
			// window nor moves the camera, while in the SDK false lets that default behaviour run.
			markerClickListener.onMarkerClick(marker);
		} else if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		} else {
			marker.showInfoWindow();
		}
	}

	/** Brings the views in line with the marker's state after show/hide/remove. */
	private void sync(Marker marker) {
		View old = infoViews.remove(marker);
		if (old != null) {
			view.removeView(old);
		}
		if (marker.isRemoved()) {
			markers.remove(marker);
			View icon = markerViews.remove(marker);
			if (icon != null) {
				view.removeView(icon);
			}
			return;
		}
		if (marker.isInfoWindowShown()) {
			View info = infoWindowFor(marker);
			infoViews.put(marker, info);
			view.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private View infoWindowFor(Marker marker) {
		Context context = view.getContext();
		View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
		if (window != null) {
			detach(window);
			return window;
		}
		View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
		if (contents == null) {
			TextView text = new TextView(context);
			String title = marker.getTitle() != null ? marker.getTitle() : "";
			text.setText(marker.getSnippet() != null ? title + "\n" + marker.getSnippet() : title);
			text.setTextColor(Color.BLACK);
			contents = text;
		}
		detach(contents);
		FrameLayout frame = new FrameLayout(context);
		frame.setBackgroundColor(Color.WHITE);
		int pad = dp(6);
		frame.setPadding(pad, pad, pad, pad);
		frame.addView(contents);
		return frame;
	}

	private static void detach(View v) {
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
	}

	/** Called from MapView.onLayout: places marker icons (bottom centre on the point) and windows. */
	void layoutOverlays(int width, int height) {
		double world = MapProjection.worldSize(camera.zoom);
		double cx = MapProjection.x(camera.target.longitude);
		double cy = MapProjection.y(camera.target.latitude);
		for (Marker marker : markers) {
			View icon = markerViews.get(marker);
			LatLng p = marker.getPosition();
			if (icon == null || p == null) {
				continue;
			}
			int px = clampPx(width / 2.0 + (MapProjection.x(p.longitude) - cx) * world);
			int py = clampPx(height / 2.0 + (MapProjection.y(p.latitude) - cy) * world);
			int iw = icon.getMeasuredWidth(), ih = icon.getMeasuredHeight();
			icon.layout(px - iw / 2, py - ih, px - iw / 2 + iw, py);
			View info = infoViews.get(marker);
			if (info != null) {
				int w = info.getMeasuredWidth(), h = info.getMeasuredHeight();
				info.layout(px - w / 2, py - ih - h, px - w / 2 + w, py - ih);
			}
		}
	}

	private static int clampPx(double v) {
		return (int) Math.max(-1000000, Math.min(1000000, v));
	}

	private int mapWidth() {
		return view.getWidth() > 0 ? view.getWidth() : metrics().widthPixels;
	}

	private int mapHeight() {
		return view.getHeight() > 0 ? view.getHeight() : metrics().heightPixels;
	}

	private DisplayMetrics metrics() {
		return view.getContext().getResources().getDisplayMetrics();
	}

	private int dp(int v) {
		return (int) (v * metrics().density + 0.5f);
	}

	/** A plain red pin for markers without an icon. */
	private Bitmap defaultPin() {
		if (defaultPin == null) {
			int w = dp(20), h = dp(28);
			defaultPin = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(defaultPin);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
			canvas.drawCircle(w / 2f, w / 2f, w / 2f, paint);
			canvas.drawRect(w / 2f - dp(2), w / 2f, w / 2f + dp(2), h, paint);
			paint.setColor(Color.WHITE);
			canvas.drawCircle(w / 2f, w / 2f, w / 5f, paint);
		}
		return defaultPin;
	}
}
