/*
 * Lays out ComposerButton children around a main button and animates them on request.
 * mainButtonHit toggles the layout and every button between IN and OUT, rotating the main button
 * and sliding each ITEM from or to its margin position with a 50 ms stagger per child index.
 * itemButtonHit collapses everything, blowing up the touched item and shrinking the rest while the
 * main button spins away and regrows with a new background. Each button's status is flipped before
 * its animation starts so ComposerButton can show or hide itself at the ends, and any
 * non-ComposerButton child is treated as a background that onMeasure and a delayed task hide.
 */
package com.lordenor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.lordenor.chinahairshow.R;

@SuppressLint("NewApi")
public class ComposerLayout extends RelativeLayout {

	/**
	 * Length in ms of each animation; also the base for the delays passed to postEnableTriggle.
	 */
	public static final int DURATION = 300;

	/**
	 * 主要按钮旋转角度
	 */
	private static final int MAIN_ROTATE_OUT_DEGREE = 180;

	public static final ComposerStatus OUT = null;
	/**
	 * Static, so every instance posts to the same main-thread handler, and the delayed runnable
	 * runs on the UI thread.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	// 状态
	private ComposerStatus mStatus = ComposerStatus.IN;

	// 右边界偏移量
	private float mRightOffset;
	// 下边界偏移量
	private float mBottomOffset;

	// 延迟执行的任务
	private Runnable mComposerRunnable;

	/**
	 * Set when an item hit starts and cleared only by mainButtonHit, so after one item hit, later
	 * item hits are ignored until the main button is hit again.
	 */
	private boolean mInAnimation;

	// 需要覆盖的背景
	private View mSpecialBackground;

	public ComposerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs,R.styleable.CompserButton);
		// Offsets come from attribute indexes 2 (bottom) and 1 (right) of the button styleable and
		// are subtracted from each item's margins to get its slide distance.
		mBottomOffset = array.getDimensionPixelOffset(2, 0);
		mRightOffset = array.getDimensionPixelOffset(1, 0);
		array.recycle();
	}

	public ComposerLayout(Context context) {
		this(context, null);
	}

	/**
	 * 子选项缩小隐藏
	 */
	private AnimationSet makeComposerGrowInAnim() {

		AnimationSet growSet = new AnimationSet(false);

		// 透明动画
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(DURATION);

		// 缩放动画
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(DURATION);

		growSet.addAnimation(alphaAnim);
		growSet.addAnimation(scaleAnim);

		return growSet;

	}

	/**
	 * 子选项放大消失
	 */
	private AnimationSet makeComposerGrowUpAnim() {

		AnimationSet growSet = new AnimationSet(false);

		// 透明动画
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(DURATION);

		// 缩放动画
		ScaleAnimation scaleAnim = new ScaleAnimation(1, 3, 1, 3, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(DURATION);

		growSet.addAnimation(alphaAnim);
		growSet.addAnimation(scaleAnim);

		return growSet;

	}

	/**
	 * 子选项平移动画，index 决定延迟启动的时间
	 */
	private AnimationSet makeComposerNormalAnimation(int startX, int startY,
			int toX, int toY, int startDegress, int toDegress, int index,
			ComposerStatus status) {

		AnimationSet moveAnim = new AnimationSet(false);

		// 分发动画
		TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, startX, Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, startY, Animation.ABSOLUTE, toY);
		// Stagger by child index: the child at index 3 starts 150 ms after the child at index 0,
		// so items move one after another.
		animation.setStartOffset(index * 50);
		animation.setDuration(DURATION);
		// Moving out overshoots past the end and springs back; moving in accelerates toward the
		// center.
		if (status == ComposerStatus.OUT) {
			animation.setInterpolator(new OvershootInterpolator(2.0f));
		} else {
			animation.setInterpolator(new AccelerateInterpolator(2.0f));
		}
		moveAnim.addAnimation(animation);

		return moveAnim;

	}

	/**
	 * 主按钮放大出现动画
	 */
	private Animation makeMainGrowUpAnim() {

		// Grows from zero size about its center with a slight overshoot; itemButtonHit starts it
		// once the rotate-and-shrink set has ended.
		ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setInterpolator(new OvershootInterpolator(2.0f));
		animation.setStartOffset(10);
		animation.setDuration(DURATION);
		return animation;

	}

	/**
	 * 主按钮旋转动画
	 */
	private Animation makeMainNormalAnim(int startDegress, int toDegress) {

		RotateAnimation animation = new RotateAnimation(startDegress, toDegress,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		animation.setDuration(DURATION);
		return animation;

	}

	/**
	 * 主按钮旋转缩小消失
	 */
	private AnimationSet makeMainRotateInAnim() {

		AnimationSet rotateSet = new AnimationSet(false);
		// Spins a further full turn from the 180 degrees the main button is left at after
		// expanding, while shrinking to nothing.
		RotateAnimation rotateAnim = new RotateAnimation(180, 540, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(DURATION);

		ScaleAnimation scaleAnim = new ScaleAnimation(1, 0, 1, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(DURATION);

		rotateSet.addAnimation(rotateAnim);
		rotateSet.addAnimation(scaleAnim);
		return rotateSet;

	}

	/**
	 * 延迟隐藏需要覆盖的背景
	 */
	private void postEnableTriggle(long offset) {

		// One runnable is created lazily and reused; posting it again before it has run schedules
		// another run.
		if (mComposerRunnable == null) {
			mComposerRunnable = new ComposerRunnable();
		}
		mHandler.postDelayed(mComposerRunnable, offset);

	}

	private void triggleListener(ComposerStatus status) {

		// status is the button's new status: IN reports onHide, OUT reports onShow, and nothing
		// happens without a listener.
		if (status == ComposerStatus.IN) {
			if (mStatusListener != null) {
				mStatusListener.onHide();
			}
		} else {
			if (mStatusListener != null) {
				mStatusListener.onShow();
			}
		}

	}

	public ComposerStatus getStatus() {
		return mStatus;
	}

	public void itemButtonHit(ComposerButton button) {
		itemButtonHit(button, false);
	}

	/**
	 * 点击子选项：所有按钮收起，fliter 决定主按钮随后的背景
	 */
	public void itemButtonHit(final ComposerButton button, boolean fliter) {

		if (mInAnimation) {
			return;
		}


		mInAnimation = true;

		// The layout and every button flip together, so their states stay in step with
		// mainButtonHit.
		if (mStatus == ComposerStatus.IN) {
			mStatus = ComposerStatus.OUT;
		} else {
			mStatus = ComposerStatus.IN;
		}

		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {

			final View child = getChildAt(i);

			if (child instanceof ComposerButton == false) {
				continue;
			}

			final ComposerButton composer = (ComposerButton) child;
			ComposerType type = composer.getType();
			ComposerStatus status = composer.getStatus();

			// Stored on each button so the main button's end-of-animation callback can read it
			// after this method has returned.
			composer.inFliter(fliter);

			if (status == ComposerStatus.IN) {
				composer.setStatus(ComposerStatus.OUT);
			} else {
				composer.setStatus(ComposerStatus.IN);
			}

			if (type == ComposerType.MAIN) {//主按钮

				// 大按钮旋转缩小后消失
				AnimationSet hideAnim = makeMainRotateInAnim();
				hideAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Runs after the 300 ms spin: swap the background, regrow the main button,
						// and post the background-hiding task for when the regrow ends.
						if(composer.isInFliter()){
							composer.setBackgroundResource(R.drawable.composer_main_in_status_fliter_bg);
						}else{

							composer.setBackgroundResource(R.drawable.composer_main_fliter_normal);
						}
						// 然后大按钮逐渐放大
						child.startAnimation(makeMainGrowUpAnim());
						postEnableTriggle(DURATION);
					}
				});
				child.startAnimation(hideAnim);
				// Reported right away with the new status, not when the animation ends.
				triggleListener(composer.getStatus());

			}

			if (type != ComposerType.MAIN) {

				// The chosen item scales to three times its size while fading; the rest shrink to
				// zero. Their status was just flipped, so items that were OUT are now IN and
				// ComposerButton hides them when the animation ends.
				if (composer == button) {
					// 选中的按钮会放大消失
					composer.startAnimation(makeComposerGrowUpAnim());
				} else {
					// 其他的子按钮会缩小消失
					composer.startAnimation(makeComposerGrowInAnim());
				}

			}

		}

	}

	// 点击主按钮：展开或收起子选项
	public void mainButtonHit() {

		// Clears the lock set by itemButtonHit; this method never checks it, so a hit during a
		// running animation starts new animations at once.
		mInAnimation = false;

		if (mStatus == ComposerStatus.IN) {
			mStatus = ComposerStatus.OUT;
		} else {
			mStatus = ComposerStatus.IN;
		}


		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child instanceof ComposerButton == false) {
				continue;
			}

			ComposerButton composer = (ComposerButton) child;
			ComposerStatus status = composer.getStatus();
			// RelativeLayout children carry margin layout params, whose right and bottom margins
			// give each item's slide distance.
			MarginLayoutParams lp = (MarginLayoutParams) composer.getLayoutParams();

			if (status == ComposerStatus.IN) {//展开

				composer.setStatus(ComposerStatus.OUT);

				// 从中心弹出到原位置
				if (composer.getType() == ComposerType.ITEM) {
					//子选项按钮

					AnimationSet moveAnim = makeComposerNormalAnimation((int) (lp.rightMargin - mRightOffset),
							(int) (lp.bottomMargin - mBottomOffset), 0, 0, 180, 0, i, ComposerStatus.OUT);

					// Starts displaced by margin minus offset and slides to its laid-out place:
					// with rightMargin 200 and a right offset of 40, it starts 160 px to the
					// right.
					child.startAnimation(moveAnim);

				}

				if (composer.getType() == ComposerType.MAIN) {
					//主选项按钮
					composer.setBackgroundResource(R.drawable.composer_main_in2out_normal_bg);
					// The resource must be a TransitionDrawable for this cast; its cross-fade runs
					// over DURATION alongside the 0-to-180 degree rotation.
					TransitionDrawable drawable = (TransitionDrawable) composer.getBackground();
					drawable.startTransition(DURATION);
					drawable.setCrossFadeEnabled(true);
					triggleListener(composer.getStatus());

					child.startAnimation(makeMainNormalAnim(0, MAIN_ROTATE_OUT_DEGREE));
				}

			} else {//收起

				composer.setStatus(ComposerStatus.IN);
				// 从原位置退回中心

				if (composer.getType() == ComposerType.ITEM) {

					// Reverse path: slides from the laid-out place out by margin minus offset with
					// acceleration; since its status is now IN, ComposerButton hides the item when
					// this ends.
					AnimationSet moveAnim = makeComposerNormalAnimation(0, 0,(int) (lp.rightMargin - mRightOffset),
							(int) (lp.bottomMargin - mBottomOffset), 0, -180, i, ComposerStatus.IN);
					child.startAnimation(moveAnim);

				}

				if (composer.getType() == ComposerType.MAIN) {
					composer.setBackgroundResource(R.drawable.composer_main_out2in_normal_bg);
					TransitionDrawable drawable = (TransitionDrawable) composer.getBackground();
					drawable.startTransition(DURATION);
					drawable.setCrossFadeEnabled(true);
					triggleListener(composer.getStatus());
					child.startAnimation(makeMainNormalAnim(MAIN_ROTATE_OUT_DEGREE, 0));

				}

			}

		}

		// Waits until the last staggered child finishes: with 5 children, 4 * 50 + 300 = 500 ms.
		postEnableTriggle((childCount - 1) * 50 + DURATION);
	}

	/**
	 * 找出非 ComposerButton 的子控件作为需要覆盖的背景并隐藏
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int childCount = 0;
		// Scans only until a background has been found; after that childCount stays 0 and the loop
		// is skipped. Each non-button child found is hidden and the last one is kept.
		if (mSpecialBackground == null) {
			childCount = getChildCount();
		}
		for (int i = 0; i < childCount; i++) {

			View child = getChildAt(i);
			if (child instanceof ComposerButton == false) {
				mSpecialBackground = child;
				mSpecialBackground.setVisibility(View.GONE);
			}

		}

	}

	public void setOnStatusListener(OnStatusListener statusListener) {
		this.mStatusListener = statusListener;
	}

	private OnStatusListener mStatusListener;

	/**
	 * Runs on the main thread after the delays above and hides the background view if onMeasure
	 * found one.
	 */
	private class ComposerRunnable implements Runnable {

		@Override
		public void run() {
			makeComposerGrowUpAnim();
			if (mSpecialBackground != null) {
				mSpecialBackground.setVisibility(View.GONE);
			}

		}

	}

	public enum ComposerType {
		MAIN, ITEM
	}

	public enum ComposerStatus {
		IN, OUT
	}

	public interface OnStatusListener {
		public void onShow();

		public void onHide();
	}

}
