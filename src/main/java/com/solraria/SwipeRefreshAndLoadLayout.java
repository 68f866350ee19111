package com.solraria;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Swipe-refresh layout that also loads more: pulling down at the top of its child calls
 * onRefresh (the support library's spinner), and an upward swipe that ends with the child
 * scrolled to its end calls onLoadMore. The spinner shows while either call runs, until
 * setRefreshing(false).
 */
public class SwipeRefreshAndLoadLayout extends SwipeRefreshLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public interface OnRefreshListener extends SwipeRefreshLayout.OnRefreshListener {
		void onLoadMore();
	}

	private OnRefreshListener mListener;
	private Mode mMode = Mode.PULL_FROM_START;
	private float mDownY;
	private final int mTouchSlop;

	public SwipeRefreshAndLoadLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshAndLoadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		// Kept here rather than handed to the support layout, whose call waits for the spinner's
		// animation; onRefresh runs as soon as a pull has started the refresh.
		mListener = listener;
	}

	public void setmMode(Mode mode) {
		mMode = mode;
		setEnabled(mode != Mode.PULL_FROM_END);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		boolean wasRefreshing = isRefreshing();
		boolean handled = super.dispatchTouchEvent(ev);
		if (action != MotionEvent.ACTION_UP || mListener == null || wasRefreshing) {
			return handled;
		}
		if (isRefreshing()) {
			mListener.onRefresh();
		} else if (mMode != Mode.PULL_FROM_START && mDownY - ev.getY() > mTouchSlop) {
			View target = getTarget();
			if (target != null && !target.canScrollVertically(1)) {
				setRefreshing(true);
				mListener.onLoadMore();
			}
		}
		return handled;
	}

	/** The wrapped content: the child that is not the spinner. */
	private View getTarget() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child instanceof ImageView)) {
				return child;
			}
		}
		return null;
	}
}
