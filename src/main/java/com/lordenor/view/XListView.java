package com.lordenor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a "load more" footer.
 * The header is the list's first header row, so a caller's rows start at position 1. The footer
 * shows only after setPullLoadEnable(true); tapping it, or pulling up past the end, calls
 * onLoadMore. Pulling down at the top past the header height calls onRefresh. The calls run
 * until stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private Puller mPuller;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mPuller = new Puller(context);
		// Not selectable, so taps on them never reach the OnItemClickListener.
		addHeaderView(mPuller.header, null, false);
		addFooterView(mPuller.footer, null, false);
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

	/**
	 * true: chat order, rows stack from the bottom and new rows keep the list at its end.
	 */
	public void setType(boolean reverse) {
		setStackFromBottom(reverse);
		setTranscriptMode(reverse ? TRANSCRIPT_MODE_NORMAL : TRANSCRIPT_MODE_DISABLED);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean atTop = getFirstVisiblePosition() == 0;
		boolean atBottom = getLastVisiblePosition() >= getCount() - 1;
		if (mPuller.onTouch(ev, atTop, atBottom)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Pull state shared by the pull-to-refresh lists: header, footer, flags and the listener.
	 */
	public static class Puller {
		private static final float DRAG_RATIO = 1.8f;
		public final PullHeader header;
		public final LoadFooter footer;
		public IXListViewListener listener;
		private boolean pullLoad = false;
		private boolean refreshing = false;
		private boolean loading = false;
		private boolean pulling = false;
		private float lastY = -1;

		public Puller(Context context) {
			header = new PullHeader(context);
			footer = new LoadFooter(context);
			footer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
			footer.setShown(false);
		}

		public void setPullLoadEnable(boolean enable) {
			pullLoad = enable;
			footer.setShown(enable);
			if (!enable) {
				loading = false;
				footer.setState(LoadFooter.STATE_NORMAL);
			}
		}

		public void startRefresh() {
			if (refreshing) {
				return;
			}
			if (listener == null) {
				header.setVisibleHeight(0);
				header.setState(PullHeader.STATE_NORMAL);
				return;
			}
			refreshing = true;
			header.setState(PullHeader.STATE_REFRESHING);
			header.setVisibleHeight(header.triggerHeight);
			listener.onRefresh();
		}

		public void startLoadMore() {
			if (!pullLoad || loading || listener == null) {
				return;
			}
			loading = true;
			footer.setState(LoadFooter.STATE_LOADING);
			listener.onLoadMore();
		}

		public void stopRefresh() {
			refreshing = false;
			header.setState(PullHeader.STATE_NORMAL);
			header.setVisibleHeight(0);
		}

		public void stopLoadMore() {
			loading = false;
			footer.setState(LoadFooter.STATE_NORMAL);
		}

		/**
		 * Feeds one touch event. Returns true while a pull consumes the move; after a pull the
		 * release is turned into a cancel so the host view does not take it as a tap.
		 */
		public boolean onTouch(MotionEvent ev, boolean atTop, boolean atBottom) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				pulling = false;
				return false;
			case MotionEvent.ACTION_MOVE:
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float dy = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				if (!refreshing && atTop && (header.getVisibleHeight() > 0 || dy > 0)) {
					pulling = true;
					header.setVisibleHeight((int) (header.getVisibleHeight() + dy / DRAG_RATIO));
					header.setState(header.getVisibleHeight() > header.triggerHeight
							? PullHeader.STATE_READY : PullHeader.STATE_NORMAL);
					return true;
				}
				if (pullLoad && !loading && atBottom && (footer.getPull() > 0 || dy < 0)) {
					pulling = true;
					footer.setPull((int) (footer.getPull() - dy / DRAG_RATIO));
					footer.setState(footer.getPull() > footer.triggerPull
							? LoadFooter.STATE_READY : LoadFooter.STATE_NORMAL);
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				boolean up = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
				if (!refreshing && header.getVisibleHeight() > 0) {
					if (up && header.getVisibleHeight() > header.triggerHeight) {
						startRefresh();
					} else {
						header.setVisibleHeight(0);
						header.setState(PullHeader.STATE_NORMAL);
					}
				}
				if (footer.getPull() > 0) {
					boolean ready = up && footer.getPull() > footer.triggerPull;
					footer.setPull(0);
					footer.setState(LoadFooter.STATE_NORMAL);
					if (ready) {
						startLoadMore();
					}
				}
				if (pulling) {
					pulling = false;
					ev.setAction(MotionEvent.ACTION_CANCEL);
				}
				return false;
			default:
				return false;
			}
		}
	}

	private static int dp(Context context, float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
				context.getResources().getDisplayMetrics());
	}

	private static TextView hintView(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return tv;
	}

	/**
	 * Refresh header: a hint whose visible height follows the pull.
	 */
	public static class PullHeader extends LinearLayout {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_READY = 1;
		public static final int STATE_REFRESHING = 2;
		public final int triggerHeight;
		private final TextView hint;

		public PullHeader(Context context) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.BOTTOM);
			triggerHeight = dp(context, 60);
			hint = hintView(context);
			addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, triggerHeight));
			setLayoutParams(new android.widget.AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 0));
			setState(STATE_NORMAL);
		}

		public void setVisibleHeight(int height) {
			if (height < 0) {
				height = 0;
			}
			android.view.ViewGroup.LayoutParams lp = getLayoutParams();
			lp.height = height;
			setLayoutParams(lp);
		}

		public int getVisibleHeight() {
			return getLayoutParams().height;
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// a list measures a row of height 0 as unbounded: keep the pulled height
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(getVisibleHeight(), MeasureSpec.EXACTLY));
		}

		public void setState(int state) {
			if (state == STATE_READY) {
				hint.setText("松开刷新数据");
			} else if (state == STATE_REFRESHING) {
				hint.setText("正在加载...");
			} else {
				hint.setText("下拉刷新");
			}
		}
	}

	/**
	 * Load-more footer: a tappable hint; pulling up past the end grows its bottom padding.
	 */
	public static class LoadFooter extends LinearLayout {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_READY = 1;
		public static final int STATE_LOADING = 2;
		public final int triggerPull;
		private final TextView hint;
		private int pull;

		public LoadFooter(Context context) {
			super(context);
			setOrientation(VERTICAL);
			triggerPull = dp(context, 50);
			hint = hintView(context);
			int pad = dp(context, 12);
			hint.setPadding(pad, pad, pad, pad);
			addView(hint, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			setState(STATE_NORMAL);
		}

		/** The hint takes the same listener, so a click on the text itself loads more too. */
		@Override
		public void setOnClickListener(View.OnClickListener l) {
			super.setOnClickListener(l);
			hint.setOnClickListener(l);
		}

		public void setShown(boolean shown) {
			hint.setVisibility(shown ? View.VISIBLE : View.GONE);
		}

		public void setPull(int value) {
			pull = value < 0 ? 0 : value;
			setPadding(0, 0, 0, pull);
		}

		public int getPull() {
			return pull;
		}

		public void setState(int state) {
			if (state == STATE_READY) {
				hint.setText("松开载入更多");
			} else if (state == STATE_LOADING) {
				hint.setText("正在加载...");
			} else {
				hint.setText("查看更多");
			}
		}
	}
}
