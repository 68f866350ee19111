package com.lordenor.common.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.lordenor.view.BestSizeImageView;

/**
 * ImageView that a touch listener can drag with one finger and pinch-zoom with two, by handing
 * it the events (mouseDown, mousePointDown, mouseMove, mouseUp, mousePointUp). The picture
 * keeps its XML scale type until the first real drag or pinch, which switches to a matrix
 * starting from the picture fitted to the view. It is a BestSizeImageView (height from the
 * picture's width ratio) because both fashion galleries inflate the same page layout, one reading
 * its image as ImageControl, the other as BestSizeImageView.
 */
public class ImageControl extends BestSizeImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private final Matrix mMatrix = new Matrix();
	private final Matrix mSavedMatrix = new Matrix();
	private final PointF mStart = new PointF();
	private final PointF mMid = new PointF();
	private float mStartDistance;
	private int mMode = NONE;
	private boolean mMoved;
	private final int mTouchSlop;

	public ImageControl(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ImageControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void mouseDown(MotionEvent e) {
		mSavedMatrix.set(currentMatrix());
		mStart.set(e.getX(), e.getY());
		mMoved = false;
		mMode = DRAG;
	}

	public void mousePointDown(MotionEvent e) {
		if (e.getPointerCount() < 2) {
			return;
		}
		mStartDistance = spacing(e);
		if (mStartDistance > 10f) {
			mSavedMatrix.set(currentMatrix());
			mMid.set((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2);
			mMode = ZOOM;
		}
	}

	public void mouseMove(MotionEvent e) {
		if (mMode == DRAG) {
			float dx = e.getX() - mStart.x;
			float dy = e.getY() - mStart.y;
			if (!mMoved && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
				return;
			}
			mMoved = true;
			mMatrix.set(mSavedMatrix);
			mMatrix.postTranslate(dx, dy);
			apply();
		} else if (mMode == ZOOM && e.getPointerCount() >= 2) {
			float distance = spacing(e);
			if (distance > 10f) {
				float scale = distance / mStartDistance;
				mMatrix.set(mSavedMatrix);
				mMatrix.postScale(scale, scale, mMid.x, mMid.y);
				apply();
			}
		}
	}

	public void mouseUp(MotionEvent e) {
		mMode = NONE;
	}

	public void mousePointUp(MotionEvent e) {
		mMode = NONE;
	}

	private void apply() {
		if (getScaleType() != ScaleType.MATRIX) {
			setScaleType(ScaleType.MATRIX);
		}
		setImageMatrix(mMatrix);
	}

	/** The matrix the picture is drawn with now; before any gesture, the picture fitted centred. */
	private Matrix currentMatrix() {
		if (getScaleType() == ScaleType.MATRIX) {
			return getImageMatrix();
		}
		Matrix fit = new Matrix();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			fit.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		return fit;
	}

	private static float spacing(MotionEvent e) {
		float x = e.getX(0) - e.getX(1);
		float y = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
