/*
 * Completes a phone registration by collecting password, nickname, sex, region and, for
 * distributors (type extra 1), a real name. doRegister checks the input in a fixed order and stops
 * at the first failure with a dialog. If no coordinates are stored, it starts Locate, and the
 * callback submits on success or failure. submitRegister posts the fields to the server. On
 * success a two-stage coin animation plays; when it ends, the phone and password are saved to
 * MyShared and the screen closes. Region ids come back from WheelActivity through
 * onActivityResult.
 */
package com.lordenor.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.utils.cityselector.WheelActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 注册 -> 根据是否是分销商 补充完善用户信息
 */
public class RegisterInfoActivity extends BaseActivity implements View.OnClickListener,
		Animation.AnimationListener {
	
	/**
	 * Set to this in onCreate before initView, and used for every dialog and intent in this class.
	 */
	private Context context;
	private ImageView goHome;
	private TextView titleTv;
	private EditText pswdEdt1,pswdEdt2,nickNameEdt,realNameEdt,whereEdt;
	private RadioGroup radioGroup;
	private Button submit;
	/**
	 * Read from the edit fields each time submit is pressed; pswd2 is the value sent and later
	 * saved.
	 */
	private String pswd1,pswd2;
	private String nickname;
	/**
	 * Only distributors overwrite this, so every other user type submits the single-space default.
	 */
	private String realname=" ";
	/**
	 * Indicator images that event() pairs with edit fields through JixianListener, so each one
	 * reacts to focus on its field.
	 */
	private ImageView jx1ImageView,jx2ImageView,jx3ImageView,jx4ImageView,jx5ImageView,jx6ImageView;
	private RelativeLayout register_info_city_layout;
	private String phone;
	protected int resultCode = -1;
	/**
	 * Null until the picker returns resultCode 121; doRegister refuses to submit while cityid is
	 * null or empty.
	 */
	private String cityid;
	private String provinceid;
	private String areaid;
	/**
	 * Defaults to "1", matching ck1; the radio listener switches between "1" and "2".
	 */
	private String sex= String.valueOf(1);
	/**是否是分销商*/
	private String is_fxs ;
	private String fxs_store;
	private String cityName,provinceName,areaName;
	/**
	 * The overlay and both animations are created in SendScoreAnimation; onAnimationEnd tells the
	 * two animations apart by reference.
	 */
	private View coinView;
	private Animation starAnimation;
	private Animation endAnimation;
	/**
	 * Longitude and latitude as strings, taken from MyShared or from the Locate callback, and left
	 * empty when locating fails.
	 */
	private String lot,lat;
	private Locate location;
	private StarShowLocate showLocate;
	/**是否是分销商  1:分销商*/
	private int userType = -1;
	/**邀请码*/
	private String invitePhone;
	/**
	 * The extras are read before initView because initView hides layouts based on userType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_info);
		context = this;
		phone = getIntent().getStringExtra("phone");
		invitePhone = getIntent().getStringExtra("invitePhone");
		userType = getIntent().getIntExtra("type", -1);
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("完善资料");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		submit = (Button) findViewById(R.id.register_info_submit);
		jx1ImageView = (ImageView) findViewById(R.id.register_info_jixian1);
		jx2ImageView = (ImageView) findViewById(R.id.register_info_jixian2);
		jx3ImageView = (ImageView) findViewById(R.id.register_info_jixian3);
		jx4ImageView = (ImageView) findViewById(R.id.register_info_jixian4);
		jx5ImageView = (ImageView) findViewById(R.id.register_info_jixian5);
		jx6ImageView = (ImageView) findViewById(R.id.register_info_jixian6);
		pswdEdt1 = (EditText) findViewById(R.id.register_info_pswd_edt);
		pswdEdt2 = (EditText) findViewById(R.id.register_info_pswd2_edt);
		nickNameEdt = (EditText) findViewById(R.id.register_info_nickname_edt);
		realNameEdt = (EditText) findViewById(R.id.register_info_realname_edt);
		whereEdt = (EditText) findViewById(R.id.register_info_wher_edt);
		radioGroup = (RadioGroup) findViewById(R.id.register_info_radiogroup);
		register_info_city_layout = (RelativeLayout) findViewById(R.id.register_info_city_layout);
		
		//非分销商隐藏店铺名称和真实姓名
		if(userType != 1){
			findViewById(R.id.register_info_shop_layout).setVisibility(View.GONE);
			findViewById(R.id.register_info_realname_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void event() {
		super.event();
		submit.setOnClickListener(this);
		pswdEdt1.setOnFocusChangeListener(new JixianListener(jx1ImageView));
		pswdEdt2.setOnFocusChangeListener(new JixianListener(jx2ImageView));
		nickNameEdt.setOnFocusChangeListener(new JixianListener(jx3ImageView));
		realNameEdt.setOnFocusChangeListener(new JixianListener(jx4ImageView));
		whereEdt.setOnFocusChangeListener(new JixianListener(jx6ImageView));
		register_info_city_layout.setOnClickListener(this);
		whereEdt.setOnClickListener(this);
		// Checked ids other than ck1 and ck2 leave sex unchanged.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.ck1:
					sex = String.valueOf(1);
					break;
				case R.id.ck2:
					sex = String.valueOf(2);
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * The checks run in order: password present, at least 6 characters, both entries equal, then
	 * nickname, real name for distributors, and city. For example, "abc12" fails the length check,
	 * and "abc123" with "abc124" fails the match check. Only the first failing check shows its
	 * dialog.
	 */
	private void doRegister(){
		pswd1 = pswdEdt1.getText().toString().trim();
		pswd2 = pswdEdt2.getText().toString().trim();
		nickname = nickNameEdt.getText().toString().trim();
		if (pswd1 == null || pswd1.equals("")) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_null));
			return;
		}
		if (pswd1.trim().length() < 6) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_test2));
			return;
		}
		if (!pswd1.equals(pswd2)) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_test));
			return;
		}
		if (nickname == null || nickname.equals("")) {
			Utils.showDialogs(context, context.getResources().getString(R.string.nickname_test));
			return;
		}
		
		// is_fxs becomes "1" only for distributors, and only they must enter a real name.
		if(userType == 1){
			is_fxs = String.valueOf(1);
			realname = realNameEdt.getText().toString().trim();
			if (realname == null || realname.equals("")) {
				Utils.showDialogs(context, context.getResources().getString(R.string.realname_test));
				return;
			}
		}else{
			is_fxs = String.valueOf(0);
		}
		
		
		// cityid is set only by a picker result, so the user must pick a region before submitting.
		if (cityid == null || cityid.equals("")) {
			Utils.showDialogs(context, context.getResources().getString(R.string.where_test));
			return;
		}
		lot = MyShared.getString("longitude", "");
		lat = MyShared.getString("latitude", "");
		// Both coordinates must be non-empty to submit at once. Otherwise a Locate run with
		// StarShowLocate submits from its callback whether or not locating succeeds.
		if(!"".equals(lot) && !"".equals(lat)){
			submitRegister();
		}else{
			showLocate = new StarShowLocate();
			location = new Locate(context, showLocate);
		}
	}
			
	/**
	 * Sends pswd2, which equals pswd1 once doRegister has passed. The store name is the literal
	 * "default", and longitude or latitude may be empty strings after a failed locate.
	 */
	private void submitRegister(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", 0);
		map.put("login_bind_id", "");
		map.put("areaID",areaid);
		map.put("mobile", phone);//手机号
		map.put("nickname", nickname);//名称
		map.put("realname", realname);//真实名字
		map.put("sex",sex);//性别
		map.put("is_effect", 1);//默认传1
		map.put("is_fxs", is_fxs);//是否是分销商 1是 默0不是
		map.put("provinceid", provinceid);//用户所在省id
		map.put("cityid", cityid);//用户所在城市id
		map.put("fxs_store", "default");//分销商店铺名称
		map.put("password", pswd2);//密码
		map.put("systype", "android");//默认android
		map.put("longitude", lot);//用户当前经度
		map.put("latitude", lat);//用户当前纬度
		map.put("refer_user", invitePhone);//用户邀请码
		
		RequestEntity requestEntity = new RequestEntity(URLUtils.REGISTER, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this){

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				SendScoreAnimation(RegisterInfoActivity.this);
			}
			
			// Closes mDialog when it is set, then maps the numeric resultCode in the response: 1
			// shows a parameter error, 2 reports that the phone account exists, 3 shows a
			// server-error toast, and any other code shows a toast with the raw response.
			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				switch (resCode) {
				case 1:
					Utils.showDialogs(context, "参数错误");
					break;
				case 2:
					Utils.showDialogs(context, "该手机账户已存在");
					break;
				case 3:
					Utils.CenterToast(context, "服务器异常，请稍后尝试", 1);
					break;

				default:
					Utils.showToast(context, "出错啦：" + result);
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

	/**
	 * Both the region row and the region field open the same picker with REGISTER_INFO, so either
	 * tap leads to the same result handling.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_info_city_layout:
			Intent intent = new Intent(context, WheelActivity.class);
			startActivityForResult(intent, ContentUtils.REGISTER_INFO);
			break;
		case R.id.register_info_wher_edt:
			Intent intent2 = new Intent(context, WheelActivity.class);
			startActivityForResult(intent2, ContentUtils.REGISTER_INFO);
			break;
		case R.id.register_info_submit:
			doRegister();
			break;
		}
	}


	/**
	 * As in the other registration screen, only resultCode 121 is handled. The field shows
	 * province, city and area joined by "、", while only the three ids are kept for submission.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 121:
			Bundle bundle = data.getBundleExtra("data");
			provinceid = bundle.getString("provinceCode");
			cityid = bundle.getString("cityCode");
			areaid = bundle.getString("cityCode2");
			provinceName = bundle.getString("ckProvinceName");
			cityName = bundle.getString("ckCityName");
			areaName = bundle.getString("ckCityName2");
			whereEdt.setText(provinceName+"、"+cityName+"、"+areaName);
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * Closes the screen directly without calling through to super.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * 显示注册赠送金币的动画
	 */
	private void SendScoreAnimation(Activity context) {		
		starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
		//结束动画
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);		
		coinView= LayoutInflater.from(context).inflate(
				R.layout.dialog_sendcoins, null);
		TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
		text.setText(getResources().getString(R.string.sendcoin_register));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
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
		if (animation == starAnimation) {
			coinView.startAnimation(endAnimation);
		} else {
			coinView.setVisibility(View.GONE);
			MyShared.saveData("username", phone);
			MyShared.saveData("password", pswd2);
			finish();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * On success, lng and lat are turned into strings before submitting. On failure, the
	 * submission goes ahead with lot and lat as doRegister read them, which are empty strings in
	 * that case.
	 */
	private class StarShowLocate implements Locate.LocateCallback{

		@Override
		public void locateSuccess(Location location) {
			lot = location.lng+"";
			lat = location.lat+"";
			submitRegister();
		}

		@Override
		public void locateFail(String text) {
			submitRegister();
		}	
	}
}
