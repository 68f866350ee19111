/*
 * Shows a paged list of hair group-buy deals near the user, with popups that filter by area, sort
 * order and category. onCreate reads the intent extras, builds the option lists, wires the views,
 * then loate either fetches at once from saved coordinates or starts a Locate whose
 * FindHairStylistLocate callback fetches page one. getData picks the advertisement request or the
 * normal paged query; both append parsed GroupBuyList items to the shared data list that MyAdapter
 * renders, and enable load-more while totalcount exceeds data.size(). Filter changes and
 * pull-to-refresh clear data and reset pageNo, load-more raises it, and isReflash blocks
 * overlapping requests until loadComplete runs.
 */
package com.lordenor.groupBuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.groupBuy.entity.GroupBuyList;
import com.lordenor.laction.Locate;
import com.lordenor.laction.PoiMapActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.search.entity.Area;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;

import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupBuyListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    private Context context;
    private ImageView goHome;
    private TextView titleTv;
    private TextView whereButton;
    private TextView sortButton;
    private TextView typeButton;

    private ImageView locationImg;
    private TextView locationTextView;
    private View locationView;
    private ImageView rightImageView;

    private ListView poplistView;
    private XListView mListView;
    private MyAdapter myAdapter;
    private List<String> areaNames;
    /**
     * Screen width in pixels taken at creation; each popup is given a third of it.
     */
    private int diaplayWidth;
    private PopupWindow popupWindow;
    private List<String> orderList;
    private List<String> typeList;
    /**
     * True while a pull-to-refresh or load-more request is running; loadComplete clears it on both
     * success and failure, so a second gesture before then is ignored.
     */
    private boolean isReflash;
    private Locate locate;
    // 用来记录弹出popwindows的是哪个按钮，0-排序，1-区域，2-分类
    private int flag;
    /**
     * A nonzero id from the intent switches getData to the advertisement request; the default 0
     * keeps the normal paged query.
     */
    private int advert_id;
    private View leftBtn, midelBtn, rightBtn;
    // 设置是否第一次定位，定位成功后，获取第一页数据后改变是否第一次定位的状态
    private boolean isFirstLocate = false;

    // 保存页面数据的list
    private List<GroupBuyList> data;
    private List<Area> areas;
    private View loadingView;
    private View empty_view; // 没有数据时显示的view
    /**
     * Server-reported total; for example 40 with 30 items loaded keeps load-more enabled, 40 with
     * 40 disables it.
     */
    private int totalcount = 0;
    // 页面参数
    private int pageNo = 1;
    // 经纬度
    private double lat, ln;
    // 商圈code
    private String areaid = "0";
    /**
     * Holds popup position plus one, so the first sort entry sends 1 and the last sends 6.
     */
    private int orderType = 1;
    private CityOper cityOper;
    private String cityCode = "";
    // 分类code，分类下标为4及以后时需要+1传值
    private int groupbuy_type = 0;
    /**
     * 按位置缓存列表项的View
     */
    private static SparseArray<SoftReference<View>> cacheSparse;

    /**
     * The pattern has no leading digit, so 0.5 formats as ".50", which is why the distance text
     * gets a "0" prefix.
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    private boolean isLocate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_find_groupbuylist);
        // An index into typeList; it must be set before initView, which shows its label and then
        // converts it to a request code.
        groupbuy_type = getIntent().getIntExtra("groupbuy_type", 0);
        // 设置默认的图片
        mImageFetcher.setLoadingImage(R.drawable.nopicture);
        advert_id = getIntent().getIntExtra("advert_id", 0);
        diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // iniQuery must run first because initView reads typeList, and loate runs last because it
        // may call getData, which needs the views and the adapter.
        iniQuery();
        initView();
        event();
        loate();
    }

    private void iniQuery() {
        cityOper = new CityOper(this);
        // Looks up the saved city name in the city table; when nothing matches, cityCode stays ""
        // and is sent as the city id.
        if (cityOper.findByFullName(MyShared.getString("city_name", "")) != null) {
            cityCode = cityOper.findByFullName(MyShared.getString("city_name", "")).getId();
        }
        // One ListView is shared by all three popups; showPopuWindow gives it a new adapter and
        // listener each time.
        poplistView = new ListView(this);
        // Position in this list plus one becomes orderType.
        orderList = new ArrayList<String>();
        orderList.add("离我最近");
        orderList.add("评价");
        orderList.add("最新");
        orderList.add("人气");
        orderList.add("价格_升序");
        orderList.add("价格_降序");
        // Positions here match the groupbuy_type index that arrives in the intent.
        typeList = new ArrayList<String>();
        typeList.add("全部分类");
        typeList.add("洗发");
        typeList.add("剪发");
        typeList.add("烫发");
        typeList.add("染发");
        typeList.add("养护");
        typeList.add("接发");
        typeList.add("假发");
        typeList.add("造型");
    }

    @Override
    public void initView() {
        super.initView();
        context = this;
        data = new ArrayList<GroupBuyList>();
        // Recreated per activity so rows cached by an earlier instance are not reused.
        cacheSparse = new SparseArray<SoftReference<View>>();
        // 标题
        titleTv = (TextView) findViewById(R.id.title_name);
        // 标题名称
        titleTv.setText("美发团购");
        // 回主页按钮
        goHome = (ImageView) findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        // 地图按钮
        rightImageView = (ImageView) findViewById(R.id.right_image);
        rightImageView.setBackgroundResource(R.drawable.top_rt_shop_top_map_selector);
        rightImageView.setVisibility(View.VISIBLE);
        // 区域
        whereButton = (TextView) findViewById(R.id.search_result_bt1);
        // 排序
        sortButton = (TextView) findViewById(R.id.search_result_bt3);
        // 分类
        typeButton = (TextView) findViewById(R.id.search_result_bt2);
        // 区域按钮
        leftBtn = findViewById(R.id.search_leftBtn);
        midelBtn = findViewById(R.id.search_midlBtn);
        // 排序按钮
        rightBtn = findViewById(R.id.search_rightBtn);
        // 定位文字
        locationTextView = (TextView) findViewById(R.id.laction_text);
        // 定位图片
        locationImg = (ImageView) findViewById(R.id.laction_refreshBtnId);
        // 定位按钮
        locationView = findViewById(R.id.laction_refreshViewId);
        // 数据展示列表
        mListView = (XListView) findViewById(R.id.xlistview);
        // 数据加载
        loadingView = findViewById(R.id.loading_viewId);
        // 无数据的时候显示的布局
        empty_view = findViewById(R.id.empty_Layout);
        myAdapter = new MyAdapter();
        mListView.setDividerHeight(0);
        mListView.setAdapter(myAdapter);
        // It is enabled only after a response shows that totalcount exceeds the number of loaded
        // items.
        mListView.setPullLoadEnable(false); // 初始化下拉加载数据为不可用
        mListView.setXListViewListener(this);
        // The label is read while groupbuy_type is still an index, so the index must lie within 0
        // to 8; only afterwards is it turned into a request code.
        typeButton.setText(typeList.get(groupbuy_type));
        if(groupbuy_type >= 4){
        	// 这个代表所有分类的数据是省略了4
        	groupbuy_type += 1;
        }
    }

    private void loate() {
        // Missing preferences default to "0", which leads to the no-location branch below.
        ln = Double.parseDouble(MyShared.getString("longitude", "0"));
        lat = Double.parseDouble(MyShared.getString("latitude", "0"));
        // Set even when the saved coordinates are zero.
        isLocate = true;
        locationTextView.setText(MyShared.getString("address", " "));
        locationImg.setSelected(false);
        // With no saved position the list is fetched from the locate callback, since isFirstLocate
        // is set; otherwise page one is requested now with pram 1 so the loading view is used.
        if (ln == 0 && lat == 0) {
            isFirstLocate = true;
            locationImg.setSelected(true);
            locate = new Locate(context, new FindHairStylistLocate());

        } else {
            getData(1);
        }
    }

    private void showPopuWindow(View view, List<String> list) {
        // A fresh adapter per call lets the same ListView show area, sort or category entries.
        poplistView.setAdapter(new ArrayAdapter<String>(context, R.layout.popuwindow_listview_item, list));
        poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
        poplistView.setDividerHeight(1);

        // The popup is a third of the screen wide and anchored to the pressed button.
        popupWindow = Utils.showPopuWindow(context, view, poplistView, diaplayWidth / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (flag == 1) {
                    // Guards the area branch; areas and the shown names are built together in
                    // onClick, so the position indexes both.
                    if (areas != null && !areas.isEmpty()) {
                        areaid = areas.get(position).id;
                        whereButton.setText(areas.get(position).name);
                    }
                } else if (flag == 0) {
                    // Positions 0 to 5 map to orderType 1 to 6; any other position leaves
                    // orderType unchanged.
                    switch (position) {
                    case 0:
                        orderType = 1;
                        break;
                    case 1:
                        orderType = 2;
                        break;
                    case 2:
                        orderType = 3;
                        break;
                    case 3:
                        orderType = 4;
                        break;
                    case 4:
                        orderType = 5;
                        break;
                    case 5:
                        orderType = 6;
                        break;
                    }
                    sortButton.setText(orderList.get(position));
                } else if (flag == 2) {
                    typeButton.setText(typeList.get(position));
                    // Example: choosing position 6 (接发) sends type 7, while position 2 (剪发) sends
                    // 2.
                    if(position >= 4){
                    	// 下标4及以后的分类code需要+1
                        groupbuy_type = position + 1;
                    }else {
                    	groupbuy_type = position;
					}
                    
                }
                // Every selection restarts from page one: data is cleared and the adapter notified
                // so the old rows vanish before the new request, and pram 1 uses the loading view.
                pageNo = 1;
                data.clear();
                myAdapter.notifyDataSetChanged();
                getData(1);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void event() {
        super.event();
        rightImageView.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        rightBtn.setOnClickListener(this);
        midelBtn.setOnClickListener(this);
        locationView.setOnClickListener(this);
        // Taps on rows open the detail screen for the tapped deal with the current coordinates.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表有头部，位置需要-1
                position = position - 1;
                // A tap whose adjusted position falls outside data, such as the header at -1,
                // throws and is caught, so nothing opens.
                try {
                    Intent intent = new Intent(context, GroupBuyDetailActivity.class);
                    intent.putExtra("id", data.get(position).id);
                    // Coordinates are passed as strings, so 0.0 is sent when no location is known.
                    intent.putExtra("ln", String.valueOf(ln));
                    intent.putExtra("lat", String.valueOf(lat));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * pram 1 marks a first load that uses the loading view; refresh and load-more pass 0 and rely
     * on the list's own indicators.
     */
    private void getData(int pram) {
        if (advert_id != 0) {
            getAdverData(pram);
        } else {
            getGroupListData(pram);
        }
    }

    // 正常的数据获取
    private void getGroupListData(final int pram) {
        // pageSize 15 sets how many items each page adds; sort, area, city and category come from
        // the current filter fields.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("pageSize", 15);
        params.put("groupbuyBean. latitude", lat);
        params.put("groupbuyBean. longitude", ln);
        params.put("groupbuyBean.cityid", cityCode);
        params.put("groupbuyBean.areaid", areaid);
        params.put("groupbuyBean.sort_type", orderType);
        params.put("groupbuyBean.groupbuy_type", groupbuy_type);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("queryGroupbuyList.do", params);
        // The callback is given loadingView so the base callback can drive it.
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this, loadingView) {

            @Override
            public void onRequestPrepared() {
                // Only first loads run the base preparation, so pull gestures do not also trigger
                // the loading view.
                if (pram == 1) {
                    super.onRequestPrepared();
                }
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // Runs first so isReflash is reset and the list's refresh and load-more indicators
                // stop before data changes.
                loadComplete();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
                // An empty string or "[]" adds nothing; items are appended rather than replacing
                // data, because every page-one path clears data beforehand.
                if (res != null && !"".equals(res) && !"[]".equals(res)) {
                    data.addAll(JsonUtil.toObjectList(res, GroupBuyList.class));
                }
                myAdapter.notifyDataSetChanged();
                // Example: totalcount 20 after the first 15 items enables load-more; after the
                // second page brings data to 20 it is disabled.
                if (data != null && totalcount > data.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
                // 当返回数据为空时，显示空数据的layout
                if (data == null || data.isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Only load-more runs with pageNo above 1, so the same page is requested again next time.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // Redraws whatever data already holds, since a failed load-more keeps the earlier
                // pages.
                myAdapter.notifyDataSetChanged();
                loadComplete();
                // 当返回数据为空时，显示空数据的layout
                if (data == null || data.isEmpty()) {
                    empty_view.setVisibility(View.VISIBLE);
                } else {
                    empty_view.setVisibility(View.GONE);
                }
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, this);
    }

    // 某个广告跳转过来后进行的数据获取
    private void getAdverData(final int pram) {
        // Sends only the advert id and coordinates, with no page, filter or city parameters.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groupbuyBean.advert_id", advert_id);
        params.put("groupbuyBean.latitude ", lat);
        params.put("groupbuyBean.longitude", ln);
        RequestEntity HairStyleWorkDayInfo = new RequestEntity("advertGroupbuyList.do", params);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this, loadingView) {

            @Override
            public void onRequestPrepared() {
                // Same rule as the normal query: only pram 1 runs the base preparation.
                if (pram == 1) {
                    super.onRequestPrepared();
                }
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                loadComplete();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
                if (res != null && !"".equals(res) && !"[]".equals(res)) {
                    data.addAll(JsonUtil.toObjectList(res, GroupBuyList.class));
                }
                myAdapter.notifyDataSetChanged();
                // Load-more follows the same totalcount comparison; this callback leaves
                // empty_view unchanged.
                if (data != null && totalcount > data.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Unlike the normal query, pageNo is left as it was after a failure.
                myAdapter.notifyDataSetChanged();
                loadComplete();
            }
        });
        apiCaller.call(HairStyleWorkDayInfo, this);
    }

    /**
     * Renders data and reads its items by position, so data must stay in step with every
     * notifyDataSetChanged call.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 for a null or empty list, so the list shows no rows.
            return (data != null && !data.isEmpty()) ? data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position, matching the position keys of cacheSparse.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // convertView is ignored; a row comes from the per-position cache, and a cleared soft
            // reference counts as a miss.
            if (cacheSparse.get(position) == null) {
                view = null;
            } else {
                view = cacheSparse.get(position).get();
            }

            ViewHolder holder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.item_group_buy_list, null);
                holder = new ViewHolder(view);
                view.setTag(holder);
                // Stored under its position, so each position keeps its own view until memory
                // pressure clears it.
                cacheSparse.put(position, new SoftReference<View>(view));
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.desTextView.setText(data.get(position).groupbuy_name);
            holder.showName.setText(data.get(position).shopname);
            // Example: a distance of 1.234 becomes "1.23km", and 0.5 becomes ".50km" before the
            // prefix below makes it "0.50km".
            String distance = new StringBuilder(String.valueOf(df.format(data.get(position).distance))).append("km")
                    .toString();
            if (distance.startsWith(".")) {
                distance = "0" + distance;
            }
            holder.distanceTextView.setText(distance);
            holder.buyCountText.setText("已售" + data.get(position).groupbuy_num);
            holder.price.setText("¥" + Utils.getBestPrice(String.valueOf(data.get(position).groupbuy_price)));
            holder.cost_price.setText("¥" + Utils.getBestPrice(String.valueOf(data.get(position).cost_price)));
            // The strike-through flag is ORed into the existing paint flags so the original price
            // appears crossed out.
            holder.cost_price.getPaint().setFlags(holder.cost_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // mImageFetcher shows the nopicture image set in onCreate while showpic loads.
            mImageFetcher.loadImage(data.get(position).showpic, holder.imageView);
            // A value of 1 shows the reserve badge; any other value hides it, which matters
            // because cached rows keep their old visibility.
            if (data.get(position).is_without_reserve == 1) {
                holder.reserveView.setVisibility(View.VISIBLE);
            } else {
                holder.reserveView.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Holds the row's child views so they are found once at inflation and then read back from
         * the view tag.
         */
        class ViewHolder {
            ImageView imageView;
            ImageView reserveView;
            TextView desTextView, showName,distanceTextView, buyCountText;
            TextView price,cost_price;

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.item_group_but_list_headimg);
                reserveView = (ImageView) view.findViewById(R.id.item_group_but_list_reserve);
                desTextView = (TextView) view.findViewById(R.id.item_group_but_list_des);
                price = (TextView) view.findViewById(R.id.item_group_but_list_priceId);
                cost_price = (TextView) view.findViewById(R.id.item_group_but_list_delpriceId);
                showName = (TextView) view.findViewById(R.id.item_group_but_list_shopName);
                distanceTextView = (TextView) view.findViewById(R.id.item_group_but_list_distance);
                buyCountText = (TextView) view.findViewById(R.id.item_group_but_list_buyCountId);
            }
        }
    }

    public String getDistance(int position) {
        String distance = "未定位成功";
        try {
            if (isLocate) {
                distance =
                        new StringBuilder(String
                                .valueOf(df.format((AMapUtils.calculateLineDistance(
                                        new LatLng(lat, ln),
                                        new LatLng(Double.parseDouble(data.get(position).latitude), Double
                                                .parseDouble(data.get(position).longitude))) / 1000f)))).append("km")
                                .toString();
            }
            if (distance.startsWith(".")) {
                distance = "0" + distance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return distance;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Area button: builds the area names from the city table and opens the area popup.
        case R.id.search_leftBtn:
            flag = 1;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The list is rebuilt whenever it is null or already holds entries, so each open
            // reloads the areas of the current city.
            if (areas == null || !areas.isEmpty()) {
                areas = new ArrayList<Area>();
                // The first entry uses id "0", the same as the default areaid, so it selects all
                // areas.
                areas.add(new Area("0", getResources().getString(R.string.all_area)));
                areas.addAll(cityOper.findByCityCode(cityCode));
            }
            if (areaNames == null) {
                areaNames = new ArrayList<String>();
            } else {
                areaNames.clear();
            }
            // Names are added in areas order, so a popup position indexes the matching Area.
            for (Area area : areas) {
                areaNames.add(area.name);
            }
            showPopuWindow(leftBtn, areaNames);
            break;
        case R.id.search_rightBtn:
            flag = 0;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            showPopuWindow(rightBtn, orderList);
            break;
        case R.id.laction_refreshViewId:
            // The first tap creates a Locate with the callback; later taps call locate() on it.
            // The image stays selected until a callback clears it.
            if (locate == null) {
                locate = new Locate(context, new FindHairStylistLocate());
            } else {
                // Because isFirstLocate is only set in loate, a manual relocation updates the
                // coordinates and text but refetches the list only if that first locate is still
                // pending.
                locate.locate();
            }
            locationImg.setSelected(true);
            break;
        case R.id.search_midlBtn:
            flag = 2;
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            showPopuWindow(midelBtn, typeList);
            break;
        case R.id.right_image:
            // Map button: passes every loaded item, which covers only the pages fetched so far, to
            // the map screen as MapInfo entries with an empty address.
            Intent intent = new Intent(context, PoiMapActivity.class);
            List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
            for (GroupBuyList customer : data) {
                MapInfo mapInfo = new MapInfo();
                mapInfo.name = customer.mapShowShopname;
                mapInfo.address = "";
                mapInfo.latitude = customer.latitude;
                mapInfo.longitude = customer.longitude;
                mapInfoList.add(mapInfo);
            }
            intent.putParcelableArrayListExtra("data", (ArrayList<MapInfo>) mapInfoList);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public void goHome(View v) {
        // Finishes this activity after the base handling so it leaves the back stack.
        super.goHome(v);
        finish();
    }

    /**
     * 下拉刷新数据
     */
    @Override
    public void onRefresh() {
        // Ignored while a request is running; otherwise clears data, restarts at page one and
        // fetches with pram 0.
        if (!isReflash) {
            isReflash = true;
            data.clear();
            myAdapter.notifyDataSetChanged();
            pageNo = 1;
            getData(0);
        }
    }

    /**
     * 上拉加载更多数据
     */
    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // pageNo is raised before the request; a failed normal query lowers it again so the
            // same page is requested next time.
            pageNo += 1;
            getData(0);
        }
    }

    /**
     * 加载完毕
     */
    private void loadComplete() {
        // Called from both success and failure callbacks, so isReflash never stays true after a
        // response.
        isReflash = false;
        mListView.stopRefresh();
        mListView.stopLoadMore();
    }

    // 定位回调接口
    private class FindHairStylistLocate implements Locate.LocateCallback {

        @Override
        public void locateSuccess(Location location) {
            // Updates the shown address, the coordinates used by later requests, and redraws rows.
            locationTextView.setText(location.address);
            locationImg.setSelected(false);
            ln = location.lng;
            lat = location.lat;
            isLocate = true;
            myAdapter.notifyDataSetChanged();
            // Saved so that the next loate finds nonzero coordinates and fetches at once.
            MyShared.saveData("longitude", ln);
            MyShared.saveData("latitude", lat);
            MyShared.saveData("address", location.address);
            // Only the locate started by loate triggers the first fetch; the flag is then cleared
            // so later fixes do not add pages.
            if (isFirstLocate) {
                getData(1);
                isFirstLocate = false;
            }
        }

        @Override
        public void locateFail(String text) {
            // On failure the first fetch still runs, using whatever lat and ln hold, which is 0
            // and 0 when loate found no saved position.
            locationTextView.setText("未定位成功");
            locationImg.setSelected(false);
            isLocate = false;
            if (isFirstLocate) {
                getData(1);
                isFirstLocate = false;
            }
        }

    }

}
