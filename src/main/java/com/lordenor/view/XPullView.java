package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Vertical container around one scrolling child (a list or scroll view from XML). Pulling down
 * while the child is at its top shows a refresh header and calls onRefresh(this); after
 * setPullLoadEnable(true) a "load more" footer shows below the child, and tapping it or pulling
 * up at the child's end calls onLoadMore(this). onHeaderRefreshComplete and
 * onFooterRefreshComplete end the calls.
 */
public class XPullView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onRefresh(XPullView view);
	}

	public interface OnFooterRefreshListener {
		public void onLoadMore(XPullView view);
	}

	private XListView.Puller mPuller;
	private OnHeaderRefreshListener mHeaderListener;
	private OnFooterRefreshListener mFooterListener;
	private View mTarget;
	private float mDownY;
	private int mTouchSlop;

	public XPullView(Context context) {
		super(context);
		init(context);
	}

	public XPullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPuller = new XListView.Puller(context);
		mPuller.listener = new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (mHeaderListener != null) {
					mHeaderListener.onRefresh(XPullView.this);
				} else {
					onHeaderRefreshComplete();
				}
			}

			@Override
			public void onLoadMore() {
				if (mFooterListener != null) {
					mFooterListener.onLoadMore(XPullView.this);
				} else {
					onFooterRefreshComplete();
				}
			}
		};
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			mTarget = getChildAt(0);
			// The child takes the room left between header and footer.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTarget.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
			mTarget.setLayoutParams(lp);
		}
		addView(mPuller.header, 0);
		addView(mPuller.footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mHeaderListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mFooterListener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPuller.setPullLoadEnable(enable);
	}

	public void onHeaderRefreshComplete() {
		mPuller.stopRefresh();
	}

	public void onFooterRefreshComplete() {
		mPuller.stopLoadMore();
	}

	private boolean atTop() {
		return mTarget == null || !mTarget.canScrollVertically(-1);
	}

	private boolean atBottom() {
		return mTarget == null || !mTarget.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			mPuller.onTouch(ev, atTop(), atBottom());
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mDownY;
			return (dy > mTouchSlop && atTop()) || (dy < -mTouchSlop && atBottom());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mPuller.onTouch(ev, atTop(), atBottom());
		return true;
	}
}
