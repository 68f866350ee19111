/*
 * Lets one listener, set with setOnScrollViewListener, hear each scroll offset change of a
 * ScrollView with the new and old positions; a new listener replaces the old one, and null stops
 * the reports.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll position change to a listener.
 */
public class MyScrollView extends ScrollView {

	public interface ScrollViewListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private ScrollViewListener scrollViewListener;

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollViewListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Runs first, so the listener sees the new offset already applied.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
