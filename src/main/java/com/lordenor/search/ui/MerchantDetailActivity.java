/*
 * Shows the details of one shop. The shop comes either from a Shop passed in the launching Intent
 * or, when only a user id is given, from a server request. The shop's fields fill the header views
 * (name, address, phone, star rating, distance, auth badge) and a picture pager. setValue then
 * starts getData, which pages recommended stylists five at a time into dataList. MyAdapter renders
 * that list, and a footer row asks for the next page until the server's totalCount is reached.
 * Clicks open sharing, a map, the phone dialer or a stylist's detail, or send an authentication
 * request whose path depends on the "attest" extra; initView must run before event and setValue
 * because both use the views it looks up.
 */
package com.lordenor.search.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.share.ShareActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.GetDistance;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.RecommentHairstyleEntity;
import com.lordenor.laction.PoiMapActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.entity.MapInfo;
import com.lordenor.search.entity.Shop;
import com.lordenor.starshow.entity.ShowFile;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCListview;
import com.lordenor.view.MyViewPager;
import com.lordenor.visit.ui.VisitDetailActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantDetailActivity extends BaseActivity implements
		OnClickListener {
	// title
	private ImageView rightImageView;
	private TextView titleTv;
	private ImageView goHome;
	// 轮转图
	private MyViewPager myViewPager;
	// 商户信息
	private TextView shopName, shopAddress, shopTell, starTotal, distance;
	private ImageView starLeveImage, reIcon;
	/**
	 * Stylists gathered across all loaded pages; getData only appends and never clears, so its
	 * size is both the number loaded so far and the adapter position of the footer row.
	 */
	private List<RecommentHairstyleEntity> dataList;
	private DCListview mDcListview;
	/**
	 * Set from the Intent or from getStoreInfo's response; while it is null, setValue changes
	 * nothing.
	 */
	private Shop shop;
	private SparseArray<SoftReference<View>> cacheSparse;

	private MyAdapter myAdapter = null;
	private TextView footView;
	/**
	 * User id from the Intent, 0 when absent; 0 means no server lookup is made.
	 */
	private int id;
	protected List<ShowFile> showpicfile; // 图片文件
	/**
	 * Both arrays are indexed by shop.total_comment_level, so levels run 0 to 5; for example level
	 * 3 shows dp_avg3 with the text "3.0".
	 */
	private int[] starImage = new int[] { R.drawable.dp_avg0, R.drawable.dp_avg1,
			R.drawable.dp_avg2, R.drawable.dp_avg3, R.drawable.dp_avg4,
			R.drawable.dp_avg5 };
	private String[] starText = new String[] { "0.0", "1.0", "2.0", "3.0",
			"4.0", "5.0" };
	/**
	 * Intent extra, 0 by default; only the value 1 sends the attest button to the real-name dialog
	 * instead of a plain application.
	 */
	private int attest;
	private double ln;
	private double lat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_merchant_detail);
		mImageFetcher.setLoadingImage(R.drawable.head_icon);

		// Last stored device coordinates, "0" when none are saved; parseDouble throws if a stored
		// value is not numeric.
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));

		// A "data" extra takes precedence over "id": when both are present the shop is shown
		// directly and nothing is fetched.
		shop = (Shop) getIntent().getSerializableExtra("data");
		id = getIntent().getIntExtra("id", 0);
		cacheSparse = new SparseArray<SoftReference<View>>();
		attest = getIntent().getIntExtra("attest", 0);
		initView();
		event();
		if (shop != null) {
			setValue();
		} else if (id != 0) {
			getStoreInfo(id);
		}
	}

	@Override
	public void initView() {
		super.initView();
		context = this;

		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("商户详情");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		rightImageView = (ImageView) findViewById(R.id.right_image);
		rightImageView.setBackgroundResource(R.drawable.selector_share_icon);
		rightImageView.setVisibility(View.VISIBLE);
		myViewPager = (MyViewPager) findViewById(R.id.merchant_detail_myViewPagerId);
		View whereView = findViewById(R.id.merchant_detail_where_item);
		whereView.setOnClickListener(this);

		shopName = (TextView) findViewById(R.id.merchant_detail_name);
		shopAddress = (TextView) findViewById(R.id.merchant_detail_where);
		shopTell = (TextView) findViewById(R.id.merchant_detail_tel);
		starTotal = (TextView) findViewById(R.id.merchant_detail_star_total);
		distance = (TextView) findViewById(R.id.merchant_detail_juli);
		starLeveImage = (ImageView) findViewById(R.id.merchant_detail_star_img);
		reIcon = (ImageView) findViewById(R.id.merchant_detail_re_ico);

		dataList = new ArrayList<RecommentHairstyleEntity>();
		mDcListview = (DCListview) findViewById(R.id.merchant_detail_listv);
		footView = new TextView(this);
		footView.setText("查看更多");
		footView.setPadding(0, 15, 0, 15);
		footView.setTextSize(15);
		footView.setGravity(Gravity.CENTER);
		myAdapter = new MyAdapter();
		mDcListview.addFooterView(footView);
		mDcListview.setAdapter(myAdapter);
	}

	/**
	 * Refreshes the stylist rows each time the screen becomes visible again, for example after
	 * returning from a stylist's detail.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		myAdapter.notifyDataSetChanged();
	}

	@Override
	public void setValue() {
		super.setValue();
		if (shop != null) {
			shopName.setText(shop.shopname);
			shopAddress.setText(shop.address);
			shopTell.setText(shop.telephone);
			// The rating level picks the image and the matching "n.0" label from the two parallel
			// arrays.
			starLeveImage.setImageResource(starImage[shop.total_comment_level]);
			starTotal.setText(starText[shop.total_comment_level]);
			// The distance text is computed by Utils.getDistance from the stored device position
			// and the shop's coordinates.
			distance.setText(Utils.getDistance(ln, lat, shop.latitude, shop.longitude));
			if (shop.is_auth == 1) {
				reIcon.setVisibility(View.VISIBLE);
			} else {
				reIcon.setVisibility(View.GONE);
			}
			// Requests the page held in page for this shop; setValue runs once per shop load, so
			// the first page is fetched as soon as a shop is known.
			getData();
			// The pictures arrive as a JSON string in shop.showpicfile and are parsed into
			// ShowFile objects before being handed to the pager with the display width.
			showpicfile = JsonUtil.toObjectList(shop.showpicfile,
					ShowFile.class);
			int diaplayWidth= getWindowManager().getDefaultDisplay().getWidth();  
			myViewPager.setContent(showpicfile,diaplayWidth);
		}

	}

	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		findViewById(R.id.merchant_detail_telView).setOnClickListener(this);
		findViewById(R.id.shop_detail_attest).setOnClickListener(this);

		mDcListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the footer sits right after the last item and loads the next page
				if (position == dataList.size()) {
					// page is raised before the request, so each footer tap fetches the following
					// five; e.g. after page 1 returns 5 items, a tap at position 5 asks for pageNo
					// 2.
					page += 1;
					getData();
				} else {
					Intent intent = new Intent(context,
							VisitDetailActivity.class);
					// user_id is held as a string in the entity and parsed to an int for
					// VisitDetailActivity; a non-numeric id throws here.
					intent.putExtra("id", Integer.parseInt(dataList
							.get(position).user_id));
					intent.putExtra("address", shop.address);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Fetches the shop bound to a user id. On success it reads "shopInfo" into shop, fills
	 * distanceStr through GetDistance from the stored coordinates (empty strings when none are
	 * saved), and calls setValue, which in turn loads the stylists.
	 */
	private void getStoreInfo(int id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("user_id", id);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.SHOP_INFO_BYUSER, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				String res = JsonUtil.getJsonValueByKey(result, "shopInfo");
				shop = JsonUtil.toObject(res, Shop.class);
				shop.distanceStr = GetDistance.distance(shop.latitude,
						shop.longitude,
						MyShared.getString("latitude", ""),
						MyShared.getString("longitude", ""));
				setValue();

			}
		});
		apiCaller.call(requestEntity, this);
	}

	private int page = 1;// 加载更多的发型师数据
	private int totalcount = 0;

	/**
	 * 获取商户推荐的发型师列表
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();

		// The page size is fixed at 5, and the "查看更多" paging arithmetic relies on it.
		map.put("shop.shop_id", shop.shopid);
		map.put("pageNo", page);
		map.put("pageSize", 5);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.GET_SHOP_RECOMMEND_HAIRSTYLIST, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The server's totalCount is the total number of stylists across all pages, not
				// the size of this page.
				totalcount = Integer.parseInt(JsonUtil.getJsonValueByKey(
						result, "totalCount"));
				String res = JsonUtil.getJsonValueByKey(result, "list");
				dataList.addAll(JsonUtil.toObjectList2(res,
						RecommentHairstyleEntity.class));
				// Once the loaded rows reach totalCount the footer is removed, so no further page
				// can be requested; e.g. totalCount 12 loads pages of 5, 5 and 2, and the footer
				// goes after the third.
				if (totalcount <= dataList.size()) {
					mDcListview.removeFooterView(footView);
				}
				myAdapter.notifyDataSetChanged();

			}

		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * Sends an authentication request for the logged-in user to this shop; without a logged-in
	 * user it shows the login dialog and sends nothing.
	 */
	private void applicationAttest() {
		if (UserLoginState.getUserInfo() == null) {
			Utils.showLoginDialog(this, "请先登录");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("shop_id", shop.shopid);
			map.put("user_id", UserLoginState.getUserInfo().userid);

			RequestEntity requestEntity = new RequestEntity(
					URLUtils.APPLY_SHOP_AUTH, map);

			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);

					ToastUtil.showToast(context, "申请成功,请等待商户审核");

				}

				@Override
				public void onResponseFailed(String result) {
					// This override does not call super and dismisses the progress dialog itself.
					// resultCode defaults to 1, so a response without a parsable code shows the
					// generic failure. 2 means an application is already pending and 3 means the
					// user is already a certified stylist; any other code shows no message.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					int resultCode = 1;
					try {
						resultCode = Integer.parseInt(JsonUtil
								.getJsonValueByKey(result, "resultCode"));
					} catch (Exception e) {
						e.getStackTrace();

					}
					switch (resultCode) {
					case 1:
						ToastUtil.showToast(context, "申请失败");
						break;
					case 2:
						ToastUtil.showToast(context, "您已经申请过了,请等待商户审核");
						break;
					case 3:
						ToastUtil.showToast(context, "您已经是认证发型师了");
						break;
					}

				}
			});
			apiCaller.call(requestEntity, this);
		}
	}

	/**
	 * Reached only from showDialog, that is when attest is 1. It binds the logged-in user to this
	 * shop with the province, city and area ids kept in MyShared ("0" when unset) and the given
	 * real name. On success it opens HomeAcitivity and finishes this screen.
	 */
	private void updateUserCityAndBindShop(String realname) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shop_id", shop.shopid);
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("is_valida", 1);
		map.put("provinceid",
				MyShared.getString("my_province__id", "0"));
		map.put("cityid", MyShared.getString("my_city_id", "0"));
		map.put("areaid", MyShared.getString("my_area_id", "0"));
		map.put("realname", realname);

		RequestEntity requestEntity = new RequestEntity(
				URLUtils.UPDATE_CITY_BIND_SHOP, map);

		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				ToastUtil.showToast(context, "申请成功,请等待商户审核");
				startActivity(new Intent(context, HomeAcitivity.class));
				finish();

			}

			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Same result-code handling as applicationAttest: unparsable responses count as 1,
				// and codes other than 1, 2 and 3 show nothing.
				int resultCode = 1;
				try {
					resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(
							result, "resultCode"));
				} catch (Exception e) {
					e.getStackTrace();

				}
				switch (resultCode) {
				case 1:
					ToastUtil.showToast(context, "申请失败");
					break;
				case 2:
					ToastUtil.showToast(context, "您已经申请过了,请等待商户审核");
					break;
				case 3:
					ToastUtil.showToast(context, "您已经是认证发型师了");
					break;
				}

			}
		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	public void goHome(View v) {
		// After the base handling this screen is finished, so it does not stay on the back stack.
		super.goHome(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.right_image:
			Intent intent = new Intent(this, ShareActivity.class);
			// Sharing needs a current pager image; the message is the shop name, a newline and the
			// address, and String.valueOf turns a null name into "null".
			if (myViewPager != null && myViewPager.getCurrentImageUrl() != null) {
				intent.putExtra("imageUrl", myViewPager.getCurrentImageUrl());
				intent.putExtra(
						"message",
						new StringBuilder(String.valueOf(shop.shopname))
								.append("\n").append(shop.address).toString());
				startActivity(intent);
				overridePendingTransition(R.anim.push_down_in, R.anim.normal);
			} else {
				ToastUtil.showToast(context, "没有可分享的图片");
			}

			break;
		case R.id.merchant_detail_where_item:
			// The map screen receives a one-entry MapInfo list built from the shop's name, address
			// and coordinates.
			if (shop != null) {
				Intent mapIntent = new Intent(context, PoiMapActivity.class);
				List<MapInfo> mapInfoList = new ArrayList<MapInfo>();
				MapInfo mapInfo = new MapInfo();
				mapInfo.name = shop.shopname;
				mapInfo.address = shop.address;
				mapInfo.latitude = shop.latitude;
				mapInfo.longitude = shop.longitude;
				mapInfoList.add(mapInfo);
				mapIntent.putParcelableArrayListExtra("data",
						(ArrayList<MapInfo>) mapInfoList);
				startActivity(mapIntent);
			}

			break;
		case R.id.shop_detail_attest:
			// attest 1 comes from the registration's bind-salon step: bind with the real name
			if (attest == 1) {
				showDialog();
			} else {
				applicationAttest();
			}
			break;
		case R.id.merchant_detail_telView:
			// Dials only when the shop has a non-empty phone number.
			if (shop != null && shop.telephone != null && !"".equals(shop.telephone)) {
				CallPhone.dial(this, shop.telephone);
			}
			break;
		}
	}

	public static String[] jobs = { "发型师", "高级发型师", "资深发型师", "", "技术总监",
			"店长", "首席设计师", "艺术总监", "形象设计师", "创意总监", "教育总监" };

	/**
	 * Asks for a real name before binding. Cancel still binds, with an empty name. Confirm
	 * requires a non-empty trimmed name; otherwise it shows a toast and keeps the dialog open.
	 */
	private void showDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_attest,
				null);
		TextView cancel = (TextView) view
				.findViewById(R.id.grab_order_dialog_cancelId);
		TextView define = (TextView) view
				.findViewById(R.id.grab_order_dialog_defineId);
		final EditText editText = (EditText) view
				.findViewById(R.id.grab_order_dialog_editTextId);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updateUserCityAndBindShop("");

			}
		});
		define.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String realName = editText.getText().toString().trim();
				if (realName.equals("")) {
					ToastUtil.showToast(context, "亲，你还没填写真实姓名");
					return;
				} else {
					updateUserCityAndBindShop(realName);
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Renders one row per entry in dataList. getItem and getItemId return null and 0, so click
	 * handlers read dataList by position instead.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return dataList != null ? dataList.size() : 0;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A fresh row is inflated on every call and convertView is not reused.
			View v = LayoutInflater.from(context).inflate(
					R.layout.item_home_visit_project, null);
			ImageView img = (ImageView) v.findViewById(R.id.visitdetail_news_pic);
			TextView projectTv = (TextView) v
					.findViewById(R.id.item_visit_detail_project);
			TextView projectDes = (TextView) v
					.findViewById(R.id.item_visit_detail_projectDes);
			TextView priceTv = (TextView) v
					.findViewById(R.id.item_visit_detail_project_Price);
			Button yuyueBtn = (Button) v
					.findViewById(R.id.item_visit_detail_yuyueBtn);
			mImageFetcher.loadImage(dataList.get(position).head_img, img);
			projectTv.setText(dataList.get(position).nickname);
			priceTv.setText("¥" + dataList.get(position).low_price);
			// Shows qual_honour, or the "(暂无描述)" placeholder when it is null or empty.
			if (dataList.get(position).qual_honour != null
					&& !dataList.get(position).qual_honour.equals("")) {
				projectDes.setText(dataList.get(position).qual_honour);
			} else {
				projectDes.setText("(暂无描述)");
			}

			// The booking button opens the same stylist detail as tapping the row, passing the
			// parsed user id and the shop address.
			yuyueBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							VisitDetailActivity.class);
					intent.putExtra("id",
							Integer.parseInt(dataList.get(position).user_id));
					intent.putExtra("address", shop.address);
					startActivity(intent);
				}
			});

			return v;
		}

	}

}
