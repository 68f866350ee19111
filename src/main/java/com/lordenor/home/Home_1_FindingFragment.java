/*
 * Builds the home screen: a title bar with the city label and an unread-message badge, a list
 * header holding an advert pager and entry buttons, and a paged list of recommended items. On
 * creation it first shows advert and list JSON cached in local files, then requests adverts;
 * whether that request succeeds or fails, it then requests page 1 of the list, so a list reload
 * always follows the advert request. Pull-to-refresh and load-more share the isReflash flag, which
 * loadComplete clears when a list response arrives. The latest non-empty advert and list JSON
 * strings are kept in fields and written back to the cache files in onDestroy. On start the city
 * comes from shared preferences; if none is stored, a handler opens the city picker two seconds
 * later, and the picker's result updates the city label.
 */
package com.lordenor.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.Skin;
import com.lordenor.chinahairshow.R;
import com.lordenor.citylist.OpenCityListActivity;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ShowLog;
import com.lordenor.home.entity.Advert;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.user.ui.min.MyNewMessageActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.video.VideoListActivity;
import com.lordenor.view.MyViewPagerAdvert2;
import com.lordenor.view.XListView;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitListActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home_1_FindingFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_1_finding_fragment_test, null);
        // One fetcher is shared by every adapter row; head_icon is shown in each row's image until
        // its picture loads.
        headImageFetcher = new ImageFetcher(getActivity(), ContentUtils.Best_COMPRESS);// 获得实例
        headImageFetcher.setLoadingImage(R.drawable.head_icon);
        // Coordinates stay strings and default to "0" when never stored; they are sent with the
        // advert request and passed to the pager.
        lon = MyShared.getString("longitude", "0");
        lat = MyShared.getString("latitude", "0");
        Display displayMetrics = getActivity().getWindowManager().getDefaultDisplay();
        // Screen width in pixels, used to size the advert pager and the height of the entry-button
        // row.
        diaplayWidth = displayMetrics.getWidth();
        // 初始化项目数据适配器
        projectList = new ArrayList<RecommentHairstyleEntity>();
        // initView must run before showCacheInfo, because showing the cache uses myViewPager and
        // projectAdapter; the network request starts last.
        initView(view);
        event();
        showCacheInfo();
        getAdverData(1);
        return view;
    }

    /**
     * 显示本地缓存的广告和推荐列表
     */
    private void showCacheInfo() {
        // Both caches share one try block, so a missing file or bad JSON for the adverts also
        // skips the cached list; the error is printed and ignored.
        try {
            // 读取广告
            lastCacheInfo_adver = Utils.readTxtFile(context, HOME_ADVER_CACHE);// 取本地广告
            ShowLog.showLog("lastCacheInfo_adver=" + lastCacheInfo_adver);
            AdvertListDate = JsonUtil.toObjectList(lastCacheInfo_adver, Advert.class);
            initMyViewPager();// 初始化图片滚动
            // 读取推荐列表
            lastCacheInfo_recommed = Utils.readTxtFile(context, HOME_RECOMMED_LIST_CACHE);// 推荐列表
            // Appends to the empty list created in onCreateView.
            projectList.addAll(JsonUtil.toObjectList2(lastCacheInfo_recommed, RecommentHairstyleEntity.class));
            projectAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void event() {
        projectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (projectList != null) {
                    // 减去列表的两个头部
                    position = position - 2;
                    try {
                        Intent intent = new Intent(context, VisitDetailActivity.class);
                        intent.putExtra("id", Integer.parseInt(projectList.get(position).user_id));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // "0" means no city has been chosen yet.
        if (MyShared.getString("city_id", "0").equals("0")) {
            // A background thread waits two seconds and then posts to handle, which runs on the
            // main thread, ignores the message value and checks the city id again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handle.sendEmptyMessage(2);
                }
            }).start();
        } else {
            setLocation(MyShared.getString("city_name", "厦门市"));
        }
    }

    /**
     * prams 0 or 1 replaces the list and any other value appends; the page sent is the pageNo
     * field, not the argument.
     */
    private void getData(final int prams) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pageNo", pageNo);
        map.put("pageSize", 15);
        RequestEntity entity = new RequestEntity("getRecommendHairStyleList.do", map);
        ApiCaller caller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {

            }

            @Override
            public void onResponseSuccess(String response) {
                super.onResponseSuccess(response);
                // Clears the busy flag and stops the list's refresh and load-more indicators
                // before the response is parsed.
                loadComplete();
                if (prams == 1 || prams == 0) {
                    projectList.clear();
                }
                String data = JsonUtil.getJsonValueByKey(response, "list");
                // Integer.parseInt throws NumberFormatException if totalCount is missing or not
                // numeric.
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(response, "totalCount"));// 总数
                // An empty string or "[]" leaves the list unchanged; otherwise only this page's
                // JSON becomes the cached string, so after loading page 2 the cache holds just
                // page 2's items.
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    projectList.addAll(JsonUtil.toObjectList2(data, RecommentHairstyleEntity.class));
                    lastCacheInfo_recommed = data;
                }
                projectAdapter.notifyDataSetChanged();
                // Load-more stays on while the server total exceeds the loaded count: with a total
                // of 40 and 30 loaded it is enabled, and once page 3 brings the count to 40 it is
                // disabled.
                if (projectList != null && (totalcount > projectList.size())) {
                    projectListView.setPullLoadEnable(true);
                } else {
                    projectListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String error) {
                super.onResponseFailed(error);
                loadComplete();
                if (prams != 1 && prams != 0) {
                    // Undoes the increment made in onLoadMore, so the next load-more asks for the
                    // same page again.
                    pageNo--;
                }
            }
        });
        caller.call(entity, context);
    }

    /**
     * A name containing one of the three region names shows only that region; any other name is
     * shown whole.
     */
    private void setLocation(String currentCity) {
        cityName = currentCity;
        if (cityName.contains("台湾")) {
            cityTv.setText("台湾");
        } else if (cityName.contains("香港")) {
            cityTv.setText("香港");
        } else if (cityName.contains("澳门")) {
            cityTv.setText("澳门");
        } else {
            cityTv.setText(cityName+"");
        }
    }

    public void setSkin() {
        // Null-checked because this is public and may be called before initView sets titleBar.
        if (titleBar != null) {
            titleBar.setBackgroundColor(Skin.setColor(Skin.title_bg));
        }
    }

    private TextView cityTv;
    private TextView loadFailedView;

    public void initView(View view) {
        titleBar = view.findViewById(R.id.title_layoutId);
        setSkin();
        ((TextView) view.findViewById(R.id.title_name)).setText("首页");
        cityTv = (TextView) view.findViewById(R.id.left_city);
        ImageView leftIcon = (ImageView) view.findViewById(R.id.left_icon);
        leftIcon.setVisibility(View.VISIBLE);
        cityTv.setVisibility(View.VISIBLE);
        cityTv.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        view.findViewById(R.id.right_image).setOnClickListener(this);
        noReadMesgTv = (TextView) view.findViewById(R.id.right_image_round_icon);
        // The badge starts hidden until a positive count is set.
        setNoReadMesgCount(0);
        // 列表头部：viewPager 和入口按钮
        View headView = LayoutInflater.from(context).inflate(R.layout.home_1_head_item, null);
        v4 = headView.findViewById(R.id.find_4);
        v1 = headView.findViewById(R.id.find_1);
        View v5 = headView.findViewById(R.id.find_5);
        View findLayout = headView.findViewById(R.id.home_1_find_LayoutId);
        // The entry row is 1.2 times a third of the screen width; with a 1080 px width that is 360
        // × 1.2 = 432 px.
        int height = (int) ((diaplayWidth / 3) * 1.2f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, height);
        findLayout.setLayoutParams(params);
        v1.setOnClickListener(this);
        v4.setOnClickListener(this);
        v5.setOnClickListener(this);

        myViewPager = (MyViewPagerAdvert2) headView.findViewById(R.id.groupbuy_home_fragment_viewPagerId);
        loadFailedView = (TextView) headView.findViewById(R.id.groupbuy_home_fragment_loadFailedId);
        loadFailedView.setOnClickListener(this);
        // 加载项目listView
        projectListView = (XListView) view.findViewById(R.id.visit_detail_project_listid);
        projectListView.addHeaderView(headView);
        // Load-more stays off until a list response reports more items than are loaded.
        projectListView.setPullLoadEnable(false);
        projectListView.setXListViewListener(this);
        projectAdapter = new MyAdapter();
        projectListView.setAdapter(projectAdapter);
    }

    private void initMyViewPager() {
        // A null or empty list leaves the pager as it was; the slideshow is started only when the
        // pager's slideShow flag shows it is not already running.
        if (AdvertListDate != null && !AdvertListDate.isEmpty()) {// 广告图片
            myViewPager.setAdvertContent(AdvertListDate, diaplayWidth);
            myViewPager.setLocate(lon, lat);
            if (!myViewPager.slideShow) {
                myViewPager.setDuration(400);
                myViewPager.starSlideshow();
            }
        }
    }

    private XListView projectListView;
    private MyAdapter projectAdapter;
    private MyViewPagerAdvert2 myViewPager;
    private List<RecommentHairstyleEntity> projectList;
    private int diaplayWidth;
    private List<Advert> AdvertListDate;
    private String lon;
    private String lat;
    /**
     * File names shared by showCacheInfo, which reads them, and onDestroy, which writes them.
     */
    private final String HOME_RECOMMED_LIST_CACHE = "cache_home_recommedList.txt";// 首页
    private final String HOME_ADVER_CACHE = "cache_home_adver.txt";// 首页
    private String lastCacheInfo_adver;
    private String lastCacheInfo_recommed;
    public String cityName = "";
    /**
     * Page sent by getData; reset to 1 on refresh and incremented on load-more.
     */
    private int pageNo = 1;
    private int totalcount = 0;

    /**
     * Always asks for page 1 of 15 adverts at the stored coordinates, then chains to getData(1) on
     * either outcome.
     */
    private void getAdverData(final int prams) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("groupbuyBean. latitude", lat);
        map.put("groupbuyBean. longitude", lon);
        map.put("pageNo", 1);
        map.put("pageSize", 15);
        RequestEntity entity = new RequestEntity("groupbuyIndexInfo.do", map);
        ApiCaller caller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onRequestPrepared() {

            }

            @Override
            public void onResponseSuccess(String json) {
                super.onResponseSuccess(json);
                loadFailedView.setVisibility(View.GONE);
                String advertList = JsonUtil.getJsonValueByKey(json, "advertList");
                if (advertList != null && !advertList.equals("") && !"[]".equals(advertList)) {
                    // Only a non-empty advert list replaces the cached string, so an empty
                    // response does not blank out what onDestroy saves.
                    lastCacheInfo_adver = advertList;
                }
                AdvertListDate = JsonUtil.toObjectList(advertList, Advert.class);
                // Reloads the pager only when the parsed list is non-empty.
                initMyViewPager();
                // getData(1) replaces the list, including when onRefresh started this request.
                getData(1);// 加载项目列表数据
            }

            @Override
            public void onResponseFailed(String error) {
                super.onResponseFailed(error);
                // The list still loads when adverts fail; loadFailedView is not changed here.
                getData(1);
            }
        });
        caller.call(entity, context);
    }

    /**
     * Fetches an external URL, asks for confirmation in a dialog, and on confirmation opens
     * HtmlActivity with that URL, a title and type 1.
     */
    private void getGroupBuyUrl() {
        RequestEntity entity = new RequestEntity("getOtherUrl.do");
        ApiCaller caller = new ApiCaller(new DefaultHttpCallback(context) {
            @Override
            public void onResponseSuccess(String json) {
                super.onResponseSuccess(json);
                final String url = JsonUtil.getJsonValueByKey(json, "otherUrl");
                Utils.showDialogs(context, "提示", "前往大众点评网", new Utils.DialogCallBack() {
                    @Override
                    public void callBack() {
                        intent = new Intent(context, HtmlActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", "大众点评-团购");
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                });
            }

            @Override
            public void onResponseFailed(String error) {
                super.onResponseFailed(error);
            }
        });
        caller.call(entity, context);
    }

    /**
     * Rows read projectList directly; getItem and getItemId return fixed placeholders, so click
     * handlers index projectList themselves.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return projectList != null ? projectList.size() : 0;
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
            // A new row view is inflated on every call; convertView is not used.
            View v = LayoutInflater.from(context).inflate(R.layout.item_home_visit_project, null);
            ImageView img = (ImageView) v.findViewById(R.id.visitdetail_news_pic);
            TextView project = (TextView) v.findViewById(R.id.item_visit_detail_project);
            TextView projectDes = (TextView) v.findViewById(R.id.item_visit_detail_projectDes);
            TextView priceTv = (TextView) v.findViewById(R.id.item_visit_detail_project_Price);
            Button yuyueBtn = (Button) v.findViewById(R.id.item_visit_detail_yuyueBtn);

            headImageFetcher.loadImage(projectList.get(position).head_img, img);
            project.setText(projectList.get(position).nickname);
            priceTv.setText("¥" + projectList.get(position).low_price);
            // A null or empty qual_honour shows the placeholder description instead.
            if (projectList.get(position).qual_honour != null && !projectList.get(position).qual_honour.equals("")) {
                projectDes.setText(projectList.get(position).qual_honour);
            } else {
                projectDes.setText("(暂无描述)");
            }
            // Opens the same detail screen as a row tap; position here is already a list index,
            // with no header offset.
            yuyueBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, VisitDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(projectList.get(position).user_id));
                    startActivity(intent);
                }
            });

            return v;
        }
    }

    private View v1, v4;
    private Intent intent;
    private ImageFetcher headImageFetcher;
    private TextView noReadMesgTv;
    View titleBar;

    @Override
    public void onClick(View v) {
        // Cases that return skip the shared startActivity below; the others set intent first and
        // fall through to it.
        switch (v.getId()) {
            case R.id.left_icon:// 定位
            case R.id.left_city:// 定位到城市
                intent = new Intent(getActivity(), OpenCityListActivity.class);// 选择城市开通
                // Request code 1; onActivityResult checks only the result code.
                startActivityForResult(intent, 1);
                return;
            case R.id.right_image:
                intent = new Intent(context, MyNewMessageActivity.class);
                // Sets a static flag on Home_3_mineFragment before the messages screen opens.
                Home_3_mineFragment.isRefresh = true;
                break;
            case R.id.groupbuy_home_fragment_loadFailedId:// 重新加载
                getAdverData(1);
                return;
            case R.id.find_4:// 预约
                intent = new Intent(context, VisitListActivity.class);
                break;
            case R.id.find_1:// 视频
                intent = new Intent(context, VideoListActivity.class);
                break;
            case R.id.find_5:// 商家
                intent = new Intent(context, MerchantActivity.class);
                break;
            default:
                break;
        }
        startActivity(intent);
    }

    public void setNoReadMesgCount(int count) {
        // Zero or a negative count hides the badge; the null checks cover calls made before
        // initView.
        if (count > 0) {
            if (noReadMesgTv != null) {
                noReadMesgTv.setVisibility(View.VISIBLE);
                noReadMesgTv.setText(count + "");
            }
        } else if (noReadMesgTv != null) {
            noReadMesgTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 9 carries the chosen city name in the "data" extra, which is trimmed before
        // it is shown.
        if (resultCode == 9) {
            if (intent != null) {
                cityName = intent.getStringExtra("data").trim();
                setLocation(cityName);
            }
        }
    }

    /**
     * Created during field initialisation, so messages are handled on the thread that built the
     * fragment.
     */
    private Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MyShared.getString("city_id", "0").equals("0")) {
                // startActivityForResult throws if the fragment is no longer attached after the
                // delay; that exception is printed and ignored.
                try {
                    Intent intent = new Intent(getActivity(), OpenCityListActivity.class);// 选择城市开通
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                setLocation(MyShared.getString("city_name", "厦门市"));
            }
        }
    };

    // ----------------------开始加载更多更新接口----------------
    boolean isReflash = false;

    @Override
    public void onRefresh() {
        if (!isReflash) {
            isReflash = true;
            pageNo = 1;
            // Refresh reloads the adverts, and that request then reloads page 1 of the list.
            getAdverData(2);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // The page is advanced before the request; onResponseFailed in getData rolls it back.
            pageNo++;
            getData(2);
        }

    }

    /**
     * Called only from getData's callbacks, so a refresh finishes when the list response arrives,
     * not the advert response.
     */
    private void loadComplete() {
        isReflash = false;
        if (projectListView != null) {
            projectListView.stopRefresh();
            projectListView.stopLoadMore();
        }
    }
    // ----------结束加载更多------------

    @Override
    public void onDestroy() {
        // Both cache strings are saved before super.onDestroy; any write error is printed and
        // ignored.
        try {
            Utils.saveTxtFile(context, HOME_ADVER_CACHE, lastCacheInfo_adver);
            Utils.saveTxtFile(context, HOME_RECOMMED_LIST_CACHE, lastCacheInfo_recommed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
