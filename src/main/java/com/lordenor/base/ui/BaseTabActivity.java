/*
 * Base tab screen that links horizontal swipes to tab switching and restyles the tab indicators on
 * each change. A subclass adds its tabs, using createTabWidget for the indicator views, and then
 * calls init. init takes the TabHost, installs the change listener and gesture detector, and opens
 * the tab named by the "index" extra. Each touch goes through the gesture detector before normal
 * dispatch, and a fling of more than 50 px moves one tab, clamped to the first and last tab.
 */
package com.lordenor.base.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;

public abstract class BaseTabActivity extends TabActivity {

	public static final String BUNDLE_INDEX = "index";
	protected Intent layout1intent;
	protected Intent layout2intent;

	protected TabHost.TabSpec oneTabSpec;
	protected TabHost.TabSpec twoTabSpec;
	
	protected TabHost mTabHost;
	protected TabWidget mTabWidget;

	/**
	 * Static, so the last selected index written by setTagWidgetBg is shared by all instances of
	 * this class.
	 */
	protected static int mTabId = 0;

	protected TextView mTabTitleTv;
	
	/**
	 * Index that fling steps start from; the change listener resyncs it, so taps and flings stay
	 * in agreement.
	 */
	private int mCurrentTabId = 0;
	private GestureDetector mGestureDetector;
	private GestureDetector.OnGestureListener onGestureLister = null;

	protected void init() {
		onGestureLister = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, float velocityX, float velocityY) {
				// A finger moving left by more than 50 px steps back one tab, and moving right
				// steps forward. Example: from tab 2, a leftward fling selects tab 1. The velocity
				// test passes for any non-zero speed.
				if (e1.getX() - e2.getX() > 50 && Math.abs(velocityX) > 0) {
					mCurrentTabId--;
					if (mCurrentTabId < 0)
						mCurrentTabId = 0;
					mTabHost.setCurrentTab(mCurrentTabId);
				} else if (e2.getX() - e1.getX() > 50 && Math.abs(velocityX) > 0) {
					mCurrentTabId++;
					// mTabWidget is only assigned in setTagWidgetBg, so a tab change must already
					// have happened before this branch reads it.
					if (mCurrentTabId > mTabWidget.getChildCount() - 1)
						mCurrentTabId = mTabWidget.getChildCount() - 1;
					mTabHost.setCurrentTab(mCurrentTabId);

				}
				// Returning false leaves the fling unconsumed, and dispatchTouchEvent passes the
				// touch on in any case.
				return false;
			}
		};

		mTabHost = getTabHost();

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {

				mCurrentTabId = mTabHost.getCurrentTab();
				setTagWidgetBg();
			}
		});

		mGestureDetector = new GestureDetector(this, onGestureLister);
		final Intent intent = getIntent();
		// Without the extra, the first tab opens.
		int index = intent.getIntExtra(BUNDLE_INDEX, 0);
		mTabHost.setCurrentTab(index);
	}

	protected void setTagWidgetBg() {
		// Each indicator view must contain tab_info and select_tab_img. The current tab shows the
		// marker and the checked text color, while the others hide the marker with INVISIBLE, so
		// it keeps its space.
		mTabWidget = mTabHost.getTabWidget();
		
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {

			View view = mTabWidget.getChildAt(i);
			TextView tv = (TextView) view.findViewById(R.id.tab_info);
			ImageView selectImg = ((ImageView) view.findViewById(R.id.select_tab_img));
			if (mTabHost.getCurrentTab() == i) {
				selectImg.setVisibility(View.VISIBLE);
				selectImg.getLayoutParams();
				tv.setTextColor(getResources().getColor(R.color.tab_text_checked));
				mTabId = i;
			} else {
				selectImg.setVisibility(View.INVISIBLE);
				tv.setTextColor(getResources().getColor(R.color.tab_text_normal));
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
	
	protected View createTabWidget(String text) {
		
		View view = LayoutInflater.from(this).inflate(R.layout.tab_widget_view, null);
		TextView tv = (TextView) view.findViewById(R.id.tab_info);
		tv.setText(text);
		return view;
	}

	@Override
	public void finish() {

		super.finish();
	}
	
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}
}
