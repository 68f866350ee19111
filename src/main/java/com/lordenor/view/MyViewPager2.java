/*
 * Shows a caller-supplied list of views in a ViewPager, with page dots and optional auto-advance.
 * There are no copy pages: the slideshow jumps from the last page back to page 0, and each
 * selected position directly selects the dot with the same index. setContent swaps in the views
 * and refreshes the adapter, and one overload also fixes this view's height.
 */
package com.lordenor.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;

import java.util.ArrayList;
import java.util.List;

public class MyViewPager2 extends FrameLayout {

	public static MyViewPager2 imageFragment = null;
	public ViewPager mViewPager;
	/**
	 * Starts empty, so the adapter attached in init reports zero pages until setContent is called.
	 */
	private List<View> list = new ArrayList<View>();
	private Context context;
	private PagerAdapter myAdapter;
	private LinearLayout ckLayout;
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);// 控件大小自适应
	
	private int size;
	
	/**
	 * Dot layout: 10x10 pixels with a 6-pixel left margin, not scaled by density.
	 */
	LinearLayout.LayoutParams lp;

	
	public MyViewPager2(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	// 初始化
	private void init() {
		lp = new LinearLayout.LayoutParams(10, 10); // 圆点的布局参数
		lp.setMargins(6, 0, 0, 0);
		View v = LayoutInflater.from(context).inflate(
				R.layout.fragment_myviewpager2, this,true);
		mViewPager = (ViewPager) v.findViewById(R.id.fragment_image_viewpager);

		ckLayout = (LinearLayout) v.findViewById(R.id.fragment_image_ck_layout);
		myAdapter = new myAdapter();
		mViewPager.setAdapter(myAdapter);
		event();
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps a reference to the caller's list, so the pager shows that list's current contents.
	 * Dots are built only for two or more views, because a single page needs no indicator.
	 */
	public void setContent(List<View> list) {
		this.list = list;
		size = list.size();
		if(size > 1)
			initCkLayout(size);
		myAdapter.notifyDataSetChanged();
	}

	/**
	 * Sets this view's height to size*leve, replacing its layout params with a LinearLayout type.
	 * For example, 3 and 100 give a height of 300 pixels.
	 */
	public void setContent(List<View> list, int size,int leve) {
		params.height = size*leve ;
		setLayoutParams(params);
		this.list = list;
		int size1 = this.size = list.size();
		if(size1 > 1)
			initCkLayout(size1);
		myAdapter.notifyDataSetChanged();
	}

	private class myAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Unlike instantiateItem, this removes the passed object. This still works after the
			// list has been replaced.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				container.addView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list.get(position);
		}

	}

	/**
	 * true by default, so starSlideshow runs until a caller sets the flag to false.
	 */
	public boolean slideShow = true;
	private int count;

	public void starSlideshow() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (slideShow) {
					try {
						Thread.sleep(5000);
						count = mViewPager.getCurrentItem();
						// Once the current item reaches the last page or beyond, it goes back
						// to page 0.
						if (count >= myAdapter.getCount() - 1) {
							count = 0;
						} else
							count++;
						handler.sendEmptyMessage(count);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}

			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Reads the shared count field rather than the message, and scrolls with the default
			// animation, including on the wrap back to 0.
			mViewPager.setCurrentItem(count);

		}
	};

	private void initCkLayout(int size) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) { // 加入下面的圆点
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == 0) {
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			} else {
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	private void reflashCkLayout(int ck) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) { 
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == ck) {
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			} else {
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			}
			
			ckLayout.addView(imageViewck);
		}

	}

	private void event() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// The pager position is used directly as the dot index, which matches because no
				// copy pages are added.
				reflashCkLayout(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
}
