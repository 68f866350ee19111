package com.cymeLio.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-to-go-back frame. attachToActivity moves the window's content into this frame; a
 * mainly horizontal drag to the right then slides the content along, and letting go past a
 * third of the width finishes the activity (otherwise the content slides back). Drags that
 * start on a ViewPager given to addViewPager are left to that pager unless it shows its first
 * page.
 */
public class SwipeBackLayout extends FrameLayout {

	private Activity mActivity;
	private View mContent;
	private final List<ViewPager> mViewPagers = new ArrayList<ViewPager>();
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mBlocked;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		if (decorChild == null) {
			return;
		}
		decor.removeView(decorChild);
		mContent = decorChild;
		addView(decorChild);
		decor.addView(this);
	}

	public void addViewPager(ViewPager viewPager) {
		if (viewPager != null && !mViewPagers.contains(viewPager)) {
			mViewPagers.add(viewPager);
		}
	}

	/** True when the touch is on a registered pager that is not on its first page. */
	private boolean onBusyPager(MotionEvent ev) {
		Rect rect = new Rect();
		int[] location = new int[2];
		for (ViewPager pager : mViewPagers) {
			if (pager.getCurrentItem() == 0 || !pager.isShown()) {
				continue;
			}
			pager.getLocationOnScreen(location);
			rect.set(location[0], location[1], location[0] + pager.getWidth(), location[1] + pager.getHeight());
			if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getRawX();
			mDownY = ev.getRawY();
			mDragging = false;
			mBlocked = onBusyPager(ev);
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mBlocked) {
				return false;
			}
			float dx = ev.getRawX() - mDownX;
			float dy = ev.getRawY() - mDownY;
			if (dx > mTouchSlop && dx > Math.abs(dy) * 2) {
				mDragging = true;
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mContent == null) {
			return false;
		}
		float dx = ev.getRawX() - mDownX;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch; keep it so a swipe can follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				float dy = ev.getRawY() - mDownY;
				if (mBlocked || dx <= mTouchSlop || dx <= Math.abs(dy) * 2) {
					return true;
				}
				mDragging = true;
			}
			mContent.setTranslationX(dx > 0 ? dx : 0);
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				return true;
			}
			mDragging = false;
			if (dx > getWidth() / 3f && mActivity != null) {
				mContent.setTranslationX(getWidth());
				mActivity.finish();
			} else {
				mContent.animate().translationX(0).setDuration(200).start();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mContent.setTranslationX(0);
			return true;
		default:
			return true;
		}
	}
}
