/*
 * A ScrollView with two elastic effects, both driven from dispatchTouchEvent before the
 * ScrollView's own handling. When a header view is set through setView, dragging down while
 * scrolled to the top stretches the header's height, rescales its image to cover it and reports
 * each height to the ScrollCallBack; on release a ValueAnimator shrinks it back to imageViewH.
 * Independently, when scrolled to the bottom, commOnTouchEvent moves the first child with the
 * finger and records its resting bounds in normal. On release a TranslateAnimation returns the
 * child to those bounds.
 */
package com.lordenor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Scroller;

public class DampView extends ScrollView {
	private Context context;

	private View view;
	private TouchTool tool;

	/**
	 * Current and press-time pointer Y, used to compute how far the finger has dragged the header.
	 */
	private float currentY;
	private float startY;
	/**
	 * Header bottom at the time of the press; the stretched height is bounded relative to it.
	 */
	private int top;
	private boolean isDown;
	private ViewGroup.LayoutParams params;
	private ScrollCallBack scrollCallBack;

	/**
	 * Largest extra height, in pixels, the header can gain beyond its bottom at the press.
	 */
	private static final int MAX_DY = 200;
	private static final int DURATION = 500;
    private static final int LEN = 200;

	private ImageView imageView;
	private Bitmap bitmap;

	/**
	 * Resting header height, taken from the header in onWindowFocusChanged or given through
	 * resetHeight; a release animates back to it.
	 */
	private int imageViewH;

	private Scroller mScroller;

	// ----------------------------------------------------

	private View inner;

	/**
	 * Previous pointer Y for the bottom bounce; each move subtracts the new Y from it and then
	 * replaces it.
	 */
	private float starY;
	private float downY;
	private float downX;
	private float nowY;

	/**
	 * 是否正在滑动
	 */
	private boolean isMoving;
	private boolean isClick;
	private int lastDeltaY;

	public void setScrollListener(ScrollCallBack scrollCallBack) {
		this.scrollCallBack = scrollCallBack;
	}

	/**
	 * 模拟OnTouch事件
	 * 
	 * @param event
	 */
	public boolean dispatchTouchEvent(final MotionEvent event) {
		// The bottom bounce sees every event whenever a first child exists, whether or not a
		// header is set.
		if (inner != null) {
			commOnTouchEvent(event);
		}
		if (view == null) {
			return super.dispatchTouchEvent(event);
		}
		int action = event.getAction();
		currentY = event.getY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isDown = true;
			// Header geometry is captured on every press, so each drag starts from the header's
			// current bottom.
			top = view.getBottom();
			startY = currentY;// 重置初始值，矫正view还原位置
			tool = new TouchTool(view.getLeft(), view.getBottom(),
					view.getLeft(), view.getBottom() + MAX_DY);
			break;
		case MotionEvent.ACTION_UP:
			isDown = false;
			// Only a stretched header is animated back; releasing at the resting height does
			// nothing.
			if (params.height != imageViewH) {
				animation1();
				invalidate(); // 刷新
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Stretching needs the content scrolled to the top, a press still held, the header
			// visible with its top not above the parent, and a TouchTool from an earlier press.
			if (getScrollY() <= 0 && isDown && view.isShown() && view.getTop() >= 0
					&& tool != null) {
				// The drag distance is divided by 2.5, so the header grows by 40% of the finger
				// travel. Example: bottom 400 at the press and a 250 px drag give y = 500, inside
				// 440 to 600, so the height becomes 500; a drag under 100 px stays below 440 and
				// is ignored, as is one past 500 px.
				int y = tool.getScrollY(currentY - startY);
				if (y >= top + 40&& y <= top + MAX_DY) {
					// y is a bottom coordinate used directly as the height; the two agree when the
					// header's top is at 0.
					params.height = y;
					view.setLayoutParams(params);

					if (scrollCallBack != null) {
						// offsetY is the stretch beyond the resting height, e.g. 100 for y = 500
						// and imageViewH = 400.
						scrollCallBack.scrollCallBack(y, y - imageViewH);
					}

					ZoomImage(imageView, y, bitmap);
				}
			}
			break;
		}
		// The event always goes on to the ScrollView, so normal scrolling still runs alongside the
		// stretch.
		return super.dispatchTouchEvent(event);
	}

	private void animation1() {

		// The animated value runs from 0 to the extra height and the listener subtracts it from
		// the starting height. With a start of 500 and imageViewH 400, the header goes from 500
		// down to 400 over 500 ms, slowing as it ends.
		ValueAnimator va = ValueAnimator.ofFloat(0, params.height
				- imageViewH);
		va.addUpdateListener(new MyTransXAnimatorListener(params.height));
		va.setDuration(DURATION);
		va.setInterpolator(new DecelerateInterpolator());
        va.setStartDelay(10);
		va.start();
	}

	private class MyTransXAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

		/**
		 * Header height when the release began; fixed for the whole animation.
		 */
		private int height;

		public MyTransXAnimatorListener(final int height) {
			this.height = height;
		}

		public void onAnimationUpdate(ValueAnimator animation) {

			float move = (Float) animation.getAnimatedValue();

			int y = (int) (height - move);

			params.height = y;
			view.setLayoutParams(params);

			if (scrollCallBack != null) {
				// During the shrink-back the callback always gets an offset of 0; only the height
				// changes.
				scrollCallBack.scrollCallBack(y, 0);
			}
			ZoomImage(imageView, y, bitmap);
	        mScroller.startScroll(view.getLeft(), view.getBottom(), 0-view.getLeft(), y-view.getBottom(), DURATION);
		}
	}

	public DampView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        mScroller=new Scroller(context);
		this.context = context;
	}

	public DampView(Context context, AttributeSet attrs) {
		super(context, attrs);
        mScroller=new Scroller(context);
        this.context = context;
	}

	public DampView(Context context) {
		super(context);
        mScroller=new Scroller(context);
        this.context = context;
	}

	public void setView(View view) {
		this.view = view;
		init();
	}

	public void resetHeight(int _height) {
		imageViewH = _height;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (view != null) {
			// Runs on every focus change, re-reading the header's current height as its resting
			// height.
			imageViewH = view.getHeight();
		}
	}

	public void setView(View view, ImageView imageView, Bitmap bitmap) {
		this.view = view;
		this.imageView = imageView;
		this.bitmap = bitmap;
		init();
	}

	/**
	 * Sets only the image and bitmap; without a header view from another setView,
	 * dispatchTouchEvent skips the stretch.
	 */
	public void setView(ImageView imageView, Bitmap bitmap) {
		this.imageView = imageView;
		this.bitmap = bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private void init() {
		// The header's own LayoutParams object is kept and mutated on every move and animation
		// frame, then set back on the view.
		params = view.getLayoutParams();
	}

	// 内部class

	public class TouchTool {
		private int startX, startY;

		public TouchTool(int startX, int startY, int endX, int endY) {
			this.startX = startX;
			this.startY = startY;
		}

		public int getScrollX(float x) {
			int xx = (int) (startX + x / 2.5f);
			return xx;
		}

		public int getScrollY(float y) {
			// Maps a drag offset to a position that moves at 1/2.5 of the finger, truncated toward
			// zero: startY 400 and offset 250 give 500.
			int yy = (int) (startY + y / 2.5f);
			return yy;
		}
	}

	public interface ScrollCallBack {

		/**
		 * @param y
		 *            当前 scrolly 的 y 值
		 * @param offsetY
		 *            相对默认高度的偏移量
		 */
		public void scrollCallBack(int y, int offsetY);
	}

	/**
	 * ZOOM 图片
	 * 
	 * @param img
	 * @param y
	 *            目标高度
	 * @param bmp
	 */
	private void ZoomImage(ImageView img, int y, Bitmap bmp) {
		// Without both an image view and a bitmap, the header still stretches but no image is
		// rescaled.
		if (img != null && bmp != null) {
			setBsetBitmap(bmp, img, img.getWidth(), y);
		}
	}

	/**
	 * 图片缩放矩阵
	 * 
	 * @param bm
	 * @param imageView
	 * @param viewWidth
	 * @param viewHeight
	 */
	private void setBsetBitmap(Bitmap bm, ImageView imageView, int viewWidth,
			int viewHeight) {
		// 获取这个图片的宽和高
		float width = bm.getWidth();
		float height = bm.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算缩放率，新尺寸除原始尺寸
		float scaleWidth = (float) viewWidth / width;
		float scaleHeight = (float) viewHeight / height;
		// Taking the larger scale makes the bitmap cover the whole view, cropping the axis that
		// overflows.
		float scale = scaleWidth > scaleHeight ? scaleWidth : scaleHeight;

		// x,y轴平移距离
		float dx = (viewWidth - width * scale) / 2;
		// The offsets centre the scaled bitmap and are negative on the cropped axis. Example: a
		// 400x200 bitmap in a 400x300 view gives scales 1.0 and 1.5, so scale 1.5, a 600x300
		// image, dx = -100 and dy = 0.
		float dy = (viewHeight - height * scale) / 2;
        // 缩放图片动作
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
		// Scale is applied before translation, so dx and dy are in view pixels.
		matrix.postScale(scale, scale);
		matrix.postTranslate(dx, dy);
		imageView.setImageMatrix(matrix);

		imageView.setImageBitmap(bm);
	}

    public void computeScroll() {
        // The normal scroll step runs first, so a fling or smooth scroll from the top goes on;
        // within 5 px of the top the view then rests at 0.
        super.computeScroll();
        if(getScrollY()<5){
            scrollTo(0,0);}
    }
    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            // Only the first child is bounced; without children inner stays null and
            // commOnTouchEvent is never called.
            inner = getChildAt(0);
        }
    }



	// ------------------------------------------------------------------------

	public void commOnTouchEvent(MotionEvent ev) {

		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			isClick = true;
			starY = ev.getY();

			downY = ev.getY();
			downX = ev.getX();

			break;
		case MotionEvent.ACTION_MOVE:

			isMoving = true;
			nowY = ev.getY();
			// deltaY is positive when the finger moves up; starY then advances so each move uses
			// only the step since the previous event.
			int deltaY = (int) (starY - nowY);
			starY = nowY;

			if (isNeedMove()) {
				// 初始化头部矩形
				if (normal.isEmpty()) {
					// 保存正常的布局位置
					normal.set(inner.getLeft(), inner.getTop(),
							inner.getRight(), inner.getBottom());
				}
				// 执行常规的 y 方向上的滑动
				if (deltaY != 0) {
					// Moving the child by minus deltaY makes it follow the finger, e.g. a 10 px
					// upward step shifts it 10 px up; layout() changes only its position until the
					// next layout pass.
					inner.layout(inner.getLeft(), inner.getTop() - deltaY,
							inner.getRight(), inner.getBottom() - deltaY);
				}

			}
			break;
		case MotionEvent.ACTION_UP:
			// A release at exactly the press coordinates counts as a click rather than a move.
			if (ev.getY() - downY == 0 && ev.getX() - downX == 0) {
				isMoving = false;
			}
			if (isMoving) {
				isClick = false;
			} else {
				isClick = true;
			}
			isMoving = false;
		
			// The child is returned only when a displacement was recorded, that is, when normal
			// holds saved bounds.
			if (isNeedAnimation()) {
				animation();
			}
			break;
		}
	}

	/**
	 * Bounds of inner before the bounce; empty means no displacement is pending. Filled on the
	 * first move at the bottom and cleared by animation().
	 */
	private Rect normal = new Rect();

	/**
	 * 开启动画移动
	 */
	public void animation() {
		// 开启移动动画
		TranslateAnimation ta = new TranslateAnimation(0, 0, inner.getTop(),
				normal.top);
		ta.setDuration(300);
		inner.startAnimation(ta);
		// 设置回到正常的布局位置

		inner.layout(normal.left, normal.top, normal.right, normal.bottom);
		normal.setEmpty();
	}

	/**
	 * 是否需要开启动画
	 */
	public boolean isNeedAnimation() {
		return !normal.isEmpty();
	}

	/**
	 * 是否需要移动布局 inner.getMeasuredHeight():获取的是控件的总高度
	 * 
	 * getHeight()：获取的是ScrollView的高度
	 * 
	 * @return
	 */
	public boolean isNeedMove() {

		// Distance the content can scroll; scrollY equals it exactly when scrolled to the bottom.
		// Example: content 2000 px tall in an 800 px view gives 1200.
		int offset = inner.getMeasuredHeight() - getHeight();

		int scrollY = getScrollY();
		// 0是顶部，后面那个是底部
		return scrollY == offset;
	}
}
