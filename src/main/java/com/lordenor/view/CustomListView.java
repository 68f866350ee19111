package com.lordenor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.BaseAdapter;

/**
 * The full-height list of DCListview with the calls its screens use: redraw the rows, hide the
 * divider lines or colour them (1px).
 */
public class CustomListView extends DCListview {

	private BaseAdapter adapter;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}

	public void notifyDataSetChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	public void setDividerShow(boolean show) {
		setDividerHeight(show ? 1 : 0);
	}

	public void setdivider(int color) {
		setDivider(new ColorDrawable(color));
		setDividerHeight(1);
	}
}
