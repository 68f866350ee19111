/*
 * Lets the user pick one of the cities returned by the getHotCityList.do request. onCreate stores
 * "厦门市" as the chosen city if none is saved yet, then sets up views and a Locate that writes the
 * located name or error text into the top label, then requests the list. The response fills
 * hotCityList, marks the stored city's row and installs HotCityAdapter. Tapping a row, or tapping
 * the located label when that city is in the list, calls selectCityBack. selectCityBack normalizes
 * the name, saves the id from CityOper with the name, returns the name with result code 9 and
 * finishes. onDestroy deactivates the locator.
 */
package com.lordenor.citylist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.utils.MyShared;

import java.util.List;

/**
 * 选择开通城市页面
 */
public class OpenCityListActivity extends BaseActivity {
	private TextView locateCityTv;
	private ListView openCityListView;
	Locate location;
	private Locate.LocateCallback locateCallback;
	private CityOper cityOper;
	private List<HotCity> hotCityList;
	/**
	 * Cached after the first tap on the located label, so later taps skip the scan; value 1 is set
	 * just before the screen finishes.
	 */
	private int isOPencity = 0;//是否是开通的城市，1表示是，0表示还没定的，2表示没开通的城市
	/**
	 * Stays 0 when no row matches, so the first row is marked by default.
	 */
	private int currentSelectCity=0;//当前储存了的城市position

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.open_city_list);
		cityOper=new CityOper(context);
		// When no city has been stored yet, the selection defaults to 厦门市 before the list loads.
		if ("0".equals(MyShared.getString("city_id", "0"))) {
			// Runs before getData, so the response handler always sees a non-"0" city_id and marks
			// a row.
			String cityid=cityOper.findByFullName("厦门市").getId();
			MyShared.saveData("city_id", cityid);
			MyShared.saveData("city_name", "厦门市");
		}
		
		initView();
		event();
		getData();//获取开通城市列表数据
	}
	@Override
	public void initView() {
		((TextView)findViewById(R.id.title_name)).setText("选择城市");
		((ImageView)findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		locateCityTv = (TextView) findViewById(R.id.open_citylist_locateCityId);
		openCityListView=(ListView) findViewById(R.id.open_citylist_listViewid);
		locateCallback = new CityListLocate();
		// Kept in a field so onDestroy can deactivate it.
		location = new Locate(context, locateCallback, true);
		locateCityTv.setText("正在定位...");
	}

	@Override
	public void event() {
		//给开通的城市列表每个条目绑定点击事件
		openCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Row positions are hotCityList indices because the adapter is built from that
				// same list.
				selectCityBack(hotCityList.get(position).city_name);
			}
		});
		
		//给定位城市绑定点击事件
		locateCityTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//判断现在定位的城市是否存在开通城市列表中
				if (hotCityList!=null && !hotCityList.isEmpty()) {
					//还没判断过时，检查定位的城市是否已开通
					if (isOPencity==0) {
						// Checks the "my_city_id" key, not the "city_id" key that holds the chosen
						// city, against each city_code.
						String cityId = MyShared.getString("my_city_id", "0");
						boolean isOpenCityFlag = false;
						for (HotCity hotCity : hotCityList) {
							if (hotCity.city_code.equals(cityId)) {
								isOpenCityFlag = true;
								break;
								}
							}
						if (isOpenCityFlag) {
							isOPencity=1;
							// The default "厦门" becomes "厦门市" in selectCityBack.
							selectCityBack(MyShared.getString("my_city_name", "厦门"));
						} else {
							isOPencity=2;
							ToastUtil.showToast(context, "该城市暂未开通，敬请期待！");
						}
					}else if(isOPencity==2){
						ToastUtil.showToast(context, "该城市暂未开通，敬请期待！");
					}
				}
			}
		});
	}
	
	/**
	 * Examples: "香港" becomes "香港特别行政区", "福州" becomes "福州市", and a name already containing "市" is
	 * kept. When the lookup finds no city, the NullPointerException is caught, nothing is saved
	 * and the screen stays open.
	 */
	private void selectCityBack(String cityName){
		try {
			if(cityName.contains("台湾")){
				cityName = "台湾省";
			}else if(cityName.contains("香港")){
				cityName = "香港特别行政区";
			}else if(cityName.contains("澳门")){
				cityName = "澳门特别行政区";
			}else if(!cityName.contains("市")){
				cityName=cityName+"市";
			}
			try {
				String cityid=cityOper.findByFullName(cityName).getId();
				MyShared.saveData("city_id", cityid);
				MyShared.saveData("city_name", cityName);
				//-- 返回所选城市 --
				Intent intent = new Intent("BROADCAST_CITY_REFRESH");
				// Reads back the just-saved value, so the intent carries the normalized name.
				intent.putExtra("data", MyShared.getString("city_name", "厦门"));
				setResult(9, intent);
				finish();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 自定义定位接口实现类
	 */
	private class CityListLocate implements Locate.LocateCallback{
		@Override
		public void locateSuccess(Location location) {
			// Only the label is updated here; whether the city is open is checked when the label
			// is tapped.
			locateCityTv.setText(location.cityName);
		}
		@Override
		public void locateFail(String text) {
			locateCityTv.setText(text);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(location!=null){
			location.deactivate();
		}
	}
	
	/**
	 * 获取开通的城市列表数据
	 */
	private void getData() {
		RequestEntity requestEntity=new RequestEntity("getHotCityList.do");
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context){
				@Override
				public void onResponseSuccess(String result) {
					// The response is expected to hold a JSON array of HotCity objects under
					// "list".
					String cityList = JsonUtil.getJsonValueByKey(result, "list");
					hotCityList = JsonUtil.toObjectList(cityList, HotCity.class);
					String cityId = MyShared.getString("city_id", "0");
					// Marks the row whose city_code matches the stored city id.
					if (!cityId.equals("0")) {
						if (hotCityList != null && !hotCityList.isEmpty()) {
							for (int i = 0; i < hotCityList.size(); i++) {
								if (hotCityList.get(i).city_code.equals(cityId)) {
									currentSelectCity=i;
									break;
								}
							}
						}
					}
					super.onResponseSuccess(result);
					openCityListView.setAdapter(new HotCityAdapter());
				}
		});
		apiCaller.call(requestEntity, context);
	}
	
	
	
	
	private class HotCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null parse result gives an empty list instead of failing.
			return hotCityList != null ? hotCityList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Item and id are not used; the click listener reads hotCityList directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {
			// Each call inflates a new row and ignores the recycled view.
			View view=getLayoutInflater().inflate(R.layout.open_citylist_item, null);
			TextView cityName=(TextView) view.findViewById(R.id.open_citylist_citynameId);
			TextView selectBtn=(TextView) view.findViewById(R.id.open_citylist_selectId);
			cityName.setText(hotCityList.get(position).city_name);
			// Only the row at currentSelectCity shows the selection marker.
			if (currentSelectCity==position) {
				selectBtn.setVisibility(View.VISIBLE);
			} else {
				selectBtn.setVisibility(View.GONE);
			}
			return view;
		}

	}
}
