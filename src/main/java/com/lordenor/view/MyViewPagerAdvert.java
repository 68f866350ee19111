/*
 * Shows a row of advert images as pages in a ViewPager, with a row of indicator dots that marks
 * the current page. setAdvertContent builds one ImageView per advert, starts its image load
 * through the ImageFetcher and rebuilds the dots. The adapter then serves those views straight
 * from the shared list. starSlideshow runs a background thread that, every five seconds, hands the
 * next page index to a Handler created with the view. After the last page it goes back to the
 * first page without animation. destoryBitmap frees the images and nulls list and context, so the
 * view cannot be filled or paged afterwards.
 */
package com.lordenor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.home.HtmlActivity;
import com.lordenor.home.entity.Advert;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MyViewPagerAdvert extends FrameLayout {
	/**
	 * The adapter's pages, in advert order. getCount reads this list's size, so the list must be
	 * changed before notifyDataSetChanged is called.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	public ViewPager mViewPager;
	private LinearLayout ckLayout;
	private PagerAdapter myAdapter;
	private LinearLayout.LayoutParams lp;
	private Context context;
	private List<Advert> urlList;
	/**
	 * Written by the slideshow thread and read by the handler. The handler reads this field, not
	 * the message.
	 */
	private int count;
	private String lat = "";
	private String lon = "";
	public boolean slideShow = false;
	private int displayWidth;
	/**
	 * Number of pages built from urlList, capped by maxSize. It also sets the dot count and the
	 * length of the image array passed to the zoom viewer.
	 */
	private int size;
	private int maxSize;
	private Intent intent;
	private ImageFetcher imageFetcher;

	public MyViewPagerAdvert(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyViewPagerAdvert(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	/**
	 * 0 means no cap. The value only takes effect on the next setAdvertContent call.
	 */
	public void setMaxSize(int size) {
		this.maxSize = size;
	}

	public String getCurrentImageUrl() {
		if (urlList == null || urlList.isEmpty()) {
			return null;
		}
		// Page index equals advert index, because the pages are built from urlList in order
		// starting at 0.
		int index = mViewPager.getCurrentItem();
		return urlList.get(index).showpic;
	}
	private void init() {
		// Density is truncated to an int before scaling. For example, density 1.5 gives 1, so each
		// dot is 8 by 8 pixels with a 5 pixel left margin.
		int detity = (int) Utils.getDensity(context);
		lp = new LinearLayout.LayoutParams(detity * 8, detity * 8);
		lp.setMargins(detity * 5, 0, 0, 0);
		// Compares the heap limit in megabytes with a threshold to choose the fetcher's
		// compression size.
		if((Runtime.getRuntime().maxMemory() / 1024 / 1024) < ContentUtils.MIN_MENORY){
			imageFetcher = new ImageFetcher(context, ContentUtils.COMPRESS_SIZE1);
		}else {
			imageFetcher = new ImageFetcher(context, ContentUtils.COMPRESS_SIZE2);
		}
		imageFetcher.setLoadingImage(R.drawable.nopicture);
		// Passing true attaches the inflated layout as a child of this frame.
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_advet_image, this, true);
		mViewPager = (ViewPager) v.findViewById(R.id.fragment_image_viewpager);
		ckLayout = (LinearLayout) v.findViewById(R.id.fragment_image_ck_layout);
		myAdapter = new myAdapter();
		mViewPager.setAdapter(myAdapter);
		event();
		myAdapter.notifyDataSetChanged();
	}

	public void setAdvertContent(List<Advert> urlList,int displayWidth,int displayHeight) {
		this.displayWidth = displayWidth;
		list.clear();
		// On null the list stays cleared, so the pager shows no pages, while urlList and size keep
		// their earlier values.
		if (urlList != null) {
			this.urlList = urlList;
			// For example, maxSize 3 with 5 adverts gives size 3, and maxSize 0 with 5 adverts
			// gives 5.
			if (maxSize != 0 && maxSize < urlList.size()) {
				size = maxSize;
			} else {
				size = urlList.size();
			}
			
			// An empty advert list still gets one blank page, with no load and no click listener,
			// and zero dots.
			if (size == 0) {
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(imageView);
			} else {
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageFetcher.loadImage(urlList.get(i).showpic, imageView, displayWidth, displayHeight);
					imageView.setOnClickListener(new AdvertListener(i, urlList));
					list.add(imageView);
				}
			}
			initCkLayout(size);
		}
		myAdapter.notifyDataSetChanged();
	}

	public void setLocate(String lon, String lat) {
		this.lon = lon;
		this.lat = lat;
	}

	/**
	 * Swaps ViewPager's private scroller through reflection so page animations use the given
	 * duration. If that fails, the stack trace is printed and the default scroller stays.
	 */
	public void setDuration(int duration) {
		try {
			new FixedSpeedScroller(context);

			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(), new AccelerateInterpolator());
			mScroller.setmDuration(duration);
			mField.set(mViewPager, mScroller);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void starSlideshow() {
		slideShow = true;
		new Thread(new Runnable() {

			public void run() {
				while (slideShow) {
					// A single child means one page, so the loop ends instead of cycling.
					if (mViewPager.getChildCount() == 1) {
						slideShow = false;
						break;
					}
					try {
						Thread.sleep(5000);
						count = mViewPager.getCurrentItem();
						// Wraps to 0 after the last adapter page, e.g. with 3 pages the
						// items go 1, 2, 0, 1.
						if (count >= myAdapter.getCount() - 1) {
							count = 0;
						} else {
							count = count + 1;
						}
						// The handler applies the change on its own thread, because ViewPager is
						// updated there.
						handler.sendEmptyMessage(count);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public void stopSlideshow() {
		slideShow = false;
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				// Wrapping back to page 0 jumps without animation; every other step scrolls
				// smoothly.
				if (count == 0) {
					mViewPager.setCurrentItem(count, false);
				} else {
					mViewPager.setCurrentItem(count, true);
				}
		};
	};

	/**
	 * Builds size dots and marks the first one as selected, matching a fresh pager at page 0.
	 */
	private void initCkLayout(int size) {
		ckLayout.removeAllViews();

		for (int i = 0; i < size; i++) {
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

	/**
	 * Rebuilds every dot on each page change, marking only index ck.
	 */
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

			// arg0 is the index of the newly selected page.
			public void onPageSelected(int arg0) {
				try {
					reflashCkLayout(arg0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Keeps the position and the list that were current when the page was built.
	 */
	private class AdvertListener implements View.OnClickListener {
		private int position;
		private List<Advert> advertListDate;

		public AdvertListener(int position, List<Advert> advertListDate) {
			this.position = position;
			this.advertListDate = advertListDate;
		}

		@Override
		public void onClick(View v) {
			// Only advert_type 1 reacts to a click; every other type does nothing.
			switch (advertListDate.get(position).advert_type) {
			case 1:
				// An address starting with "http" opens the web page. Anything else, including
				// null, opens the zoom viewer with all shown pictures at the current page.
				if (advertListDate.get(position).advert_address != null && advertListDate.get(position).advert_address.startsWith("http")) {
					intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("url", advertListDate.get(position).advert_address);
					intent.putExtra("title", "活动详情");
					context.startActivity(intent);
				} else {
					Intent intentz = new Intent(context, ZoomImageActivity.class);
					String[] imageData = new String[size];
					for (int i = 0; i < size; i++) {
						imageData[i] = urlList.get(i).showpic;
					}
					intentz.putExtra("data", imageData);
					intentz.putExtra("position", mViewPager.getCurrentItem());
					context.startActivity(intentz);
				}
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Stops the fetcher's pending tasks and recycles its loading bitmap and each page's bitmap. It
	 * must be the last call on this view, because list and context become null.
	 */
	public void destoryBitmap() {
		if (imageFetcher != null && imageFetcher.executorService != null) {
			imageFetcher.executorService.shutdownNow();
		}
		if (imageFetcher != null) {
			if (imageFetcher.mLoadingBitmap != null) {
				imageFetcher.mLoadingBitmap.recycle();
				imageFetcher.mLoadingBitmap = null;
			}
		}
		imageFetcher = null;
		for (int i = 0; i < list.size(); i++) {
			BitmapDrawable bitmapd = (BitmapDrawable) list.get(i).getDrawable();
			if (bitmapd != null) {
				Bitmap bitmap = bitmapd.getBitmap();
				if (bitmap != null) {
					bitmap.recycle();
					System.gc();
				}
			}
		}
		list.clear();
		list = null;
		context = null;
		System.gc();

	}

	/**
	 * Each page object is the ImageView itself, so isViewFromObject compares references.
	 */
	private class myAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed views stay in list and are added back when their page is instantiated again.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			try {
				// An addView failure is printed, and the view is still returned as the page key.
				container.addView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list.get(position);
		}
	}
}
