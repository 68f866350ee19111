/*
 * Pull-to-refresh staggered grid of StarShow2 entries, with an overlay for empty or failed loads.
 * init inflates the layout into this FrameLayout, puts the swipe layout in BOTH mode so its
 * refresh and load-more callbacks forward to the registered XListViewListener, and binds the
 * private adapter. setData swaps the list and toggles the overlay. The adapter fills each cell
 * with the like count, style label, picture and stylist name, and adds a blank leading cell when
 * hasStarBtn is set. Cell views are cached per position under soft references instead of being
 * recycled through convertView.
 */
package com.solraria;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.URLUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class MyWaterfallView extends FrameLayout implements SwipeRefreshAndLoadLayout.OnRefreshListener {
	private Context context;
	public StaggeredGridView mListView;
	public View loadFaildView;
	private SwipeRefreshAndLoadLayout swipeLayout;
	private BaseAdapter myAdapter;
	
	private ImageFetcher mImageFetcher;// 图片加载类
	private ImageFetcher mImageFetcher2;// 图片加载类
	
	private XListViewListener xlListViewListener;
	private List<StarShow2> dataList = new ArrayList<StarShow2>();

	private boolean hasStarBtn = false;

	/**
	 * Keyed by the raw adapter position, before the star-button shift. The garbage collector may
	 * clear the soft references, and getView then inflates a new view.
	 */
	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
	
	/**
	 * Index 0 is an empty label, and entry.hairstyle values 1 to 6 select the others, e.g. 3 gives
	 * 知性.
	 */
	private String[] hairstyle = { "", "商务", "可爱", "知性", "摩登", "时尚", "动感" };
	

	public MyWaterfallView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public MyWaterfallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyWaterfallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		View v = LayoutInflater.from(context).inflate(R.layout.mywaterfall_layout, this, true);
		
		swipeLayout = (SwipeRefreshAndLoadLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setmMode(SwipeRefreshAndLoadLayout.Mode.BOTH);
		
		swipeLayout.setColorScheme(
				android.R.color.holo_red_light,
				android.R.color.holo_green_light, 
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		
		mImageFetcher = new ImageFetcher(context,-1);
		mImageFetcher2 = new ImageFetcher(context,ContentUtils.Best_COMPRESS);
		mImageFetcher.setImageFadeIn(false);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		mImageFetcher2.setLoadingImage(R.drawable.head_icon);

		loadFaildView = v.findViewById(R.id.empty_Layout);

		mListView = (StaggeredGridView) v.findViewById(R.id.StaggeredGridViewId);
		mListView.setFastScrollEnabled(false);
		
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
				
		
	}

	public void setColumnCount(int colCount) {
		if (mListView != null) {
			mListView.setColumnCount(colCount);
		}
	}

	public void setXListListener(XListViewListener xListViewListener) {
		this.xlListViewListener = xListViewListener;
	}

	public static interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/**
	 * 加载错误显示错误View
	 */
	public void loadFailed() {
		loadFaildView.setVisibility(View.VISIBLE);

	}

	/**
	 * 成功显示
	 */
	public void loadSuccess() {
		loadFaildView.setVisibility(View.GONE);
	}

	public void setHasStarBtn(boolean b) {
		this.hasStarBtn = b;
	}
	
	public boolean getHasStarBtn(){
		return this.hasStarBtn;
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param dataList
	 */
	public void setData(List<StarShow2> dataList) {
		// The list is stored by reference rather than copied, so destoryView's clear also empties
		// the caller's list.
		this.dataList = dataList;
		myAdapter.notifyDataSetChanged();
		// A null or empty list shows the failure view, and getCount returns 0 for null.
		if (dataList == null || dataList.isEmpty()) {
			
			loadFaildView.setVisibility(View.VISIBLE);
			
		} else {
			
			loadFaildView.setVisibility(View.GONE);

		}
	}
	
	
	public void setAdapter(BaseAdapter adapter){
		// Replaces the built-in adapter on the grid; after that, setData and hasStarBtn only
		// affect the detached MyAdapter.
		mListView.setAdapter(adapter);
	}
	
	public void destoryView(){
		// Afterwards mListView, dataList and cacheSparse are null, so this view can no longer take
		// data or draw cells.
		mListView.destroyDrawingCache();
		mListView = null;
		dataList.clear();
		dataList = null;
		cacheSparse = null;
	}

	/**
	 * 自定义继承的adapter适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Example: 5 entries with hasStarBtn set gives 6 cells, and null data gives 0.
			return dataList == null ? 0 : dataList.size() + (hasStarBtn ? 1 : 0);
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View cView = null;

			// A cached view for this position is reused if its soft reference still holds it.
			if (cacheSparse.get(position) != null) {
				cView = cacheSparse.get(position).get();
			}
			
			if (hasStarBtn && position == 0) {
				// Row 0 is kept for the star button: an empty view, cached like the rows.
				if (cView == null) {
					cView = new View(context);
					cacheSparse.put(position, new SoftReference<View>(cView));
				}
			} else {

				try {

					ViewHolder viewHolder;
					
					if (cView == null) {
						
						cView = LayoutInflater.from(context).inflate(R.layout.infos_list2, null);
						viewHolder = new ViewHolder(cView);
						cView.setTag(viewHolder);
						
						cacheSparse.put(position, new SoftReference<View>(cView));
						
					
					} else {
						
						viewHolder = (ViewHolder) cView.getTag();
					
					}
					
					// The cache lookup used the raw position, and only data access shifts down
					// one, so with the button cell present, cell 3 shows dataList[2].
					if (hasStarBtn)
						position -= 1;
					
					final StarShow2 temp = dataList.get(position);
					viewHolder.likeTextView.setText(String.valueOf(temp.piao_count));
					// A hairstyle value outside 0 to 6 throws here, and the outer catch then
					// leaves the cell partly bound.
					viewHolder.hairStyleTv.setText("风格："+hairstyle[temp.hairstyle]);
					viewHolder.imageView.setImageWidth(temp.compImageWidth);
					viewHolder.imageView.setImageHeight(temp.compImageHeight);
					String url = temp.compshowpic;
					try{
						// Relative paths get the image base URL as a prefix. A null compshowpic
						// throws, the exception is caught, and loadImage then receives a null url.
						if (!url.contains("http")) {
							url = URLUtils.BASE_URL_IMAGE + url;
						}
					}catch(NullPointerException npe){
						npe.printStackTrace();
					}
					
					mImageFetcher.loadImage(url, viewHolder.imageView);
					viewHolder.fxsName.setText("发型师："+temp.nickname);

					
				} catch (Exception e) {
					// Any failure while binding is printed, and the view is still returned and
					// stays cached.
					e.printStackTrace();
				}
			}

			return cView;
		}

		class ViewHolder {
			ScaleImageView imageView;
			TextView fxsName, likeTextView ,hairStyleTv;

			public ViewHolder(View view) {
				this.imageView = (ScaleImageView) view.findViewById(R.id.news_pic);
				this.fxsName = (TextView) view.findViewById(R.id.infos_list_fxsNameId);
				this.likeTextView = (TextView) view.findViewById(R.id.zhadan_text);
				this.hairStyleTv = (TextView) view.findViewById(R.id.infos_list_hairStyleId);
			}
		}
	}
	
	public void stopRefresh() {
		if (this.swipeLayout != null) {
			// Turns off the swipe layout's refreshing state.
			this.swipeLayout.setRefreshing(false);
		}
	}

	@Override
	public void onRefresh() {
		// With no listener registered, refresh and load-more gestures do nothing.
		if(xlListViewListener != null){
			xlListViewListener.onRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		if(xlListViewListener != null){
			xlListViewListener.onLoadMore();
		}
		
	}
}
