/*
 * Stacks its children as full-size pages and scrolls between them with a single Scroller. Touches
 * move the scroll offset directly. On release, the fling velocity or the nearest page picks the
 * target; snapToPage clamps it, starts the animation and updates currentPage, and computeScroll
 * steps the Scroller each frame. onLayout restores currentPage after a layout change.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Full-screen vertical pager: each child fills the view and the pages are stacked top to bottom.
 * A vertical swipe moves one page up or down; the listener hears the new page index.
 */
public class VerticalSlidingView extends ViewGroup {

	public interface OnPageScrollListener {
		void onPageChanged(int position);
	}

	/**
	 * Fling speed in pixels per second beyond which a release moves one page, whatever the
	 * position.
	 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller scroller;
	private final int touchSlop;
	private VelocityTracker velocityTracker;
	/**
	 * Protected so subclasses can notify the same listener.
	 */
	protected OnPageScrollListener onPageScrollListener;
	private int currentPage = 0;
	private float lastY;
	private float downY;
	private boolean dragging;

	public VerticalSlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPageScrollListener(OnPageScrollListener listener) {
		this.onPageScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, i * height, width, (i + 1) * height);
		}
		if (changed) {
			// Re-aligns only when the layout changed, so other layout passes leave a running
			// settle alone.
			scrollTo(0, currentPage * height);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			lastY = downY;
			// A down during a running settle is intercepted at once, so the user can catch the
			// pages mid-scroll.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getY() - downY) > touchSlop) {
				dragging = true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		// Returning true hands the rest of the gesture to onTouchEvent. lastY still holds the down
		// point, so the first move handled there scrolls by the whole distance since the down.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// Obtained lazily for each gesture and recycled on up or cancel.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = y;
			downY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (lastY - y);
			lastY = y;
			// Clamped to the first and last page tops; with no children maxScroll is 0.
			int maxScroll = Math.max(0, (getChildCount() - 1) * getHeight());
			int target = Math.max(0, Math.min(maxScroll, getScrollY() + dy));
			scrollTo(0, target);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocityY = velocityTracker.getYVelocity();
			int page;
			// After computeCurrentVelocity(1000) the velocity is in px/s; a negative value means
			// the finger moved up, which goes to the next page.
			if (velocityY < -SNAP_VELOCITY) {
				page = currentPage + 1;
			} else if (velocityY > SNAP_VELOCITY) {
				page = currentPage - 1;
			} else {
				// Otherwise the nearest page wins: height 800 and scroll 1300 give (1300 + 400) /
				// 800 = 2.
				page = getHeight() > 0 ? (getScrollY() + getHeight() / 2) / getHeight() : currentPage;
			}
			snapToPage(page);
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dy = page * getHeight() - getScrollY();
		// The duration in ms equals the distance in px, capped at 600: 300 px takes 300 ms, and a
		// zero distance takes none.
		scroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 600));
		invalidate();
		if (page != currentPage) {
			currentPage = page;
			if (onPageScrollListener != null) {
				onPageScrollListener.onPageChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// Each frame applies the scroller's next position and asks for another frame until the
			// scroller finishes.
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}
}
