package com.lordenor.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scrolls all last the time set with setmDuration; put into a ViewPager to set its
 * paging speed.
 */
public class FixedSpeedScroller extends Scroller {

	/** Duration of every scroll in ms; -1 until set, meaning the duration asked for. */
	private int mDuration = -1;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration < 0 ? duration : mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		if (mDuration < 0) {
			super.startScroll(startX, startY, dx, dy);
		} else {
			super.startScroll(startX, startY, dx, dy, mDuration);
		}
	}

	public void setmDuration(int time) {
		mDuration = time;
	}
}
