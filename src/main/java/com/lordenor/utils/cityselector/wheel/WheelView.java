/*
 * Builds one child view per adapter item inside a vertical LinearLayout and moves that column with
 * setTranslationY so the current item sits in the centre slot. setViewAdapter and onMeasure call
 * buildItems, and onMeasure also takes the row height from the first item. onLayout and every
 * change of currentItem or dragOffset call updatePosition. Touches pass to the item views until a
 * vertical move passes the touch slop. After that, onTouchEvent drags the column and, on release,
 * snaps to the nearest item through setCurrentItem, which clamps the index and notifies listeners.
 */
package com.lordenor.utils.cityselector.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lordenor.utils.cityselector.wheel.adpter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the adapter's item views in a column, the current item centred between two
 * lines, VISIBLE_ITEMS items tall unless the layout fixes the height. Dragging turns the wheel
 * and it settles on the nearest item; tapping an item turns it there. A user's turn is framed
 * by onScrollingStarted / onScrollingFinished, and every change of the current item is
 * reported to the changing listeners.
 */
public class WheelView extends ViewGroup {

	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private final LinearLayout itemsLayout;
	private int currentItem = 0;
	/**
	 * Height of one row, taken from the first item with a 40 dp fallback, so all rows are treated
	 * as equally tall; until the first measure it is 0, and positioning and touch handling do
	 * nothing.
	 */
	private int itemHeight = 0;
	private float downY;
	/**
	 * Pixels the finger has moved in the current drag, added to the column's translation; it goes
	 * back to 0 when the drag ends or an adapter is set.
	 */
	private float dragOffset = 0;
	/**
	 * Turns true only once a move passes touchSlop, which tells a drag apart from a tap.
	 */
	private boolean scrolling = false;
	private final int touchSlop;
	private final Paint linePaint = new Paint();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(itemsLayout);
		linePaint.setColor(Color.LTGRAY);
		linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
		setWillNotDraw(false);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		buildItems();
		dragOffset = 0;
		requestLayout();
		updatePosition();
	}

	/** One item view per adapter item, as the adapter's data is now (callers may fill it after setting it). */
	private void buildItems() {
		itemsLayout.removeAllViews();
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			// A null result becomes an empty View, so the child count still equals the item count
			// that onMeasure compares.
			View item = viewAdapter.getItem(i, null, itemsLayout);
			if (item == null) {
				item = new View(getContext());
			}
			final int index = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					turnTo(index);
				}
			});
			itemsLayout.addView(item);
		}
		// When the data shrinks, the selection moves to the last item: current 7 with 5 items
		// becomes 4 and listeners get (7, 4); with no items it silently becomes 0.
		if (currentItem >= count) {
			int old = currentItem;
			currentItem = count > 0 ? count - 1 : 0;
			if (count > 0) {
				// Iterating a copy lets a listener add listeners from inside its callback.
				for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
					l.onChanged(this, old, currentItem);
				}
			}
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items the index is only kept, without notice, so a selection made before the
		// adapter is filled survives until buildItems clamps it.
		if (count == 0) {
			currentItem = Math.max(0, index);
			return;
		}
		// With 5 items, 9 becomes 4 and -2 becomes 0.
		index = Math.max(0, Math.min(count - 1, index));
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
				l.onChanged(this, old, index);
			}
		}
		updatePosition();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** A user's turn to index, as a tap makes it. */
	private void turnTo(int index) {
		notifyScrollingStarted();
		setCurrentItem(index);
		notifyScrollingFinished();
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			l.onScrollingFinished(this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Rebuilds when the adapter's count changed after it was set; data that changes while
		// keeping the same count is not rebuilt here.
		if (itemsLayout.getChildCount() != getItemsCount()) {
			buildItems();
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = widthMode == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
				: MeasureSpec.makeMeasureSpec(widthSize - getPaddingLeft() - getPaddingRight(),
						widthMode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
		// Unbounded height gives every item its natural height, so the whole column is measured.
		itemsLayout.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemHeight = itemsLayout.getChildCount() > 0 ? itemsLayout.getChildAt(0).getMeasuredHeight() : 0;
		if (itemHeight <= 0) {
			itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: itemsLayout.getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		// With 48 px rows and no padding this asks for 240 px; a parent limit of 200 px at most
		// yields 200.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
		// A second measure at the final exact width makes the items span the whole wheel.
		if (itemsLayout.getMeasuredWidth() != width - getPaddingLeft() - getPaddingRight()) {
			itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		itemsLayout.layout(getPaddingLeft(), 0, getPaddingLeft() + itemsLayout.getMeasuredWidth(),
				itemsLayout.getMeasuredHeight());
		updatePosition();
	}

	/** Moves the column so the current item (plus any drag) sits in the middle. */
	private void updatePosition() {
		if (itemHeight <= 0) {
			return;
		}
		float center = getHeight() / 2f;
		// Height 240, rows 48, current 2: 120 - (96 + 24) = 0, so item 2 spans 96 to 144 around
		// the centre 120.
		itemsLayout.setTranslationY(center - (currentItem * itemHeight + itemHeight / 2f) + dragOffset);
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			itemsLayout.getChildAt(i).setSelected(i == currentItem);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (itemHeight > 0) {
			// The lines bound the centre slot and are drawn after the children, so they lie over
			// the items.
			float top = getHeight() / 2f - itemHeight / 2f;
			canvas.drawLine(0, top, getWidth(), top, linePaint);
			canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			return false;
		case MotionEvent.ACTION_MOVE:
			// Taking over a move past the slop sends a drag that starts on a clickable item to
			// this view instead of the item.
			return Math.abs(ev.getY() - downY) > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (getItemsCount() == 0 || itemHeight <= 0) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling && Math.abs(ev.getY() - downY) > touchSlop) {
				scrolling = true;
				getParent().requestDisallowInterceptTouchEvent(true);
				notifyScrollingStarted();
			}
			if (scrolling) {
				// The bounds stop the first or last item at the centre: 10 items, current 3, rows
				// 48 give 168 down and -312 up.
				float max = currentItem * itemHeight + itemHeight / 2f;
				float min = -((getItemsCount() - 1 - currentItem) * itemHeight + itemHeight / 2f);
				dragOffset = Math.max(min, Math.min(max, ev.getY() - downY));
				updatePosition();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				// Dragging down moves to earlier items: an offset of 100 with rows of 48 rounds to
				// 2, so current minus 2, clamped by setCurrentItem.
				int target = currentItem - Math.round(dragOffset / itemHeight);
				dragOffset = 0;
				scrolling = false;
				setCurrentItem(target);
				notifyScrollingFinished();
			} else if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
				int target = currentItem + Math.round((ev.getY() - getHeight() / 2f) / itemHeight);
				turnTo(target);
			}
			return true;
		default:
			return true;
		}
	}
}
