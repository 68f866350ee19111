/*
 * Shows a paged list of nearby customers fetched from the customer query endpoint, with an area
 * filter and a sort menu that can also pick a sex. onCreate builds the filters, views and
 * listeners, then either uses saved coordinates or waits for a location lookup before the first
 * fetch. Every fetch goes through getData, which sends the shared pageNo, sex, coordinates,
 * cityCode, areaid and orderType and appends the returned page to data for MyAdapter to render. A
 * filter change or a pull-to-refresh clears data and reloads page 1, and load-more adds the next
 * page. isReflash keeps two pull gestures from running at once.
 */
package com.lordenor.search.ui;

import android.content.Context;
import android.content.Intent;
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

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.MerchantLocationActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.search.entity.Area;
import com.lordenor.search.entity.CustomerList;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.XListView;
import com.lordenor.view.image.SmartImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 找顾客
 */
public class FindCustomerActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
    private TextView titleTv;					//标题
    private ImageView goHome;					//返回主页
    private ImageView rightImageView;			//右上角图片
    private TextView whereButton;				//地区
    private TextView sortButton;				//排序
    private View leftBtn;
    private TextView locationTextView;          //定位地址
    private ImageView locationImg;              //定位按钮
    private View locationView;
    private XListView mListView;
    private View emptyView;
    /**
     * Total reported by the last successful response; compared with data.size() to decide whether
     * load-more stays enabled.
     */
    private int totalcount = 0;
    /**
     * 1-based page requested by getData; reset to 1 whenever data is cleared, and raised by
     * onLoadMore.
     */
    private int pageNo = 1;
    private int diaplayWidth;                   //设备屏幕宽
    /**
     * Set only when no saved coordinates exist, so the first fetch waits for the locate callback's
     * success or failure; cleared after that one fetch.
     */
    private boolean isFirstLocate = false;//是否是首次定位
    private PopupWindow popupWindow;//popuwindow选择控件
    private CityOper cityOper;
    /**
     * "0" matches the all-area entry that onClick puts first in the area list.
     */
    private String areaid = "0";
    /**
     * Sort code sent to the server; showPopuWindow maps menu rows 0, 1, 2 to 1, 3, 5, and rows 3
     * and 4 both to 2.
     */
    private int orderType = 1;//排序的序号
    /**
     * True while a pull-to-refresh or load-more request is in flight; loadComplete clears it on
     * success or failure.
     */
    private boolean isReflash;
    /**
     * Rows loaded so far across all pages; its indexes are MyAdapter's positions.
     */
    private List<CustomerList> data;
    private ListView poplistView;
    private String cityCode;
    private List<String> orderList;// 排序的list
    private View loadingView;
    private Locate locate;
    /**
     * Only sort rows 3 and 4 change it, so it keeps its last value when another sort row is
     * picked.
     */
    private int sex = 2;//1男，2女
    /**
     * 1 while the area popup is in use, 0 for the sort popup; decides how a popup row tap is read.
     */
    private int flag;
    /**
     * Stays 0 with lat until saved or located coordinates arrive; both are sent with each query
     * and used for each row's distance.
     */
    private double ln; //经度
    private double lat;//维度
    private Context context;
    private final int size = 75;
    private boolean isLocate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_merchant);
        mImageFetcher.setLoadingImage(R.drawable.fyq_my_head_male);
        diaplayWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Order matters: iniQuery makes the popup list and sort labels, initView creates data and
        // the adapter, event wires listeners to those views, and loate may call getData, which
        // needs all of them.
        iniQuery();
        initView();
        event();
        loate();
    }

    /**
     * 数据初始化
     */
    private void iniQuery(){
        cityOper = new CityOper(this);
        // cityCode stays null when no city matches the saved city name.
        if (cityOper.findByFullName(MyShared.getString("city_name", "")) != null) {
            cityCode = cityOper.findByFullName(MyShared.getString("city_name", "")).getId();
        }

        poplistView = new ListView(this);
        orderList = new ArrayList<String>();
        // Row order here is what showPopuWindow's switch maps to orderType and sex, so reordering
        // these labels changes which sort is sent.
        orderList.add("离我最近");
        orderList.add("最热");
        orderList.add("点评最多");
        orderList.add("男神");
        orderList.add("女神");
    }

    @Override
    public void initView() {
        super.initView();
        context = this;
        data = new ArrayList<CustomerList>();
        cacheSparse = new SparseArray<SoftReference<View>>();
        titleTv = (TextView) findViewById(R.id.title_name);
        titleTv.setText("找顾客");
        goHome = (ImageView) findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);

        rightImageView = (ImageView) findViewById(R.id.right_image);
        rightImageView.setBackgroundResource(R.drawable.top_rt_shop_top_map_selector);
        rightImageView.setVisibility(View.VISIBLE);

        whereButton=(TextView)findViewById(R.id.search_result_bt1);
        sortButton=(TextView)findViewById(R.id.search_result_bt3);

        leftBtn=findViewById(R.id.search_leftBtn);
        locationTextView = (TextView) findViewById(R.id.laction_text);
        locationImg = (ImageView) findViewById(R.id.laction_refreshBtnId);
        locationView = findViewById(R.id.laction_refreshViewId);
        emptyView = findViewById(R.id.empty_Layout);
        mListView= (XListView) findViewById(R.id.xlistview);
        loadingView = findViewById(R.id.loading_viewId);

        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        // Load-more starts disabled; getData enables it only after a response shows more rows
        // remain.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
    }


    //获取地址
    private void loate() {
        // Missing saved values default to "0", so both coordinates read as 0 when no location was
        // saved.
        ln = Double.parseDouble(MyShared.getString("longitude", "0"));
        lat = Double.parseDouble(MyShared.getString("latitude", "0"));
        isLocate = true;
        locationTextView.setText(MyShared.getString("address", " "));
        locationImg.setSelected(false);
        // With no saved position the first fetch is deferred to FindHairStylistLocate, which calls
        // getData once while isFirstLocate is set; otherwise the saved position is used and the
        // list loads now with the loading view.
        if (ln == 0 && lat == 0) {
            locationImg.setSelected(true);
            isFirstLocate = true;
            locate = new Locate(context, new FindHairStylistLocate());
        }else {
            getData(1);
        }
    }

    @Override
    public void event() {
        super.event();
        rightImageView.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        findViewById(R.id.search_rightBtn).setOnClickListener(this);
        locationView.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The tapped position is reduced by one before indexing data; if that index falls
                // outside data, get throws and the catch only prints the trace, so nothing opens.
                int index = position-1;
                try {
                    Intent intent = new Intent(
                            context,
                            MemberPageActivity.class);
                    intent.putExtra("id", data.get(index).id);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 服务获取网络数据：
    private void getData(final int showLoading) {
        // Each call sends the current shared filter state, so callers set pageNo, areaid,
        // orderType and sex before calling; fifteen rows are asked for per page.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("pageNo", pageNo);
        params.put("sex", sex);// 1男，2女
        params.put("pageSize", 15);
        params.put("latitude", lat);
        params.put("longitude", ln);
        params.put("cityid", cityCode);
        params.put("areaid", areaid);
        params.put("orderType", orderType);
        RequestEntity requestEntity = new RequestEntity(
                URLUtils.QUERY_CUSTOMER, params);
        ApiCaller mApiCaller = new ApiCaller(new DefaultHttpCallback(this,
                loadingView) {
            public void onRequestPrepared() {
                // showLoading is 1 for the first load and filter changes, which show loadingView;
                // pull gestures pass 0 and skip it.
                if (showLoading == 1) {
                    super.onRequestPrepared();
                }
            };
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                // loadComplete runs before parsing so isReflash is released and the list's refresh
                // and load-more states stop even when the page is empty.
                loadComplete();
                String res = JsonUtil.getJsonValueByKey(result, "list");
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        result, "totalcount"));
                // A null, empty or "[]" list leaves data unchanged; otherwise the page is
                // appended, so callers clear data first when starting again from page 1.
                if (res != null && !"".equals(res) && !"[]".equals(res)) {
                    List<CustomerList> list = JsonUtil.toObjectList(res,
                            CustomerList.class);
                    data.addAll(list);
                }
                myAdapter.notifyDataSetChanged();

                if (data == null || data.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Example: totalcount 40 with pages of 15 enables load-more after 15 and 30 rows
                // and disables it once 40 are loaded.
                if (data != null && totalcount > data.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            };

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // Steps back the increment from onLoadMore so the next attempt asks for the same
                // page; page 1 is never decremented. Example: onLoadMore moves pageNo to 3, the
                // request fails, pageNo returns to 2.
                if (pageNo > 1) {
                    pageNo--;
                }
                if(myAdapter != null){
                    myAdapter.notifyDataSetChanged();
                }
                loadComplete();
            }
        });
        mApiCaller.call(requestEntity, this);
    }

    private MyAdapter myAdapter;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_leftBtn://更多地区列表
                // Tells the popup's tap handler to treat the chosen row as an area.
                flag = 1;
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                if(areas == null || !areas.isEmpty()){
                    // The list starts with an all-area entry with id "0", followed by the areas
                    // found for cityCode, so popup row i maps to areas.get(i).
                    areas = new ArrayList<Area>();
                    areas.add(new Area("0", getResources()
                            .getString(R.string.all_area)));
                    areas.addAll(cityOper.findByCityCode(cityCode));
                }
                // areaNames is rebuilt from areas each time so its rows stay index-aligned with
                // areas.
                if(areaNames == null){
                    areaNames = new ArrayList<String>();
                }else{
                    areaNames.clear();
                }

                for (Area area : areas) {
                    areaNames.add(area.name);
                }
                showPopuWindow(leftBtn,areaNames);
                break;
            case R.id.search_rightBtn://综合排序搜索
                flag = 0;
                // Any popup still showing is dismissed before a new one is built around the same
                // shared poplistView.
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                }
                showPopuWindow(sortButton,orderList);
                break;
            case R.id.laction_refreshViewId://重新定位
                // The first tap creates the Locate with the callback; later taps call locate() on
                // the same instance. Either callback clears the selected icon state set below.
                if (locate == null) {
                    locate = new Locate(context,new FindHairStylistLocate());
                } else {
                    locate.locate();
                }
                locationImg.setSelected(true);
                break;
            case R.id.right_image:
                Intent intent=new Intent(context,MerchantLocationActivity.class);
                List<MapInfo> mapInfos = new ArrayList<MapInfo>();
                // Every loaded customer becomes one map point with its nickname, avatar and
                // coordinates and an empty address; the list is built as an ArrayList so the cast
                // for the extra holds.
                for(CustomerList shop : data){
                    MapInfo mapInfo = new MapInfo();
                    mapInfo.name=shop.nickname;
                    mapInfo.address = "";
                    mapInfo.head_img = shop.head_img;
                    mapInfo.latitude=shop.latitude;
                    mapInfo.longitude = shop.longitude;
                    mapInfos.add(mapInfo);
                }
                intent.putParcelableArrayListExtra("data", (ArrayList<MapInfo>) mapInfos);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private List<String> areaNames;//更多地区列表名字
    private List<Area> areas;


    /**
     * 地址的列表
     * @param contentView 显示的view
     */
    private void showPopuWindow(View contentView,List<String> lists){
        // The same poplistView is the content of each new PopupWindow; the popup is half the
        // screen width and wraps its height.
        poplistView.setAdapter(new ArrayAdapter<String>(context,R.layout.popuwindow_listview_item,lists));
        poplistView.setDivider(getResources().getDrawable(R.color.popuwindow_divider));
        poplistView.setDividerHeight(1);
        popupWindow = new PopupWindow(poplistView, diaplayWidth/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_search_popudialog_bg));
        popupWindow.showAsDropDown(contentView);
        poplistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Area rows set areaid and the area label; sort rows set orderType and, for rows 3
                // and 4, sex.
                if(flag == 1){
                    if(areas!=null&&!areas.isEmpty()){
                        areaid = areas.get(i).id;
                        whereButton.setText(areas.get(i).name);
                    }
                }else{
                    switch (i){
                        case 0: //离我最近
                            orderType = 1;
                            break;
                        case 1://最热
                            orderType = 3;
                            break;
                        case 2://点评最多
                            orderType = 5;
                            break;
                        case 3://男神
                            orderType = 2;
                            sex = 1;
                            break;
                        case 4://女神
                            sex = 2;
                            orderType = 2;
                            break;
                    }
                    sortButton.setText(orderList.get(i));
                }
                // Any choice restarts from page 1: scroll to top, empty data and the adapter, then
                // fetch with the loading view before closing the popup.
                mListView.setSelection(0);
                pageNo = 1;
                data.clear();
                myAdapter.notifyDataSetChanged();
                getData(1);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        //下拉刷新

        if (!isReflash) {
            isReflash = true;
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
            // pageNo is advanced before the request; onResponseFailed steps it back if the page
            // fails.
            pageNo++;
            getData(0);
        }
    }

    /**
     * Called from both response paths of getData; releases the isReflash guard and ends both pull
     * states on the list.
     */
    private void loadComplete() {
        isReflash = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }
    /**
     * Row views keyed by position and held softly, so a row view is reused for the same position
     * until memory pressure clears it.
     */
    private SparseArray<SoftReference<View>> cacheSparse;

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Null or empty data counts as zero rows.
            return data != null&&!data.isEmpty()?data.size():0;
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The list's convertView is not used; each position keeps its own view in cacheSparse,
            // and a new one is inflated and cached when none exists or the soft reference was
            // cleared. Every call rebinds all fields from data, so a cached view shows whatever
            // row now sits at that position.
            View conView = (cacheSparse.get(position) == null ? null : cacheSparse.get(position).get());
            ViewHolder holder;
            if(conView == null){
                conView = getLayoutInflater().inflate(R.layout.item_search_customer_list,null);
                holder = new ViewHolder(conView);
                conView.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(conView));
            }else{
                holder = (ViewHolder) conView.getTag();
            }
            holder.nameTextView.setText(data.get(position).nickname);
            // Distance comes from the current ln and lat, so the notify in locateSuccess is enough
            // to refresh distances without refetching.
            holder.distanceTextView.setText(Utils.getDistance(ln, lat,
                    data.get(position).latitude, data.get(position).longitude));
            // A signature that is null, empty or exactly "无" is replaced by the fixed placeholder
            // text.
            if(data.get(position).u_signa != null && !data.get(position).u_signa.equals("") && !data.get(position).u_signa.equals("无")){
                holder.locationTextView.setText(data.get(position).u_signa);
            }else{
                holder.locationTextView.setText("这家伙太懒~啥都没留下");
            }
            // Avatars load at 75 by 75 when a URL is present; otherwise the default head drawable
            // is set.
            if(data.get(position).head_img != null && !data.get(position).head_img.equals("")){
                mImageFetcher.loadImage(data.get(position).head_img, holder.imageView, 75, 75);
            }else {
                holder.imageView.setImageResource(R.drawable.fyq_my_head_male);
            }

            return conView;
        }

        /**
         * Holds the four row views, looked up once per inflated row and stored in the row's tag.
         */
        class ViewHolder {
            SmartImageView imageView;
            TextView nameTextView;//标题
            TextView locationTextView; //地点
            TextView distanceTextView;

            public ViewHolder(View convertView){
                imageView = (SmartImageView) convertView.findViewById(R.id.merchant_detail_item_ico);
                nameTextView = (TextView) convertView.findViewById(R.id.merchant_detail_item_name);
                locationTextView = (TextView) convertView.findViewById(R.id.merchant_detail_item_mxy_total);
                distanceTextView = (TextView) convertView.findViewById(R.id.merchant_detail_item_weizi);
            }

        }
    }

    // 定位
    private class FindHairStylistLocate implements Locate.LocateCallback {
        @Override
        public void locateSuccess(Location location) {
            locationTextView.setText(location.address);
            locationImg.setSelected(false);
            ln = location.lng;
            lat = location.lat;
            isLocate = true;
            myAdapter.notifyDataSetChanged();
            if (isFirstLocate) {
                getData(1);
                isFirstLocate = false;
            }
        }

        @Override
        public void locateFail(String text) {
            // On failure the fetch still runs when it was waiting on this first locate, and then
            // sends coordinates still at 0 from loate.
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
