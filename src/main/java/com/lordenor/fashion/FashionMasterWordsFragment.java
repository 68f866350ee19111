/*
 * Fetches a paged list of information items of type 4. Each row shows a title, content text, a
 * popularity label and a picture, and a tap opens FashionDetailForHtmlActivity with the item's id.
 * getData sends the current pageNo, and its callback appends rows and keeps pull-up loading on
 * only while totalcount exceeds the rows held. onRefresh restarts at page 1 and onLoadMore
 * advances one page; isReflash blocks both until loadComplete clears it. Row views are cached per
 * position through soft references in a static map.
 */
package com.lordenor.fashion;

import android.content.Context;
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
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FashionMasterWordsFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    private View view;
    /**
     * Set to the hosting activity in initView and used to build the detail intent.
     */
    private Context context;
    private XListView mListView;

    private boolean isReflash;
    private MyAdapter myAdapter;
    private List<ActivityListInfo> data;
    /**
     * Static, but replaced with a new map in each initView.
     */
    private static SparseArray<SoftReference<View>> cacheSparse;
    private int totalcount = 0;
    /**
     * One-based page, raised by onLoadMore and lowered again if that request fails.
     */
    private int pageNo = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = getLayoutInflater(getArguments()).inflate(R.layout.home_activity_layout, null);
	initView();
	event();
	// The first load asks for page 1 while isReflash is still false.
	getData();
	return view;
    }

    public void initView() {
	context = getActivity();
	data = new ArrayList<ActivityListInfo>();
	cacheSparse = new SparseArray<SoftReference<View>>();
	mListView = (XListView) view.findViewById(R.id.xlistview);
	myAdapter = new MyAdapter();
	mListView.setAdapter(myAdapter);
	mListView.setPullLoadEnable(false);
	mListView.setXListViewListener(this);
    }

    public void event() {
	mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted down by one to index data; a position outside data throws, and the
		// exception is caught and printed below.
		position = position - 1;
		try {
		    Intent intent = new Intent(context, FashionDetailForHtmlActivity.class);
		    // Only the item id is passed to the detail screen.
		    intent.putExtra("id", data.get(position).id);
		    startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});
    }

    /***
     * 接口访问
     */
    private void getData() {
	Map<String, Object> map = new HashMap<String, Object>();
	// Same endpoint as the hair list, but with info type 4 and 15 rows per page.
	map.put("fashionInformationBean.info_type", 4);
	map.put("pageNo", pageNo);
	map.put("pageSize", 15);
	RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryInformationList.do", map);
	// Built without a loading view, and onRequestPrepared is not overridden here.
	ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {
	    @Override
	    public void onResponseSuccess(String result) {
		super.onResponseSuccess(result);
		// Runs before parsing, so isReflash is cleared even if totalcount fails to parse.
		loadComplete();
		String res = JsonUtil.getJsonValueByKey(result, "list");
		// Integer.parseInt throws NumberFormatException unless the value is a decimal integer
		// string.
		totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));

		// An empty or "[]" list appends nothing; the adapter is still notified and load-more is
		// re-evaluated.
		if (res == null || "".equals(res) || "[]".equals(res)) {

		} else {
		    data.addAll(JsonUtil.toObjectList(res, ActivityListInfo.class));
		}

		myAdapter.notifyDataSetChanged();

		// With totalcount 20 and 15 rows held, load-more stays on; at 20 rows it turns off.
		if (data != null && totalcount > data.size()) {
		    mListView.setPullLoadEnable(true);
		} else {
		    mListView.setPullLoadEnable(false);
		}
	    }

	    @Override
	    public void onResponseFailed(String errorMsg) {
		super.onResponseFailed(errorMsg);
		// Steps back to the page that last succeeded, so a retry repeats it; page 1 is never
		// lowered.
		if (pageNo > 1) {
		    pageNo--;
		}
		myAdapter.notifyDataSetChanged();
		loadComplete();
	    }
	});
	apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }

    @Override
    public void onClick(View v) {
	// No view IDs are handled, so any click routed here does nothing.
	switch (v.getId()) {

	}
    }

    @Override
    public void onRefresh() {
	if (!isReflash) {
	    isReflash = true;
	    // Rows are cleared before the request, and the adapter is notified straight away.
	    data.clear();
	    myAdapter.notifyDataSetChanged();
	    pageNo = 1;
	    getData();
	}
    }

    @Override
    public void onLoadMore() {
	// Ignored while another request is in flight, so two quick calls can't skip a page.
	if (!isReflash) {
	    isReflash = true;
	    pageNo = pageNo + 1;
	    getData();
	}
    }

    private void loadComplete() {
	isReflash = false;
	mListView.stopRefresh();
	mListView.stopLoadMore();
    }

    private class MyAdapter extends BaseAdapter {
	public int getCount() {
	    if (data != null) {
		return data.size();
	    } else {
		return 0;
	    }
	}

	public Object getItem(int position) {
	    // Always 0; the click handler reads rows from data directly.
	    return 0;
	}

	public long getItemId(int position) {
	    return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
	    // 按位置缓存条目视图（软引用）
	    View convertview = null;
	    // A row is reused only from the cache entry for its own position. convertView is not used,
	    // and a collected soft reference leads to a fresh inflate.
	    if (cacheSparse.get(position) == null) {
		convertview = null;
	    } else {
		convertview = cacheSparse.get(position).get();
	    }

	    ViewHolder holder = null;
	    if (convertview == null) {
		convertview = getLayoutInflater(getArguments()).inflate(R.layout.item_fashion_activity_list, null);
		holder = new ViewHolder(convertview);
		convertview.setTag(holder);
		cacheSparse.put(position, new SoftReference<View>(convertview));
	    } else {
		holder = (ViewHolder) convertview.getTag();
	    }

	    holder.titleTextView.setText(data.get(position).info_title);
	    holder.contentTextView.setText(data.get(position).show_content);
	    // The label shows the 人气 prefix followed by the row's is_recommend value.
	    holder.popTextView.setText("人气 " + data.get(position).is_recommend);
	    mImageFetcher.loadImage(data.get(position).showpic, holder.imageView);

	    return convertview;
	}

	class ViewHolder {
	    SmartImageView imageView;
	    TextView titleTextView, contentTextView, popTextView;

	    public ViewHolder(View view) {
		imageView = (SmartImageView) view.findViewById(R.id.item_fashion_activity_list_headimg);
		contentTextView = (TextView) view.findViewById(R.id.item_fashion_activity_list_contentId);
		popTextView = (TextView) view.findViewById(R.id.item_fashion_activity_list_popId);
		titleTextView = (TextView) view.findViewById(R.id.item_fashion_activity_list_titleId);
	    }
	}
    }
}
