/*
 * Inflates a layout holding one ImageView and starts the frame animation set as its background as
 * soon as the view is built.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;

public class MyCartoonProgressDialog extends LinearLayout{
	
	private Context context;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	
	public MyCartoonProgressDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public MyCartoonProgressDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public MyCartoonProgressDialog(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void initView() {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_cartoon_progress_layout, this, true);
		imageView = (ImageView)view.findViewById(R.id.ProgressBar);
		// The background must be an AnimationDrawable, or this cast throws during construction.
		animationDrawable = (AnimationDrawable)imageView.getBackground(); 
		animationDrawable.start();
	}
}
