package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * Waterfall grid: the adapter's items dealt into columns (2 unless setColumnCount says
 * otherwise) inside one vertical scroll. It has no header rows, so a tap reports the adapter
 * position itself.
 */
public class StaggeredGridView extends PLA_AbsListView {

	public interface OnItemClickListener {
		void onItemClick(StaggeredGridView parent, View view, int position, long id);
	}

	private OnItemClickListener mItemClickListener;

	public StaggeredGridView(Context context) {
		super(context);
	}

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mItemClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (mItemClickListener != null) {
			mItemClickListener.onItemClick(this, view, position, id);
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	public void setColumnCount(int count) {
		if (count > 0 && count != mColumnCount) {
			mColumnCount = count;
			fillFromAdapter();
		}
	}

	/** This grid draws no fast-scroll thumb, so there is nothing to switch. */
	public void setFastScrollEnabled(boolean enabled) {
	}
}
