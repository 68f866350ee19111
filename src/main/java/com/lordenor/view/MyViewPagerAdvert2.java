/*
 * Shows a looping, auto-advancing strip of images in a ViewPager and sizes this layout to the
 * height of the image on screen. setContent or setAdvertContent builds one ImageView per item,
 * plus a copy of the last item in front and a copy of the first item at the end. It hands them to
 * the inner adapter and starts on index 1. The page listener maps those padding indexes back to
 * real pages and jumps there without animation once scrolling stops. Image loads write scaled
 * heights into bitmapList, which the listener reads to resize this view and an optional DampView;
 * starSlideshow runs a timer thread that advances pages through a Handler.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.home.HtmlActivity;
import com.lordenor.home.entity.Advert;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.ImageCallBack;
import com.lordenor.utils.Utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyViewPagerAdvert2 extends FrameLayout {
	/**
	 * Pager pages in adapter order: for n items, index 0 is a copy of item n-1, indexes 1..n are
	 * the items, and n+1 is a copy of item 0.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	/**
	 * Layout params reused for this view; only the height is ever changed, from bitmapList.
	 */
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	/**
	 * Indicator dot size and margin, set up in init.
	 */
	private LinearLayout.LayoutParams lp;
	public ViewPager mViewPager;
	private LinearLayout ckLayout;
	/**
	 * size is the number of real pages, capped by maxSize when that is nonzero; displayWidth is
	 * the target width used to scale image heights.
	 */
	private int size,displayWidth;
	private PagerAdapter myAdapter;
	private ImageFetcher imageFetcher;
	private Context context;
	private List<ShowFile> urlList;
	private List<Advert> advertUrlList;
	private Intent intent;
	/**
	 * 0 means no cap.
	 */
	private int maxSize;
	/**
	 * Scaled image height keyed by pager index 1..size; padding pages get no entry because their
	 * loads pass no callback.
	 */
	private HashMap<Integer, Integer> bitmapList = new HashMap<Integer, Integer>();
	private String lat = "";
	private String lon = "";
	private DampView dampView;
	/**
	 * When false, heights are still computed and passed to dampView, but this view keeps its own
	 * layout params.
	 */
	public boolean isChangeSize = true;
	/**
	 * Pager index of the first real item, just past the leading padding page.
	 */
	private final int FIRST_ITEM_INDEX = 1;
	private ImageCallBack imageCallBack = new ImageCallBack() {
		@Override
		public void onSuccessCallBack(Bitmap bitmap, int position) {
			// Scales the image to displayWidth while keeping its aspect ratio: density multiplies
			// both sides and cancels, so a 300x200 bitmap with displayWidth 1080 gives
			// 200*1080/300 = 720. Only the first real page resizes at once; other heights are
			// applied when their page is selected.
			if(bitmap!=null){
				try{ 
					int bHeight=(int)(bitmap.getHeight()*context.getResources().getDisplayMetrics().density); 
					int bdWidth=(int)(bitmap.getWidth()*context.getResources().getDisplayMetrics().density); 
					float reateSize=displayWidth/(float)bdWidth; 
					int newHeight=(int)(bHeight*reateSize); 
					bitmapList.put(position,newHeight);
					if(position == FIRST_ITEM_INDEX){
						params.height = bitmapList.get(position);
						if(isChangeSize)
							setLayoutParams(params); 
						if(dampView!=null)
							dampView.resetHeight(params.height);
					}
				} catch (Exception e) { 
					Log.e("myVIewPager_error:", e.toString());
				} 
			}
			
		}

		@Override
		public void onFailCallBack(String imageUrl) {
			Log.w("image error:", "没有获取到图片" + imageUrl);
		}
	};
	
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
	
	public void setDampView(DampView dampView) {
		this.dampView = dampView;
	}
	
	public MyViewPagerAdvert2(Context context) {
		super(context);
		
		this.context = context;
		init();
	}
	
	
	/**
	 * Subtracts the leading padding page to index urlList; returns null before setContent or for
	 * an empty list. Only the setContent list is read, not adverts.
	 */
	public String getCurrentImageUrl(){
		if(urlList!=null&&!urlList.isEmpty()){
			return urlList.get(mViewPager.getCurrentItem() - FIRST_ITEM_INDEX).showpic;			
		}
		return null;
	}

	public MyViewPagerAdvert2(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		init();
	}

	private void init() {
		// Dots are 8 units square with a 6 unit left margin, a unit being the integer part of
		// Utils.getDensity.
		int instance = (int) Utils.getDensity(context);
		lp = new LinearLayout.LayoutParams(8 * instance, 8 * instance);
		lp.setMargins(instance * 6, 0, 0, 0);
		// A maximum heap in MB below ContentUtils.MIN_MENORY picks COMPRESS_SIZE1, otherwise
		// COMPRESS_SIZE2.
		if (Runtime.getRuntime().maxMemory() / 1024 / 1024 < ContentUtils.MIN_MENORY) {
			imageFetcher = new ImageFetcher(context, ContentUtils.COMPRESS_SIZE1);		
		}else {
			imageFetcher = new ImageFetcher(context, ContentUtils.COMPRESS_SIZE2);
		}
		imageFetcher.setLoadingImage(R.drawable.nopicture);
		// Inflated with attach set to true, so the pager, title row and dot row become children of
		// this view.
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_advet_image,
				this, true);
		mViewPager = (ViewPager) v.findViewById(R.id.fragment_image_viewpager);
		titleLayout = v.findViewById(R.id.fragment_image_title_layout);
		titleTv = (TextView)v.findViewById(R.id.fragment_image_titleId);
		titleLayout.setVisibility(View.GONE);
		ckLayout = (LinearLayout) v.findViewById(R.id.fragment_image_ck_layout);	
		// The adapter is created once and set again on every content change.
		myAdapter = new MyViewPagerAdvert2.myAdapter();
		event();
	}
	
	private TextView titleTv;
	private View titleLayout;
	private void setTitle(int position){
		// position is a zero-based item index. Both branches leave the title row hidden; the else
		// branch also fills in its text.
		if(advertUrlList == null || advertUrlList.get(position) == null ||
				advertUrlList.get(position).advert_desc == null ||
				advertUrlList.get(position).advert_desc.equals("")
				|| advertUrlList.get(position).advert_desc.equals("#")){
			titleLayout.setVisibility(View.GONE);
		}else{
			titleLayout.setVisibility(View.GONE);
			titleTv.setText(advertUrlList.get(position).advert_desc);
		}
	}

	/**
	 * Rebuilds the pages from ShowFile items; a null list clears the pages but leaves the adapter
	 * as it was. An empty list gets one blank page, no dots and no padding.
	 */
	public void setContent(List<ShowFile> urlList,int displayWidth) {
		this.displayWidth = displayWidth;
		list.clear();
		if (urlList != null) {
			this.urlList = urlList;
			if(maxSize!=0 && maxSize < urlList.size())
				size = maxSize;
			else
				size = urlList.size();	
			if(size!=0){			
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setAdjustViewBounds(true);				
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Passes i+1, the pager index of this page, so the callback stores its height
					// under the key that onPageSelected reads.
					imageFetcher.loadImageNoCompress(urlList.get(i).showpic, imageView,imageCallBack,i+1);
					imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens the zoom screen with every real image URL and the zero-based
							// index of the page shown at click time.
							Intent intent = new Intent(context,	ZoomImageActivity.class);
							String[] imageData =	new String[size];
							for (int i = 0; i < size; i++) {
								imageData[i] = urlList.get(i).showpic;
							}
							intent.putExtra("data", imageData);
							intent.putExtra("position",
									mViewPager.getCurrentItem() - FIRST_ITEM_INDEX);
							context.startActivity(intent);		
							
						}
					});
					list.add(imageView);
				}
				// Padding pages load without the callback and get no click listener here.
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(0).showpic, imageView);
				list.add(imageView);
				ImageView imageView2 = new ImageView(context);
				imageView2.setAdjustViewBounds(true);
				imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(size-1).showpic, imageView2);
				list.add(0, imageView2);				
			}else{
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(imageView);
			}
			// Dots are rebuilt before the adapter is set; with size 3 there are three dots and
			// five pages.
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);			
			// Starts on the first real page without animation, so the leading copy is never shown
			// first.
			if(size!=0)
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
		}	
	}
	
	
	/**
	 * Same page layout as setContent but for Advert items. Each page, padding copies included, is
	 * wired to the item it shows, and an empty list shows the nopicture drawable.
	 */
	public void setAdvertContent(List<Advert> urlList,int displayWidth) {
		this.displayWidth = displayWidth;
		list.clear();
		if (urlList != null) {
			advertUrlList = urlList;
			if(maxSize!=0 && maxSize < urlList.size())
				size = maxSize;
			else
				size = urlList.size();
			
			if(size!=0){				
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setAdjustViewBounds(true);				
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageFetcher.loadImageNoCompress(urlList.get(i).showpic, imageView,imageCallBack,i+1);
					imageView.setOnClickListener(new AdvertListener(i,urlList));
					list.add(imageView);
				}
				
				// trailing copy of the first page, so the pager can wrap around
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(0).showpic, imageView);
				imageView.setOnClickListener(new AdvertListener(0,urlList));
				list.add(imageView);
				
				// leading copy of the last page
				ImageView imageView2 = new ImageView(context);
				imageView2.setAdjustViewBounds(true);
				imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(size-1).showpic, imageView2);
				imageView2.setOnClickListener(new AdvertListener(size-1,urlList));
				list.add(0, imageView2);
			}else{
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageResource(R.drawable.nopicture);
				list.add(imageView);
			}
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);	
			
			// More than two pages means at least one real item plus both copies, so the pager
			// starts on the first item and shows its title.
			if(list.size() > 2) {
				mViewPager.setCurrentItem(FIRST_ITEM_INDEX, false);
				setTitle(0);
			}
		}	
	}

	public void setLocate(String lon, String lat) {
		this.lon = lon;
		this.lat = lat;
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch restarts the slideshow's five-second wait.
		timeCount = 0;
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Sets the scroll animation time for page changes through FixedSpeedScroller.setmDuration; if
	 * reflection fails, the error is printed and the default scroller stays.
	 */
	public void setDuration(int time) {
		try {
			FixedSpeedScroller mScroller = new FixedSpeedScroller(context);
			// replace ViewPager's private scroller to control the page switch speed
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true); 
			mScroller = new FixedSpeedScroller(mViewPager.getContext(),new AccelerateInterpolator());
			mScroller.setmDuration(time);
			mField.set(mViewPager,mScroller);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Loop flag for the slideshow thread; clearing it ends the loop after the current wait.
	 */
	public boolean slideShow = false;
	private int timeCount = 0;
	
	/**
	 * Each call starts a new thread, and all such threads share timeCount and count. The loop ends
	 * on its own once the pager holds exactly one child view.
	 */
	public void starSlideshow() {
		slideShow = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				while(slideShow) {
					if(mViewPager.getChildCount() == 1) {
						slideShow = false;
						break;
					}	
					try {
						// wait 5 seconds without touch before turning the page
						while(timeCount < 5){
							Thread.sleep(1000);
							timeCount ++;
						}
						timeCount = 0;
						// With size 3, from page 3 count becomes 4, the trailing copy; the page
						// listener then jumps back to 1 once scrolling stops.
						count = mViewPager.getCurrentItem();
						count++;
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
	
	private int count;
	private Handler handler = new Handler() {
		

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads the shared count field rather than msg.what; index 0 is set without animation,
			// any other index animates.
			if(count == 0)
				mViewPager.setCurrentItem(count,false);				
			else
				mViewPager.setCurrentItem(count, true);
		};
	};
	
	/**
	 * One dot per real page, with the first marked as selected; size 0 leaves the row empty.
	 */
	private void initCkLayout(int size) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == 0)
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			else
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			ckLayout.addView(imageViewck);
		}
	}

	/**
	 * Redraws every dot, marking ck, a zero-based item index, as selected.
	 */
	private void reflashCkLayout(int ck) {
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if (i == ck)
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			else
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			ckLayout.addView(imageViewck);
		}
	}
	
	@SuppressWarnings("deprecation")
	private void event() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			private boolean mIsChanged;
			private int mCurrentPagePosition;

			@Override
			public void onPageSelected(int position) {
				// Only records the real page to settle on; the jump waits until scrolling is idle
				// in onPageScrollStateChanged.
				mIsChanged = true;
				// map the padding pages at both ends onto the real first and last page
				if (position > size) {
					mCurrentPagePosition = 1;
				} else if (position < 1) {
					mCurrentPagePosition = size;
				} else {
					mCurrentPagePosition = position;
					
				}
				// With size 3, landing on index 4 maps to 1 and index 0 maps to 3; the title and
				// dots then use 0 and 2.
				setTitle(mCurrentPagePosition -1);
				try {
					reflashCkLayout(mCurrentPagePosition-1);
					// bitmapList.get returns null if that image has not loaded yet; unboxing then
					// throws, and the catch leaves the height unchanged.
					params.height = bitmapList.get(mCurrentPagePosition);
					if(isChangeSize)
						setLayoutParams(params);
					if(dampView!=null)
						dampView.resetHeight(params.height);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Once a selection has happened and motion stops, it jumps without animation to
				// the mapped page, so from a copy the user lands on the matching real page.
				if (state == ViewPager.SCROLL_STATE_IDLE && mIsChanged) {
					mIsChanged = false;
					mViewPager.setCurrentItem(mCurrentPagePosition, false);
				}
			}
		});
	}

	/**
	 * Serves the prebuilt views from list by index; each view is its own key object, hence the
	 * identity test.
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
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			try {
				// Exceptions from adding or removing a page are printed and ignored.
				container.removeView(list.get(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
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
	 * Stops the fetcher's executor, recycles the loading bitmap and each page's bitmap, then drops
	 * the fetcher, list and context. Afterwards list is null, so new content and adapter calls
	 * cannot run on this view.
	 */
	public void destoryBitmap() {
		if(imageFetcher!=null){
			if(imageFetcher.executorService != null)
				imageFetcher.executorService.shutdownNow();
		}
		if(imageFetcher!=null){
			if(imageFetcher.mLoadingBitmap != null){
				imageFetcher.mLoadingBitmap.recycle();
				imageFetcher.mLoadingBitmap = null;
			}
		}
		imageFetcher = null;
		for (int i = 0; i < list.size(); i++) {
			// Each page's drawable is treated as a BitmapDrawable; pages with no drawable are
			// skipped.
			BitmapDrawable drawable = (BitmapDrawable) list.get(i).getDrawable();
		    if (drawable!=null) {
		    	Bitmap bmp = drawable.getBitmap();  // 得到imageView中的bitmap
				if (bmp!=null) {
					bmp.recycle(); // 回收内存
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
	 * Keeps the item index and list it was built with, so padding copies open the same target as
	 * the real page they mirror.
	 */
	private class AdvertListener implements OnClickListener{
		private int position;
		private List<Advert> advertListDate;

		public AdvertListener(int position, List<Advert> advertListDate) {
			this.position = position;
			this.advertListDate = advertListDate;
		}

		@Override
		public void onClick(View v) {
			// 点击跳转规则
			switch (advertListDate.get(position).advert_type) {
			case 1:
				// Type 1 with an address starting with http opens HtmlActivity on that URL, and
				// the break there leaves the switch. Otherwise type 1 opens the ad image alone in
				// the zoom screen, and any other type does nothing.
				if(advertListDate.get(position).advert_address!=null&&advertListDate.get(position).advert_address.startsWith("http")){
					intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("url", advertListDate.get(position).advert_address);
					intent.putExtra("title", "活动详情");
					context.startActivity(intent);
					break;
				}
				try {
					Intent intent = new Intent(context,	ZoomImageActivity.class);
					String[] imageData =	new String[1];
					imageData[0]= advertListDate.get(position).showpic;
					intent.putExtra("data", imageData);
					intent.putExtra("position",
							0);
					context.startActivity(intent);					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;			
	
			
			default:
				break;
			}
		}
		
	}
	
}
