/*
 * Shows a full-screen pager of hairstyle images with a caption overlay, built from JSON strings
 * passed in the launching Intent. getData parses "image_content" and "text_content" into parallel
 * lists matched by index, and it must run before initView because the adapter's page count reads
 * imageList. Each page is inflated freshly with a pinch and drag image, a position counter and a
 * title and caption overlay, which a tap hides or shows with slide animations. The top-right
 * button sends the current page's image and caption to ShareActivity.
 */
package com.lordenor.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.image.ImageControl;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.fashion.entity.Text_Content;
import com.lordenor.starshow.entity.ShowFile;

import java.util.List;

public class FashionHairDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView shareBtn;
	private List<ShowFile> imageList;
	private List<Text_Content> textList;
	private ViewPager mViewPager;
	private MyAdapter adapter;
	private String title;
	private int width;
	//动画
    private Animation animationOut;
	private Animation animationIn;
	
	private Animation animationUpOut;
	private Animation animationUpIn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fashionhair_detail_layout);
		width = getWindowManager().getDefaultDisplay().getWidth();
		// A null loading image means no placeholder is shown while a page image loads.
		mImageFetcher.setLoadingImage(null);
		getData();
		initView();
	}
	
	private void getData(){
		String image_content = getIntent().getStringExtra("image_content");
		String text_content = getIntent().getStringExtra("text_content");
		title = getIntent().getStringExtra("title");
		
		// Page count comes from imageList alone, and captions are looked up in textList by the
		// same index.
		imageList = JsonUtil.toObjectList(image_content, ShowFile.class);
		textList = JsonUtil.toObjectList(text_content, Text_Content.class);
		
		((TextView)findViewById(R.id.title_name)).setText("明星发型");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
	}

	@Override
	public void initView() {
		shareBtn = (ImageView)findViewById(R.id.right_image);
		shareBtn.setBackgroundResource(R.drawable.top_rt_star_show_detail_selector);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.fashionHair_viewPagerId);
		adapter = new MyAdapter();
		mViewPager.setAdapter(adapter);
		//动画
		animationIn = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
	    animationOut = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
	    
	    animationUpIn = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
	    animationUpOut = AnimationUtils.loadAnimation(context, R.anim.push_up_out);
		
		// ViewPager raises limits below 1 to its default of 1, so neighbouring pages are still
		// built in advance.
		mViewPager.setOffscreenPageLimit(0);
		mViewPager.setCurrentItem(0);
	}

	private class MyAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// If parsing left imageList null, the pager shows no pages.
			return imageList != null ? imageList.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			
			// Pages are not reused. Each call inflates a new view, and destroyItem removes it from
			// the container.
			View view = getItemView(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so comparing identity is enough.
			return view == object;
		}

	}

	private View getItemView(final int position) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.fashion_layout_item, null);
		final ImageControl imgControl = (ImageControl) view.findViewById(R.id.fashionhair_imageId);
		final TextView countText = (TextView)view.findViewById(R.id.fashionhair_countId);
		final View contentView = view.findViewById(R.id.fashionhair_text_contentViewId);
		final TextView textView = (TextView)view.findViewById(R.id.fashionhair_textId);
	
		final TextView titleTextView = (TextView)view.findViewById(R.id.fashionhair_text_titleId);
		mImageFetcher.loadImageNoCompress(imageList.get(position).showpic,imgControl);
		// An INVISIBLE overlay still keeps its layout space. The page root below carries the same
		// toggle, so a tap outside the image does the same thing.
		imgControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(contentView.getVisibility() == View.VISIBLE){
					contentView.startAnimation(animationOut);
					titleTextView.startAnimation(animationUpOut);
					contentView.setVisibility(View.INVISIBLE);
					titleTextView.setVisibility(View.INVISIBLE);
				}else{
					contentView.startAnimation(animationIn);
					titleTextView.startAnimation(animationUpIn);
					contentView.setVisibility(View.VISIBLE);
					titleTextView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Raw touches go to ImageControl for zoom and drag. Because onTouch returns false, the
		// view's own handling still runs and the click listener above still fires.
		TounchListener tounchListener = new TounchListener(imgControl);
		imgControl.setOnTouchListener(tounchListener);
		
		// If textList is null or shorter than imageList, get throws here. The title, the counter
		// and the root click listener are then skipped for this page. The counter shows a
		// one-based position, for example "3/5" for index 2 of 5.
		try {
			textView.setText(textList.get(position).text_content);
			titleTextView.setText(title);
			countText.setText((position+1) +"/" + imageList.size());
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(contentView.getVisibility() == View.VISIBLE){
						contentView.startAnimation(animationOut);
						titleTextView.startAnimation(animationUpOut);
						contentView.setVisibility(View.INVISIBLE);
						titleTextView.setVisibility(View.INVISIBLE);
					}else{
						contentView.startAnimation(animationIn);
						titleTextView.startAnimation(animationUpIn);
						contentView.setVisibility(View.VISIBLE);
						titleTextView.setVisibility(View.VISIBLE);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.right_image://分享
			// Sharing requires a valid current index in imageList. When no caption exists at that
			// index, the message is empty.
			Intent intent = new Intent(this, ShareActivity.class);
			// The index is checked against imageList, and separately against textList, which may be shorter.
			if(mViewPager !=null && imageList != null && mViewPager.getCurrentItem() < imageList.size()){
				intent.putExtra("imageUrl", imageList.get(mViewPager.getCurrentItem()).showpic);
				intent.putExtra("message", (textList != null && mViewPager.getCurrentItem() < textList.size()) ? textList.get(mViewPager.getCurrentItem()).text_content : "");
				startActivity(intent);
				starOtherActivityAnimation();
			}else{
				ToastUtil.showToast(context, "没有可分享的图片");
			}
			
			break;
		}
	}
	
	public class TounchListener implements View.OnTouchListener{
		private ImageControl imgControl;
		public TounchListener(ImageControl imageView){
			this.imgControl = imageView;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// Masking removes the pointer index bits, so a second finger's down and up events
			// match the POINTER cases.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				imgControl.mouseDown(event);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				imgControl.mousePointDown(event);
				break;
			case MotionEvent.ACTION_MOVE:
				imgControl.mouseMove(event);
				break;
			case MotionEvent.ACTION_UP:
				imgControl.mouseUp(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				imgControl.mousePointUp(event);
				break;
			}
			return false;
		}
	}
}
