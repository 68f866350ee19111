/*
 * Lists the shops taking part in one group-buy, found by tenant_id and group_id from the intent,
 * loaded from "getShopPageListByGroupbuy.do" in pages of 15 with the user's coordinates.
 * Coordinates come from MyShared; when both are 0, a Locate request runs first, and ShopLocate
 * loads page 1 once it succeeds or fails. The isReflash flag is set by getData and cleared by
 * onLoad, and it blocks refresh and load-more gestures while a request is pending. Rows show the
 * distance to each shop, the right button opens a map of the loaded shops, and tapping a row opens
 * its merchant detail.
 */
package com.lordenor.groupBuy;

import android.content.Intent;
import android.os.Bundle;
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
import com.lordenor.base.ui.BaseActivity;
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

public class StoreListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private String cityCode;

	private int page = 1;
	private int totalcount = 0;// 总数据
	/**
	 * True from the start of getData until onLoad; while true, onRefresh and onLoadMore ignore the
	 * gesture.
	 */
	private boolean isReflash = false;

	private List<Shop> dataList = new ArrayList<Shop>();

	private XListView mListView = null;
	private MyAdapter myAdapter;
	private View loadingView;

	/**
	 * Row views keyed by adapter position; static, so it is shared by all instances until
	 * onDestroy clears it, and soft references let the GC drop views under memory pressure.
	 */
	private static SparseArray<SoftReference<View>> cacheSparse = new SparseArray<SoftReference<View>>();

	private ImageView rightImageView;
	/**
	 * "#.00" prints two decimals with no leading zero below 1, e.g. 0.35 becomes ".35", which
	 * getDistance prefixes with 0.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	private double lat, ln;
	private int tenant_id,group_id;
	private CityOper cityOper;

	/**
	 * Indexed by total_comment_level, so only levels 0 to 5 have an image; any other value throws
	 * in getView.
	 */
	private int[] starImage = { R.drawable.dp_avg0, R.drawable.dp_avg1, R.drawable.dp_avg2, R.drawable.dp_avg3, R.drawable.dp_avg4, R.drawable.dp_avg5 };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cacheSparse.clear();
	}

	/**
	 * isFirstLocate: the first page waits for the location callback. isLocate: lat and ln are
	 * usable for distances.
	 */
	private boolean isFirstLocate = false;
	private boolean isLocate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storelist_layout);
		tenant_id = getIntent().getIntExtra("tenant_id", 0);
		group_id = getIntent().getIntExtra("group_id", 0);
		initView();
		event();
		
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		
		// Both stored values default to "0", so 0,0 is read as having no saved position.
		if (ln == 0.0 && lat == 0.0) {
			isFirstLocate = true;
			new Locate(context, new ShopLocate());
		} else {
			isLocate = true;
			getData(1);
		}
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.title_name)).setText("分店列表");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		rightImageView = (ImageView) findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.top_rt_shop_top_map_selector);
		rightImageView.setVisibility(View.VISIBLE);
		mListView = (XListView) findViewById(R.id.xlistview);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);

		loadingView = findViewById(R.id.loading_viewId);
	}

	@Override
	public void event() {
		rightImageView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, MerchantDetailActivity.class);
				// The -1 skips the XListView header row; there is no bounds check, so a header or
				// footer tap passes an index outside dataList.
				intent.putExtra("data", (Serializable) dataList.get(position - 1));
				startActivity(intent);
			}
		});
	}

	/**
	 * prams 1 lets the base onRequestPrepared run with loadingView; refresh and load-more pass 0
	 * and rely on the list's own indicator.
	 */
	private void getData(int prams) {
		isReflash = true;
		Map<String, Object> map = new HashMap<String, Object>();
		
		map.put("tenant_id", tenant_id);
		map.put("groupbuy_id", group_id);
		map.put("latitude", lat);
		map.put("longitude", ln);
		map.put("pageNo", page);
		map.put("pageSize", 15);
		RequestEntity requestEntity = new RequestEntity("getShopPageListByGroupbuy.do", map);
		
		
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context, loadingView) {
			@Override
			public void onRequestPrepared() {
				if (prams == 1) {
					super.onRequestPrepared();
				}
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "totalcount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList(res, Shop.class));
				// For example, totalcount 20 after the first page holds 15 rows, so load-more
				// stays on; the second page makes 20 and turns it off.
				if (totalcount > dataList.size()) {
					mListView.setPullLoadEnable(true);
				} else {
					mListView.setPullLoadEnable(false);
				}
				myAdapter.notifyDataSetChanged();
				// Clears isReflash, allowing the next refresh or load-more.
				onLoad();
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				// Steps back the page raised by onLoadMore so the failed page is requested again.
				if (page > 1) {
					page--;
				}
				if (myAdapter != null) {
					myAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		});
		apiCaller.call(requestEntity, context);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			Intent intent = new Intent(context, MerchantLocationActivity.class);
			// Only rows loaded so far are put on the map, not all totalcount shops.
			List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
			for (Shop shop : dataList) {
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = shop.shopname;
				mapInfo.address = shop.address;
				mapInfo.latitude = shop.latitude;
				mapInfo.longitude = shop.longitude;
				mapInfoList.add(mapInfo);
			}
			// The cast holds because mapInfoList was created as an ArrayList.
			intent.putParcelableArrayListExtra("data", (ArrayList<MapInfo>) mapInfoList);
			startActivity(intent);
			break;
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList == null || dataList.isEmpty() ? 0 : dataList.size();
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
			ViewHolder holder;

			View view;
			// Rows are cached by position instead of reusing convertView; a view is inflated and
			// cached when none is stored or its soft reference was cleared.
			if (cacheSparse.get(position) == null) {
				view = null;
			} else {
				view = cacheSparse.get(position).get();
			}

			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.merchant_item_layou, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
				cacheSparse.put(position, new SoftReference<View>(view));
			} else {
				holder = (ViewHolder) view.getTag();
			}
			if (dataList.get(position).is_auth == 1)
				holder.rzIcon.setVisibility(View.VISIBLE);
			else
				holder.rzIcon.setVisibility(View.GONE);
			holder.nameTextView.setText(dataList.get(position).shopname);
			holder.addressTextView.setText(dataList.get(position).address);
			holder.juliTextView.setText(getDistance(position));
			holder.starImageView.setImageResource(starImage[dataList.get(position).total_comment_level]);

			mImageFetcher.loadImage(dataList.get(position).showpic, holder.imageView);

			return view;
		}

		class ViewHolder {
			ImageView imageView;
			TextView nameTextView;
			ImageView rzIcon; // 认证logo
			TextView addressTextView;
			ImageView starImageView;
			TextView juliTextView;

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

	/**
	 * calculateLineDistance gives metres, divided by 1000 for km: 1234.5 m gives "1.23km", 350 m
	 * gives ".35km" and then "0.35km". Before a location fix, or when a shop's coordinates fail to
	 * parse, the fallback text is returned; the result is also stored in the shop's distanceStr.
	 */
	public String getDistance(int position) {
		String distance = "未定位成功";
		try {
			if(isLocate){
				distance = df.format(AMapUtils.calculateLineDistance(new LatLng(lat, ln), new LatLng(Double.parseDouble(dataList.get(position).latitude), Double.parseDouble(dataList.get(position).longitude))) / 1000f) + "km";
			}
			if (distance.startsWith(".")) {
				distance = 0 + distance;
			}
			dataList.get(position).distanceStr = distance;
		} catch (Exception e) {
			Log.e("distance_error", String.valueOf(e.getMessage()));
		}

		return distance;
	}

	@Override
	public void onRefresh() {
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
			page++;
			getData(0);
		}

	}

	private void onLoad() {
		isReflash = false;
		if(mListView!=null){
			mListView.stopRefresh();
			mListView.stopLoadMore();
		}
	}
	
	
	private class ShopLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location loc) {
			// Updates coordinates and redraws rows so distances switch from the fallback text to
			// km values.
			ln = loc.lng;
			lat = loc.lat;
			isLocate = true;
			myAdapter.notifyDataSetChanged();
			String cityName = loc.cityName;
			if (!cityName.contains("市")) {
				cityName += "市";
			}

			// Saved so later launches skip Locate and read these values in onCreate.
			MyShared.saveData("longitude", ln);
			MyShared.saveData("latitude", lat);
			MyShared.saveData("address", loc.address);
			// Only the first fix loads data; later fixes only refresh distances.
			if (isFirstLocate) {
				getData(1);
				isFirstLocate = false;
			}

		}

		@Override
		public void locateFail(String text) {
			// The first page is still loaded after a failure, using the stored coordinates, while
			// rows show the fallback distance text.
			isLocate = false;
			ToastUtil.showToast(context, text);
			if (isFirstLocate) {
				getData(1);
				isFirstLocate = false;
			}
		}
	}
}
