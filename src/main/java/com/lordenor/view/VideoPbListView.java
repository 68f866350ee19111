/*
 * Wraps a PbListView of video rows (picture, author head and description) and shows an empty view
 * when data is missing or loading fails. init inflates the layout, builds two image fetchers and
 * derives a half-screen image size. The private adapter reads dataList and keeps one inflated row
 * per position in a soft-reference cache instead of reusing convertView. setAdapter can replace
 * that adapter, and destoryView drops the list, the data and the cache.
 */
package com.lordenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.solraria.ScaleImageView;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;
import com.lordenor.video.entity.Video;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PbListView;

/**
 * 与视频播放，刷新一起的PbListView组件
 *
 */
public class VideoPbListView extends FrameLayout {

	public PbListView mListView;
	public View loadFaildView;
	private Context context;
	private List<Video> dataList = new ArrayList<Video>();
	private BaseAdapter myAdapter;
	/**
	 * Row views keyed by position; a cleared soft reference just makes getView inflate a fresh
	 * row.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	private InputBox inputBox;
	private ImageFetcher mImageFetcher;
	private ImageFetcher mImageFetcher2;
	
	/**
	 * Half the screen width in pixels, applied as both width and height of each row's picture.
	 */
	private int size;
	/**
	 * size converted by the density: a 1080-pixel-wide screen at density 3 gives size 540 and
	 * imageSize 180.
	 */
	private int imageSize;

	public VideoPbListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public VideoPbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public VideoPbListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		inputBox = new InputBox(context);
		// The first fetcher loads row pictures with fade-in off and nopicture while loading; the
		// second loads author heads with head_icon as placeholder.
		mImageFetcher = new ImageFetcher(context, -1);
		mImageFetcher2 = new ImageFetcher(context, ContentUtils.Best_COMPRESS);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		mImageFetcher2.setLoadingImage(R.drawable.head_icon);
		View v = LayoutInflater.from(context).inflate(R.layout.mypblistview_layout, this, true);
		loadFaildView = v.findViewById(R.id.empty_Layout);
		mListView = (PbListView) v.findViewById(R.id.pbListViewId);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// context must be an Activity here, or the cast throws.
		Display currDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
		size = currDisplay.getWidth() / 2;
		imageSize = (int) (size / Utils.getDensity(context));
	}

	/** 加载失败时 */
	public void loadFailed() {
		loadFaildView.setVisibility(View.VISIBLE);
	}

	/** 加载成功时 */
	public void loadSuccess() {
		loadFaildView.setVisibility(View.GONE);
	}

	public void setData(List<Video> dataList) {
		this.dataList = dataList;
		// Notifies whatever adapter is current, including one passed to setAdapter; null or empty
		// data then shows the empty view.
		myAdapter.notifyDataSetChanged();
		if (dataList == null || dataList.isEmpty()) {
			loadFaildView.setVisibility(View.VISIBLE);
		} else {
			loadFaildView.setVisibility(View.GONE);
		}
	}

	public void setAdapter(BaseAdapter adapter) {
		this.myAdapter = adapter;
		mListView.setAdapter(myAdapter);
	}

	public void setPullLoadEnable(boolean ispullLoad) {
		mListView.setPullLoadEnable(ispullLoad);
	}

	public void setSelector() {
		mListView.setSelector(new BitmapDrawable());
	}

	public void stopRefresh() {
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	private void recycleBitmap(ImageView imageView){
		BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
		Bitmap bmp = drawable.getBitmap();
		if(bmp != null){
			bmp.recycle();
			System.gc();
		}
	}
	
	/**
	 * Afterwards stopRefresh does nothing and getCount returns 0, since both check for null.
	 */
	public void destoryView(){
		mListView.destroyDrawingCache();
		mListView = null;
		dataList.clear();
		dataList = null;
		cacheSparse = null;
	}

	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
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
			View view = null;
			// convertView is ignored: the cached row for this exact position is reused while it is
			// still reachable.
			if (cacheSparse.get(position) != null)
				view = cacheSparse.get(position).get();

			// Any exception while binding is only logged, so the row is still returned, possibly
			// partly filled.
			try {
				ViewHolder holder = null;
				if (view == null) {
					view = LayoutInflater.from(context).inflate(R.layout.video_list_item1, null);
					holder = new ViewHolder(view);
					view.setTag(holder);
					cacheSparse.put(position, new SoftReference<View>(view));
				} else {
					holder = (ViewHolder) view.getTag();
				}
				
				Video video = dataList.get(position);
				((ScaleImageView) holder.imageView).setImageWidth(size);
				((ScaleImageView) holder.imageView).setImageHeight(size);
				
				mImageFetcher.loadImage(video.compshowpic, holder.imageView, imageSize, imageSize);
				mImageFetcher2.loadImage(video.head_img, holder.headImage);
				holder.content.setText(inputBox.getHtmlContent(video.video_desc));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

		class ViewHolder {
			ImageView imageView;
			TextView content;
			ImageView headImage;

			public ViewHolder(View view) {
				imageView = (ScaleImageView) view.findViewById(R.id.news_pic);
				headImage = (ImageView) view.findViewById(R.id.video_list_item_headImgId);
				content = (TextView) view.findViewById(R.id.video_list_item_contentId);
			}
		}
	}
}
