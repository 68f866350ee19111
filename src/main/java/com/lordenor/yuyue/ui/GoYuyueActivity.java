/*
 * Books an in-store appointment with the stylist whose id arrives in the "data" extra. onCreate
 * reads the extras, builds the views, fills phone and sex from the logged-in user, and sends two
 * independent requests: one for booking flags over the next seven days and one for the stylist's
 * packages. One ListView is shown in dialogs both as the day list and as the package list; the
 * outer field type (1 days, 2 packages) decides which selection a tap changes, and one adapter
 * class draws either list. Tapping the time fetches the slots for the chosen date into a
 * PickTimeDialog, and submit checks the form, posts the chosen slot and opens the order detail
 * screen.
 */
package com.lordenor.yuyue.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.widget.PickTimeDialog;
import com.lordenor.yuyue.entity.HairStyleWorkDayInfo;
import com.lordenor.yuyue.entity.HairStyleWorkTimeInfo;
import com.lordenor.yuyue.entity.PackagerInfo;
import com.lordenor.yuyue.entity.ReserveInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Also acts as a NumberPicker.Formatter that pads single digits with a zero.
 */
public class GoYuyueActivity extends BaseActivity implements View.OnClickListener, NumberPicker.Formatter{
	protected static final String TAG = "EvaluateTaActivity";
	private ImageView icoImageView,goHome;
	private TextView FxsNameTextView,titleTv;
	private TextView dateTextView,timeTextView,projectTextView;
	private ListView workDaysListView;
	private EditText myNameEditText,telEditText;
	private Button subButton;
	private RadioGroup sexRadioGroup;
	private RelativeLayout projectLayout;
	private WorkDaysAdapter projectAdapter;
	/**
	 * Slots for the chosen date, with rows missing a start or end time removed; set to null when
	 * none are left. CurrentItem indexes into it.
	 */
	private List<HairStyleWorkTimeInfo> TimeInfo ;
	private List<PackagerInfo> packageInfo;
	private String fxsName,headImageUrl;
	/**
	 * fxsid and projectIndex are -1 when their extras are missing, and projectIndex -1 means no
	 * package is preselected. CurrentItem is the slot position reported by the PickTimeDialog
	 * callback.
	 */
	private int fxsid,CurrentItem,projectIndex;
	/**
	 * One reserveFlag per day, index 0 being today. getView shows 1 as rest, 2 as full and 3 as
	 * bookable, and only 3 can be selected; entries the response does not fill stay 0.
	 */
	private int[] workDayInfo = new int[7];
	private PickTimeDialog pickTimeDialog;
	private SpannableString dateTitle ;
	/**
	 * Stays null until the work-day response arrives.
	 */
	private WorkDaysAdapter workDaysAdapter;
	/**
	 * Created in each WorkDaysAdapter constructor and shared by getView and the date dialog
	 * callback, so it is set before use on every path.
	 */
	private Calendar calendar;
	/**
	 * 1 or 2, matching radio buttons ck1 and ck2.
	 */
	private int sex = 1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyue_goyuyue);

		dateTitle = new SpannableString("预约日期 (最近7天)");
		// Both spans start at index 4, so the first four characters keep the normal style and the
		// rest is drawn at 26 px in gray.
		dateTitle.setSpan(new AbsoluteSizeSpan(26), 4, dateTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dateTitle.setSpan(new ForegroundColorSpan(Color.GRAY), 4, dateTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 

		// The extras are read before initView, because initView shows fxsName and loads
		// headImageUrl.
		fxsid=getIntent().getIntExtra("data",-1);
		projectIndex = getIntent().getIntExtra("projectIndex", -1);
		fxsName = getIntent().getStringExtra("fxsName");
		headImageUrl = getIntent().getStringExtra("headImge");
		initView();
		setValue();
		event();
		// The two requests run independently, so their responses may arrive in either order.
		getHairStyleWorkDayInfo();
		getHairStylePackageInfo();
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("到店-预约");
		icoImageView = (ImageView) findViewById(R.id.goyuyue_ico);
		FxsNameTextView = (TextView) findViewById(R.id.goyuyue_name);
		dateTextView = (TextView) findViewById(R.id.goyuyue_date_tv);
		timeTextView = (TextView) findViewById(R.id.goyuyue_time_tv);
		projectTextView = (TextView) findViewById(R.id.goyuyue_project_tv);
		projectLayout = (RelativeLayout) findViewById(R.id.goyuyue_project_relayout);
		myNameEditText = (EditText) findViewById(R.id.goyuyue_myname_edt);
		telEditText = (EditText) findViewById(R.id.goyuyue_tel_edt);
		subButton = (Button) findViewById(R.id.goyuyue_submit);
		sexRadioGroup = (RadioGroup) findViewById(R.id.goyuyue_sex_grp);
		
		FxsNameTextView.setText(fxsName);
		mImageFetcher.loadImage(headImageUrl,icoImageView);
		// Built in code rather than taken from the layout, because it is passed to dialogs as
		// their content.
		workDaysListView = new ListView(context);
		workDaysListView.setDividerHeight(0);
		// Creating this adapter also creates the shared calendar.
		projectAdapter = new WorkDaysAdapter(2);
	}
	
	@Override
	public void setValue() {
		super.setValue();
		if (telEditText != null) {
			// The saved phone is filled in only when it is neither empty nor "0".
			if(!"".equals(UserLoginState.getUserInfo().tel) && !"0".equals(UserLoginState.getUserInfo().tel)){
				telEditText.setText(UserLoginState.getUserInfo().tel);
			}		
		}
		// parseInt throws on a non-numeric value, and any number other than 1 checks ck2.
		sex = Integer.parseInt(UserLoginState.getUserInfo().sex);
		if(sex == 1){
			sexRadioGroup.check(R.id.ck1);
		}else{
			sexRadioGroup.check(R.id.ck2);
		}
	}

	@Override
	public void event() {
		super.event();
		// Registered after setValue has made its check, so the first check does not pass through
		// this listener.
		sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.ck1:
					sex = 1;
					break;
				case R.id.ck2:
					sex = 2;
					break;
				default:
					break;
				}
			}
		});
		workDaysListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					// Day mode ignores taps on resting or full days; redrawing the list moves the
					// green box to the new selection.
					if(type==1&&workDayInfo!=null){
						if (workDayInfo[position] == 3) {
							selectPosition = position;
							workDaysAdapter.notifyDataSetChanged();
						}
					}else if(type==2){
						projectSelectPosition = position;
						projectAdapter.notifyDataSetChanged();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				
			}
		});
		timeTextView.setOnClickListener(this);
		dateTextView.setOnClickListener(this);
		projectLayout.setOnClickListener(this);
		subButton.setOnClickListener(this);
	}
	
	/**
	 * Fills workDayInfo from the "reserveCaseList" array and attaches a fresh day adapter.
	 */
	private void getHairStyleWorkDayInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", fxsid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.HairStyle_WorkDayInfo, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "reserveCaseList");
				List<HairStyleWorkDayInfo> Info = JsonUtil.toObjectList(res, HairStyleWorkDayInfo.class);
				// preselect the first day that can still be booked
				boolean flag = true;
				// Example: flags 1, 2, 3, 3 make selectPosition 2. When no day is 3,
				// selectPosition keeps its earlier value, 0 at first.
				for (int i = 0; i < Info.size(); i++) {
					workDayInfo[i] = Info.get(i).reserveFlag;
					if (flag&&workDayInfo[i] == 3) {
						selectPosition = i;
						flag = false;
					}
					
				}	
				// Built after the flags are stored, so its first draw shows them.
				workDaysAdapter = new WorkDaysAdapter(1);
				workDaysListView.setAdapter(workDaysAdapter);
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
	/**
	 * Needs a chosen date. The request sends it without its weekday, and a non-empty result opens
	 * the slot picker.
	 */
	private void getHairStyleWorkTimeInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", fxsid);
		if ("".equals(dateTextView.getText().toString())) {
			Utils.showToast(context, "请选择预约日期");
		} else {
			String data = dateTextView.getText().toString();
			// sdf1 writes the weekday as a three-character Chinese name, so cutting the last three
			// characters leaves yyyy-MM-dd followed by the space.
			map.put("currdate", data.subSequence(0, data.length() - 3));
			RequestEntity requestEntity = new RequestEntity(URLUtils.HairStyle_WorkTimeInfo, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String res = JsonUtil.getJsonValueByKey(result, "list");
					TimeInfo = JsonUtil.toObjectList(res, HairStyleWorkTimeInfo.class);
					if(TimeInfo!=null && !TimeInfo.isEmpty()){					
						// The i-- makes the loop check again the element that moved into slot i.
						// Example: with nulls at positions 1 and 2, removing 1 shifts the old 2
						// into 1, which is then checked.
						for (int i = 0; i < TimeInfo.size(); i++) {
							if (TimeInfo.get(i).starttime == null || TimeInfo.get(i).endtime == null) {
								TimeInfo.remove(i);
								i--;
							}
						}
						if(TimeInfo.isEmpty()){
							Utils.showToast(context, "预约已满");
							TimeInfo = null;
							return;
						}
						// timeTextView is handed to the dialog. doSubmit later splits its text on
						// "-" into start and end, and uses CurrentItem to pick the slot id.
						pickTimeDialog = new PickTimeDialog(GoYuyueActivity.this,timeTextView,TimeInfo,new PickTimeDialog.PickTimeCallBack() {				
							@Override
							public void PickCallBack(int position, String selectMsg) {
								CurrentItem = position;
							}
						});
						pickTimeDialog.showReservationDailog();
					}else{
						Utils.showToast(context, "预约已满");
					}			
				}
			});
			apiCaller.call(requestEntity, this);
		}
	}
	
	/**
	 * Package row picked in the dialog. It starts at 0, so confirming without a tap chooses the
	 * first package.
	 */
	private int projectSelectPosition = 0;
	/**
	 * Day row picked in the dialog, counted in days from today.
	 */
	private int selectPosition = 0;
	/**
	 * Locale.CHINA sets the weekday names, and callers rely on them being three characters.
	 */
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA);
	private int type = 1;
	/**
	 * Package labels shown in the list and submitted as reserve_project. It stays null when no
	 * packages arrive, and the project row then shows a toast.
	 */
	private String[] packageInfo2;

	private void getHairStylePackageInfo(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", fxsid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.HairStyle_PackageInfo, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "packageInfo");
				if(res.equals("null") || res.equals("")){
					return;
				}
				packageInfo = JsonUtil.toObjectList(res, PackagerInfo.class);
				if(packageInfo==null || packageInfo.isEmpty() ){
					return;
				}
					// Each label is the name, two spaces and the price in parentheses followed by
					// 元.
					packageInfo2 = new String[packageInfo.size()];
					for(int p=0;p<packageInfo2.length;p++){
						packageInfo2[p] = packageInfo.get(p).package_name+"  ("+packageInfo.get(p).package_price+"元"+")";
						projectAdapter.notifyDataSetChanged();	
					}
					// projectIndex comes from the launching screen and preselects a package. An
					// index past the list is caught and leaves the project text empty and the
					// selection as it was.
					if(projectIndex != -1){
						try {
							projectTextView.setText(packageInfo2[projectIndex]);
							projectSelectPosition = projectIndex;
						} catch (ArrayIndexOutOfBoundsException e) {
							e.printStackTrace();
						}
					}
			
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	private void doSubmit(){
		// The name is rejected when null, empty or a single space.
		if(myNameEditText.getText()==null||"".equals(myNameEditText.getText().toString())||" ".equals(myNameEditText.getText().toString())){	
			Utils.showToast(context, "请输入姓名");
		}else{
			if ("".equals(telEditText.getText().toString())) {
				Utils.showToast(context, "请输入正确的手机号码");
			}else if(!Utils.checkCallNumber(telEditText.getText().toString())){
				Utils.showToast(context, "请输入正确的电话号码");
			} else if ("".equals(dateTextView.getText().toString())) {
				Utils.showToast(context, "请选择预约日期");
			} else if ("".equals(timeTextView.getText().toString())) {
				Utils.showToast(context, "请选择预约时间");
			} else if ("".equals(projectTextView.getText().toString())) {
				Utils.showToast(context, "请选择预约项目");
			} else {							
				// Time[0] becomes starttime and Time[1] becomes endtime.
				String[]Time = timeTextView.getText().toString().split("-");
	
				Map<String,Object> map = new HashMap<String, Object>();
				
				String date = dateTextView.getText().toString();
				// The slot id comes from the last fetched TimeInfo at CurrentItem.
				map.put("user_order_id", TimeInfo.get(CurrentItem).id);
				map.put("userid",UserLoginState.getUserInfo().userid);
				map.put("sex",sex);
				map.put("systype", "android");
				map.put("huserid",fxsid );
				map.put("starttime",Time[0]);
				map.put("endtime", Time[1]);
				map.put("name", myNameEditText.getText().toString());
				map.put("phone",telEditText.getText().toString());
				map.put("reserve_project",projectTextView.getText().toString());
				map.put("reserve_date",date.subSequence(0, date.length()-3) );
				RequestEntity requestEntity = new RequestEntity(URLUtils.SaveReserve, map);
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){	
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						Utils.showToast(context, "提交成功,请支付");
						String reserve_id = JsonUtil.getJsonValueByKey(result, "reserve_id");
						ReserveInfo reserveInfo = new ReserveInfo();
						// A failure while parsing reserve_id or shopid is caught. The detail
						// screen still opens with whatever fields were set before the failure.
						try {
							reserveInfo.reserve_id = Integer.parseInt(reserve_id);
							reserveInfo.project = projectTextView.getText().toString();
							reserveInfo.date = dateTextView.getText().toString();
							reserveInfo.time = TimeInfo.get(CurrentItem).starttime;
							reserveInfo.fxsName = fxsName;
							reserveInfo.fxsid = fxsid;
							reserveInfo.telNum = telEditText.getText().toString();
							// shopid, shopname and address come from the intent that launched this
							// screen.
							reserveInfo.shopid = Integer.parseInt(getIntent().getStringExtra("shopid"));
							reserveInfo.shopname = getIntent().getStringExtra("shopname");
							reserveInfo.address = getIntent().getStringExtra("address");
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(context,YuyueOrderDetailActivity.class);
						intent.putExtra("data", reserveInfo);
						startActivity(intent);
						// Closes the form, so going back skips it.
						finish();
					}

				});
				apiCaller.call(requestEntity, this);			
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goyuyue_date_tv:
			// The adapter is set again on every open, because the same ListView may be holding the
			// package adapter, and type is reset so taps change the day.
			workDaysListView.setAdapter(workDaysAdapter);
			type = 1;
			Utils.showCustomDialogs(context, dateTitle, workDaysListView, new Utils.DialogCallBack() {
				@Override
				public void callBack() {
					// The date is today plus selectPosition days. The time is cleared because its
					// slots belong to the old date.
					calendar.setTime(new Date());
					calendar.add(Calendar.DAY_OF_MONTH, selectPosition);
					dateTextView.setText(sdf1.format(calendar.getTime()));
					timeTextView.setText("");
				}
			});
			
			break;
		case R.id.goyuyue_time_tv:
			getHairStyleWorkTimeInfo();
			break;
		case R.id.goyuyue_project_relayout:
			if(packageInfo2!=null && packageInfo2.length>0){
				type = 2;
				workDaysListView.setAdapter(projectAdapter);
				int height ;
				// Integer division: 11 packages give 3*200 = 600, which keeps wrap content; from
				// 12 packages on the height is capped at 600.
				if(packageInfo2.length/3 *200 > 600){
					height = 600;
				}else{
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
				Utils.showCustomDialogs(context, "选择预约项目", workDaysListView, height, new Utils.DialogCallBack() {	
					@Override
					public void callBack() {
						projectTextView.setText(packageInfo2[projectSelectPosition]);			
					}
				});
			}else{
				ToastUtil.showToast(context, "该发型师还没有套餐信息！");
			}

			break;
		case R.id.goyuyue_submit:
			doSubmit();
			break;
		default:
			break;
		}
	}

	private static final int REQUEST_CODE = 1010;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The date extra is applied only when the returned result code equals REQUEST_CODE.
		switch (resultCode) {
		case REQUEST_CODE:
			dateTextView.setText(intent.getStringExtra("date"));
			break;

		default:
			break;
		}
	}

	/**
	 * Its own type field hides the outer one and is fixed per instance: 1 draws the seven days and
	 * 2 draws the package labels.
	 */
	private class WorkDaysAdapter extends BaseAdapter {
		Date today;
		private int type;
		public WorkDaysAdapter(int type){
			calendar = Calendar.getInstance();
			// Row dates are counted from the moment the adapter is built, not from the moment they
			// are drawn.
			today = new Date();
			this.type = type;
		}
		@Override
		public int getCount() {
			// Day mode always has seven rows. Package mode has no rows until packageInfo2 is
			// filled.
			int i=0;
			if(type == 1){
				i = 7;
			}else if(type == 2){
				if(packageInfo2 != null){
					i = packageInfo2.length;
				}
			}
			return i;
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
			// Each call inflates a new row and never reuses convertView.
			View v = LayoutInflater.from(context).inflate(R.layout.item_yuyue_workday, null);
			View dateView = v.findViewById(R.id.item_yuyue_viewId);
			TextView date = (TextView) v.findViewById(R.id.item_yuyue_dateId);
			TextView state = (TextView) v.findViewById(R.id.item_yuyue_state);
			if (type == 1) {
				calendar.setTime(today);
				calendar.add(Calendar.DAY_OF_MONTH, position);
				date.setText(sdf1.format(calendar.getTime()));

				// A flag of 0 falls to default, which leaves the state text from the layout.
				switch (workDayInfo[position]) {
				case 1:
					state.setText("休息");
					state.setTextColor(getResources().getColor(R.color.user_title));
					break;
				case 2:
					state.setText("已满");
					state.setTextColor(getResources().getColor(R.color.red));
					break;
				case 3:
					state.setText("预约");
					state.setTextColor(getResources().getColor(R.color.black));
					break;
				default:
					break;
				}

				if (selectPosition == position) {
					dateView.setBackgroundResource(R.drawable.shape_select_greenbox);
				} else {
					dateView.setBackgroundColor(getResources().getColor(R.color.visit_workday_item_bg));
				}
			}else if(type == 2){
				date.setText(packageInfo2[position]);
				state.setVisibility(View.GONE);
				if(projectSelectPosition == position){
					dateView.setBackgroundResource(R.drawable.shape_select_greenbox);
				}else{
					dateView.setBackgroundColor(getResources().getColor(R.color.visit_workday_item_bg));
				}
			}
			return v;
		}
	}

}
