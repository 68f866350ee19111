// Stand-in for the map SDK's MapView (stubs/): a plain FrameLayout with a map-coloured background
// that holds its markers as child views (see AMap). onCreate(Bundle) starts the "load": the map's
// OnMapLoadedListener is called once, posted on the main looper. The lifecycle calls that an
// activity forwards hold nothing to start or release here.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final AMap map;
	private boolean loadScheduled;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(Color.rgb(0xEA, 0xE6, 0xDF));
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		scheduleLoad();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		scheduleLoad();
	}

	private void scheduleLoad() {
		if (loadScheduled) {
			return;
		}
		loadScheduled = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				map.loaded();
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.layoutOverlays(right - left, bottom - top);
	}
}
