/*
 * Builds one child per adapter item and keeps each as a page, rebuilding all pages whenever the
 * adapter reports a change. Touch handling here replaces the parent's: this class keeps its own
 * Scroller, drag state and current page, and shares only onPageScrollListener with
 * VerticalSlidingView. A gesture passes the slop check in onInterceptTouchEvent or onTouchEvent
 * and drags the pages with scrollTo. snapToPage then starts a 300 ms settle, which computeScroll
 * drives until the scroller finishes and the state returns to idle. onScrollChanged turns each
 * scroll offset into ViewPager-style position and offset callbacks.
 */
package com.lordenor.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Scroller;

/**
 * Full-size pages from an adapter, stacked vertically. A vertical swipe of a quarter page or
 * more moves one page up or down; the listener hears onPageScrolled while it moves,
 * onPageSelected for the new page and onPageScrollStateChanged (1 dragging, 2 settling, 0 idle).
 * Being a VerticalSlidingView, it also takes pages by addView and tells a VerticalSlidingView
 * listener the new page.
 */
public class VerticalPager extends VerticalSlidingView {

	private BaseAdapter mAdapter;
	private ViewPager.OnPageChangeListener mListener;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private int mCurrentPage;
	private float mDownY;
	private float mLastY;
	private boolean mDragging;
	private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

	/**
	 * Any adapter change rebuilds every page from scratch and keeps mCurrentPage unless it is now
	 * past the last page.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}
	};

	public VerticalPager(Context context) {
		this(context, null);
	}

	public VerticalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		// A new adapter always starts at the first page; populate then scrolls there.
		mCurrentPage = 0;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		populate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Counts child views, not adapter items: populate skips items whose getView returns null, so
	 * the two counts can differ.
	 */
	private int pageCount() {
		return getChildCount();
	}

	private void populate() {
		// Old pages are dropped, and each item's view is asked for with no view to reuse, so
		// getView has to build a new view every time.
		removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View page = mAdapter.getView(i, null, this);
			if (page != null) {
				addView(page);
			}
		}
		// Clamps the page after the item count shrinks: on page 4 with 3 pages left it moves to
		// page 2, and with no pages it becomes 0.
		if (mCurrentPage >= pageCount()) {
			mCurrentPage = Math.max(0, pageCount() - 1);
		}
		// Before the first layout getHeight() is 0, so this scrolls to 0; onSizeChanged re-aligns
		// once the real height is known.
		scrollTo(0, mCurrentPage * getHeight());
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Takes the spec sizes as they are, whatever the mode, and gives each page exactly that
		// size.
		setMeasuredDimension(width, height);
		int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidth, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			// Pages sit one below the other, page i spanning i to i+1 heights, so scrolling to i *
			// height shows page i.
			getChildAt(i).layout(0, i * height, r - l, (i + 1) * height);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stops any settle in progress and jumps straight to the current page at the new height.
		mScroller.forceFinished(true);
		scrollTo(0, mCurrentPage * h);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Records the start of the gesture; the down is not intercepted, so children still get
			// taps.
			mDownY = mLastY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Once the finger has moved vertically by more than the touch slop, the gesture is
			// taken from the children.
			if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
				startDrag(ev);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private void startDrag(MotionEvent ev) {
		mDragging = true;
		mLastY = ev.getY();
		// Grabbing the pages mid-settle stops the animation where it is.
		mScroller.forceFinished(true);
		setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int height = getHeight();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// This path runs when no child consumed the down, so the slop test is repeated here.
			if (!mDragging) {
				if (Math.abs(ev.getY() - mDownY) <= mTouchSlop) {
					return true;
				}
				startDrag(ev);
			}
			// Scroll is clamped between the first and last page tops, e.g. 3 pages of 800 px allow
			// 0 to 1600.
			int max = Math.max(0, (pageCount() - 1) * height);
			int y = getScrollY() + (int) (mLastY - ev.getY());
			scrollTo(0, Math.max(0, Math.min(max, y)));
			mLastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				int page = mCurrentPage;
				// Distance is measured from the down point, not from the drag start, and a
				// positive value means the finger went up. With height 800, more than 200 px
				// either way changes the page by one.
				float moved = mDownY - ev.getY();
				if (moved > height / 4f) {
					page++;
				} else if (moved < -height / 4f) {
					page--;
				}
				snapToPage(page);
			}
			return true;
		default:
			return true;
		}
	}

	private void snapToPage(int page) {
		// Keeps the target inside the pages; with no pages it ends at 0.
		page = Math.max(0, Math.min(pageCount() - 1, page));
		int dy = page * getHeight() - getScrollY();
		setScrollState(ViewPager.SCROLL_STATE_SETTLING);
		// Settles in 300 ms whatever the distance; the page and listeners are updated at once,
		// before the animation ends.
		mScroller.startScroll(0, getScrollY(), 0, dy, 300);
		invalidate();
		if (page != mCurrentPage) {
			mCurrentPage = page;
			if (mListener != null) {
				mListener.onPageSelected(page);
			}
			if (onPageScrollListener != null) {
				onPageScrollListener.onPageChanged(page);
			}
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		} else if (mScrollState == ViewPager.SCROLL_STATE_SETTLING) {
			setScrollState(ViewPager.SCROLL_STATE_IDLE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int height = getHeight();
		if (mListener != null && height > 0) {
			// Example: height 1000 and scroll 2500 report position 2, offset 0.5 and 500 px.
			mListener.onPageScrolled(t / height, (t % height) / (float) height, t % height);
		}
	}

	private void setScrollState(int state) {
		// Repeated states are not reported again.
		if (state != mScrollState) {
			mScrollState = state;
			if (mListener != null) {
				mListener.onPageScrollStateChanged(state);
			}
		}
	}
}
