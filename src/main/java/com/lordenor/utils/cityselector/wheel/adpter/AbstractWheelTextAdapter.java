package com.lordenor.utils.cityselector.wheel.adpter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter that shows getItemText(index) in a TextView: the item layout itemResource (or a
 * plain centred TextView when it is NO_RESOURCE), and in it the view itemTextResource (or the
 * layout's root when that is NO_RESOURCE). Subclasses give the count and the texts.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** No layout or view id: a plain TextView, or the item root as the text view. */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private final List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text of the item at index; null leaves the text empty for the subclass to fill. */
	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = createView(parent);
		}
		TextView textView = getTextView(convertView);
		if (textView != null) {
			CharSequence text = getItemText(index);
			textView.setText(text == null ? "" : text);
		}
		return convertView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return convertView != null ? convertView : new View(context);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId == NO_RESOURCE) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			tv.setPadding(pad, pad, pad, pad);
			return tv;
		}
		return inflater.inflate(itemResourceId, parent, false);
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId == NO_RESOURCE) {
			return view instanceof TextView ? (TextView) view : null;
		}
		View v = view.findViewById(itemTextResourceId);
		return v instanceof TextView ? (TextView) v : null;
	}
}
