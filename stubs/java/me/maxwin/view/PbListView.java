// Stand-in for the pull-to-refresh waterfall list (stubs/): the two-column list of
// com.huewu.pla.lib.internal with the same refresh header and "load more" footer as the app's
// com.lordenor.view.XListView. The header is row 0, so items start at position 1. Tapping the
// footer (shown after setPullLoadEnable(true)) or pulling up at the end calls onLoadMore;
// pulling down at the top calls onRefresh. Written from the app's callers only.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.lordenor.view.XListView;

public class PbListView extends PLA_AbsListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	/** Extra scroll listener a caller may chain to; this list never sets or calls it itself. */
	public PLA_AbsListView.OnScrollListener mScrollListener;
	/** Row count last reported to a scroll listener; callers may update it. */
	public int mTotalItemCount;

	private XListView.Puller mPuller;
	private float mDownY;
	private final int mTouchSlop;

	public PbListView(Context context) {
		this(context, null);
	}

	public PbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPuller = new XListView.Puller(context);
		addHeaderView(mPuller.header);
		addFooterView(mPuller.footer);
		fillFromAdapter();
	}

	public void setXListViewListener(IXListViewListener l) {
		mPuller.listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		mPuller.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		mPuller.stopRefresh();
	}

	public void stopLoadMore() {
		mPuller.stopLoadMore();
	}

	@Override
	protected void fillFromAdapter() {
		super.fillFromAdapter();
		mTotalItemCount = getTotalCount();
	}

	private boolean atTop() {
		return getScrollY() <= 0;
	}

	private boolean atBottom() {
		return !canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getRawY();
			mPuller.onTouch(ev, atTop(), atBottom());
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getRawY() - mDownY;
			if ((dy > mTouchSlop && atTop()) || (dy < -mTouchSlop && atBottom())) {
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPuller == null) {
			return super.onTouchEvent(ev);
		}
		if (mPuller.onTouch(ev, atTop(), atBottom())) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
