/*
 * Fragment showing a swipeable gallery of images whose URLs come from the "data" string-list
 * argument, with a row of dots marking the current page. onCreateView builds one image view per
 * URL into list, which the pager adapter serves as its pages, and draws the dots with the first
 * one selected. Each page change redraws every dot for the new position. Both destroy callbacks
 * clear the static instance and drop list, so onCreateView recreates it.
 */
package com.lordenor.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.view.image.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageFragment extends BaseFragment {

	public static ImageFragment imageFragment = null;
	private Context context;
	private ViewPager mViewPager;
	private PagerAdapter myAdapter;
	private List<View> list = new ArrayList<View>();
	private LinearLayout ckLayout;
	private int size;

	public static ImageFragment getInstance() {
		if (imageFragment == null) {
			imageFragment = new ImageFragment();
		}
		return imageFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		context = getActivity();
		// onDestroyView sets list to null, so a view rebuilt later needs a fresh list.
		if (list == null) {
			list = new ArrayList<View>();
		}
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		
		View v = inflater.inflate(R.layout.fragment_image, null);
		
		mViewPager = (ViewPager)v.findViewById(R.id.fragment_image_viewpager);
		ckLayout = (LinearLayout) v.findViewById(R.id.fragment_image_ck_layout);
		myAdapter = new myAdapter();
		mViewPager.setAdapter(myAdapter);
		setDate(getArguments().getStringArrayList("data"));
		event();
		return v;
	}
	
	private void setDate(List<String> imageUrlList){
		if(imageUrlList!=null){
			// size is kept for reflashCkLayout, which redraws the dots without the URL list.
			size = imageUrlList.size();
			for (int i = 0; i < imageUrlList.size(); i++) {
				SmartImageView imageView = new SmartImageView(context);
				imageView.setAdjustViewBounds(true);
				// The inherited fetcher loads each URL into its view, showing the nopicture
				// placeholder meanwhile.
				mImageFetcher.loadImage(imageUrlList.get(i), imageView);
				list.add(imageView);
				
			}
			myAdapter.notifyDataSetChanged();
			initCkLayout(imageUrlList);
		}
	}
	/**
	 * 设置指示图标
	 */
	private void initCkLayout(List<String> imageUrlList) {
		for (int i = 0; i < imageUrlList.size(); i++) {
			ImageView imageViewck = new ImageView(context);
			if (i == 0) {
				imageViewck.setImageResource(R.drawable.app_drag_ic_s);
			} else {
				imageViewck.setImageResource(R.drawable.app_drag_ic);
			}
			ckLayout.addView(imageViewck);
		}
	}
	
	/**
	 * Clears and redraws all dots, highlighting only index ck. Example: with four images and page
	 * 2 selected, dot 2 gets the selected icon and dots 0, 1 and 3 the plain one.
	 */
	private void reflashCkLayout(int ck){
		ckLayout.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView imageViewck = new ImageView(context);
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
			public void onPageSelected(int arg0) {
				reflashCkLayout(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		imageFragment = null;
		if(list!=null){
			list.clear();
			list = null;
		}
		System.gc();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		imageFragment = null;
		if(list!=null){
			list.clear();
			list = null;
		}
		System.gc();
	}
	
	/**
	 * Inflates a layout by resource id and appends it to list as a further page.
	 */
	private void getView(int id){
		View view = LayoutInflater.from(context)
				.inflate(id, null);
		list.add(view);
	}
	
	/**
	 * Pages are views already built in list; instantiateItem adds the one at position to the
	 * pager, destroyItem removes it, and isViewFromObject matches them by identity.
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
			container.removeView(list.get(position));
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
}
