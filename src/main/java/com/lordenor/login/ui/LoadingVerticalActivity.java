/*
 * Shows the launch screen with the same flow as the sliding variant, but its pages come from an
 * adapter on a VerticalPager. onCreate requests a startup image and caches it to a file. init then
 * picks guide mode (mark extra 1, or first launch) or a single splash page that leaves after 2000
 * ms. Myadpter builds each page from the images array at an offset, using the cached file for the
 * splash slot, and page selection swaps between the start button and the dot row. The start button
 * and the timer post to the handler, whose star() opens the home screen unless mark is 1, then
 * finishes.
 */
package com.lordenor.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.VerticalPager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 启动界面
 */
public class LoadingVerticalActivity extends Activity {
	
	private ViewPager viewPager;
	private LinearLayout ckLayout;
	private ImageView welcome_starBtn;
	/**
	 * Index 0 is the splash fallback and 1 to 3 are the guide pages; guide mode shows length-1
	 * pages starting at offset 1.
	 */
	private int[] images = new int[]{R.drawable.default_weclome,R.drawable.welcome_1,R.drawable.welcome_2,R.drawable.welcome_3};
	private View[] frame = new View[images.length];
	private VerticalPager verticalPager;
	/**
	 * Page count, read live by Myadpter.getCount and the dot methods, so init sets it before
	 * initView2 attaches the adapter.
	 */
	private int count = 1;
	private LinearLayout.LayoutParams lp;
	private Animation animation1;
	private boolean isFirst;
	private Context context;  //上下文
	private float detity;  //设备屏幕密度
	private String imgPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		context = this;
		// Path used by both the download thread and Myadpter.getView; if the file exists, the
		// splash slot shows it.
		imgPath = Utils.getExternalCacheDir(this).getPath() + File.separator + "starupImg.png";
		getStartUpImg();
		init();
		
	}
	
	/**
	 * Built during construction on the main thread, so star() runs on the UI thread for any
	 * sender; the message code is not read.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			star();
		};
	};
	
	/**
	 * Splash mode: waits 2000 ms off the UI thread, then posts the same message a start-button tap
	 * sends.
	 */
	private void initWidgets(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					handler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 获取启动页大图片
	 */
	private void getStartUpImg(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("advertBean.systype", "android");
		map.put("advertBean.height", 0);
		map.put("advertBean.width", 0);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity("getStartUpImage.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				/**
				 * 广告资讯展示
				 * */
				String StartUpImage = JsonUtil.getJsonValueByKey(result,"StartUpImage");
				// When the server returns no image, the cached one is deleted so later launches
				// show the bundled splash drawable.
				if(StartUpImage==null||StartUpImage.equals("")){
					//如果没返回图片，则清除上一次的记录
					File file = new File(imgPath);
					if(file.exists()){
						file.delete();
					}
					return;
				}
				final String imgUrl = JsonUtil.getJsonValueByKey(StartUpImage, "showpic");
				// The preference keeps the URL's hashCode. A new URL, or the first run when the
				// default 0 differs from the hash, saves it and downloads; the same URL skips the
				// download.
				if(MyShared.getInt("startImg", 0) != imgUrl.hashCode()){
					MyShared.saveData("startImg", imgUrl.hashCode());
					//下载图图片
					new Thread(new Runnable() {
						@Override
						public void run() {
							Utils.downloadBitmap(context, imgUrl, imgPath);
						}
					}).start();
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}

		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}
	
	private void star(){
		// A tap on the start button and the 2000 ms timer each send a message; only the first leaves.
		if(isFinishing()){
			return;
		}
		// A mark of 1 means the guide was opened from inside the app, so it closes without
		// starting the home screen.
		if(getIntent().getIntExtra("mark", 0)==0){
			startActivity(new Intent(this, HomeAcitivity.class));
		}
		overridePendingTransition(R.anim.welcome_in_anima, R.anim.normal);
		finish();
	}
	
	private void init(){
		detity = Utils.getDensity(context);
		// Example: density 3.0 gives 24 by 24 pixel dots spaced by a 15 pixel left margin.
		lp=new LinearLayout.LayoutParams((int)(8*detity),(int)(8*detity));
		lp.setMargins((int)(5*detity),0,0,0);
		welcome_starBtn = (ImageView)findViewById(R.id.welcome_starBtn);
		
		animation1 = AnimationUtils.loadAnimation(context,
				R.anim.welcome_out_anima);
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
				handler.sendEmptyMessage(1);
			}
		});
		welcome_starBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// A mark of 1, or first launch (the "first" key still -1 and then saved as 1), sets guide
		// mode with 3 pages from offset 1; otherwise one splash page plus the timer.
		if(getIntent().getIntExtra("mark", 0)==1){
			isFirst = true;
			count = images.length-1;
			initView2(1);
		}else{
			if(MyShared.getInt("first", -1)==-1){
				MyShared.saveData("first", 1);
				isFirst = true;
				count = images.length-1;
				initView2(1);
			}else{
				isFirst = false;
				count = 1;
				initView2(0);
				initWidgets();
			}
		}
	}
	
	private void initView2(int n){
		ckLayout = (LinearLayout)findViewById(R.id.welcome_ckLayout);
		viewPager = (ViewPager)findViewById(R.id.welcome_viewpager);
		viewPager.setVisibility(View.GONE);
		
		verticalPager = (VerticalPager) findViewById(R.id.welcome_viewpager_vertical);
		verticalPager.setAdapter(new Myadpter(verticalPager.getContext(),n));
		// Visible from the start, so in splash mode a tap leaves at once instead of waiting out
		// the timer; in guide mode, selecting any page other than the last hides it.
		welcome_starBtn.setVisibility(View.VISIBLE);
		verticalPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// On the last guide page the start button replaces the dots; every other page
				// shows the dots and hides the button.
				if(isFirst&&position==count-1){
					welcome_starBtn.setVisibility(View.VISIBLE);
					ckLayout.setVisibility(View.GONE);
				}else{
					ckLayout.setVisibility(View.VISIBLE);
					welcome_starBtn.setVisibility(View.GONE);
				}
				reflashCkLayout(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		// Dots are built only when there is more than one page.
		if(count>1){
			initCkLayout(count);
		}
	}
	
	
	private void initCkLayout(int size){
		ckLayout.removeAllViews();
		for(int i=0;i<size;i++){
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if(i==0){
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			}else{
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}
	/**
	 * Rebuilds the whole row; example: ck 0 with count 3 gives selected, normal, normal.
	 */
	private void reflashCkLayout(int ck){
		ckLayout.removeAllViews();
		for(int i=0;i<count;i++){
			ImageView imageViewck = new ImageView(context);
			imageViewck.setLayoutParams(lp);
			if(i==ck){
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			}else{
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}

	/**
	 * 滚动页面适配
	 */
	private class Myadpter extends BaseAdapter{
		private Context context;
		private int n;
		/**
		 * n is the offset into images: 0 for splash, 1 for guide.
		 */
		public Myadpter(Context context,int n) {
			this.context = context;
			this.n = n;
		}

		@Override
		public int getCount() {
			// Reads the outer count field on each call, not a value copied at construction.
			return count;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// Only the splash slot (n+position == 0) may use the cached file; guide pages always
			// use drawables.
			if(n+position==0){
				if(new File(imgPath).exists()){
					image.setImageBitmap(BitmapFactory.decodeFile(imgPath));
				}else{
					image.setImageResource(images[n + position]);
				}
			}else{
				image.setImageResource(images[n + position]);
			}
			return image;
		}

	}

}
