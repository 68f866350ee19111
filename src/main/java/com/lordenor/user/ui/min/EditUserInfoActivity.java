/*
 * Lets the logged-in user edit the profile cached in UserLoginState. onCreate reads the user type
 * from is_fxs, builds the views, wires the listeners, fills the fields from the cached profile and
 * prepares a birthday dialog. Tapping the birthday field shows that dialog; its three
 * NumberPickers keep year, month and day strings, and the confirm button writes them into the
 * field. Tapping the location opens WheelActivity, and onActivityResult stores the chosen
 * province, city and area ids. Save runs doRegister, which validates the fields and hands off to
 * getData to post them to URLUtils.EDIT_USER_INFO; on success the cached profile is overwritten
 * and a coin animation or a toast follows.
 */
package com.lordenor.user.ui.min;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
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
import com.lordenor.db.oper.CityOper;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.model.City;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.cityselector.WheelActivity;

import java.util.HashMap;
import java.util.Map;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,Animation.AnimationListener ,NumberPicker.OnValueChangeListener,NumberPicker.Formatter {
	private EditText nickNameEdt,loginName,realNameEdt,whereEdt,infoEdit;
	private EditText phoneEdt;
	private TextView birthdayEdt;
	private RadioGroup radioGroup;
	private RadioButton womenRadioBtn,manRaidoBtn;
	private RelativeLayout register_info_city_layout;
	private ImageView jx1ImageView,jx2ImageView,jx3ImageView,jx4ImageView;
	/**
	 * These defaults are also request values: a field that doRegister does not fill for the
	 * current user type is sent as the string "0", such as realname for a user whose userType
	 * isn't 1.
	 */
	private String sex=String.valueOf(1),realname=String.valueOf(0),tel=String.valueOf(0);
	private String fxs_desc=String.valueOf(0),u_signa=String.valueOf(0);
	/**
	 * Location ids start from the cached profile in setValue and are replaced only by a
	 * WheelActivity result; getData sends them unchanged.
	 */
	private String provinceid,cityid,areaid;
	private String provinceName, cityName,areaName;
	private String nickname;
	private String is_fxs;
	private String birthday;
	private int  userType = -1;
	private ImageView goHome;
	private TextView titleTv;
	private TextView  rightImageView;
	private Animation starAnimation,endAnimation;
	private View coinView,realNameLayout;
	private Context context;
	private AlertDialog PickBitrhDayDiaglog;
	private NumberPicker dayPicker;
	/**
	 * Picker state is kept as zero-padded strings, so confirming with untouched pickers yields
	 * 1980-01-01, matching the pickers' initial values.
	 */
	private String year = "1980";
	private String month = "01";
	private String day = "01";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_edit_userinfo);
		// is_fxs must parse as an int here, before initView runs, because initView, setValue,
		// doRegister and the success callback all branch on userType == 1.
		userType = Integer.parseInt(UserLoginState.getUserInfo().is_fxs);
	    initView();
		event();
		setValue();
		// Runs after initView because it inflates with context, which initView assigns.
		initPickBirthDay();
	}
	
	@Override
	public void initView() {
		super.initView();
		context = this;
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("编辑个人资料");
		rightImageView = (TextView) findViewById(R.id.right_text);
		rightImageView.setTextSize(18);
		rightImageView.setText("保存");
		rightImageView.setVisibility(View.VISIBLE);
		jx1ImageView = (ImageView) findViewById(R.id.register_info_jixian1);
		jx2ImageView = (ImageView) findViewById(R.id.register_info_jixian2);
		jx3ImageView = (ImageView) findViewById(R.id.register_info_jixian3);
		jx4ImageView = (ImageView) findViewById(R.id.register_info_jixian4);
		phoneEdt = (EditText) findViewById(R.id.register_info_pswd_edt);
		birthdayEdt = (TextView) findViewById(R.id.register_info_pswd2_edt);
		loginName = (EditText) findViewById(R.id.register_info_loginName);
		nickNameEdt = (EditText) findViewById(R.id.register_info_nickname_edt);
		realNameEdt = (EditText) findViewById(R.id.register_info_realname_edt);
		realNameLayout = findViewById(R.id.register_info_realname_layout);
		whereEdt = (EditText) findViewById(R.id.register_info_wher_edt);
		womenRadioBtn = (RadioButton) findViewById(R.id.ck2);
		manRaidoBtn = (RadioButton) findViewById(R.id.ck1);
		radioGroup = (RadioGroup) findViewById(R.id.register_info_radiogroup);
		register_info_city_layout = (RelativeLayout) findViewById(R.id.register_info_city_layout);
		infoEdit = (EditText) findViewById(R.id.register_info_info_edt);
		// Type 1 users get the intro label and hint and keep the real-name row; other users have
		// the real-name row hidden, and setValue fills infoEdit with their signature instead.
		if (userType == 1) {
			((TextView)findViewById(R.id.register_info_info_tv)).setText("介绍：");
			infoEdit.setVisibility(View.VISIBLE);
			infoEdit.setHint("介绍下自己吧~");
		}else{
			realNameLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void setValue() {
		super.setValue();
		phoneEdt.setText(UserLoginState.getUserInfo().tel);
		birthdayEdt.setText(UserLoginState.getUserInfo().birthday);
		loginName.setText(UserLoginState.getUserInfo().username);
		nickNameEdt.setText(UserLoginState.getUserInfo().nickname);
		realNameEdt.setText(UserLoginState.getUserInfo().realname);
		if(userType == 1){
			infoEdit.setText(UserLoginState.getUserInfo().fxs_desc);
		}else{
			infoEdit.setText(UserLoginState.getUserInfo().u_signa);
		}
		cityid = UserLoginState.getUserInfo().cityid;
		provinceid = UserLoginState.getUserInfo().provinceid;
		areaid = UserLoginState.getUserInfo().areaid;
		// The location field shows the stored full name of the cached cityid; if no city is found,
		// the field keeps its layout text.
		CityOper cityOper = new CityOper(this);
		City c = cityOper.findById(cityid);
		if(c != null){
			whereEdt.setText(c.getFullname());
		}
		sex = UserLoginState.getUserInfo().sex;
		// Only "1" checks the male button; any other value, e.g. "2", checks the female one.
		if (sex.equals("1")) {
			manRaidoBtn.setChecked(true);
		} else {
			womenRadioBtn.setChecked(true);
		}
	}
	
	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		// Each edit field gets its own JixianListener, bound to the ImageView next to it.
		nickNameEdt.setOnFocusChangeListener(new JixianListener(jx3ImageView));
		realNameEdt.setOnFocusChangeListener(new JixianListener(jx4ImageView));
		birthdayEdt.setOnFocusChangeListener(new JixianListener(jx2ImageView));
		phoneEdt.setOnFocusChangeListener(new JixianListener(jx1ImageView));
		register_info_city_layout.setOnClickListener(this);
		// Both the city row and the location field open WheelActivity with the same request code.
		whereEdt.setOnClickListener(this);
		birthdayEdt.setOnClickListener(this);
		// Keeps sex in step with the radio buttons: ck1 gives "1" and ck2 gives "2", the same
		// values setValue reads.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.ck1:
					sex = String.valueOf(1);
					break;
				case R.id.ck2:
					sex= String.valueOf(2);
					break;
				}
			}
		});
	}
	
	private void initPickBirthDay(){
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_pickt_birthday, null);
		Button defindBtn = (Button)view.findViewById(R.id.dialog_birthday__defineId);
		Button cancelBtn = (Button)view.findViewById(R.id.dialog_birthday__cancelId);
		defindBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		NumberPicker yearPicker = (NumberPicker)view.findViewById(R.id.dialog_birthday_numberPicker);
		NumberPicker monthPicker = (NumberPicker)view.findViewById(R.id.dialog_birthday_numberPicker2);
		dayPicker = (NumberPicker)view.findViewById(R.id.dialog_birthday_numberPicker3);
		// Year runs from 1900 to 2050 and starts at 1980; the day max starts at 31 and is narrowed
		// in onValueChange.
		yearPicker.setMaxValue(2050);
		yearPicker.setMinValue(1900);
		yearPicker.setValue(1980);
		monthPicker.setValue(1);
		monthPicker.setMaxValue(12);
		monthPicker.setMinValue(1);
		dayPicker.setValue(1);
		dayPicker.setMaxValue(31);
		dayPicker.setMinValue(1);
		yearPicker.setOnValueChangedListener(this);
		monthPicker.setOnValueChangedListener(this);
		dayPicker.setOnValueChangedListener(this);
		// The activity's own format pads single digits, so the pickers show 01 to 09.
		yearPicker.setFormatter(this);
		monthPicker.setFormatter(this);
		dayPicker.setFormatter(this);
		// The dialog is built once and reused; onClick shows it and dismisses it.
		PickBitrhDayDiaglog  = new AlertDialog.Builder(context).setView(view).create();
	}
	
	/**
	 * 注册动作
	 */
	private void doRegister() {
	    // Birthday is sent as displayed, without validation: either the cached value or a
	    // yyyy-MM-dd string from the dialog.
	    birthday = birthdayEdt.getText().toString().trim(); 
		nickname = nickNameEdt.getText().toString().trim();
		// Checks run in order: nickname; then, for type 1, real name, non-empty phone and phone
		// format; then city. The first failure shows a dialog and returns, so no request is made.
		// Trimming makes whitespace-only input count as empty.
		if (nickname == null || nickname.equals("")) {
			Utils.showDialogs(context,context.getResources().getString(R.string.nickname_test));
			return;
		}
		tel = phoneEdt.getText().toString().trim();
		if (userType == 1) {
			realname = realNameEdt.getText().toString().trim();
			// Type 1 sends its intro as fxs_desc and "0" as u_signa; other types do the reverse,
			// so the server always receives both keys.
			is_fxs = String.valueOf(1);
			fxs_desc = infoEdit.getText().toString().trim();
			u_signa = "0";
			if (realname == null || realname.equals("")) {
				Utils.showDialogs(context,context.getResources().getString(R.string.realname_test));
				return;
			}
			if (tel == null || tel.equals("")) {
				Utils.showDialogs(context,context.getResources().getString(R.string.tel_fxs));
				return;
			}
			if (tel == null || !Utils.checkCallNumber(tel)) {
				Utils.showDialogs(context,context.getResources().getString(R.string.tel_real));
				return;
			}
		} else {
			is_fxs = "0";
			u_signa = infoEdit.getText().toString().trim();
			fxs_desc = "0";
		}
		// cityid comes from the cached profile or a WheelActivity result, never from the text
		// field.
		if (cityid == null || cityid.equals("")) {
			Utils.showDialogs(context,context.getResources().getString(R.string.where_test));
		} else {
			getData();
		}
	}
	
	// 规定发送参数
	private void getData() {
		// fxs_store and userjob are always "0", id is the cached userid, and systype is the
		// literal "android".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("areaid", areaid);
		map.put("tel", tel);
		map.put("nickname", nickname);
		map.put("realname", realname);
		map.put("sex", sex);
		map.put("is_fxs", is_fxs);
		map.put("provinceid", provinceid);
		map.put("cityid", cityid);
		map.put("fxs_store", "0");
		map.put("fxs_desc", fxs_desc);
		map.put("u_signa", u_signa);
		map.put("userjob", "0");
		map.put("birthday", birthday);
		map.put("id", UserLoginState.getUserInfo().userid);
		map.put("systype", "android");
		RequestEntity requestEntity = new RequestEntity(URLUtils.EDIT_USER_INFO, map);
		// DefaultHttpCallback receives this activity; the failure handler dismisses mDialog itself
		// before showing errors.
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Copies the sent values into the cached profile so later reads of UserLoginState
				// match what was saved, and sets Home_3_mineFragment.isRefresh. realname and the
				// intro or signature are written only for the matching user type.
				Home_3_mineFragment.isRefresh = true;
				UserLoginState.getUserInfo().nickname = nickname;
				UserLoginState.getUserInfo().sex = sex;
				if (userType == 1)
					UserLoginState.getUserInfo().realname = realname;
				UserLoginState.getUserInfo().tel = tel;
				UserLoginState.getUserInfo().birthday = birthday;
				UserLoginState.getUserInfo().cityid = cityid;
				UserLoginState.getUserInfo().provinceid = provinceid;
				UserLoginState.getUserInfo().areaid = areaid;
				if (userType == 1)
					UserLoginState.getUserInfo().fxs_desc = fxs_desc;
				else
					UserLoginState.getUserInfo().u_signa = u_signa;
				// An isEditInfo of "0" plays the coin animation; any other value only shows a
				// toast.
				if(JsonUtil.getJsonValueByKey(result, "isEditInfo").equals("0")){
					SendScoreAnimation(EditUserInfoActivity.this);
				}else{
					ToastUtil.showToast(EditUserInfoActivity.this.context, "修改成功");
				}
			}

			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// resultCode stays -1 when the response has no parsable resultCode, which lands in
				// default and toasts the raw response; codes 1 to 3 show fixed dialogs.
				int resultCode = -1;
				try {
					resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				} catch (Exception e) {
					Log.e("UpdatePassWordActivity", e.getMessage());
				}
				switch (resultCode) {
				case 1:
					Utils.showDialogs(EditUserInfoActivity.this.context, "修改失败");
					break;
				case 2:
					Utils.showDialogs(EditUserInfoActivity.this.context, "原始密码错误");
					break;
				case 3:
					Utils.showDialogs(EditUserInfoActivity.this.context, "请求处理异常");
					break;
				default:
					ToastUtil.showToast(EditUserInfoActivity.this.context, "出错啦："+result);
					break;
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_birthday__defineId:
			PickBitrhDayDiaglog.dismiss();
			// Joins the padded picker strings, e.g. year 1990, month 3 and day 7 give 1990-03-07.
			birthdayEdt.setText(new StringBuilder(String.valueOf(year)).append("-").append(month).append("-").append(day).toString());
			break;
		case R.id.dialog_birthday__cancelId:
			PickBitrhDayDiaglog.dismiss();
			break;
		case R.id.right_text:
			doRegister();
			break;
		case R.id.register_info_pswd2_edt:
			PickBitrhDayDiaglog.show();
			break;
		case R.id.register_info_city_layout:
			Intent intent = new Intent(context, WheelActivity.class);
			startActivityForResult(intent, ContentUtils.EDIT_INFO);
			break;
		case R.id.register_info_wher_edt:
			Intent intent2 = new Intent(context, WheelActivity.class);
			startActivityForResult(intent2, ContentUtils.EDIT_INFO);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode: only 121 is handled, reading the "data" bundle.
		// Any other result, such as RESULT_CANCELED (0), keeps the previous location.
		switch (resultCode) {
		case 121:
			Bundle dataBundle2 = data.getBundleExtra("data");
			provinceid = dataBundle2.getString("provinceCode");
			cityid = dataBundle2.getString("cityCode");
			areaid = dataBundle2.getString("cityCode2");
			provinceName = dataBundle2.getString("ckProvinceName");
			cityName = dataBundle2.getString("ckCityName");
			areaName = dataBundle2.getString("ckCityName2");
			// Shows province、city、area from the picker's names rather than the CityOper full name
			// used in setValue.
			whereEdt.setText(new StringBuilder(String.valueOf(provinceName)).append("、").append(cityName).append("、").append(areaName).toString());
			break;
		default:
			break;
		}
	}

	// 显示送积分的动画提示
	public void SendScoreAnimation(Activity context) {
		// Inflates a coin banner, adds it centered over the content and chains two animations
		// through this activity's AnimationListener methods.
		starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);
		coinView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcoins, null);
		TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
		text.setText(getResources().getString(R.string.sendcoin_editInfo));
		FrameLayout.LayoutParams params = new  FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		context.addContentView(coinView, params);
		starAnimation.setAnimationListener(this);
		endAnimation.setAnimationListener(this);
		coinView.startAnimation(starAnimation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	   
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// When the start animation ends, the end animation begins; when that one ends, the banner
		// is hidden but stays in the view hierarchy.
		if(animation == starAnimation){
			coinView.startAnimation(endAnimation);
		}else{
			coinView.setVisibility(View.GONE);
		}
	
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// Each picker updates its own string. A year or month change also resets dayPicker's max
		// to the month length: 31 for months 1, 3, 5, 7, 8, 10 and 12; 29 for February in a leap
		// year; 28 for other Februaries; 30 otherwise.
		switch (picker.getId()) {
		case R.id.dialog_birthday_numberPicker:
			year = String.valueOf(newVal);
			//修改平年闰年
			int cmonth = Integer.parseInt(month);
			if(cmonth == 1 || cmonth == 3 || cmonth == 5 || cmonth == 7 || cmonth == 8 || cmonth == 10 || cmonth == 12){
				dayPicker.setMaxValue(31);
			}else{
				// Gregorian leap rule: 2000 is leap (divisible by 400), 1900 is not (divisible by
				// 100 but not 400), 1984 is leap.
				if(cmonth == 2 && ((newVal % 4 == 0 && newVal % 100 != 0) ||(newVal % 400 == 0)) ){
					//闰年
					dayPicker.setMaxValue(29);
				}else{
					if(cmonth == 2)
						dayPicker.setMaxValue(28);
					else
						dayPicker.setMaxValue(30);
				}
			}
			// Re-reads dayPicker after setMaxValue, because lowering the max clamps the current
			// value without firing this listener, e.g. day 31 becomes 30 on a switch to April.
			day = format(dayPicker.getValue());
			break;
		case R.id.dialog_birthday_numberPicker2:
			// Uses the stored year string, which the year branch keeps current, for the leap-year
			// check.
			int cyear2 = Integer.parseInt(year);
			//规定每月的天数
			if(newVal == 1 || newVal == 3 || newVal == 5 || newVal == 7 || newVal == 8|| newVal == 10 || newVal == 12){
				dayPicker.setMaxValue(31);
			}else{
				if(newVal == 2 && ((cyear2 % 4 == 0 && cyear2 % 100 != 0) ||(cyear2 % 400 == 0)) ){
					//闰年
					dayPicker.setMaxValue(29);
				}else if(newVal == 2){
					dayPicker.setMaxValue(28);
				}else{
					dayPicker.setMaxValue(30);
				}
			}
			// day is re-read before month is updated; month is padded by hand, the same way format
			// pads.
			day = format(dayPicker.getValue());
			if(newVal < 10 )
				month = "0"+String.valueOf(newVal);
			else
				month = String.valueOf(newVal);
			break;
		case R.id.dialog_birthday_numberPicker3:
			if(newVal < 10 )
				day = "0"+String.valueOf(newVal);
			else
				day = String.valueOf(newVal);
			break;
		}
	}

	@Override
	public String format(int value) {
		String tmpStr = String.valueOf(value);
		if (value < 10) {
			tmpStr = "0" + tmpStr;
		}
		return tmpStr;
	}
}
