/*
 * Keeps one extra header view that this list measures, lays out and draws itself, without ever
 * adding it as a child. After each layout, configureHeaderView asks the adapter for the state of
 * the top position and lets the adapter fill the header with an alpha. It moves the header up
 * while it is pushed, and dispatchDraw paints it over the rows. If the adapter does not implement
 * PinnedHeaderAdapter, no header is drawn.
 */
package com.lordenor.citylist;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that draws a group header pinned over its top edge. The adapter says per first
 * visible position whether the header is hidden (0), shown (1) or being pushed up by the next
 * group's title (2), and fills the header in configurePinnedHeader.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		int PINNED_HEADER_GONE = 0;
		int PINNED_HEADER_VISIBLE = 1;
		int PINNED_HEADER_PUSHED_UP = 2;

		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position, int alpha);
	}

	/**
	 * Null when the list's adapter does not implement PinnedHeaderAdapter.
	 */
	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	/**
	 * Set by configureHeaderView and read by dispatchDraw.
	 */
	private boolean mHeaderVisible;
	private int mHeaderWidth;
	private int mHeaderHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		if (mHeaderView != null) {
			// measureChild reads the header's layout params, so a header without them gets full
			// width and wrapped height.
			if (mHeaderView.getLayoutParams() == null) {
				mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			}
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// The header is not a child, so it is measured here with the list's own specs.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderWidth = mHeaderView.getMeasuredWidth();
			mHeaderHeight = mHeaderView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Puts the header back at the top before the state check, which may move it.
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			// Fits the header to the row now at the top after every layout pass.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Takes the position of the top row; any state other than visible or pushed up hides the
	 * header.
	 */
	public void configureHeaderView(int position) {
		if (mHeaderView == null || mAdapter == null) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position, 255);
			// Lays the header out again only when it has moved.
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			}
			mHeaderVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			int alpha = 255;
			// While the first row's bottom is above the header's height, the header slides up by
			// the difference and fades in proportion. With a 40 px header and the first row's
			// bottom at 30 px, y = -10 and alpha = 255 * 30 / 40 = 191 in integer math.
			if (first != null && first.getBottom() < mHeaderHeight) {
				y = first.getBottom() - mHeaderHeight;
				alpha = 255 * (mHeaderHeight + y) / mHeaderHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			break;
		default:
			mHeaderVisible = false;
			break;
		}
		// Redraws so that dispatchDraw picks up the new visibility and position.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible && mHeaderView != null) {
			// Drawn after the rows so it covers them.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
