/*
 * Draws the entries evenly spaced down the padded height and maps the finger's y to an entry index
 * with the same division. choose holds the touched index, or -1 when no finger is down. It drives
 * the highlight in onDraw and makes touches report only changes of index. Without a listener,
 * touches still highlight the entries.
 */
package com.lordenor.citylist;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical index bar. Touching or sliding over it reports the index of the entry under the
 * finger (0 = the first entry, "热"), and lifting the finger reports the end. The entries are
 * the city list's groups unless the layout gives others in android:entries.
 */
public class MySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(int index);

		public void onTouchingLetterEnd();
	}

	/**
	 * Default entries; init replaces them with a non-empty android:entries array from the layout.
	 */
	private CharSequence[] letters = { "热", "A", "B", "C", "D", "E", "F", "G", "H", "J", "K", "L",
			"M", "N", "P", "Q", "R", "S", "T", "W", "X", "Y", "Z" };
	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 while no finger is down; otherwise an index into letters.
	 */
	private int choose = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context) {
		super(context);
		init(context, null);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.entries });
			CharSequence[] entries = a.getTextArray(0);
			a.recycle();
			if (entries != null && entries.length > 0) {
				letters = entries;
			}
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp converted to pixels for the current screen density.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				context.getResources().getDisplayMetrics()));
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		this.listener = l;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0) {
			return;
		}
		// A faint grey wash over the bar while it is touched.
		if (choose >= 0) {
			canvas.drawColor(0x22000000);
		}
		// Each entry gets an equal slice; e.g. 460 px of content for 23 entries gives 20 px
		// slices.
		float cell = (float) height / letters.length;
		float x = getWidth() / 2f;
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down and centres the glyphs in their slice.
			float y = getPaddingTop() + cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2;
			String s = letters[i].toString();
			canvas.drawText(s, 0, s.length(), x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Uses the same slicing as onDraw. With 460 px, 23 entries and no top padding, y = 100
		// gives 100 / 460 * 23 = 5.0, which is index 5, "E" in the default list. A zero height
		// maps every touch to 0.
		int index = height <= 0 ? 0 : (int) ((event.getY() - getPaddingTop()) / height * letters.length);
		// A finger dragged above or below the bar is clamped to the first or last entry.
		if (index < 0) {
			index = 0;
		} else if (index >= letters.length) {
			index = letters.length - 1;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Reports only when the index changes, so a move within one slice sends nothing.
			if (index != choose) {
				choose = index;
				invalidate();
				if (listener != null) {
					listener.onTouchingLetterChanged(index);
				}
			}
			// Returning true on down keeps the following moves coming to this view.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel clears the highlight and reports the end just like a lift.
			choose = -1;
			invalidate();
			if (listener != null) {
				listener.onTouchingLetterEnd();
			}
			return true;
		default:
			return true;
		}
	}
}
