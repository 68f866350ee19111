/*
 * Holds a composer button's type (MAIN or ITEM) and its IN/OUT status, which ComposerLayout flips
 * before starting each animation. The animation callbacks then read that status to show an ITEM
 * button when it starts moving out and hide it once it has finished moving in.
 */
package com.lordenor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.lordenor.chinahairshow.R;
import com.lordenor.widget.ComposerLayout.ComposerStatus;
import com.lordenor.widget.ComposerLayout.ComposerType;

public class ComposerButton extends RelativeLayout {

	private ComposerType mType;
	/**
	 * Set by ComposerLayout on every item hit and read when the main button's hide animation ends,
	 * to pick its background.
	 */
	private boolean mInFliter;

	public ComposerButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.CompserButton);
		// Reads the first attribute of the styleable; with no value the default 1 selects
		// ComposerType.values()[1], which is ITEM.
		mType = ComposerType.values()[array.getInt(0, 1)];
		array.recycle();
	}

	public ComposerButton(Context context) {
		this(context, null);
	}

	public ComposerStatus getStatus() {

		return mStatus;
	}

	public ComposerType getType() {

		return mType;
	}

	public void inFliter(boolean in) {
		this.mInFliter = in;
	}

	public boolean isInFliter() {
		return mInFliter;
	}

	@Override
	protected void onAnimationEnd() {
		if (mType == ComposerType.ITEM && mStatus == ComposerStatus.IN) {
			this.setVisibility(View.GONE);
		}
		super.onAnimationEnd();
	}

	@Override
	protected void onAnimationStart() {
		if (mType == ComposerType.ITEM && mStatus == ComposerStatus.OUT) {
			this.setVisibility(View.VISIBLE);
		}
		super.onAnimationStart();
	}

	public void setStatus(ComposerStatus mStatus) {
		this.mStatus = mStatus;
	}

	public void setType(ComposerType mType) {
		this.mType = mType;
	}
	
	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
	}

	// 状态设置
	private ComposerStatus mStatus = ComposerStatus.IN;
}
