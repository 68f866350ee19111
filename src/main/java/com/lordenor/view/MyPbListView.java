/*
 * Wraps a pull-to-refresh PbListView together with an empty/failure view. The built-in adapter
 * shows one StarShow2 per row, with an optional blank first row when hasStarBtn is set. It keeps
 * each row's view in a SparseArray of soft references keyed by position and does not use
 * convertView. setData controls both the rows and the empty view; destoryView must be the last
 * call.
 */
package com.lordenor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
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
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.PbListView;

public class MyPbListView extends FrameLayout {

	public PbListView mListView;
	private Context context;
	private BaseAdapter myAdapter;
	/**
	 * Shown by loadFailed and by setData with null or empty data, and hidden otherwise.
	 */
	public View loadFaildView;			//无数据或者加载不出来
	private List<StarShow2> dataList = new ArrayList<StarShow2>();
	private boolean hasStarBtn = false;							//设置是否有第一个按钮
	/**
	 * One soft-referenced row view per position; a reference that the garbage collector clears
	 * makes getView build a fresh view.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>(); 

	/**
	 * Labels indexed by StarShow2.hairstyle; index 0 has an empty label.
	 */
	private String[] hairstyle = new String[] { "", "商务", "可爱", "知性", "摩登", "时尚", "动感" };
	
	//图片加载异步
	private ImageFetcher mImageFetcher,mImageFetcher2;
	
	public MyPbListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public MyPbListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyPbListView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void init() {
		mImageFetcher = new ImageFetcher(context, -1);
		mImageFetcher2 = new ImageFetcher(context,ContentUtils.Best_COMPRESS);
		// Row images load without a fade and show nopicture until they arrive.
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		mImageFetcher2.setLoadingImage(R.drawable.head_icon);
		View v = LayoutInflater.from(context).inflate(R.layout.mypblistview_layout, this, true);
		loadFaildView = v.findViewById(R.id.empty_Layout);
		mListView = (PbListView) v.findViewById(R.id.pbListViewId);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}
	
	//加载失败
	public void loadFailed(){
		loadFaildView.setVisibility(View.VISIBLE);
	}
	
	//加载成功
	public void loadSuccess(){
		loadFaildView.setVisibility(View.GONE);
	}
	
	public void setHasStarBtn(boolean isHas){
		this.hasStarBtn = isHas;
	}
	
	public boolean getHasStarBtn(){
		return hasStarBtn;
	}
	
	public void setData(List<StarShow2> data){
		// The list is stored, not copied, so destoryView later clears the caller's list.
		this.dataList = data;
		myAdapter.notifyDataSetChanged();
		if(data != null&& !data.isEmpty())
			loadFaildView.setVisibility(View.GONE);
		else
			loadFaildView.setVisibility(View.VISIBLE);
	} 
	
	/**
	 * Replaces the built-in adapter; setData still notifies this new adapter, but only the
	 * built-in one reads dataList.
	 */
	public void setAdapter(BaseAdapter adapter){
		this.myAdapter = adapter;
		mListView.setAdapter(myAdapter);
	}

	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// 10 items with the blank row give 11 rows; null data gives 0.
			return dataList == null ? 0 : dataList.size() + (hasStarBtn ? 1 : 0);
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
			if(cacheSparse.get(position)!=null){
				view = cacheSparse.get(position).get(); 
			}
			// Row 0 is reserved for the star button and gets no content here, only whatever was
			// cached, or an empty view when nothing is.
			if (hasStarBtn&&position == 0) {
				if (view == null) {
					view = new View(context);
					cacheSparse.put(position, new SoftReference<View>(view));
				}
			} else {
				try {
					ViewHolder viewHolder;
					if (view == null) {
						view = LayoutInflater.from(context).inflate(R.layout.infos_list2,null);
						viewHolder = new ViewHolder(view);
						view.setTag(viewHolder);
						cacheSparse.put(position, new SoftReference<View>(view));
					}else {
						viewHolder = (ViewHolder) view.getTag();
					}
					
					// With the blank row, list row 5 shows dataList.get(4).
					position = hasStarBtn?position-1:position;
					StarShow2 starShow = dataList.get(position);
					viewHolder.likeTextView.setText(String.valueOf(starShow.piao_count));
					// A hairstyle outside 0 to 6 throws an exception that the outer catch prints,
					// so the rest of the row keeps its old values.
					viewHolder.hairStyleTv.setText("风格："+ hairstyle[starShow.hairstyle]);
					viewHolder.imageView.setImageWidth(starShow.compImageWidth);
					viewHolder.imageView.setImageHeight(starShow.compImageHeight);
					String shouBan = starShow.compshowpic;
					try{
					// A relative image path gets the base image URL; a null path makes contains
					// throw, and that exception is printed here.
					if (!shouBan.contains("http")) {
						shouBan = URLUtils.BASE_URL_IMAGE + shouBan;
					}
					}catch(NullPointerException e){e.printStackTrace();}
					mImageFetcher.loadImage(shouBan, viewHolder.imageView);
					viewHolder.fxsName.setText("发型师："+starShow.nickname);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return view;
		}
		
		class ViewHolder{
			ScaleImageView imageView;
			TextView fxsName;
			TextView likeTextView;
			TextView hairStyleTv;
			public ViewHolder(View view){
				imageView = (ScaleImageView)view.findViewById(R.id.news_pic);
				fxsName = (TextView)view.findViewById(R.id.infos_list_fxsNameId);
				likeTextView = (TextView)view.findViewById(R.id.zhadan_text);
				hairStyleTv = (TextView) view.findViewById(R.id.infos_list_hairStyleId);
			}
		}
	}
	
	public void setPullLoadEnable(boolean ispullLoad) {
		mListView.setPullLoadEnable(ispullLoad);
	}
	
	public void setSelector(){
		// A BitmapDrawable with no bitmap draws nothing, so pressed rows show no highlight.
		mListView.setSelector(new BitmapDrawable());
	}
	
	public void stopRefresh() {
		if (mListView != null) {
			// Ends both the top refresh and the bottom load-more indicators.
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}

	/**
	 * After this, any call that uses mListView, dataList or cacheSparse throws a
	 * NullPointerException.
	 */
	public void destoryView() {
		mListView.destroyDrawingCache();
		mListView = null;
		dataList.clear();
		dataList = null;
		cacheSparse = null;
	}
	
	private void recycleBitmap(ImageView iv){
		BitmapDrawable bd= (BitmapDrawable) iv.getDrawable();
		Bitmap bm = bd.getBitmap();
		   
		if(null != bm){
			bm.recycle();//回收图片所占的内存
		    System.gc();  //提醒系统及时回收
        } 
	}

}
