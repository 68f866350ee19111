// Stand-in for the waterfall-list library's list base (stubs/): header rows, then the adapter's
// items dealt round-robin into equal-width columns, then footer rows, all inside one vertical
// scroll. Every item view is created (no recycling), which suits the app's short pages.
// Written from the app's callers only.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	protected int mColumnCount = 2;
	private ListAdapter mAdapter;
	private final LinearLayout mHeaders;
	private final LinearLayout mColumns;
	private final LinearLayout mFooters;
	/** Item cells in adapter order; each wraps the adapter's view. */
	private final List<FrameLayout> mCells = new ArrayList<FrameLayout>();
	private final List<Integer> mCellTypes = new ArrayList<Integer>();
	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/** Kept for callers; the cells draw no selection highlight. */
	private Drawable mSelector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}

		@Override
		public void onInvalidated() {
			fillFromAdapter();
		}
	};

	public PLA_AbsListView(Context context) {
		this(context, null);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.VERTICAL);
		mHeaders = new LinearLayout(context);
		mHeaders.setOrientation(LinearLayout.VERTICAL);
		mColumns = new LinearLayout(context);
		mColumns.setOrientation(LinearLayout.HORIZONTAL);
		mFooters = new LinearLayout(context);
		mFooters.setOrientation(LinearLayout.VERTICAL);
		body.addView(mHeaders, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(mColumns, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		body.addView(mFooters, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(body, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mCells.clear();
		mCellTypes.clear();
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillFromAdapter();
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		reportScroll();
	}

	public void setSelector(Drawable selector) {
		mSelector = selector;
	}

	/** Scrolls so that the row at position (header rows included) is at the top. */
	public void setSelection(int position) {
		scrollTo(0, topOf(position));
	}

	public void smoothScrollToPosition(int position) {
		smoothScrollTo(0, topOf(position));
	}

	protected void addHeaderView(View v) {
		mHeaders.addView(v);
	}

	protected void addFooterView(View v) {
		mFooters.addView(v);
	}

	protected int getHeaderViewsCount() {
		return mHeaders.getChildCount();
	}

	/** Rows in all: headers, items and footers. */
	protected int getTotalCount() {
		return mHeaders.getChildCount() + mCells.size() + mFooters.getChildCount();
	}

	/** Rebuilds the cells from the adapter, giving each item its old view as convertView. */
	protected void fillFromAdapter() {
		int columns = mColumnCount < 1 ? 1 : mColumnCount;
		for (int c = 0; c < mColumns.getChildCount(); c++) {
			((ViewGroup) mColumns.getChildAt(c)).removeAllViews();
		}
		if (mColumns.getChildCount() != columns) {
			mColumns.removeAllViews();
			for (int c = 0; c < columns; c++) {
				LinearLayout column = new LinearLayout(getContext());
				column.setOrientation(LinearLayout.VERTICAL);
				mColumns.addView(column, new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
		}
		List<FrameLayout> oldCells = new ArrayList<FrameLayout>(mCells);
		List<Integer> oldTypes = new ArrayList<Integer>(mCellTypes);
		mCells.clear();
		mCellTypes.clear();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			ViewGroup column = (ViewGroup) mColumns.getChildAt(i % columns);
			int type = mAdapter.getItemViewType(i);
			View convert = null;
			if (i < oldCells.size() && oldTypes.get(i) == type && oldCells.get(i).getChildCount() > 0) {
				convert = oldCells.get(i).getChildAt(0);
			}
			if (convert != null) {
				((ViewGroup) convert.getParent()).removeView(convert);
			}
			View child = mAdapter.getView(i, convert, column);
			if (child == null) {
				child = new View(getContext());
			}
			if (child.getParent() != null) {
				((ViewGroup) child.getParent()).removeView(child);
			}
			int height = child.getLayoutParams() != null ? child.getLayoutParams().height
					: ViewGroup.LayoutParams.WRAP_CONTENT;
			FrameLayout cell = new FrameLayout(getContext());
			cell.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			final int index = i;
			final View itemView = child;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAdapter != null && index < mAdapter.getCount()) {
						performItemClick(itemView, getHeaderViewsCount() + index, mAdapter.getItemId(index));
					}
				}
			});
			column.addView(cell, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mCells.add(cell);
			mCellTypes.add(type);
		}
		reportScroll();
	}

	/** Top of a row inside the scrolled content. */
	private int topOf(int position) {
		int headers = mHeaders.getChildCount();
		if (position < headers) {
			return position <= 0 ? 0 : mHeaders.getTop() + mHeaders.getChildAt(position).getTop();
		}
		int item = position - headers;
		if (item < mCells.size()) {
			View cell = mCells.get(item);
			View column = (View) cell.getParent();
			return mColumns.getTop() + column.getTop() + cell.getTop();
		}
		return mFooters.getTop();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE) {
			setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
		}
		return super.onTouchEvent(ev);
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	/** Tells the scroll listener which rows (headers and footers included) show now. */
	private void reportScroll() {
		if (mOnScrollListener == null) {
			return;
		}
		int top = getScrollY();
		int bottom = top + getHeight();
		int first = -1;
		int visible = 0;
		int total = getTotalCount();
		for (int p = 0; p < total; p++) {
			View row = rowView(p);
			int rowTop = topOf(p);
			int rowBottom = rowTop + row.getHeight();
			if (rowBottom > top && rowTop < bottom) {
				if (first == -1 || p < first) {
					first = p;
				}
				visible++;
			}
		}
		mOnScrollListener.onScroll(this, first == -1 ? 0 : first, visible, total);
	}

	private View rowView(int position) {
		int headers = mHeaders.getChildCount();
		if (position < headers) {
			return mHeaders.getChildAt(position);
		}
		if (position - headers < mCells.size()) {
			return mCells.get(position - headers);
		}
		return mFooters.getChildAt(position - headers - mCells.size());
	}
}
