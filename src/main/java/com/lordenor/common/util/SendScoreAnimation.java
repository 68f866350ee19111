/*
 * Plays a two-stage coin animation on a rose image laid over the given activity. The constructor
 * adds the image to the content view and starts the first animation. This object listens to both
 * animations: it starts the second when the first ends, and hides the image when the second ends.
 */
package com.lordenor.common.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import cn.sw.ui.R;

public class SendScoreAnimation implements AnimationListener {
	private Animation starAnimation;
	private Animation endAnimation;
	private ImageView image;

	/**
	 * Creating an instance is enough to run the whole sequence; nothing else has to be called.
	 */
	@SuppressWarnings("deprecation")
	public SendScoreAnimation(Activity context) {
		starAnimation = AnimationUtils.loadAnimation(context,
				com.lordenor.chinahairshow.R.anim.coins_start);
		endAnimation = AnimationUtils.loadAnimation(context,
				com.lordenor.chinahairshow.R.anim.coins_end);
		LayoutParams mParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER;
		image = new ImageView(context);
		image.setImageResource(com.lordenor.chinahairshow.R.drawable.rose);
		// addContentView places the image on top of the existing layout, full width and centered.
		context.addContentView(image, mParams);
		starAnimation.setAnimationListener(this);
		endAnimation.setAnimationListener(this);
		image.startAnimation(starAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Both animations share this listener, so the stage is decided by which animation object
		// has ended.
		if(animation==starAnimation){
			image.startAnimation(endAnimation);
		}else{
			// The image is hidden but stays attached to the activity's content.
			image.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	

}
