/*
 * Wraps one BestSizeImageView, inflated from a layout resource, inside a FrameLayout. Each of the
 * three constructors runs the same init, and getImageView then exposes that child.
 */
package com.lordenor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.lordenor.chinahairshow.R;

public class BestSizeFrameLayout extends FrameLayout {
	private BestSizeImageView imageView;

	public BestSizeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public BestSizeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BestSizeFrameLayout(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// With this layout as root and attachToRoot true, inflate returns this layout itself.
		// findViewById therefore finds the image view among the children just added.
		imageView=(BestSizeImageView)LayoutInflater.from(context).inflate(R.layout.bestsize_imageview, this,true).findViewById(R.id.bestsize_imageId);
	}

	public BestSizeImageView getImageView() {
		return imageView;
	}
	
}
