/*
 * Shows a looping, swipeable image carousel with page dots, an optional caption bar and optional
 * auto-advance. setContent or setAdvertContent builds the pages: one view per image, plus a copy
 * of the last image in front and a copy of the first at the end. Swiping onto a copy jumps back to
 * the matching real page once scrolling stops, so the strip seems endless. As each image loads,
 * imageCallBack records its height scaled to displayWidth, and page changes resize this view, and
 * an optional DampView, to that height. destoryBitmap frees the images and must be the last call
 * on the view.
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

public class MyViewPager extends FrameLayout{

	/**
	 * Pages in pager order: index 0 is the copy of the last image, 1..size are the real images,
	 * and size+1 is the copy of the first image.
	 */
	private List<ImageView> list = new ArrayList<ImageView>();
	private Context context;
	private PagerAdapter myAdapter;
	private LinearLayout ckLayout;
	private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);//控件大小自适应
	/**
	 * Maps a pager position (1..size, as passed to the image loader) to that image's height after
	 * scaling to displayWidth.
	 */
	private HashMap<Integer,Integer> bitmapList = new HashMap<Integer,Integer>();//位图存储哈希集合
	private List<ShowFile> urlList;
	private List<Advert> advertUrlList;
	private ImageFetcher imageFetcher;//图片组件工具类
 	/**
 	 * Number of real images shown: the list length, capped at maxSize when maxSize is non-zero.
 	 */
 	private int size;
 	private String lat = "";
	private String lon = "";
	private TextView titleTv;
	private View titleLayout;
	/**
	 * 0 means no cap on the number of images.
	 */
	private int maxSize;
	private LinearLayout.LayoutParams lp;//结点的样式设置适配对象
	private Intent intent;
	public boolean isChangeSize = true;//是否自适应高度
	public ViewPager mViewPager;//主队象
	private DampView dampView;//辅助对象可为空
	private int displayWidth;
    /**
     * Set when a page is selected, and cleared once the pager goes idle and the wrap-around jump
     * has been made.
     */
    private boolean mIsChanged;
    private int mCurrentPagePosition;
    
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public void  setDampView(DampView dampView){
		this.dampView = dampView;
	}
	
	/**
	 * Maps the current pager position back to a list entry: position 0 (the front copy) gives the
	 * last entry, positions past size give the first entry, and position p otherwise gives entry
	 * p-1. Returns null when there is no list or the lookup throws.
	 */
	public String getCurrentImageUrl(){
		try {
			if(urlList!=null && !urlList.isEmpty()){
				int mCuriewItem = mViewPager.getCurrentItem();
				if(mCuriewItem ==0){
					return urlList.get(urlList.size()-1).showpic;
				}else if(mCuriewItem > size){
					return urlList.get(0).showpic;
				}else{
					return urlList.get(mCuriewItem-1).showpic;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public MyViewPager(Context context) {
    	super(context);
		this.context=context;
		init();
	}

	public MyViewPager(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		init();
	}

	/**
	 * 初始化方法
	 */
	private void init(){
		
		// The density factor scales the dot size and margin, so each dot is 8 density units wide
		// with a 5-unit left gap.
		int textWidth = (int) Utils.getDensity(context);
		lp = new LinearLayout.LayoutParams(textWidth * 8, textWidth * 8); // 圆点的布局参数
		lp.setMargins(textWidth * 5, 0, 0, 0);
		
		// 初始化图片加载器
		if (Runtime.getRuntime().maxMemory() / 1024 / 1024 < ContentUtils.MIN_MENORY) {
			imageFetcher = new ImageFetcher(context,
					ContentUtils.COMPRESS_SIZE1);
		} else {
			imageFetcher = new ImageFetcher(context,
					ContentUtils.COMPRESS_SIZE2);
		}
		imageFetcher.setLoadingImage(R.drawable.nopicture);//默认无图标图片

		// 初始化视图
		View v = LayoutInflater.from(context).inflate(R.layout.fragment_image, this,true);
		
		mViewPager = (ViewPager) v.findViewById(R.id.fragment_image_viewpager);
		titleLayout = v.findViewById(R.id.fragment_image_title_layout);
		titleTv = (TextView) v.findViewById(R.id.fragment_image_titleId);
		titleLayout.setVisibility(View.GONE);
		ckLayout = (LinearLayout) v.findViewById(R.id.fragment_image_ck_layout);
		
		// The adapter is created here but only attached in setContent or setAdvertContent, after
		// the page list exists.
		myAdapter = new myAdapter();
		
		event();

	}
	
	/**
	 * 设置图片标题
	 * @param index
	 */
	private void setTitle(int index){
		// The caption bar is shown only when the advert at index has a description that is neither
		// empty nor "#". With no advert list, as in setContent mode, it stays hidden.
		if(advertUrlList!=null&&
				advertUrlList.get(index)!=null&&
				advertUrlList.get(index).advert_desc!=null&&
				!advertUrlList.get(index).advert_desc.equals("")&&
				!advertUrlList.get(index).advert_desc.equals("#") ){
			titleLayout.setVisibility(View.VISIBLE);
			titleTv.setText(advertUrlList.get(index).advert_desc);
		}else{
			titleLayout.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 设置图片连接
	 * @param urlList  连接集合
	 * @param displayWidth  屏幕宽度
	 */
	public void setContent(List<ShowFile> urlList,int displayWidth) {
		this.displayWidth = displayWidth;
		// Clears the old pages first, so a null urlList leaves the previous adapter state in place
		// with an empty list.
		list.clear();
		if (urlList != null) {
			this.urlList = urlList;
			if(maxSize != 0 && maxSize < urlList.size())
				size = maxSize;
			else
				size = urlList.size();
			// 布局视图添加
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					// 设置视图
					ImageView imageView = new ImageView(context);
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Passes i+1 as the index, so the callback stores this image's height under
					// its pager position.
					imageFetcher.loadImageNoCompress(urlList.get(i).showpic, imageView, imageCallBack, i+1);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ZoomImageActivity.class);
							// The click handler reads size and urlList when it runs, so it uses
							// whatever the latest setContent call set. The pager position minus 1
							// is the index of the real image.
							String[] imageData = new String[size];
							for(int i=0;i<size;i++){
								imageData[i] = urlList.get(i).showpic;
							}
							intent.putExtra("data", imageData);
							intent.putExtra("position", mViewPager.getCurrentItem()-1);
							context.startActivity(intent);
						}
					});
					list.add(imageView);
				}
				// Copy of the first image, appended at index size+1. It has no click handler and
				// no height callback.
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(0).showpic, imageView);
				list.add(imageView);
				
				// Copy of the last image, inserted at index 0. This shifts the real images to
				// positions 1..size.
				imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(size - 1).showpic, imageView);
				list.add(0, imageView);
			}else{
				// With no images, one blank page is shown and no dots are drawn.
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				list.add(imageView);
			}
			
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);
			// Position 1 is the first real image. Selecting it without animation hides the front
			// copy at start.
			if(size != 0)
				mViewPager.setCurrentItem(1, false);

		}
	}
	/**
	 * 设置广告图片
	 * @param urlList  广告集合
	 * @param displayWidth  屏幕宽度
	 */
	public void setAdvertContent(List<Advert> urlList,int displayWidth) {
		this.displayWidth = displayWidth;
		list.clear();
		if (urlList != null) {
			this.advertUrlList = urlList;
			// Same page layout as setContent, except that the two copies also get click handlers
			// for the adverts they show.
			if(maxSize != 0 && maxSize < urlList.size())
				size = maxSize;
			else
				size = urlList.size();
			// 布局试图添加
			if (size != 0) {
				for (int i = 0; i < size; i++) {
					ImageView imageView = new ImageView(context);
					imageView.setAdjustViewBounds(true);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageFetcher.loadImageNoCompress(urlList.get(i).showpic, imageView, imageCallBack, i+1);
					imageView.setOnClickListener(new AdvertListener(i,urlList));
					list.add(imageView);
				}
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(0).showpic, imageView);
				imageView.setOnClickListener(new AdvertListener(0,urlList));
				list.add(imageView);
				
				imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageFetcher.loadImageNoCompress(urlList.get(size - 1).showpic, imageView);
				imageView.setOnClickListener(new AdvertListener(size-1,urlList));
				list.add(0, imageView);
			}else{
				ImageView imageView = new ImageView(context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				// An empty advert list shows a single placeholder picture.
				imageView.setImageResource(R.drawable.nopicture);
				list.add(imageView);
			}
			
			initCkLayout(size);
			mViewPager.setAdapter(myAdapter);
			// More than two pages means at least one real advert. Only then does the pager start
			// on position 1 with the first advert's caption.
			if(list.size()>2){
				mViewPager.setCurrentItem(1, false);
				setTitle(0);
			}

		}
	}
	/**
	 * 图片点击事件跳转
	 *
	 */
	private class AdvertListener implements OnClickListener{
		private int position;
		private List<Advert> advertListDate;
		public AdvertListener(int position,List<Advert> advertListDate){
			this.position=position;
			this.advertListDate=advertListDate;
		}
		@Override
		public void onClick(View v) {
			switch (advertListDate.get(position).advert_type) {
			case 1://线上广告
				if(advertListDate.get(position).advert_address!=null&&advertListDate.get(position).advert_address.startsWith("http")){
					intent = new Intent(context, HtmlActivity.class);
					intent.putExtra("url", advertListDate.get(position).advert_address);
					intent.putExtra("title", "活动详情");
					context.startActivity(intent);
				}else{
					try {
						Intent intent = new Intent(context, ZoomImageActivity.class);
						String[] imageData = new String[]{ advertListDate.get(position).showpic};
						intent.putExtra("data", imageData);
						intent.putExtra("position", 0);
						context.startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}

		}
		
	}
	
	/**
	 * 设置定位
	 * @param lon
	 * @param lat
	 */
	public void setLocate(String lon, String lat) {
		this.lon = lon;
		this.lat = lat;
	}

	/**viewpager适配器
	 * 
	 * 
	 */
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
			try {
				// Removes the view stored at this position rather than the passed object. The two
				// are the same view, because instantiateItem returns list entries.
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
			// The view itself is the page key, which is why isViewFromObject compares by identity.
			return list.get(position);
		}

	}

	/**
	 * 设置动画时间
	 * @param mDuration
	 */
	public void setDuration(int mDuration ){
		try {
			new FixedSpeedScroller(context);
			Field mField;
			mField = ViewPager.class.getDeclaredField("mScroller");  
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(mViewPager.getContext(),  
			        new AccelerateInterpolator());  
			mScroller.setmDuration(mDuration);
			mField.set(mViewPager, mScroller);  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 *开始自动播放
	 */
	public void starSlideshow(){
		slideShow = true;
		// Each start bumps slideGeneration. Any earlier thread sees its own generation is stale
		// and exits, so only the newest loop advances pages.
		final int generation = ++slideGeneration;
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(slideShow && generation == slideGeneration){
					// A pager with exactly one child view, such as the single blank page, ends the
					// slideshow.
					if(mViewPager.getChildCount()!= 1){
						try {
							Thread.sleep(5000);
							if(generation != slideGeneration)
								break;
							// The next position goes into the shared count field, which the
							// handler reads on the main thread. For example, on page size the
							// target is size+1, the first-image copy, and onPageSelected then
							// wraps back to 1.
							count = mViewPager.getCurrentItem();
							count++;
							handler.sendEmptyMessage(count);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						slideShow = false;
						break;
					}
				}
				
			}
		}).start();
	}
	/**
	 * 停止播放
	 */
	public void stopSlideshow(){
		slideShow = false;
	}
	
	/**
	 * Cleared by stopSlideshow or by a one-child pager. Running threads check it before each
	 * sleep.
	 */
	public volatile boolean slideShow = false;
	private volatile int slideGeneration;
	private int count;

	private  final int FIRST_ITEM_INDEX = 1;

	/**
	 * Sets the height on the layout params the parent gave this view, so they keep the parent's type.
	 */
	private void setHeight(int height) {
		getLayoutParams().height = height;
		requestLayout();
	}

	
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Position 0 is set without animation and every other target scrolls, so each advance
			// shows the slide motion.
			if(count==0)
				mViewPager.setCurrentItem(count,false);
			else
				mViewPager.setCurrentItem(count,true);//跳转到下一个从而才有动画
		}
	};
	
	/**
	 * 构建原点
	 * @param size
	 */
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

	/**更新圆点状态
	 * 
	 * @param ck // 图片下标
	 */
	private void reflashCkLayout(int ck) {
		// Rebuilds every dot rather than toggling one. ck is the index of the real image
		// (0..size-1).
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

	
	/**
	 * 自适应高度 监听事件 切换图片事件
	 * 
	 *
	 */
	private void event() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override  
            public void onPageSelected(int position) { 
                mIsChanged = true;  
                // Maps copies to real pages. With size 3, pages run 0..4: selecting 4 gives 1 and
                // selecting 0 gives 3.
                if (position > size) {  
                    mCurrentPagePosition = FIRST_ITEM_INDEX;  
                } else if (position < FIRST_ITEM_INDEX) {  
                    mCurrentPagePosition = size ;  
                } else {  
                    mCurrentPagePosition = position;  
                }
                // Subtracting FIRST_ITEM_INDEX turns the pager position into the list index used
                // by the captions and dots.
                setTitle(mCurrentPagePosition-FIRST_ITEM_INDEX);
				try {
					reflashCkLayout(mCurrentPagePosition-FIRST_ITEM_INDEX);
					// If this page's image has not loaded yet, the map lookup gives null and
					// unboxing throws. The catch then skips the resize, leaving the height
					// unchanged.
					params.height = bitmapList.get(mCurrentPagePosition);
					if(isChangeSize)
						setHeight(params.height);
					if(dampView !=null)
						dampView.resetHeight(params.height);
                 } catch (Exception e) {  
                	 e.printStackTrace();   
                  } 
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				
			}

			@Override  
            public void onPageScrollStateChanged(int state) {  
                // The jump waits for SCROLL_STATE_IDLE so the animation onto a copy finishes
                // before the invisible switch to the real page.
                if (state == ViewPager.SCROLL_STATE_IDLE) {  
                    if (mIsChanged) {  
                        mIsChanged = false;  
                        mViewPager.setCurrentItem(mCurrentPagePosition, false);
                    }  
                }  
            }  
		});
	}
	
	
	/**图片获取完调用该回调获取图片后初始化视图
	 *  
	 *
	 */
	private ImageCallBack imageCallBack = new ImageCallBack() {
		
		@Override
		public void onSuccessCallBack(Bitmap bitmap,int index) {
			if(bitmap != null){
			try {
				// Example: a 400x300 bitmap at density 2 becomes 800x600, and with displayWidth
				// 1080 the stored height is 1080/800*600 = 810.
				int height = (int)(bitmap.getHeight()*context.getResources().getDisplayMetrics().density);
				int width =  (int)(bitmap.getWidth()*context.getResources().getDisplayMetrics().density);
				height = (int) (((float)displayWidth/width)*height);
				bitmapList.put(index, height);
				// Only the first real page resizes at once, since it is the one shown after setup.
				// Other heights are applied later in onPageSelected.
				if(index == FIRST_ITEM_INDEX){
					params.height = bitmapList.get(index);
	                //设置viewpager高度自适应
					if(isChangeSize)
						setHeight(params.height);
					if(dampView !=null)
						dampView.resetHeight(params.height);
				}
				
			} catch (Exception e) {
				Log.e("myVIewPager_error:", e.toString());
			}
			}
		}

		@Override
		public void onFailCallBack(String imageUrl) {
			Log.w("image error:", "没有获取到图片"+imageUrl);
		}
	};
	 /**
	   * 销毁图片内存
	   * 
	   */
	public void destoryBitmap() {
		if(imageFetcher!=null&&imageFetcher.executorService!=null)
			imageFetcher.executorService.shutdownNow();	
		if(imageFetcher!=null && imageFetcher.mLoadingBitmap != null){
			imageFetcher.mLoadingBitmap.recycle();	
			imageFetcher.mLoadingBitmap = null;
		}
		imageFetcher=null;
		// Recycles the bitmap behind every page, including the copies. The ImageFetcher is dropped
		// and list and context are nulled, so setContent and the adapter can no longer run on this
		// view.
		for(int i=0;i<list.size();i++){
			BitmapDrawable drawable = (BitmapDrawable) list.get(i).getDrawable();
			if (drawable!= null){
			Bitmap bmp = drawable.getBitmap();
			if (bmp!= null) {
					bmp.recycle();
					System.gc();
				}
			}
		}
		list.clear();
		list = null;
		context = null;
		System.gc();
	}

}
