/*
 * Shows one hair stylist's profile, fetched by the id extra, and routes taps to related screens.
 * onCreate reads the extras, binds views in initView, attaches listeners in event and then starts
 * getData. The getData success callback fills fxsDetail and dataList, after which setValue fills
 * the views and the grid adapter shows up to three show thumbnails. The isSearch extra switches
 * the bottom button between booking and adding a friend, and also reveals the home-page link. Most
 * tap targets in onClick do nothing until fxsDetail has arrived.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.dodowaterfall.widget.ScaleImageView;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.GetDistance;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.hairfriendcircle.ui.AddFriendActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.FXSDetail;
import com.lordenor.search.entity.Shop;
import com.lordenor.search.ui.HairstylistHairShows;
import com.lordenor.search.ui.MerchantDetailActivity;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.starshow.entity.StarShow2;
import com.lordenor.starshow.ui.StarShowDetailActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCGridView;
import com.lordenor.yuyue.ui.GoYuyueActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HairStylistDetail extends BaseActivity implements
		android.view.View.OnClickListener {

	/**
	 * Indexed by userjob minus one in setValue: userjob "1" gives the first title, "4" hits the
	 * empty slot and shows nothing, and "0" is handled separately as no title.
	 */
	public static String[] jobs = new String[] { "发型师", "高级发型师", "资深发型师", "",
			"技术总监", "店长", "首席设计师", "艺术总监", "形象设计师", "创意总监", "教育总监" };
	private List<StarShow2> dataList;
	private myAdapter adapter;
	private FXSDetail fxsDetail;
	private Button yuyueBtn;
	private TextView address;
	private TextView name;
	private TextView job;
	private ImageView goHomeBtn;
	private DCGridView gridView;
	private ImageView headImage;
	private ImageView sexImage;
	private TextView store;
	private TextView Signature;
	private Shop shop;
	private TextView myImageBtn;
	private TextView tellNum;
	private String id;
	private int isSearch;// 为 1 时按钮用于加好友，并显示主页入口

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_hairstylist_detail);
		id = getIntent().getStringExtra("id");
		// Defaults to 0 when the extra is absent, which selects booking mode.
		isSearch = getIntent().getIntExtra("isSearch", 0);
		mImageFetcher.setLoadingImage(R.drawable.nopicture);
		initView();
		event();
		getData();
	}

	@Override
	public void initView() {
		super.initView();
		((TextView) findViewById(R.id.title_name)).setText("详细资料");

		goHomeBtn = (ImageView) findViewById(R.id.go_home);
		goHomeBtn.setVisibility(View.VISIBLE);

		headImage = (ImageView) findViewById(R.id.hairStylist_detail_head_imageId);
		sexImage = (ImageView) findViewById(R.id.hairStylist_detail_sexId);
		name = (TextView) findViewById(R.id.hairStylist_detail_nameId);
		Signature = (TextView) findViewById(R.id.hairStylist_detail_SignatureId);
		tellNum = (TextView) findViewById(R.id.hairStylist_detail_telId);
		address = (TextView) findViewById(R.id.hairStylist_detail_addressId);
		store = (TextView) findViewById(R.id.hairStylist_detail_shopId);
		job = (TextView) findViewById(R.id.hairStylist_detail_jobId);
		gridView = (DCGridView) findViewById(R.id.hairStylist_detail_gridViewId);
		myImageBtn = (TextView) findViewById(R.id.hairStylist_detail_myImageBtnId);
		yuyueBtn = (Button) findViewById(R.id.hairStylist_detail_yuyueBtnId);
		dataList = new ArrayList<StarShow2>();
		adapter = new myAdapter();
		// The adapter reads the dataList field on every call, so getData can replace the list
		// object and only needs to notify the adapter afterwards.
		gridView.setAdapter(adapter);
		TextView home = (TextView) findViewById(R.id.right_text);
		home.setOnClickListener(this);
		home.setText("Ta的主页");
		// The home-page link is made visible only in search mode; otherwise it is left as the
		// layout sets it.
		if (isSearch == 1) {
			home.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs each time the screen becomes visible, after onCreate has bound yuyueBtn. In search
		// mode the button is relabelled for adding a friend; otherwise it is hidden when the
		// logged-in user is marked as a stylist (is_fxs "1").
		if (isSearch == 1) {
			yuyueBtn.setText("加Ta为好友");
		}
		else {
			if (UserLoginState.getUserInfo() != null && "1".equals(UserLoginState.getUserInfo().is_fxs)) {
				yuyueBtn.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void event() {
		super.event();
		myImageBtn.setOnClickListener(this);
		yuyueBtn.setOnClickListener(this);
		store.setOnClickListener(this);
		tellNum.setOnClickListener(this);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions map directly onto dataList, and getCount caps them at three, so
				// only the first three shows can be opened.
				Intent intent = new Intent(HairStylistDetail.this,
						StarShowDetailActivity.class);
				intent.putExtra("data", (Serializable) dataList.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void setValue() {
		super.setValue();
		// Called only from the getData success callback, and only once fxsDetail is non-null.
		mImageFetcher.loadImage(fxsDetail.head_img, headImage);
		name.setText(fxsDetail.nickname);
		address.setText(fxsDetail.address);
		store.setText(fxsDetail.shopname);
		Signature.setText(fxsDetail.fxs_desc);
		tellNum.setText(fxsDetail.mobile);
		// Any sex value other than "1", including null, shows the female icon.
		if ("1".equals(fxsDetail.sex))
			sexImage.setImageResource(R.drawable.sex_male);
		else
			sexImage.setImageResource(R.drawable.sex_female);
		// A non-numeric userjob, or a number above 11 or below 0, fails to parse or to index and
		// lands in the catch, which clears the job text just as 0 does.
		try {
			int j = Integer.parseInt(fxsDetail.userjob);
			if (j == 0)
				job.setText("");
			else
				job.setText(jobs[j - 1]);
		} catch (Exception e) {
			e.getStackTrace();
			job.setText("");
		}
	}

	/**
	 * Requests the stylist detail by id; the response carries the stylist under "hairStyleInfo"
	 * and their shows under "starList".
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.HAIRSTYLIST_DEYAIL, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "starList");
				String userInfo = JsonUtil.getJsonValueByKey(result,
						"hairStyleInfo");

				fxsDetail = JsonUtil.toObject(userInfo, FXSDetail.class);
				dataList = JsonUtil.toObjectList(res, StarShow2.class);
				// The adapter is notified even when no stylist came back, so the grid still
				// reflects whatever list was parsed, and getCount treats a null list as empty.
				if (fxsDetail != null) {
					setValue();
				}
				adapter.notifyDataSetChanged();
			}

		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	/**
	 * Looks up the shop by the stylist's user id rather than by shopid, then opens the merchant
	 * screen on success. onClick calls this only when fxsDetail has a non-empty shopid.
	 */
	private void getStoreInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.SHOP_INFO_BYUSER, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "shopInfo");
				shop = JsonUtil.toObject(res, Shop.class);
				// Computes the distance from the shop's coordinates to the latitude and longitude
				// stored in MyShared, passing empty strings when none are stored.
				shop.distanceStr = GetDistance.distance(shop.latitude,
						shop.longitude,
						MyShared.getString("latitude", ""),
						MyShared.getString("longitude", ""));

				Intent intent = new Intent(HairStylistDetail.this,
						MerchantDetailActivity.class);
				intent.putExtra("data", shop);
				startActivity(intent);

			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	/**
	 * Feeds the grid from dataList, showing at most three items.
	 */
	private class myAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			int size = 0;
			// Example: 5 shows give 3 cells, 2 shows give 2 cells, and a null list gives 0 cells.
			if (dataList != null && dataList.size() <= 3) {
				size = dataList.size();
			} else if (dataList != null && dataList.size() > 3) {
				size = 3;

			}
			return size;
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
			// A fresh 150 by 150 ScaleImageView is built on every call, and convertView is
			// ignored.
			ScaleImageView image = new ScaleImageView(HairStylistDetail.this);
			image.setScaleType(ScaleType.FIT_XY);
			image.setImageHeight(150);
			image.setImageWidth(150);
			// showpicfile is itself JSON text listing the show's files. Only the first file's
			// showpic is loaded, and a show with no files leaves the cell without a picture.
			List<ShowFile> imageUrl = JsonUtil.toObjectList(
					(dataList.get(position)).showpicfile, ShowFile.class);
			if (imageUrl != null && !imageUrl.isEmpty()) {
				mImageFetcher.loadImage(imageUrl.get(0).showpic, image);
			}
			return image;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hairStylist_detail_shopId:
			// Only a non-empty shopid triggers the shop lookup; otherwise the tap does nothing.
			if (fxsDetail != null && fxsDetail.shopid != null
					&& !"".equals(fxsDetail.shopid)) {
				getStoreInfo();
			}
			break;
		case R.id.hairStylist_detail_telId:
			if (fxsDetail != null) {
				CallPhone.dial(context, fxsDetail.mobile);
			}
			break;
		case R.id.hairStylist_detail_myImageBtnId: {
			if (fxsDetail == null) {
				break;
			}
			Intent intent = new Intent(this,
					HairstylistHairShows.class);
			intent.putExtra("id", fxsDetail.id);
			intent.putExtra("name", fxsDetail.nickname);
			startActivity(intent);
			break;
		}
		case R.id.right_text: {
			if (fxsDetail == null) {
				break;
			}
			Intent i = new Intent(context, HairStylistPageActivity.class);
			// The id extra is re-sent as an int, so it must be a decimal integer string here or
			// parseInt throws.
			i.putExtra("id", Integer.parseInt(id));
			i.putExtra("name", fxsDetail.nickname);
			startActivity(i);
		}
			break;
		case R.id.hairStylist_detail_yuyueBtnId:
			// In search mode the tap starts the friend check. Otherwise booking needs the stylist
			// to be verified (fxs_verify not "0") and to accept bookings (is_reserve not "0"), and
			// each failing case shows its own toast.
			if (IsLogin.isLogin(context)) {
				if (isSearch == 1) {
					IsFriend();
				}
				else {
					if (fxsDetail == null) {
						break;
					}
					if ("0".equals(fxsDetail.fxs_verify)) {
						ToastUtil.showToast(context, "当前发型师未认证，不能预约");
					}
					else if ("0".equals(fxsDetail.is_reserve)) {
						ToastUtil.showToast(context, "当前发型师未开启预约功能");
					}
					else {
						Intent intent = new Intent(this, GoYuyueActivity.class);
						// The stylist id is passed as an int under "data", together with the name,
						// head image and shop details.
						intent.putExtra("data", Integer.parseInt(fxsDetail.id));
						intent.putExtra("fxsName", fxsDetail.nickname);
						intent.putExtra("headImge", fxsDetail.head_img);
						intent.putExtra("shopid", fxsDetail.shopid);
						intent.putExtra("shopname", fxsDetail.shopname);
						intent.putExtra("address", fxsDetail.address);
						startActivity(intent);
					}
				}
				
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Blocks adding yourself by comparing the logged-in user id with this stylist's id. It then
	 * checks this pair with the ISEXIST_ADD_USER_FRIEND endpoint, and success opens
	 * AddFriendActivity for this id.
	 */
	private void IsFriend()
	{
		if (UserLoginState.getUserInfo().userid == Integer.parseInt(id)) {
			ToastUtil.showToast(context, "不能添加自己为好友");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.ISEXIST_ADD_USER_FRIEND, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Intent intent = new Intent(HairStylistDetail.this.context, AddFriendActivity.class);
				intent.putExtra("id", Integer.parseInt(id));
				HairStylistDetail.this.context.startActivity(intent);

			}
			
			@Override
			public void onResponseFailed(String result)
			{
				// This override does not call the parent failure handler, so it closes mDialog
				// itself before reading resultCode.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					int key = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
					// resultCode 2 means a request already exists or the two are already friends,
					// per the toast, and 1 shows the raw response. Other codes, or a missing or
					// non-numeric code, show nothing.
					switch (key) {
					case 1:Utils.showToast(HairStylistDetail.this.context, "出错啦：" + result);
						break;
					case 2:ToastUtil.showToast(HairStylistDetail.this.context, "你已经申请过了，等待对方验证\n或对方已经是你的好友了");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

}
