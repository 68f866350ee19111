/*
 * Shows a paged feed of videos fetched from "getVideoPageList.do", 20 per page, with
 * pull-to-refresh and load-more on an XListView. getData builds each request from shared filter
 * state (queryType, sexCk, hairtype, content, page). Its int argument picks the mode: 1 for the
 * initial or new-search load, 2 for a retry from the empty view, 3 for load-more and 4 for
 * refresh. Successful responses append to dataList, which MyAdapter renders. isReflash keeps pull
 * actions from overlapping and is cleared by onLoad. The raw first page of query type 1 is kept in
 * res and written to a file on destroy, so a later failed initial load can show it.
 */
package com.lordenor.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.qd.recorder.FFmpegRecorderActivity;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.Init;
import com.lordenor.chinahairshow.R;
import com.lordenor.citylist.CityListActivity;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.utils.Utils;
import com.lordenor.video.entity.Video;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener,Init{
	
	/**
	 * Request code for the search screen; onActivityResult reacts only to results carrying this
	 * code.
	 */
	private static final int SEARCH_CODE = 110;
	/**
	 * File that onDestroy writes res to and that a failed mode-1 load reads back.
	 */
	private static final String VIDEO_LIST_CACHE = "cache_videoList.txt";
	private View view;
	/**
	 * Size of each item's picture area: full screen width and a height of 3/5 of it, e.g. 1080 px
	 * wide gives 648 px tall.
	 */
	private LinearLayout.LayoutParams params;
	private float density;
	public ImageFetcher mImageFetcherHead;
	
	/**
	 * 1-based page number sent as pageNo. onLoadMore advances it, a failed load-more steps it
	 * back, and refresh and new searches reset it to 1.
	 */
	private int page = 1;
	/**
	 * Sex filter sent with each request; only a type-3 search result sets it to a nonzero value.
	 */
	private int sexCk = 0;
	private List<Video> dataList = new ArrayList<Video>();
	private XListView myPbListView;
	private MyAdapter myAdapter;
	/**
	 * True while a refresh or load-more request is pending, so a second pull is ignored; onLoad
	 * clears it on success and on failure.
	 */
	private boolean isReflash = false;
	/**
	 * Total count reported by the server; load-more stays enabled while it exceeds the number of
	 * rows held.
	 */
	private int totalcount;
	/**
	 * Query type sent with each request; replaced by the search screen's result code.
	 */
	private int queryType = 1;
	private int hairtype = 0;
	private String content = "";
	
	private InputBox inputBox;
    
    private Locate location;
    private StarShowLocate showLocate;
    private ImageView backTopIcon;
 private View empty_view;

    //定位城市id
  	private String cityid;
  	//定位城市名称
  	public String cityName="";
  	private CityOper cityOper;
  	//是否定位
  	private boolean isLoction = false;
  	protected boolean isClear1 = false;
  	private TextView cityTv;
  	private ComposerButtonRunnable composerButtonRunnable;
  	private static Handler mHanlder = new Handler(Looper.getMainLooper());
  	/**
  	 * Raw "list" JSON of the last page-1 response for query type 1, or the cached text read after
  	 * a failed initial load; saved in onDestroy.
  	 */
  	private String res;
  	private View loadingView;
  	private Locate location1;
  	/**
  	 * Inflated row views keyed by position through soft references, so getView can return the same
  	 * view for a position until memory pressure clears it.
  	 */
  	private SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.video_fragment, null);
		//XXX 图片宽高比
		Display currDisplay = getActivity().getWindowManager().getDefaultDisplay();
		int width = currDisplay.getWidth();
		density = Utils.getDensity(getActivity());
		int height = ( width  * 3 / 5);
		params = new LinearLayout.LayoutParams( width,height);
		mImageFetcherHead = new ImageFetcher(getActivity(), 150);
		mImageFetcherHead.setLoadingImage(R.drawable.loading_avatar);
		mImageFetcher.setLoadingImage(R.drawable.video_list_loading);
		isCreatImageFetcher = false;
		mImageFetcher.setImageFadeIn(false);
		showLocate = new StarShowLocate();
		cityOper = new CityOper(getActivity());
		initView();
		event();
		getData(1);
		myAdapter = new MyAdapter();
		myPbListView.setAdapter(myAdapter);
		return view;
	}
	
	@Override
	public void initView() {
		cityTv = (TextView) view.findViewById(R.id.left_city);
		cityTv.setOnClickListener(this);
		cityTv.setVisibility(View.GONE);
		ImageView rightBtn = (ImageView) view.findViewById(R.id.right_image);
		rightBtn.setOnClickListener(this);
		View searchBar = view.findViewById(R.id.video_searchBarId);
		searchBar.setOnClickListener(this);
		empty_view=view.findViewById(R.id.empty_Layout);
		myPbListView = (XListView) view.findViewById(R.id.video_list);
		myPbListView.setXListViewListener(this);
		myPbListView.setPullLoadEnable(false);
		loadingView=view.findViewById(R.id.loading_viewId);
	
		inputBox=new InputBox(context);
		backTopIcon=(ImageView)view.findViewById(R.id.video_list_backTopId);
		backTopIcon.setVisibility(View.GONE);
		
	}

	private void composerButtonClick() {
		if(composerButtonRunnable == null){
			composerButtonRunnable = new ComposerButtonRunnable();
		}
		mHanlder.postDelayed(composerButtonRunnable, 300);
	}
	
	@Override
	public void setValue() {
		
	}

	@Override
	public void goHome(View v) {
		
	}

	@Override
	public void event() {
		empty_view.setOnClickListener(this);
		myPbListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions run one ahead of dataList indexes, so one is subtracted, and
				// position 0 is clamped to the first item; a bad index throws inside the try and
				// is only printed.
				int pos = position - 1;
				if(pos < 0) pos = 0;
				//打开详情
				try {
					Intent intent = new Intent(context, VideoDetailActivity.class);
					intent.putExtra("videoId", dataList.get(pos).id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		
		myPbListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The back-to-top icon appears once the first visible row index reaches 10 and
				// hides below that; the visibility checks avoid redundant updates on every scroll
				// event.
				if(firstVisibleItem >= 10 && backTopIcon.getVisibility() == View.GONE){
					backTopIcon.setVisibility(View.VISIBLE);
				}else if(firstVisibleItem < 10 && backTopIcon.getVisibility() == View.VISIBLE){
					backTopIcon.setVisibility(View.GONE);
				}
			}
		});
		backTopIcon.setOnClickListener(this);
	}

	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.queryType", queryType);
		map.put("videoBean.cityid",0);
		map.put("videoBean.sex", sexCk);
		map.put("videoBean.hairtype", hairtype);
		map.put("videoBean.video_desc", content);
		map.put("pageNo", page);
		map.put("pageSize", 20);
		map.put("videoBean.systype", "android");
		RequestEntity requestEntity = new RequestEntity("getVideoPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(),loadingView) {
			@Override
			public void onRequestPrepared() {
				// Only modes 1 and 2 run the prepare hook (2 passes an empty string); load-more
				// and refresh skip it.
				if(prams==1)
				super.onRequestPrepared();
				else if(prams==2)
					super.onRequestPrepared("");
			}
							
										@Override
										public void onResponseSuccess(
												String result) {
											super.onResponseSuccess(result);
											// A refresh drops the old rows only once new data has
											// arrived, so a failed refresh keeps the current list.
											if(prams== 4){
												dataList.clear();
												ToastUtil.showToast(context, "刷新成功!");
												
											}
											totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
											String list = JsonUtil.getJsonValueByKey(result, "list");
											// Only the first page of query type 1 is kept for the
											// file cache; filtered searches and later pages are
											// not.
											if(page == 1 && queryType == 1){
												res = list;
											}
											dataList.addAll(JsonUtil.toObjectList(list,Video.class));
											myAdapter.notifyDataSetChanged();

											// Example: totalcount 45 with 40 rows after two pages
											// keeps load-more on; after the third page brings 45
											// rows it turns off.
											if (totalcount > dataList.size()) {
												myPbListView.setPullLoadEnable(true);
											} else {
												myPbListView.setPullLoadEnable(false);
											}
											// Load-more keeps the scroll position so new rows
											// appear below; every other mode jumps back to the
											// top.
											if(prams!=3){
												myPbListView.smoothScrollToPosition(0);
											}
											onLoad();
											  if(dataList==null||dataList.isEmpty()){
													empty_view.setVisibility(View.VISIBLE);
												}else
												    empty_view.setVisibility(View.GONE);
										}											
										@Override
										public void onResponseFailed(
												String result) {
											super.onResponseFailed(result);
											// A failed load-more rolls the page back so the next
											// attempt asks for the same page again.
											if(prams==3){
												page--;
											}
											if(dataList==null||dataList.isEmpty()){
												empty_view.setVisibility(View.VISIBLE);
											}
											onLoad();
										  if(myPbListView!=null&&(dataList==null||dataList.isEmpty())){
												myPbListView.setPullLoadEnable(false);
											}
									
										  // Only the initial load falls back to the cached file;
										  // its rows are appended and any exception while reading
										  // or parsing is printed and ignored.
										  if(prams==1){
											  try {
												res = Utils.readTxtFile(context,VIDEO_LIST_CACHE);
												dataList.addAll(JsonUtil.toObjectList(res,Video.class));
												myAdapter.notifyDataSetChanged();
												if(dataList==null||dataList.isEmpty()){
													empty_view.setVisibility(View.VISIBLE);
												}else
												    empty_view.setVisibility(View.GONE);
											} catch (Exception e) {
												e.printStackTrace();
											}
										  }
										}
									});
		apiCaller.call(requestEntity, getActivity());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.empty_Layout:
			// Tapping the empty view retries with mode 2 using the current page and filters.
			getData(2);
				break;
		case R.id.left_city://城市列表
			Intent intent = new Intent(getActivity(), CityListActivity.class);
			intent.putExtra("city", cityName);
			startActivityForResult(intent, 1);
			break;
		case R.id.right_image:
			Intent intent2= new Intent(context,FFmpegRecorderActivity.class);
			startActivity(intent2);
			break;
		case R.id.video_searchBarId://搜索
			Intent searchIntent = new Intent(context,VideoSearchActivity.class);
			startActivityForResult(searchIntent, SEARCH_CODE);
			
			break;
		case R.id.video_list_backTopId:
			// Jumps straight to the first row, then plays the icon's animation.
			myPbListView.setSelection(0);
			backTopAnimation(backTopIcon);
			break;
		default:
			break;
		}
	}
	
	private void backTopAnimation(View v){
		new AnimationUtils(); 
		Animation animation = AnimationUtils.loadAnimation(context,R.anim.backtop_animation);
		v.startAnimation(animation);
	}
	
	@Override
	public void onRefresh() {
		// Pulls made while another request is pending are ignored.
		if(!isReflash) {
			isReflash = true;
			page = 1;
			//XXX redo location
			if(!isLoction){
				if(location == null){
					location= new Locate(context,showLocate);
				}
				location.locate();
			}
			getData(4);
		}
	}

	@Override
	public void onLoadMore() {
		if(!isReflash) {
			isReflash = true;
			// The page is advanced before the request; onResponseFailed undoes this for mode 3.
			page ++;
			getData(3);
		}
	}
	
	/**
	 * 下拉、上拉后调用此方法
	 */
	private void onLoad() {
		// Both indicators are stopped because this is shared by refresh and load-more.
		isReflash = false;
        if(myPbListView!=null){
        	myPbListView.stopRefresh();
        	myPbListView.stopLoadMore();
        }
	}
	
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// getItem returns null and getItemId 0, so the click handler reads rows from dataList
			// directly.
			return dataList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The per-position cache replaces the recycled convertView; a cleared soft reference
			// or a new position leads to a fresh inflation.
			if(cacheSparse.get(position) != null){
				convertView = cacheSparse.get(position).get();
			}else {
				convertView = null;
			}
			ViewHolder viewHolder;
			try {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.video_list_item, null);
					viewHolder = new ViewHolder(convertView);
				    convertView.setTag(viewHolder);
				    cacheSparse.put(position, new SoftReference<View>(convertView));
				} else
					viewHolder = (ViewHolder) convertView.getTag();
				final Video video = dataList.get(position);
				viewHolder.iconView.setLayoutParams(params);
				// Target size is divided by density, e.g. 1080 px at density 3.0 gives 360.
				mImageFetcher.loadImage(video.compshowpic, viewHolder.imageView, (int)(params.width/density), (int)(	params.height/density), true);
				mImageFetcherHead.loadImage(video.head_img, viewHolder.headImage);

				// A null or empty description shows a fixed placeholder text instead.
				if(video.video_desc == null || video.video_desc.equals("")){
					viewHolder.contentTv.setText("作者很懒，啥都没留下~~");
				}else
					viewHolder.contentTv.setText(inputBox.getHtmlContent(video.video_desc));
				
				viewHolder.nickNameTv.setText(video.nickname);
				viewHolder.timeTv.setText(video.timeSpaceDesc);
				// Appending "" turns the number into a string, so the CharSequence overload of
				// setText is used rather than the resource-id one.
				viewHolder.commentTv.setText(video.comment_num+"");
				viewHolder.clickTv.setText(video.click_num_desc+"");
				viewHolder.likeTv.setText(video.praise_num_desc+"");

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
		
		class ViewHolder{
			ImageView imageView;
			TextView likeTv;
			TextView commentTv;
			TextView clickTv;
			TextView contentTv;
			TextView nickNameTv;
			ImageView playerIcon;
			TextView timeTv;
			ImageView headImage;
			View iconView;
			
			public ViewHolder(View view) {
				iconView  = view.findViewById(R.id.voideo_list_item_iconView);
				imageView = (ImageView)view.findViewById(R.id.video_pic);
				contentTv = (TextView) view.findViewById(R.id.video_list_item_contentId);
				nickNameTv = (TextView) view.findViewById(R.id.video_list_item_nickNameId);
				likeTv = (TextView) view.findViewById(R.id.video_list_item_likeId);//点赞
				commentTv = (TextView) view.findViewById(R.id.video_list_item_commentId);//评论
				clickTv = (TextView) view.findViewById(R.id.video_list_item_giftId);//礼物
				timeTv = (TextView) view.findViewById(R.id.video_list_item_timeId);
				headImage = (ImageView) view.findViewById(R.id.voideo_list_item_headImageId);
				playerIcon = (ImageView) view.findViewById(R.id.video_list_itme_playIconid);
				
			}
			
			
		}
		
	}
	
	/**
	 * Clears the list and reloads page 1 in mode 1; composerButtonClick posts it on the
	 * main-thread handler after 300 ms.
	 */
	private class ComposerButtonRunnable implements Runnable{

		@Override
		public void run() {
			dataList.clear();
			page = 1;
			getData(1);
			myPbListView.smoothScrollToPosition(0);
		}
		
	}
	
	private class StarShowLocate implements  Locate.LocateCallback{

		@Override
		public void locateSuccess(Location location) {
			// A non-null location marks locating as done, so later refreshes do not locate again.
			if(location != null){
				try {
					String cityName = location.cityName;
					isLoction = true;				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void locateFail(String res) {
		}
		
	}
	
	@Override
	public void onDestroy() {
		// Both locators are stopped before the fragment goes away.
		if(location != null){
			location.deactivate();
		}
		if(location1 != null){
			location1.deactivate();
		}
		// Persists res so a later failed initial load has data to show.
		try {
			// Stores the latest unfiltered first page ("list" JSON) for the initial load's fallback.
			Utils.saveTxtFile(context, VIDEO_LIST_CACHE, res);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 (the Android cancel code) leaves the list alone; any other code
		// becomes the new query type.
		if (resultCode != 0 && requestCode == SEARCH_CODE) {// 搜索
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			queryType = resultCode;
			page = 1;
			// Types 1 and 2 only clear the sex filter; type 5 also clears the text and sets a hair
			// type, and type 6 sets the text. Fields not touched keep earlier values, and other
			// codes change none of them.
			switch (queryType) {
			case 1:
				sexCk = 0;
				break;
			case 2:
				sexCk = 0;
				break;
			case 3:
				sexCk = data.getIntExtra("sex", 0);
				break;
			case 5:
				sexCk = 0;
				content = "";
				hairtype = data.getIntExtra("hairtype", 0);
				break;
			case 6:
				sexCk = 0;
				content = data.getStringExtra("content");
				break;
			default:
				break;
			}
			// Reloads page 1 in mode 1, so a failure falls back to the cached file.
			getData(1);
		}
	}

}
