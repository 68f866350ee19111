/*
 * Fetches a paged list of information items of type 2 and shows their pictures in a PbListView;
 * tapping a row opens FashionHairDetailActivity. getData sends the current pageNo. Its callback
 * appends rows, toggles the empty view, and enables pull-up loading while the server total exceeds
 * the rows held. onRefresh restarts at page 1 and onLoadMore advances a page; isReflash blocks
 * both until loadComplete clears it. The adapter keeps row views in a static, position-keyed cache
 * of soft references.
 */
package com.lordenor.fashion;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dodowaterfall.widget.ScaleImageView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.fashion.entity.FashionHairListInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.maxwin.view.PbListView;

public class FashionHairFragment extends BaseFragment implements View.OnClickListener, PbListView.IXListViewListener {

    private View view;
    public PbListView mListView;

    /**
     * True while a refresh or load-more request is in flight; loadComplete clears it after both
     * success and failure.
     */
    private boolean isReflash;
    private MyAdapter myAdapter;
    private List<FashionHairListInfo> data;
    /**
     * Static, yet replaced with a new map each time initView builds the view; keys are row
     * positions.
     */
    private static SparseArray<SoftReference<View>> cacheSparse;
    private int totalcount = 0;
    /**
     * One-based page sent with each request. onLoadMore raises it before the call, and a failed
     * call lowers it again.
     */
    private int pageNo = 1;
    private View loadingView;

    private View empty_View;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = getLayoutInflater(getArguments()).inflate(R.layout.mypblistview_layout, null);
	initView();
	event();
	// Argument 1 selects the plain onRequestPrepared call for the first load.
	getData(1);
	return view;
    }

    public void initView() {
	mImageFetcher.setLoadingImage(R.drawable.nopicture);
	data = new ArrayList<FashionHairListInfo>();
	cacheSparse = new SparseArray<SoftReference<View>>();
	empty_View = view.findViewById(R.id.empty_Layout);

	mListView = (PbListView) view.findViewById(R.id.pbListViewId);
	loadingView = view.findViewById(R.id.my_PbListView_loading_viewId);
	myAdapter = new MyAdapter();
	mListView.setAdapter(myAdapter);
	// Stays off until a response shows that the server has more rows than are held.
	mListView.setPullLoadEnable(false);
	mListView.setXListViewListener(this);
	mListView.setSelector(new BitmapDrawable());
    }

    public void event() {
	empty_View.setOnClickListener(this);
	mListView.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
		// Positions run one ahead of data, so position 1 maps to data[0]. An index outside data
		// throws, and the exception is caught and printed below.
		int p = position - 1;
		try {
		    Intent intent = new Intent(context, FashionHairDetailActivity.class);
		    intent.putExtra("image_content", data.get(p).image_content);
		    intent.putExtra("text_content", data.get(p).text_content);
		    intent.putExtra("title", data.get(p).info_title);
		    context.startActivity(intent);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	});
    }

    /***
     * 接口访问
     */
    public void getData(final int prams) {
	Map<String, Object> map = new HashMap<String, Object>();
	map.put("fashionInformationBean.info_type", 2);
	map.put("pageNo", pageNo);
	map.put("pageSize", 15);
	RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryInformationList.do", map);
	ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity(), loadingView) {
	    @Override
	    public void onRequestPrepared() {
		// Argument 1 (first load) and argument 2 (tap on the empty view) pick different prepare
		// calls. Argument 0, passed by refresh and load-more, calls neither.
		if (prams == 1) {
		    super.onRequestPrepared();
		} else if (prams == 2) {
		    super.onRequestPrepared("");
		}
	    }

	    @Override
	    public void onResponseSuccess(String result) {
		super.onResponseSuccess(result);
		// Runs before parsing, so the flag and the list indicators reset even if the parsing below
		// throws.
		loadComplete();
		String res = JsonUtil.getJsonValueByKey(result, "list");
		// Integer.parseInt throws NumberFormatException unless the value is a decimal integer
		// string.
		totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
		// An empty or "[]" list appends nothing, but the adapter, the empty view and load-more are
		// still updated.
		if (res == null || "".equals(res) || "[]".equals(res)) {

		} else {
		    data.addAll(JsonUtil.toObjectList(res, FashionHairListInfo.class));
		}
		myAdapter.notifyDataSetChanged();
		if (data != null && !data.isEmpty()) {
		    empty_View.setVisibility(View.GONE);
		} else {
		    empty_View.setVisibility(View.VISIBLE);
		}
		// Example with totalcount 40: after page 1 holds 15 rows, load-more is on; once page 3
		// brings the count to 40, it turns off.
		if (data != null && totalcount > data.size()) {
		    mListView.setPullLoadEnable(true);
		} else {
		    mListView.setPullLoadEnable(false);
		}
	    }

	    @Override
	    public void onResponseFailed(String errorMsg) {
		super.onResponseFailed(errorMsg);
		if (myAdapter != null) {
		    myAdapter.notifyDataSetChanged();
		}
		loadComplete();
		// Undoes the increment from onLoadMore, so the next attempt asks for the same page; page 1
		// is never lowered.
		if (pageNo > 1) {
		    pageNo = pageNo - 1;
		}
		// Shown only when nothing is held; a failed load-more keeps the existing rows visible.
		if (data == null || data.isEmpty()) {
		    empty_View.setVisibility(View.VISIBLE);
		}
	    }
	});
	apiCaller.call(HairStyleWorkDayInfo, getActivity());
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.empty_Layout:
	    // Retries from the empty view, using the prepare variant for argument 2.
	    getData(2);
	    break;
	}
    }

    @Override
    public void onRefresh() {
	if (!isReflash) {
	    isReflash = true;
	    // Rows are dropped and the adapter is notified before the request goes out.
	    data.clear();
	    myAdapter.notifyDataSetChanged();
	    pageNo = 1;
	    getData(0);
	}
    }

    @Override
    public void onLoadMore() {
	if (!isReflash) {
	    isReflash = true;
	    pageNo = pageNo + 1;
	    getData(0);
	}
    }

    private void loadComplete() {
	isReflash = false;
	if (mListView != null) {
	    mListView.stopRefresh();
	    mListView.stopLoadMore();
	}
    }

    private class MyAdapter extends BaseAdapter {
	public int getCount() {
	    if (data != null) {
		return data.size();
	    } else {
		return 0;
	    }
	}

	@Override
	public Object getItem(int position) {
	    // Always 0; the item click handler reads data directly instead.
	    return 0;
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
	    // 按位置缓存条目视图（软引用）
	    View view = null;
	    // convertView is ignored. A row view is reused only from cacheSparse at the same position,
	    // and a cleared soft reference leads to a fresh inflate.
	    if (cacheSparse.get(position) == null) {
		view = null;
	    } else {
		view = cacheSparse.get(position).get();
	    }

	    ViewHolder holder = null;
	    if (view == null) {
		view = getLayoutInflater(getArguments()).inflate(R.layout.fashionhair_list, null);
		holder = new ViewHolder(view);
		view.setTag(holder);
		cacheSparse.put(position, new SoftReference<View>(view));
	    } else {
		holder = (ViewHolder) view.getTag();
	    }
	    // The row's stored height and width are applied to the image view before its picture load
	    // starts.
	    holder.imageView.setImageHeight(data.get(position).imageHeight);
	    holder.imageView.setImageWidth(data.get(position).imageWidth);
	    mImageFetcher.loadImage(data.get(position).showpic, holder.imageView);
	    return view;
	}

	class ViewHolder {
	    ScaleImageView imageView;

	    public ViewHolder(View view) {
		imageView = (ScaleImageView) view.findViewById(R.id.fashionhair_item_pic);
	    }

	}
    }
}
