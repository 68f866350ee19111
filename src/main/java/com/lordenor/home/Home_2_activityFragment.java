/*
 * Shows a pull-to-refresh list of activity entries fetched page by page from getActivePageList.do,
 * each row a full-width image with a status badge. onCreateView builds the list and asks for page
 * 1. onRefresh resets pageNo and onLoadMore advances it before calling getData, whose callback
 * clears or appends to data, toggles the empty view and keeps loading more enabled while
 * totalcount exceeds the rows held. The two pull handlers set isReflash and loadComplete clears
 * it, so a second pull is ignored until the current request answers.
 */
package com.lordenor.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.Skin;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动页面
 */
public class Home_2_activityFragment extends BaseFragment implements XListView.IXListViewListener {
    /**
     * 1-based page number sent as pageNo; a failed load-more takes it back by one.
     */
    private int pageNo = 1;
    /**
     * Total row count reported by the server, compared with data.size() to decide whether loading
     * more stays enabled.
     */
    private int totalcount = 0;
    /**
     * True from the start of a refresh or load-more until loadComplete runs; the first request
     * from onCreateView does not set it.
     */
    private boolean isReflash;

    private XListView mListView;
    private MyAdapter myAdapter;
    private List<ActiveEntity> data;
    private View emptyView;
    /**
     * Screen width in pixels, passed to the image loader so each picture is sized to the full
     * width.
     */
    private int displayWidth;

    /**
     * Row views cached by adapter position behind soft references, used instead of convertView;
     * when the collector clears an entry, getView inflates a new row. The map is static, so all
     * instances share it.
     */
    private static SparseArray<SoftReference<View>> cacheSparse;

    /**
     * Full-width, wrap-content-height layout for the row image, passed to the image loader
     * together with displayWidth.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_2_activity_fragment, null);
        data = new ArrayList<ActiveEntity>();
        displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        initView(view);
        event();
        // Mode 1 marks the first load; like a refresh (mode 0) it clears data before adding rows,
        // while mode 2 appends.
        getData(1);
        return view;
    }

    View titleBar;

    /**
     * Does nothing until initView has found titleBar, so the first call only takes effect from
     * initView.
     */
    public void setSkin() {
        if (titleBar != null) {
            titleBar.setBackgroundColor(Skin.setColor(Skin.title_bg));
        }
    }

    public void initView(View view) {
        titleBar = view.findViewById(R.id.title_layoutId);
        setSkin();
        TextView tv = (TextView) view.findViewById(R.id.title_name);
        tv.setText("活动");

        // A new map is made each time the view is built, so rows cached for an earlier view are
        // not reused.
        cacheSparse = new SparseArray<SoftReference<View>>();
        emptyView = view.findViewById(R.id.empty_Layout);
        mListView = (XListView) view.findViewById(R.id.xlistview);
        mListView.setDividerHeight(0);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Loading more stays off until a response shows totalcount above the number of rows held.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);

    }

    private void event() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 列表头部占用第一个位置
                position = position - 1;
                // Only an advert_address beginning with "http" opens HtmlActivity; null or any
                // other value falls through to showing showpic full screen.
                if (data.get(position).advert_address != null && data.get(position).advert_address.startsWith("http")) {
                    Intent intent = new Intent(context, HtmlActivity.class);
                    intent.putExtra("url", data.get(position).advert_address);
                    intent.putExtra("title", "活动详情");
                    context.startActivity(intent);
                } else {
                    try {
                        Intent intent = new Intent(context, ZoomImageActivity.class);
                        // ZoomImageActivity gets a one-element array and starts at index 0, so
                        // only this entry's picture is shown.
                        String[] temp = {data.get(position).showpic};
                        intent.putExtra("data", temp);
                        intent.putExtra("position", 0);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
        });
    }

    @Override
    public void onRefresh() {
        // pageNo goes back to 1 and mode 0 makes the callback replace data rather than append.
        if (!isReflash) {
            isReflash = true;
            pageNo = 1;
            getData(0);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // pageNo is advanced before the request; onResponseFailed subtracts it again so the
            // next pull asks for the same page.
            pageNo += 1;
            getData(2);
        }
    }

    private void loadComplete() {
        // Releases the isReflash guard and stops both the header and the footer animation,
        // whichever was running.
        isReflash = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }


    /**
     * prams picks the mode: 0 (refresh) and 1 (first load) replace data, 2 (load more) appends.
     * Page size is fixed at 15.
     */
    private void getData(final int prams) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("getActivePageList.do",
                map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

            @Override
            public void onRequestPrepared() {
                // 不显示加载提示
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                loadComplete();
                // Clearing happens only once the response arrives, so old rows stay on screen
                // while a refresh is pending.
                if (prams == 1 || prams == 0) {
                    data.clear();
                }
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
                // An empty string or "[]" adds nothing, so a refresh that returns no rows leaves
                // data empty and the empty view shown.
                if (res != null && !"".equals(res) && !"[]".equals(res)) {
                    data.addAll(JsonUtil.toObjectList2(res, ActiveEntity.class));
                }
                myAdapter.notifyDataSetChanged();
                if (data == null || data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Example: totalcount 40 with pages of 15 gives 15 and then 30 rows, both below
                // 40, so loading more stays on; after page 3 data holds 40 and it is turned off.
                if (data != null && totalcount > data.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Only a load-more moved pageNo forward, so only that mode undoes it.
                if (prams == 2) {
                    pageNo -= 1;
                }
                // The empty view is made visible on every failure, even when earlier rows are
                // still in data.
                emptyView.setVisibility(View.VISIBLE);
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                loadComplete();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, context);
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return data != null ? data.size() : 0;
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
            View curV;
            ViewHolder holder;
            // Looks the row up by position; a missing entry or a cleared soft reference gives
            // null, and a fresh row is then inflated and cached under this position.
            curV = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
            if (curV == null) {
                curV = LayoutInflater.from(context).inflate(R.layout.item_home_2_activity, null);
                holder = new ViewHolder(curV);
                curV.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(curV));
            } else {
                holder = (ViewHolder) curV.getTag();
            }

            mImageFetcher.loadImage(data.get(position).showpic, holder.imageView, params, displayWidth);
            int status = 0;
            // A null or non-numeric advert_status makes parseInt throw; the catch leaves status at
            // 0, which hides the badge through the default branch.
            try {
                status = Integer.parseInt(data.get(position).advert_status);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Made visible first because a cached row may have been hidden by an earlier bind that
            // took the default branch.
            holder.desTv.setVisibility(View.VISIBLE);
            switch (status) {
                //1 进行中  2 即将开始   3 已结束
                case 1:
                    holder.desTv.setBackgroundResource(R.drawable.activity_mark_red);
                    holder.desTv.setText("火热进行");
                    break;
                case 2:
                    holder.desTv.setBackgroundResource(R.drawable.activity_mark_yellow);
                    holder.desTv.setText("即将开始");
                    break;
                case 3:
                    holder.desTv.setBackgroundResource(R.drawable.activity_mark_gray);
                    holder.desTv.setText("已结束");
                    break;
                default:
                    holder.desTv.setVisibility(View.GONE);
                    break;
            }

            return curV;
        }

        /**
         * Holds the row's image and badge views, looked up once and kept as the row's tag.
         */
        class ViewHolder {
            public ImageView imageView;
            public TextView desTv;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.item_home_2_img);
                desTv = (TextView) view.findViewById(R.id.item_home_2_des);
            }
        }
    }

}
