/*
 * Books a hairstyle service on one of the six days after today. Picking a day fetches that day's
 * time points from the server. Points that cannot start a long enough contiguous run are then
 * marked as reserved, and the user picks a free starting point. An "address" extra switches the
 * screen to shop mode; otherwise it is a home visit with an editable address. Submitting checks
 * the time, address and phone, creates the order, then opens the payment screen with the incoming
 * extras plus the new order id. The calendar and today fields are created by the MyAdapter
 * constructor, so initView must run before any date calculation.
 */
package com.lordenor.visit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.DCGridView;
import com.lordenor.visit.entity.HairStyleTimePoint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 预约下单
 * 
 */
public class VisitDefineOrderActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Index of the chosen day in the date grid, 0 to 5, meaning today plus index+1 days; -1 means
	 * no day, which getHairStyleTimePoint refuses with a toast.
	 */
	private int checkPositon = -1;
	// 选择上门时间服务点
	private int selectTimePosition = -1;
	private Calendar calendar;
	private Date today;
	private DCGridView dcGridView;
	private int[] isVisit = new int[6]; // 标记不可上门的日期
	private TextView chooseTime;
	private MyAdapter myAdapter;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
			Locale.CHINA);
	// 手机号
	private EditText telEdit;
	private DCGridView timeGridView;
	private VisitTimeAdapter timeAdapter;
	private TextView addressTv;
	private TextView addressTypeTv;
	/**
	 * After onCreate this no longer holds minutes but the number of consecutive time points an
	 * order occupies; sumitOrder and servicePointPlan2 both rely on that count.
	 */
	private int totalServiceTime; // 总上门时长
	// 上门服务时间点
	private List<HairStyleTimePoint> timePointList;
	/**
	 * Sent as is_to_shop; initView sets it to 1 when an address extra is present and 0 otherwise.
	 */
	private int visitType = 1;// 0上门 1到店

	// 上门信息
	private String dateStr; // 上门日期
	private String address;// 上门地址
	private String tel; // 手机
	private StringBuilder combTimeId; // 组合时间ID
	private StringBuilder combTime; // 组合时间
	private int learAddressPosition = 0;
	// 日期格式化
	private SimpleDateFormat sdf2 = new SimpleDateFormat("MM\u6708dd\u65e5", Locale.CHINA);
	private int showCount;
	private double ln;
	private double lat;
	private String cityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visit_reserve);
		// Rounds the minutes up to whole hours, minimum one, then adds one point: 90 minutes gives
		// hour 1 with remainder 30, so 2, then 3; 120 gives 2 then 3; 0 or 45 give 1 then 2.
		totalServiceTime = getIntent().getIntExtra("totalServiceTime", 0);
		int hour = totalServiceTime / 60;
		if (hour == 0 || totalServiceTime == 60) {
			totalServiceTime = 1;
		} else {
			if (totalServiceTime % 60>0) {
				totalServiceTime = hour + 1;
			} else {
				totalServiceTime = hour;
			}
		}

		totalServiceTime += 1;
		// initView must come before event and the time-point request, because it creates both
		// adapters and the shared calendar and today fields they use.
		initView();
		event();
		loate();
		
		// Preselects the first day, which is tomorrow, so the time points for it load straight
		// away without a tap.
		checkPositon = 0;
		
		myAdapter.notifyDataSetChanged();
		getHairStyleTimePoint();
	}
/**
 * 控件加载
 */
	@Override
	public void initView() {
		super.initView();
		// 标题
		TextView title = (TextView) findViewById(R.id.title_name);
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		// 上门日期值
		chooseTime = (TextView) findViewById(R.id.visit_reserve_choseDateId);
		telEdit = (EditText) findViewById(R.id.visit_reserve_telId);
		addressTv = (TextView) findViewById(R.id.visit_reserve_addressId);
		addressTypeTv = (TextView) findViewById(R.id.visit_reserve_addressTypeId);
		// A non-empty address extra means the booking is at a fixed shop address: the field loses
		// its icon and is disabled, which also makes onClick ignore taps on it.
		String address = getIntent().getStringExtra("address");
		if (address != null && !address.equals("")) {
			title.setText("\u6c99\u9f99\u9884\u7ea6");
			visitType = 1;
			addressTypeTv.setText("\u95e8\u5e97\u5730\u5740");
			addressTv.setCompoundDrawables(null, null, null, null);
			addressTv.setText(address);
			addressTv.setEnabled(false);
		} else {
			title.setText("\u4e0a\u95e8\u9884\u7ea6");
			visitType = 0;
			// Only in home-visit mode is the user's saved default address fetched; it may arrive
			// after the field is shown.
			getDefaultAddress();
			addressTypeTv.setText("\u4e0a\u95e8\u5730\u5740");
			addressTv.setEnabled(true);
		}
		 
		findViewById(R.id.visit_reserve_sumitBtnId).setOnClickListener(this);
		// The logged-in username is prefilled as the phone number; sumitOrder still validates
		// whatever the field holds.
		if (UserLoginState.getUserInfo() != null) {
			telEdit.setText(UserLoginState.getUserInfo().username);
		}
		// 最多六天数据
		dcGridView = (DCGridView) findViewById(R.id.visit_reserve_gridViewid);
		myAdapter = new MyAdapter();
		dcGridView.setAdapter(myAdapter);
		// 加载上门时间点
		timeGridView = (DCGridView) findViewById(R.id.visit_reserve_visitTime_gridViewid);
		timeAdapter = new VisitTimeAdapter();
		timeGridView.setAdapter(timeAdapter);

	}

	private void loate() {
		// 获取经纬度
		ln = Double.parseDouble(MyShared.getString("longitude", "0"));
		lat = Double.parseDouble(MyShared.getString("latitude", "0"));
		cityId = MyShared.getString("city_id", "0");
		if(ln==0&&lat==0){
			new Locate(context, new FindHairStylistLocate());
		}
	}
	/**
	 * 获取用户默认上门地址
	 */
	private void getDefaultAddress(){
		// Without a logged-in user no request is made and the address field stays empty.
		if (UserLoginState.getUserInfo() == null) {
			return;
		}
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("userServiceBaseInfo.customer_id", UserLoginState.getUserInfo().userid);
		RequestEntity entity=new RequestEntity("getDefaultComuseAddress.do", map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(context){
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String addressInfo=JsonUtil.getJsonValueByKey(result, "addressInfo");
				String address=JsonUtil.getJsonValueByKey(addressInfo, "comuse_address");
				// A missing value or the value "-1" leaves the field as it is.
				if (address!=null&&!address.equals("-1")) {
					addressTv.setText(address);
				}
				
			}
		});
		apiCaller.call(entity, context);
	}

	@Override
	public void event() {
		super.event();
		addressTv.setOnClickListener(this);
		dcGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Changing day drops any chosen time point and clears the displayed time, since
				// the old point index refers to another day's list.
				checkPositon = position;
				selectTimePosition = -1;
				chooseTime.setText("");
				myAdapter.notifyDataSetChanged();
				getHairStyleTimePoint();
			}
		});

		timeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				// Points with a non-empty reserved start, whether booked or marked by
				// servicePointPlan2, cannot be selected.
				if (timePointList.get(position).starttimeReserve != null
						&& !timePointList.get(position).starttimeReserve
								.equals("")) {
					return;
				}
				selectTimePosition = position;
				// Rebuilds the chosen day the same way as the date grid: today plus checkPositon+1
				// days.
				calendar.setTime(today);
				calendar.add(Calendar.DATE, checkPositon + 1);
				String dateStr = sdf2.format(calendar.getTime());
				chooseTime.setText(dateStr + " "
						+ timePointList.get(position).starttime);
				timeAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 上门预约提交
	 */
	private void sumitOrder() {
		// An empty time text means no point has been selected since the last day change, so
		// selectTimePosition may be -1 and must not be used.
		if (chooseTime.getText().toString().equals("")) {
			ToastUtil.showToast(context, "\u8bf7\u9009\u62e9\u4e0a\u95e8\u65f6\u95f4");
			return;
		} else {
			// 地址
			address = addressTv.getText().toString();
			if (address == null || address.equals("")) {
				ToastUtil.showToast(context, "\u8bf7\u586b\u5199\u4e0a\u95e8\u5730\u5740");
				return;
			}
			// 联系方式
			tel = telEdit.getText().toString();
			if (tel.equals("")) {
				ToastUtil.showToast(context, "\u8bf7\u586b\u5199\u8054\u7cfb\u7535\u8bdd");
				return;
			}
			if(!Utils.checkCallNumber(tel)){
				ToastUtil.showToast(context, "\u8bf7\u586b\u5199\u6b63\u786e\u7684\u8054\u7cfb\u7535\u8bdd");
				return;
			}
		}
		// 生成订单
		Map<String, Object> map = new HashMap<String, Object>();
		// The service id comes from the launching intent, defaulting to 0 if absent; the same id
		// was used to fetch the time points.
		map.put("userServiceOrder.hairstyle_id", getIntent().getIntExtra("id", 0));
		// 客户ID
		map.put("userServiceOrder.customer_id", UserLoginState.getUserInfo().userid);
		// 系统类型
		map.put("systype", "android");
		map.put("userServiceOrder.tenant_id", 0);
		map.put("userServiceOrder.shop_id", 0);
		// 上门时间
		map.put("userServiceOrder.come_date_str", dateStr);
		// 上门的详细地址
		map.put("userServiceOrder.come_address", address);
		// 上门服务开始时间
		map.put("userServiceOrder.start_time_str",
				timePointList.get(selectTimePosition).starttime);
		// 上门服务结束时间
		map.put("userServiceOrder.end_time_str",
				timePointList.get(selectTimePosition+totalServiceTime-1).endtime);
		// 联系方式
		map.put("userServiceOrder.tel_code", tel);
		// 总价
		map.put("userServiceOrder.all_price",
				getIntent().getDoubleExtra("totalPrice", 0.0d));
		// 套餐的描述字符串
		map.put("userServiceOrder.detail_package", getIntent().getStringExtra("project"));
		map.put("userServiceOrder.package_id", getIntent().getIntExtra("package_id", 0));

		// 预约的时间点ID及开始时间
		combTimeId = new StringBuilder();
		combTime = new StringBuilder();
		// Joins the ids and start times of the occupied points: with selectTimePosition 2 and
		// totalServiceTime 3, points 2, 3 and 4 give "id2,id3,id4" once the trailing comma is
		// removed; servicePointPlan2 keeps only points with enough following points selectable, so
		// these indexes exist.
		for (int i = 0; i < totalServiceTime; i++) {
			combTimeId.append(timePointList.get(selectTimePosition + i).id
					+ ",");
			combTime.append(timePointList.get(selectTimePosition + i).starttime
					+ ",");
		}
		// Removes the trailing comma left by the loop; the guard protects against an empty builder
		// when totalServiceTime is 0.
		if (combTimeId.length() > 0) {
			combTimeId.deleteCharAt(combTimeId.length() - 1);
		}
		if (combTime.length() > 0) {
			combTime.deleteCharAt(combTime.length() - 1);
		}
		map.put("userServiceOrder.order_time_point_id", combTimeId);
		map.put("userServiceOrder.order_time_point", combTime);
		// 是否上门服务
		map.put("userServiceOrder.is_to_shop", visitType);
		RequestEntity entity = new RequestEntity("createServiceOrderV2.do", map);
		ApiCaller caller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);			
				ToastUtil.showToast(context, "\u4e0a\u95e8\u8ba2\u5355\u63d0\u4ea4\u6210\u529f\uff01");
				String orderId = JsonUtil.getJsonValueByKey(result, "order_id");
				// 跳转到支付界面
				Intent intent = getIntent();
				// The launching intent is reused, so every extra it carried, such as id and
				// totalPrice, reaches the payment screen with orderId added; finish removes this
				// screen from the back stack.
				intent.setClass(VisitDefineOrderActivity.this, VisitPayActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				finish();
			}
		});
		caller.call(entity, this);
	}

	private class MyAdapter extends BaseAdapter {
		SimpleDateFormat sdf1;
		SimpleDateFormat sdf2;

		public MyAdapter() {
			// The constructor also sets the outer calendar and today fields, so today is fixed
			// when the screen is built and every later date calculation counts from it.
			calendar = Calendar.getInstance();
			today = new Date();
			sdf1 = new SimpleDateFormat("MM.dd", Locale.CHINA);
			sdf2 = new SimpleDateFormat("E", Locale.CHINA);
		}

		@Override
		public int getCount() {
			return 6;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_visit_reserve_date, null);
			View layout = view
					.findViewById(R.id.item_visit_reserve_layoutId);
			TextView dateTv = (TextView) view
					.findViewById(R.id.item_visit_reserve_dateId);
			TextView weekTv = (TextView) view
					.findViewById(R.id.item_visit_reserve_weekId);
			calendar.setTime(today);
			// Each position p shows today plus p+1 days, matching the offset used for requests and
			// the time label.
			calendar.add(Calendar.DATE, position + 1);
			String dateStr = sdf1.format(calendar.getTime());
			String weekStr = sdf2.format(calendar.getTime());
			// Drops a leading zero from the month, so "03.07" becomes "3.07".
			if (dateStr.startsWith("0")) {
				dateStr = dateStr.substring(1, dateStr.length());
			}
			dateTv.setText(dateStr);
			// The first cell gets a fixed label instead of the weekday name that the "E" pattern
			// gives.
			if (position == 0) {
				weekTv.setText("\u660e\u5929");
			} else {
				weekTv.setText(weekStr);
			}

			if (checkPositon == position) {
				layout.setBackgroundResource(R.drawable.shape_visit_reserve_item_date_select_bg);
				dateTv.setTextColor(getResources().getColor(R.color.white));
				weekTv.setTextColor(getResources().getColor(R.color.white));
			} else {
				layout.setBackgroundResource(R.drawable.shape_visit_reserve_item_date_bg);
				dateTv.setTextColor(getResources().getColor(
						R.color.visit_reserve_text));
				weekTv.setTextColor(getResources().getColor(
						R.color.visit_reserve_text));
			}
			return view;
		}
	}

	private class VisitTimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list is null until the first time-point response arrives, so the grid shows
			// nothing before that.
			return timePointList == null ? 0 : timePointList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_visit_reserve_time, null);
			View layout = view
					.findViewById(R.id.item_visit_reserve_layoutId);
			TextView timeTv = (TextView) view
					.findViewById(R.id.item_visit_reserve_tiemId);
			// 提示
			TextView markTv = (TextView) view
					.findViewById(R.id.item_visit_reserve_markId);
			// 如果是已经预约
			if (timePointList.get(position).starttimeReserve != null
					&& !timePointList.get(position).starttimeReserve
							.equals("")) {
				// Reserved points show their reserved start time with the reserved style.
				layout.setBackgroundColor(getResources().getColor(
						R.color.visit_time_bg2));
				timeTv.setTextColor(getResources().getColor(R.color.white));
				markTv.setTextColor(getResources().getColor(R.color.white));
				timeTv.setText(timePointList.get(position).starttimeReserve);
				markTv.setText("\u5df2\u7ea6");
			} else {
				layout.setBackgroundColor(getResources().getColor(
						R.color.visit_time_bg));
				timeTv.setText(timePointList.get(position).starttime);
				markTv.setText("\u53ef\u7ea6");
			}
			// Applied after the reserved or free styling so the chosen point's look overrides it.
			if (selectTimePosition == position) {
				timeTv.setText(timePointList.get(position).starttime);
				markTv.setText("\u5df2\u9009");
				layout.setBackgroundColor(getResources().getColor(
						R.color.title_bar));
				timeTv.setTextColor(getResources().getColor(R.color.white));
				markTv.setTextColor(getResources().getColor(R.color.white));
			}
			return view;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_reserve_addressId:
			// Disabled in shop mode, so the address picker opens only for home visits; its result
			// arrives in onActivityResult with request code 1.
			if (addressTv.isEnabled()) {
				Intent intent = new Intent(this, VisitAddressActivity.class);
				intent.putExtra("type", 2);
				startActivityForResult(intent, 1);
			}
			break;
		case R.id.visit_reserve_sumitBtnId:
			// Submission goes ahead only if IsLogin.isLogin returns true; sumitOrder reads the
			// user id from UserLoginState without a null check.
			if (IsLogin.isLogin(context)) {
				sumitOrder();
			}
			break;
		}

	}

	/*
	 * 得到上门时间点
	 */
	private void getHairStyleTimePoint() {
		if (checkPositon < 0) {
			ToastUtil.showToast(context, "\u8bf7\u5148\u9009\u62e9\u4e0a\u95e8\u65e5\u671f\uff01");
			return;
		}
		// dateStr is stored here and later sent by sumitOrder, so an order always uses the day
		// whose points were last requested.
		calendar.setTime(today);
		calendar.add(Calendar.DATE, checkPositon + 1);
		dateStr = sdf.format(calendar.getTime());
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceOrder.hairstyle_id",
				getIntent().getIntExtra("id", 0));
		map.put("userServiceOrder.come_date_str", dateStr);
		RequestEntity entity = new RequestEntity("getHairStyleTimePointV2.do",
				map);
		ApiCaller caller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onRequestPrepared() {
				super.onRequestPrepared();
				// The time text is disabled while the request runs and enabled again once a
				// successful response is handled.
				chooseTime.setEnabled(false);
			}

			@Override
			public void onResponseSuccess(String result) {
				String timePointJson = JsonUtil.getJsonValueByKey(result,
						"timePointlist");
				// The server list replaces the previous day's list before the time grid is
				// refreshed.
				timePointList = JsonUtil.toObjectList(timePointJson,
						HairStyleTimePoint.class);
				// 时间点不存在，则当前选中日期不可以上门
				if (timePointList == null || timePointList.isEmpty()) {
					// A day with no time points is flagged in isVisit at its grid index, and the
					// date grid is redrawn.
					isVisit[checkPositon] = 1;
					myAdapter.notifyDataSetChanged();
				} else {
					servicePointPlan2();
				}
				// The base callback runs only after the list has been processed.
				super.onResponseSuccess(result);
				chooseTime.setEnabled(true);
				timeAdapter.notifyDataSetChanged();
			}
		});
		caller.call(entity, this);
	}


	
	
	/**
	 * 时间点分配
	 */
	private void servicePointPlan2() {
		// Any free point (starttimeReserve null) that cannot start a run of contiguous points gets
		// marked as reserved, so the grid and click handler treat it as not selectable. From point
		// i, points i to i+totalServiceTime-1 must exist and each endtime must equal the next
		// starttime. Example: 3 needed, 8 points: only indices 0 to 5 can stay free.
		for (int i = 0; i < timePointList.size(); i++) {
			if (timePointList.get(i).starttimeReserve == null) {// 未预约 状态
																// starttimeReserve
																// 为已预约开始时间
				for (int j = 0; j < totalServiceTime - 1; j++) {
					// Not enough points remain after i for the whole run, so i is marked reserved
					// with its own times.
					if (i + j + 1 >= timePointList.size()) {
						timePointList.get(i).starttimeReserve = timePointList
								.get(i).starttime;
						timePointList.get(i).endtimeReserve = timePointList.get(
								i).endtime;
						break;
					}

					// A missing end or next start time breaks the run just as a gap does.
					if (timePointList.get(i + j).endtime == null
							|| timePointList.get(i + j + 1).starttime == null) {
						timePointList.get(i).starttimeReserve = timePointList
								.get(i).starttime;
						timePointList.get(i).endtimeReserve = timePointList.get(
								i).endtime;
						break;
					}
					if (!timePointList.get(i + j).endtime.equals(timePointList
							.get(i + j + 1).starttime)) {
						timePointList.get(i).starttimeReserve = timePointList
								.get(i).starttime;
						timePointList.get(i).endtimeReserve = timePointList.get(
								i).endtime;
						break;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (data != null) {
				// A cancelled picker returns no data, leaving the previous address in place.
				addressTv.setText(data.getStringExtra("address"));
			}
		}
	}
	private class FindHairStylistLocate implements Locate.LocateCallback {
		/**
		 * 获取经纬度成功
		 * @param location 
		 */
		@Override
		public void locateSuccess(Location location) {
			// Only the in-memory coordinates are updated; the city id is read again from shared
			// storage.
			ln =location.lng;
			lat =location.lat;
			cityId = MyShared.getString("city_id", "0");
		}

		@Override
		public void locateFail(String erroMsg) {
			
		}
	}
		
	
}
