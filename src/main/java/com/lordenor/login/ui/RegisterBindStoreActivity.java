/*
 * Lets a newly registered user choose a city and then either go on to bind a store or skip
 * binding. The province, city and area ids are held in fields and mirrored in MyShared under the
 * my_* keys. The city picker result, the locate callback and the skip request all read or write
 * those keys. Binding first asks the server whether the chosen city is open. Skipping posts
 * shop_id 0 with the stored ids and opens the home screen from the response callback.
 */
package com.lordenor.login.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.cityselector.WheelActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册后绑定店铺
 */
public class RegisterBindStoreActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView headIcon;
	private TextView noStore;
	private TextView nickName, locationText;
	private ImageView locate;
	private Button bindBtn;
	/**
	 * Shown in locationText; falls back to locateFail when no city name has been stored yet.
	 */
	public  String cityName="";
	private String cityid = "";
	private String provinceid = "";
	private String areaid = "";
	/**
	 * Used both as the fallback city name and as the label shown when locating fails.
	 */
	private String locateFail = "未定位成功,点击选择";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_bind_store);
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
	
		// Each id falls back to "0" when nothing is stored. The province key is spelled with two
		// underscores in every read and save in this class, so all of them must change together.
		cityid = MyShared.getString("my_city_id", "0");
		provinceid = MyShared.getString("my_province__id", "0");
		areaid = MyShared.getString("my_area_id", "0");
		cityName= MyShared.getString("my_city_name", locateFail);
		((TextView) findViewById(R.id.title_name)).setText("绑定店铺");
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		
		noStore = (TextView) findViewById(R.id.register_bindstore_no_store);
		nickName = (TextView) findViewById(R.id.register_bindstore_nickName);
		locationText = (TextView) findViewById(R.id.register_bindstore_locationText);
		locate = (ImageView) findViewById(R.id.register_bindstore_locate);
		bindBtn = (Button) findViewById(R.id.register_bindstore_bindBtn);
		headIcon = (ImageView) findViewById(R.id.register_bindstore_headicon);
		locationText.setText(cityName);
		// The header name and avatar are filled only when a logged-in user is present; otherwise
		// they keep their layout defaults.
		if(UserLoginState.getUserInfo() != null){
			nickName.setText(UserLoginState.getUserInfo().nickname);
			mImageFetcher.loadImage(UserLoginState.getUserInfo().head_img, headIcon);
		}
	}
	
	@Override
	public void event() {
		super.event();
		locationText.setOnClickListener(this);
		locate.setOnClickListener(this);
		bindBtn.setOnClickListener(this);
		noStore.setOnClickListener(this);
	}
	
	/**
	 * The city label opens WheelActivity, whose result arrives in onActivityResult. The locate
	 * icon starts a Locate that reports to LocateBack. The bind button checks the city first. The
	 * no-store link sends the update request and then calls finish() straight away; the home
	 * screen is started from that request's callback.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_bindstore_locationText:
			Intent intent2 = new Intent(context,WheelActivity.class);
			startActivityForResult(intent2,ContentUtils.EDIT_INFO);
			break;
		case R.id.register_bindstore_locate:
			new Locate(context,new LocateBack(), true);
			break;
		case R.id.register_bindstore_bindBtn:
			isOpenCity();
			break;
		case R.id.register_bindstore_no_store:
			updateUserCityAndBindShop();
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 判断当前城市是否开通了店铺的需求
	 */
	private void isOpenCity() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cityCode ", cityid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.IS_OPEN_CITY,map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				if(JsonUtil.getJsonValueByKey(result, "isOpenCity").equals("1")){
					Intent intent = new Intent(context, MerchantActivity.class);
					intent.putExtra("attest", 1);
					startActivity(intent);
				}else{
					Utils.showDialogs(context,getString(R.string.register_bind_store_isopencity));
				}
			}
		});
		apiCaller.call(requestEntity,this);
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 121:
			Bundle bundle = data.getBundleExtra("data");
			provinceid = bundle.getString("provinceCode");
			cityid = bundle.getString("cityCode");
			areaid = bundle.getString("cityCode2");
			cityName = bundle.getString("ckCityName");
			locationText.setText(cityName);
			MyShared.saveData("my_province__id", provinceid);
			MyShared.saveData("my_city_id", cityid);
			MyShared.saveData("my_area_id", areaid);
			MyShared.saveData("my_city_name", cityName);
			break;
		}
	}
	/**
	 * 不绑定店铺 -> 更新用户所在城市 同时跳转到首页
	 */
	private void updateUserCityAndBindShop() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shop_id", 0);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("is_valida", 0);
		map.put("provinceid", MyShared.getString("my_province__id", "0"));
		map.put("cityid",MyShared.getString("my_city_id", "0"));
		map.put("areaid", MyShared.getString("my_area_id", "0"));
		map.put("realname", "");
		RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_CITY_BIND_SHOP, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				context.startActivity(new Intent(context,HomeAcitivity.class));	
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * On success, the ids and name are re-read from MyShared rather than from the Location
	 * argument, so the label shows whatever is stored there. On failure only the label changes and
	 * the previous ids are kept.
	 */
	private class LocateBack implements Locate.LocateCallback{

		@Override
		public void locateSuccess(Location location) {
			cityid = MyShared.getString("my_city_id", "0");
			provinceid = MyShared.getString("my_province__id", "0");
			areaid = MyShared.getString("my_area_id", "0");
			cityName= MyShared.getString("my_city_name", locateFail);
			locationText.setText(cityName);
		}

		@Override
		public void locateFail(String text) {
			locationText.setText(locateFail);
		}	
	}
}
