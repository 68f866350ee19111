/*
 * Lists shops from getShopPagesListForRecommend.do with name, address, rating stars, an auth icon
 * and a distance from the user's saved or freshly located position. onCreateView reads the city
 * code and saved coordinates, then getFirstDate redisplays shops still held in dataList, requests
 * page 1 directly, or first runs Locate when no coordinates are saved, letting ShopLocate issue
 * that first request. getData always appends to dataList; onRefresh empties it and resets page,
 * and onLoadMore advances page. isReflash allows one pull request at a time and onLoad releases
 * it.
 */
package com.lordenor.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.lordenor.base.ui.BaseFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.MerchantLocationActivity;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.search.entity.Shop;
import com.lordenor.search.ui.MerchantDetailActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.view.XListView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SalonFragment extends BaseFragment implements View.OnClickListener,
        XListView.IXListViewListener {

    private Context context;
    private View loadingView;
    private View emptyView;

    private MyAdapter myAdapter;
    private int page = 1;
    private int totalcount = 0;

    private boolean isReflash = false;

    // xListView实现
    private List<Shop> dataList = new ArrayList<Shop>();
    /**
     * Root view inflated in onCreateView; initView looks up its children from here, so it must run
     * after the inflate.
     */
    private View view;

    private XListView mListView = null;
    /**
     * Sent as orderType on every request; nothing in this class assigns it another value.
     */
    private int orderType = 1;
    /**
     * User position for requests and distances; lat and ln both 0 mean no saved position, which
     * makes getFirstDate locate first.
     */
    private double lat;
    private double ln;
    /**
     * Set in iniQuery; stays null if that lookup throws.
     */
    private String cityCode;
    private CityOper cityOper;
    private List<String> orderList;

    /**
     * Two fraction digits and no forced integer digit, so 0.5 formats as ".50"; getDistance adds
     * the leading zero.
     */
    private DecimalFormat df = new DecimalFormat("#.00");
    /**
     * Indexed by a shop's total_comment_level, so that level must lie from 0 to 5.
     */
    private int[] starImage = new int[]{R.drawable.dp_avg0,
            R.drawable.dp_avg1, R.drawable.dp_avg2, R.drawable.dp_avg3,
            R.drawable.dp_avg4, R.drawable.dp_avg5};

    /**
     * Static and created once, so cached row views keyed by position outlive refreshes. Entries
     * are removed when the fragment's view is destroyed.
     */
    private static SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_merchant, null);
        context = getActivity();
        iniQuery();
        initView();
        event();
        // Missing values default to "0", which getFirstDate reads as no saved position.
        ln = Double.parseDouble(MyShared.getString("longitude", "0"));
        lat = Double.parseDouble(MyShared.getString("latitude", "0"));
        // Set before any location attempt so saved coordinates already count for distances;
        // locateFail turns it off.
        isLocate = true;
        getFirstDate();
        return view;


    }

    @Override
    public void onDestroyView() {
        cacheSparse.clear();
        super.onDestroyView();
    }

    private void iniQuery() {
        // Exceptions are swallowed, so a failed lookup leaves cityCode and orderList null. The
        // saved city name is looked up once to test and again to read its id; when no match
        // exists, the logged-in user's city id is used.
        try {
            cityOper = new CityOper(context);
            if (null != cityOper
                    .findByFullName(MyShared.getString("city_name", ""))) {
                cityCode = cityOper.findByFullName(
                        MyShared.getString("city_name", "")).getId();
            } else {
                cityCode = UserLoginState.getUserInfo().cityid;
            }
            orderList = new ArrayList<String>();
            orderList.add("离我最近");
            orderList.add("点评最多");
            orderList.add("点击最多");
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    public void initView() {
        mListView = (XListView) view.findViewById(R.id.xlistview);
        emptyView = view.findViewById(R.id.empty_Layout);

        // Loading more stays off until a response shows the server holds more rows.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        myAdapter = new MyAdapter();
        mListView.setAdapter(myAdapter);
        loadingView = view.findViewById(R.id.loading_layout);
    }

    public void event() {
        // Tapping the empty view retries the current page in mode 2.
        emptyView.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                Intent intent = new Intent(context,
                        MerchantDetailActivity.class);
                // The position is shifted by one for the list header, and the Shop is passed as a
                // Serializable extra.
                intent.putExtra("data", (Serializable) dataList.get(arg2 - 1));
                startActivity(intent);
            }
        });
    }


    public void getFirstDate() {
        // When the view is rebuilt while dataList still holds shops, no request is made; the
        // adapter is only notified if the list shows no children yet.
        if (null != dataList && !dataList.isEmpty()) {
            if (mListView.getChildCount() <= 0) {
                myAdapter.notifyDataSetChanged();
            }
        } else {
            // No saved position, so a location fix is requested first; isFirstLocate makes
            // ShopLocate load page 1 whether locating succeeds or fails.
            if (ln == 0 && lat == 0) {
                isFirstLocate = true;
                new Locate(context, new ShopLocate());
            } else {
                getData(1);
            }
        }
    }

    /**
     * prams picks the loading indicator: 1 uses the default one, 2 the string overload, and 0
     * (refresh and load-more) none, leaving the list's own header or footer. Pages hold 15 shops.
     */
    private void getData(final int prams) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("orderType", orderType);
        map.put("cityid", cityCode);
        map.put("latitude", lat);
        map.put("longitude", ln);
        map.put("pageNo", page);
        map.put("pageSize", 15);
        RequestEntity requestEntity = new RequestEntity(
                "getShopPagesListForRecommend.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context,
                loadingView) {

            @Override
            public void onRequestPrepared() {
                if (prams == 1) {
                    super.onRequestPrepared();
                } else if (prams == 2) {
                    super.onRequestPrepared("");
                }
            }

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
                        result, "totalcount"));
                String res = JsonUtil.getJsonValueByKey(result, "list");
                // Appends unconditionally; emptying for a refresh is done in onRefresh before the
                // request.
                dataList.addAll(JsonUtil.toObjectList(res, Shop.class));
                if (dataList == null || dataList.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                // Example: totalcount 40 keeps load-more on at 15 and 30 rows and turns it off
                // once 40 are held.
                if (totalcount > dataList.size()) {
                    mListView.setPullLoadEnable(true);
                } else {
                    mListView.setPullLoadEnable(false);
                }
                myAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onResponseFailed(String result) {
                super.onResponseFailed(result);
                // A failed mode 0 request with page above 1 was a load-more that advanced page, so
                // page is stepped back; a failed refresh leaves page at 1.
                if (prams == 0 && page > 1) {
                    page -= 1;
                }
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
                onLoad();
                // Shown on every failure, even when shops are already listed.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
        apiCaller.call(requestEntity, context);
    }


    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            // page is unchanged, so the retry asks for the same page again.
            case R.id.empty_Layout:
                getData(2);
                break;
            case R.id.right_image:
                // Copies each loaded shop's name, address and coordinates into a MapInfo; only
                // shops already paged in reach the map screen.
                Intent intent = new Intent(context, MerchantLocationActivity.class);
                List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
                for (Shop shop : dataList) {
                    MapInfo mapInfo = new MapInfo();
                    mapInfo.name = shop.shopname;
                    mapInfo.address = shop.address;
                    mapInfo.latitude = shop.latitude;
                    mapInfo.longitude = shop.longitude;
                    mapInfoList.add(mapInfo);
                }
                intent.putParcelableArrayListExtra("data", (ArrayList<? extends Parcelable>) mapInfoList);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    /**
     * Returns the distance text for the shop at postion and also stores it in that Shop's
     * distanceStr. Without a position it returns "未定位成功"; if the shop's coordinates fail to parse,
     * the exception is logged and the same text is returned without being stored.
     */
    public String getDistance(int postion) {
        String str = "未定位成功";
        try {
            if (isLocate) {
                // calculateLineDistance gives metres, so dividing by 1000 gives kilometres.
                // Example: 500 m becomes 0.5, formatted ".50", then "0.50km"; 2500 m gives
                // "2.50km".
                float juli = AMapUtils.calculateLineDistance(new LatLng(lat, ln),
                        new LatLng(Double.parseDouble(dataList.get(postion).latitude), Double.parseDouble(dataList.get(postion).longitude))) / 1000;
                str = df.format(juli) + "km";
            }
            if (str.startsWith(".")) {
                str = "0" + str;
            }
            dataList.get(postion).distanceStr = str;
        } catch (Exception e) {
            Log.e("distance_error", String.valueOf(e.getMessage()));
        }
        return str;
    }

    @Override
    public void onRefresh() {
        // Rows are cleared and redrawn before the request, so the list is empty while the refresh
        // is pending.
        if (!isReflash) {
            isReflash = true;
            dataList.clear();
            myAdapter.notifyDataSetChanged();
            page = 1;
            getData(0);
        }
    }

    @Override
    public void onLoadMore() {
        if (!isReflash) {
            isReflash = true;
            // page advances before the request; onResponseFailed steps it back if the request
            // fails.
            page += 1;
            getData(0);
        }
    }

    private void onLoad() {
        // Releases isReflash and stops both the header and the footer animation.
        isReflash = false;
        if (mListView != null) {
            mListView.stopRefresh();
            mListView.stopLoadMore();
        }
    }


    //首次定位结束后是否需要加载数据
    private boolean isFirstLocate = false;
    /**
     * Whether lat and ln are usable for distances; when false getDistance returns the fallback
     * text.
     */
    private boolean isLocate = false;

    /**
     * Locate callback: stores the fix and redraws rows so distances use it, then saves the
     * coordinates and address through MyShared so later views skip locating. Either outcome makes
     * the deferred first request if getFirstDate asked for one.
     */
    private class ShopLocate implements Locate.LocateCallback {
        @Override
        public void locateSuccess(Location bdaddress) {
            ln = bdaddress.lng;
            lat = bdaddress.lat;
            isLocate = true;
            if (myAdapter != null) {
                myAdapter.notifyDataSetChanged();
            }
            String city = bdaddress.cityName;
            if (!city.contains("市")) {
                city = city + ("市");
            }
            MyShared.saveData("longitude", ln);
            MyShared.saveData("latitude", lat);
            MyShared.saveData("address", bdaddress.address);
            if (isFirstLocate) {
                getData(1);
                // Reset after requesting, so a later fix only updates distances and does not load
                // again.
                isFirstLocate = false;
            }
        }

        @Override
        public void locateFail(String errorDetails) {
            // Distances fall back to "未定位成功"; lat and ln keep their previous values.
            isLocate = false;
            ToastUtil.showToast(context, errorDetails);
            if (isFirstLocate) {
                getData(1);
                isFirstLocate = false;
            }
        }
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return (dataList != null && !dataList.isEmpty()) ? dataList.size()
                    : 0;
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
            // Same position-keyed soft-reference reuse as the activity list: convertView is
            // ignored, and a cleared reference leads to a fresh inflate.
            curV = cacheSparse.get(position) == null ? null : cacheSparse.get(position).get();
            if (curV == null) {
                curV = LayoutInflater.from(getActivity()).inflate(R.layout.merchant_item_layou, null);
                holder = new ViewHolder(curV);
                curV.setTag(holder);
                cacheSparse.put(position, new SoftReference<View>(curV));
            } else {
                holder = (ViewHolder) curV.getTag();
            }

            // Only is_auth 1 shows the icon; any other value hides it, which a reused row needs.
            if (dataList.get(position).is_auth == 1) {
                holder.rzIcon.setVisibility(View.VISIBLE);
            } else {
                holder.rzIcon.setVisibility(View.GONE);
            }
            holder.nameTextView.setText(dataList.get(position).shopname);
            holder.addressTextView.setText(dataList.get(position).address);
            // The distance is recomputed on every bind, so the redraw after locating updates every
            // visible row.
            holder.juliTextView.setText(getDistance(position));
            // A total_comment_level outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
            holder.starImageView.setImageResource(starImage[dataList.get(position).total_comment_level]);
            mImageFetcher.loadImage(dataList.get(position).showpic, holder.imageView);

            return curV;
        }

        /**
         * Row child views found once and kept as the row's tag.
         */
        class ViewHolder {

            public ImageView imageView;   // 图标
            public ImageView starImageView;// 评分级别图片
            public TextView nameTextView;// 店铺名称
            public ImageView rzIcon;// 是否认证图标
            public TextView addressTextView;// 地址
            public TextView juliTextView;// 距离

            public ViewHolder(View view) {
                imageView = (ImageView) view.findViewById(R.id.merchant_item_ico);
                starImageView = (ImageView) view.findViewById(R.id.merchant_item_star);
                nameTextView = (TextView) view.findViewById(R.id.merchant_item_name);
                rzIcon = (ImageView) view.findViewById(R.id.merchant_item_re_ico);
                addressTextView = (TextView) view.findViewById(R.id.merchant_item_weizi);
                juliTextView = (TextView) view.findViewById(R.id.merchant_item_juli);
            }
        }
    }

}
