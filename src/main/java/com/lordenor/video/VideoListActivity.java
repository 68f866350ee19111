/*
 * Shows a paged list of videos fetched from getVideoPageList.do, 20 per page, and opens
 * VideoDetailActivity for a tapped row. The filter state (queryType, sexCk, hairtype, content) and
 * the page number live in fields that getData reads when it builds each request. Pull-to-refresh,
 * load-more, the empty view and the search screen's result each change those fields and then call
 * getData with a mode number. Each response is appended to dataList, which MyAdapter renders. The
 * raw list JSON from the last successful response is written to a cache file on destroy and read
 * back when a first load fails.
 */
package com.lordenor.video;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.Init;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.utils.Utils;
import com.lordenor.video.entity.Video;
import com.lordenor.view.InputBox;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoListActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener, Init {

	/**
	 * Request code for the search screen; onActivityResult acts only on results carrying it.
	 */
	private final int SEARCH_CODE = 110;
	private float density;

	private final String VIDEO_LIST_CACHE = "cache_videoList.txt";
	private InputBox inputBox;
	private ImageView backTopIcon;
	private XListView myPbListView;
	private View empty_view;
	private MyAdapter myAdapter;
	private int totalcount;
	/**
	 * Raw JSON of the "list" field from the latest successful response, or from the cache file
	 * after a failed first load; onDestroy persists it.
	 */
	private String res;
	private int page = 1;
	/**
	 * Page number saved before a refresh resets page to 1, so that a failed refresh can put it
	 * back.
	 */
	private int lastPage = 1;
	private int sexCk = 0;
	private View loadingView;
	private List<Video> dataList = new ArrayList<Video>();
	/**
	 * Set while a refresh or load-more request is in flight and cleared by onLoad, so pull
	 * gestures made during a request start nothing.
	 */
	private boolean isReflash = false;
	private int queryType = 1;
	private int hairtype = 0;
	private String content="";
	protected boolean isClear1=false;
	private LinearLayout.LayoutParams params;
	public String cityName="";
	/**
	 * Rows kept per list position behind soft references, so MyAdapter reuses a row until the
	 * collector reclaims it.
	 */
	private SparseArray<SoftReference<View>> cacheSparse=new SparseArray<SoftReference<View>>();


	public ImageFetcher mImageFetcherHead;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_fragment);
		Display currDisplay = getWindowManager().getDefaultDisplay();
		int dw = currDisplay.getWidth();
		density = Utils.getDensity(this);
		// Cover height is three fifths of the screen width, e.g. 1080 px wide gives 648 px.
		int dh = dw * 3 / 5;
		params = new LinearLayout.LayoutParams(dw, dh);

		mImageFetcherHead = new ImageFetcher(this, 150);
		mImageFetcherHead.setLoadingImage(R.drawable.head_icon);
		mImageFetcher.setLoadingImage(R.drawable.video_list_loading);//加载中的默认图片
		isCreatImageFetcher=false;
		mImageFetcher.setImageFadeIn(false);
		initView();
		event();
		getData(1);
		myAdapter = new MyAdapter();
		myPbListView.setAdapter(myAdapter);

	}

	@Override
	public void initView() {
		View searchBar = findViewById(R.id.video_searchBarId);
		searchBar.setOnClickListener(this);

		empty_view = findViewById(R.id.empty_Layout);
		myPbListView = (XListView) findViewById(R.id.video_list);
		myPbListView.setXListViewListener(this);
		myPbListView.setPullLoadEnable(false);
		loadingView = findViewById(R.id.loading_layout);
		inputBox = new InputBox(context);
		backTopIcon=(ImageView) findViewById(R.id.video_list_backTopId);
		backTopIcon.setVisibility(View.GONE);
	}

	@Override
	public void event() {
		empty_view.setOnClickListener(this);
		myPbListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View v,
							int postion, long index) {
						postion-=1;	//由于listView添加了一个headerView，所以内容从第二项开始，下标也要减一
						// Clamped so that a tap on the header row opens the first video rather
						// than indexing -1.
						if(postion<0){
							postion=0;
						}
						// Wrapped so that a position outside dataList logs the exception instead
						// of crashing.
						try {
							Intent intent = new Intent(context,
									VideoDetailActivity.class);
							intent.putExtra("videoId",
									dataList.get(postion).id);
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
				// Shows the back-to-top icon once ten or more rows have scrolled past and hides it
				// below that; the visibility checks keep it from being set on every scroll
				// callback.
				if (firstVisibleItem >= 10 &&backTopIcon.getVisibility()==View.GONE) {
					//显示"回到顶部"按钮
					backTopIcon.setVisibility(View.VISIBLE);
				} else if(firstVisibleItem < 10 &&backTopIcon.getVisibility() == View.VISIBLE){
					//隐藏"回到顶部"按钮
					backTopIcon.setVisibility(View.GONE);
				}
			}
		});
		backTopIcon.setOnClickListener(this);
	}



	/**
	 * prams selects the request mode: 1 is a first load or new filter, 2 a retry from the empty
	 * view, 3 the next page and 4 a pull-to-refresh. The filter fields and page must be set before
	 * calling, as they are read here when building the parameters.
	 */
	private void getData(final int prams) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.queryType", queryType);
		map.put("videoBean.cityid", 0);// 用于地区筛选
		map.put("videoBean.sex", sexCk);// 用于男女分类
		map.put("videoBean.hairtype", hairtype);// 用于发饰种类分类
		map.put("videoBean.video_desc", content);// 用于标签搜索的
		map.put("pageNo", page);
		map.put("pageSize", 20);
		map.put("videoBean.systype", "android");
		RequestEntity requestEntity = new RequestEntity("getVideoPageList.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this,loadingView) {

			@Override
			public void onRequestPrepared() {
				// Only modes 1 and 2 run the parent's preparation hook; modes 3 and 4 skip it,
				// leaving the list's own pull header or footer as the indicator.
				if(prams==1){
					super.onRequestPrepared();
				}else if(prams==2){
					super.onRequestPrepared("");
				}
			}


			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// A refresh clears the old rows only after the new page has arrived, so a failed
				// refresh keeps what was shown.
				if (prams == 4) {
					dataList.clear();
					ToastUtil.showToast(context, "刷新成功!");
				}
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result,
						"totalcount"));
				res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList(res, Video.class));
				myAdapter.notifyDataSetChanged();
				// Load-more stays available while the server reports more rows than are held, e.g.
				// a totalcount of 45 enables it after 20 and 40 rows and disables it at 45.
				if (totalcount > dataList.size()) {
					myPbListView.setPullLoadEnable(true);
				} else {
					myPbListView.setPullLoadEnable(false);
				}
				if (prams != 3)
					myPbListView.smoothScrollToPosition(0);// 刷新或搜索时调整到第一个位置
				onLoad();// 通常用于队listivew控件上下拉刷标记
				if (dataList == null || dataList.isEmpty()) {
					empty_view.setVisibility(View.VISIBLE);
				} else {
					empty_view.setVisibility(View.GONE);
				}

			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				empty_view.setVisibility(View.VISIBLE);
				onLoad();
				// Undoes the page change made before the request: load-more steps back one page
				// and refresh restores the saved page, so the next attempt asks for the same page
				// again.
				if (prams == 3) {
					page -= 1;
				} else if (prams == 4) {
					page = lastPage;
				}
				if (myPbListView != null && (dataList == null || dataList.isEmpty())) {
					myPbListView.setPullLoadEnable(false);
				}
				// Only the first-load mode falls back to the cached JSON saved by onDestroy; any
				// error reading or parsing it is logged and the list stays as it was.
				if (prams == 1) {
					try {
						res = Utils.readTxtFile(context, VIDEO_LIST_CACHE);
						dataList.addAll(JsonUtil.toObjectList(res, Video.class));
						myAdapter.notifyDataSetChanged();
						if (dataList == null || dataList.isEmpty()) {
							empty_view.setVisibility(View.VISIBLE);
						} else {
							empty_view.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

		apiCaller.call(requestEntity,this);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.video_searchBarId:
			intent = new Intent(context, VideoSearchActivity.class);
			startActivityForResult(intent, SEARCH_CODE);

			break;

		case R.id.empty_Layout:
			// Tapping the empty view retries with the current filters and page.
			getData(2);
			break;

		case R.id.video_list_backTopId:
			// Jumps straight to the top; the animation plays only on the icon.
			myPbListView.setSelection(0);
			backTopAnimation(backTopIcon);
			break;

		default:
			break;
		}
	}
	private void backTopAnimation(View v) {
		Animation animation= AnimationUtils.loadAnimation(context, R.anim.backtop_animation);
		v.startAnimation(animation);
	}

	@Override
	public void onRefresh() {
		if (!isReflash) {
			isReflash = true;
			// The current page is saved so that a failed refresh can restore it; page 1 is then
			// requested, and mode 4 replaces the rows on success.
			lastPage = page;
			page = 1;
			getData(4);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isReflash) {
			isReflash = true;
			// The page is advanced before the request, and a failed request steps it back.
			page += 1;
			getData(3);
		}
	}

	/**
	 * Called on both success and failure, so the guard flag is released and the pull header and
	 * footer stop their indicators.
	 */
	private void onLoad() {
		isReflash = false;
		if (myPbListView != null) {
			myPbListView.stopRefresh();
			myPbListView.stopLoadMore();
		}
	}

	/**
	 * Draws one row per Video in dataList. getItem and getItemId return placeholders, so item
	 * clicks are resolved through dataList in the click listener.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
	    public int getCount() {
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
	    public View getView(int position, View convertView, ViewGroup parent) {
	        // convertView is ignored: rows come from cacheSparse by position, and a row is
	        // inflated only when none is cached or its soft reference was cleared. Data is rebound
	        // every time, so a cached row shows the current video at that position.
	        View view = null;  
	        if (cacheSparse.get(position) != null) {
	            view = cacheSparse.get(position).get();  
	        }  
	        try {
				ViewHolder holder;
				if(view==null){
				    view = LayoutInflater.from(context).inflate(R.layout.video_list_item, null);

					holder = new ViewHolder(view);
					view.setTag(holder);
	            	cacheSparse.put(position, new SoftReference<View>(view));  
	            }else{
	                holder = (ViewHolder) view.getTag();  
	            }
				Video video=dataList.get(position);
				//利用缓存加载图片
				holder.iconView.setLayoutParams(params);
				// The cover is requested at the container size divided by density, e.g. 1080x648
				// px at density 3 asks for 360x216.
				mImageFetcher.loadImage(video.compshowpic, holder.imageView,
						(int)(params.width/density),
						(int)(params.height/density),
						true);
				mImageFetcherHead.loadImage(video.head_img, holder.headImage);
				// An empty description shows a fixed placeholder text; otherwise the description
				// goes through InputBox.getHtmlContent for display.
				if(video.video_desc.equals("")){
					holder.contentTv.setText("作者很懒，啥都没留下~~");
				}else{
					holder.contentTv.setText(inputBox
							.getHtmlContent(video.video_desc));
				}
				holder.nickNameTv.setText(video.nickname);
				holder.timeTv.setText(video.timeSpaceDesc);
				holder.commentTv.setText(video.comment_num+"");
				holder.clickTv.setText(video.click_num_desc+"");
				holder.likeTv.setText(video.praise_num_desc+"");
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	          
	        return view;  
	    }
	    
	    
	    /**
	     * Holds the row's child views, found once at inflation and kept as the row's tag.
	     */
	    class ViewHolder{
	    	public ImageView imageView;//视频封面
	    	public TextView contentTv;//视频简单情况
	    	public TextView nickNameTv;//用户昵称
	    	public TextView likeTv;//喜欢的人数
	    	public TextView commentTv;  //评论的次数
	    	public TextView clickTv; //点击次数
			public TextView timeTv;//时间
			public ImageView headImage;//作者头像
			public View iconView;		//作为视频的容器
	    	
	    	public ViewHolder(View view) {
	    		 iconView=view.findViewById(R.id.voideo_list_item_iconView);
				 imageView = (ImageView) view.findViewById(R.id.video_pic);
				 contentTv = (TextView) view.findViewById(R.id.video_list_item_contentId);
				 nickNameTv  = (TextView) view.findViewById(R.id.video_list_item_nickNameId);
				 likeTv  = (TextView) view.findViewById(R.id.video_list_item_likeId);
				 commentTv = (TextView) view.findViewById(R.id.video_list_item_commentId);
				 clickTv  = (TextView) view.findViewById(R.id.video_list_item_giftId);
				 timeTv= (TextView) view.findViewById(R.id.video_list_item_timeId);
				 headImage=(ImageView) view.findViewById(R.id.voideo_list_item_headImageId);
			}
	    }
	}

	@Override
	public void onDestroy() {
		 try {
	         // Saves res for the fallback in getData's failure path; it holds only the last
	         // successfully received page, not the whole list.
	         Utils.saveTxtFile(context, VIDEO_LIST_CACHE, res);
	     } catch (Exception e) {
	         e.printStackTrace();
	     }
		super.onDestroy();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 0 leaves the list and filters untouched; any other code becomes the new
		// queryType.
		if (resultCode == 0) {
			return;
		}
		if (requestCode == SEARCH_CODE) {
			dataList.clear();
			myAdapter.notifyDataSetChanged();
			queryType = resultCode;
			page=1;
			// sexCk is reset to 0 in modes 1, 2, 5 and 6 and read from the result in mode 3.
			// hairtype changes only in mode 5 and content only in modes 5 and 6, so otherwise they
			// keep values from earlier searches. Page 1 is then reloaded in mode 1.
			switch (queryType) {
			case 1:
				sexCk=0;//下啦刷新还得默认为0
				break;
			case 2:
				sexCk = 0;
				break;
			case 3:
				sexCk = data.getIntExtra("sex", 0);
				break;
			case 5:
				sexCk = 0;
				content="";
				hairtype=data.getIntExtra("hairtype", 0);
				break;
			
			case 6:
				sexCk=0;
				content=data.getStringExtra("content");
				break;
			default:
				break;
			}
			getData(1);
		}


	}

}
