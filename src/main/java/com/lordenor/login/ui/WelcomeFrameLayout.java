/*
 * Shows four full-screen welcome images in a ViewPager and, when the start button on the last page
 * is tapped, plays an exit animation on the pager and then calls the registered CallBackUtil. All
 * three constructors go through init, which inflates the layout, wires the animation and button,
 * and builds the pages via initView2. The adapter hands out ImageViews prebuilt in frame.
 * setCallBack can be called any time before the animation ends, since the callback field is read
 * only in onAnimationEnd.
 */
package com.lordenor.login.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;
import com.lordenor.utils.CallBackUtil;
import com.lordenor.utils.Utils;

public class WelcomeFrameLayout extends FrameLayout {

	private Context context;
	private float detity;
	
	private ViewPager viewPager;
	private CallBackUtil callBackUtil;

	private int[] images = new int[] {
			R.drawable.welcome_1,
			R.drawable.welcome_2,
			R.drawable.welcome_3,
			R.drawable.welcome_4
			};

	/**
	 * One prebuilt ImageView per drawable, the same length as images, so the adapter count and the
	 * images array stay in step.
	 */
	private View[] frame = new View[images.length];
	private LinearLayout.LayoutParams lp;
	private ImageView welcome_starBtn;

	public WelcomeFrameLayout(Context context) {
		super(context);
		init(context);
	}

	public WelcomeFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WelcomeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private Animation animation1;
	
	private void init(Context context) {
		// Inflating with attachToRoot true adds the layout under this view and returns this view,
		// so v serves only to look up children.
		View v = LayoutInflater.from(context).inflate(R.layout.welcome, this,
				true);
		// Must be set before initView2 runs, because each page's ImageView is created from this
		// field.
		this.context = context;
		detity = Utils.getDensity(context);
		lp = new LinearLayout.LayoutParams((int) (detity * 12),
				(int) (detity * 12));
		lp.setMargins((int) (10 * detity), 0, 0, 0);
		welcome_starBtn = (ImageView) v.findViewById(R.id.welcome_starBtn);

		animation1 = AnimationUtils.loadAnimation(context, R.anim.welcome_out_anima);
		initView2(v);
		
		// Fill-after keeps the pager in the animation's final state instead of snapping back when
		// it ends.
		animation1.setFillAfter(true);
		animation1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// If setCallBack was never called, the end of the animation does nothing.
				if(callBackUtil != null){
					callBackUtil.callBack();
				}
			}
		});
		
		welcome_starBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					viewPager.startAnimation(animation1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 回调
	 * 
	 * @param callBack
	 */
	public void setCallBack(CallBackUtil callBack) {
		callBackUtil = callBack;
	}

	private void initView2(View v) {
		viewPager = (ViewPager) v.findViewById(R.id.welcome_viewpager);
		for (int i = 0; i < images.length; i++) {
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(images[i]);
			frame[i] = image;
		}

		viewPager.setAdapter(new adpter());

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Shows the start button when the last page is selected (position 3 with four
				// images) and hides it for any other selected page.
				if (position == images.length - 1) {
					welcome_starBtn.setVisibility(View.VISIBLE);
				} else {
					welcome_starBtn.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Returns the same ImageView from frame for a position each time it is instantiated, and uses
	 * that view as the page key, so isViewFromObject compares by identity.
	 */
	private class adpter extends PagerAdapter {

		@Override
		public int getCount() {
			return frame.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(frame[position]);
			return frame[position];
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(frame[position]);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

}
