/*
 * Shows a paged list of focus-hairstyle news items, fetched 15 at a time with info_type 1, and
 * opens a detail page in HtmlActivity when a row is tapped. onCreateView inflates the layout,
 * wires the views and listeners, and then loads page 1. getData's prams argument marks the caller:
 * 1 for the first load, 2 for a retry from the empty view, and 0 for pull-to-refresh or load-more.
 * data, pageNo and totalcount are shared by the request callbacks and the adapter. isReflash lets
 * only one refresh or load-more run at a time, and loadComplete clears it.
 */
package com.lordenor.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.fashion.entity.ActivityListInfo;
import com.lordenor.home.HtmlActivity;
import com.lordenor.utils.URLUtils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 焦点发型
 *
 */
public class FashionFocusHairFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener{
	
	private View view;
	/**
	 * 总记录数
	 */
	private int totalcount = 0;
	/**
	 * 当前页
	 */
	private int pageNo = 1;
	private boolean isReflash;
	private XListView mListView;
    private List<ActivityListInfo> data;
    private MyAdapter myAdapter;
    private View emptyView;
    private View loadingView;
	/**
	 * 列表项视图缓存
	 */
	private static SparseArray<SoftReference<View>> cacheSparse;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with no parent. initView must run after this line because it
		// finds every view inside this view.
		view = getLayoutInflater(getArguments()).inflate(R.layout.home_activity_layout, null);
		initView();
		event();
		getData(1);
		return view;
	}
	
	
	public void initView() {
		// context is taken from the host activity here, and the item-click handler later uses it
		// to build the Intent.
		context = getActivity();
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		data = new ArrayList<ActivityListInfo>();
		cacheSparse = new SparseArray<SoftReference<View>>();
		emptyView = view.findViewById(R.id.empty_Layout);
		mListView = (XListView)view.findViewById(R.id.xlistview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// Load-more stays off until a response shows that totalcount is larger than the number of
		// rows loaded.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		loadingView = view.findViewById(R.id.loading_viewId);
	}

	public void event() {
		emptyView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					// The list's position runs one ahead of data, so an arg2 of 1 maps to data
					// index 0. A position outside data throws, and the catch below swallows it.
					int position = arg2 -1;
					Intent intent = new Intent(context, HtmlActivity.class);
					// The detail URL is BASE_URL plus
					// "informationDetailForHtml.do?fashionInformationBean.id=" plus the tapped
					// item's id.
					intent.putExtra("url", URLUtils.BASE_URL + "informationDetailForHtml.do" + "?fashionInformationBean.id="+ data.get(position).id);
					intent.putExtra("title", "时尚详情");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}

	/**
	 * 焦点发型资讯
	 */
	private void getData(final int prams) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("fashionInformationBean.info_type", 1);
		// pageNo is read when the request is built, so onRefresh and onLoadMore must set it before
		// they call this method.
		paramMap.put("pageNo", pageNo);
		paramMap.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity("queryInformationList.do", paramMap);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingView) {
			
			@Override
			public void onRequestPrepared() {
				if(prams == 1){
					super.onRequestPrepared();
				}else if(prams == 2){
					super.onRequestPrepared("");
				}
			}
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// loadComplete runs before parsing, so the list's refresh state is reset even if
				// the lines below throw.
				loadComplete();
				String res = JsonUtil.getJsonValueByKey(result, "list");
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				// An empty string or "[]" adds no rows. Other rows are appended, so successive
				// pages build up in data.
				if(res != null && !"".equals(res) && !"[]".equals(res)){
					data.addAll(JsonUtil.toObjectList( res ,  ActivityListInfo.class));
					
				}
				myAdapter.notifyDataSetChanged();
				//空界面判断
				if(data != null && !data.isEmpty()){
					emptyView.setVisibility(View.GONE);
				}else{
					emptyView.setVisibility(View.VISIBLE);
				}
				
				//判断是否需要加载更多数据
				if(data != null && totalcount > data.size()){
					mListView.setPullLoadEnable(true);
				}else{
					mListView.setPullLoadEnable(false);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// This undoes onLoadMore's increment, so the next load-more asks for the same page
				// again. After a refresh pageNo is 1, so nothing changes.
				if(prams == 0 && pageNo > 1){
					pageNo--;
				}
				if(myAdapter != null){
					myAdapter.notifyDataSetChanged();
				}
				loadComplete();
				if(data == null || data.isEmpty()){
					emptyView.setVisibility(View.VISIBLE);
				}
			}
		});
		apiCaller.call(requestEntity, getActivity());
	}
    
	
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return 0;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = null;
			// Row views are cached by position through soft references instead of convertView. A
			// reference cleared under memory pressure makes the row inflate again.
			if(cacheSparse.get(position) == null){
				view = null;
			}else{
				view = cacheSparse.get(position).get();
			}
			ViewHolder holder;
			if (view == null) {
				view = getLayoutInflater(getArguments()).inflate(R.layout.item_fashion_activity_list, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.titleTextView.setText(data.get(position).info_title);
			
			String strContent = data.get(position).show_content;
			// Text longer than 21 characters is cut to its first 21 and "..." is added, so a
			// 30-character text shows as 24 characters. null fails the length check and is passed
			// to setText unchanged.
			if(!"".equals(strContent) && strContent != null && strContent.length() > 21){
				strContent = strContent.substring(0, 21);
				strContent = strContent +  "...";
			}
			
			holder.contentTextView.setText(strContent);
			holder.popTextView.setText(data.get(position).createtime);
			mImageFetcher.loadImage(data.get(position).showpic, holder.imageView);
			return view;
		}
		
		class ViewHolder{
			/**照片*/
			SmartImageView imageView;
			/** 标题*/
			TextView titleTextView;
			/** 发布时间*/
			TextView popTextView;
			/** 介绍*/
			TextView contentTextView;
			
			public ViewHolder(View view){
				imageView = (SmartImageView)view.findViewById(R.id.item_fashion_activity_list_headimg);
				contentTextView = (TextView)view.findViewById(R.id.item_fashion_activity_list_contentId);
				popTextView = (TextView)view.findViewById(R.id.item_fashion_activity_list_popId);
				titleTextView = (TextView)view.findViewById(R.id.item_fashion_activity_list_titleId);
		
			}
		}
		
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The empty view is the only registered view, and a tap on it retries the request with
		// prams 2.
		case R.id.empty_Layout://空界面
			//重新加载数据
			getData(2);
			break;
		}
	}


	@Override
	public void onRefresh() {
		// This guard ignores a second pull while a request started by refresh or load-more is
		// still running.
		if(!isReflash){
			isReflash = true;
			// Clearing data before the request makes a refresh replace the rows rather than append
			// to them.
			data.clear();
			myAdapter.notifyDataSetChanged();
			pageNo = 1;
			getData(0);
		}
	}


	@Override
	public void onLoadMore() {
		if(!isReflash){
			isReflash = true;
			// The page number is raised before the request, and the failure handler lowers it
			// again.
			pageNo++;
			getData(0);
		}
	}
	
	/**加载完成*/
	private void loadComplete(){
		// This is called on both success and failure, so the isReflash guard is always released.
		isReflash = false;
		if (mListView != null) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
}
