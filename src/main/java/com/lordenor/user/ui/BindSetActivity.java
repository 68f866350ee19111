/*
 * Manages binding of third-party accounts. Three check boxes mirror the cached login_type, which
 * is 1 for WeChat, 2 for QQ and 3 for Weibo. Tapping a row while logged in starts that provider's
 * authorization. Each provider reports to the shared authorizeCallBack, which stores the account
 * and calls bindUser. bindUser posts bindOtherInfo.do with the cached username and the saved
 * password. When the reply's msg is "0", refreshBox moves the check mark and updates the cached
 * login_type.
 */
package com.lordenor.user.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.entity.OtherUserInfo;
import com.lordenor.login.ui.AuthorizeCallBack;
import com.lordenor.login.ui.FastLoginQQ;
import com.lordenor.login.ui.FastLoginWB;
import com.lordenor.login.ui.FastLoginWX;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.MyShared;

import java.util.HashMap;
import java.util.Map;

 /** 
 * 
 * @Description:   第三方绑定设置
 *
 */
public class BindSetActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * This field hides the inherited context and is only assigned in initView, so it is null until
	 * then.
	 */
	private Context context;
	
	private TextView titleTv;
	private ImageView goHome;
	
	private View weixinBtn,weiboBtn,qqBtn;
	private CheckBox weixinBox,weiboBox,qqBox;
	private FastLoginWB fastLoginWB;
	private FastLoginWX fastLoginWX;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bindset_layout);
		initView();
		event();
	}
	
	public void initView(){
		super.initView();
		// It has to be set before the two login helpers are built below, because both receive it.
		context = this;
		goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		titleTv = (TextView)findViewById(R.id.title_name);
		titleTv.setText("绑定设置");
		
		weixinBtn = findViewById(R.id.bind_weixin);
		weiboBtn = findViewById(R.id.bind_weibo);
		qqBtn = findViewById(R.id.bind_qq);
		
		weixinBox = (CheckBox)findViewById(R.id.bind_weixinBox);
		weiboBox = (CheckBox)findViewById(R.id.bind_weiboBox);
		qqBox = (CheckBox)findViewById(R.id.bind_qqBox);
		
		// The Weibo helper is created for this activity, while the WeChat one comes from
		// getInstance. Both report to authorizeCallBack.
		fastLoginWB = new FastLoginWB(context, authorizeCallBack);
		fastLoginWX = FastLoginWX.getInstance(context, authorizeCallBack);
		
		// login_type is stored as a string. A value that is not numeric makes parseInt throw
		// NumberFormatException here.
		refreshBox(Integer.parseInt(UserLoginState.getUserInfo().login_type));
	}
	
	/**
	 * The type is written back into the cached user info, all boxes are cleared, and then the
	 * matching box is checked. For example, type 2 checks only qqBox, and any value outside 1 to
	 * 3, such as 0, leaves all three unchecked.
	 */
	private void refreshBox(int type){
		if(UserLoginState.getUserInfo() != null){
			UserLoginState.getUserInfo().login_type = String.valueOf(type);
		}
		weixinBox.setChecked(false);
		qqBox.setChecked(false);
		weiboBox.setChecked(false);
		switch (type) {
		case 1:
			weixinBox.setChecked(true);
			break;
		case 2:
			qqBox.setChecked(true);
			break;
		case 3:
			weiboBox.setChecked(true);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void event() {
		super.event();
		weixinBtn.setOnClickListener(this);
		weiboBtn.setOnClickListener(this);
		qqBtn.setOnClickListener(this);
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_weixin:
			//微信
			if(IsLogin.isLogin(context)){
				// The result of the WeChat authorization arrives through authorizeCallBack, not
				// here.
				fastLoginWX.authorize();				
			}
			break;
			
		case R.id.bind_qq:
			if(IsLogin.isLogin(context)){
				//qq登录
				new FastLoginQQ(this,authorizeCallBack);
			}
			break;
			
		case R.id.bind_weibo:
			if(IsLogin.isLogin(context))
				//微博
				fastLoginWB.soHandler();			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Holds the account from the most recent successful authorization.
	 */
	private OtherUserInfo userInfo;
	
	/**
	 * One callback serves all three providers, so every success, whatever its source, goes through
	 * the same bindUser call.
	 */
	private AuthorizeCallBack authorizeCallBack = new AuthorizeCallBack() {
		
		@Override
		public void success(OtherUserInfo userInfo) {
			BindSetActivity.this.userInfo = userInfo;
			bindUser(userInfo);
		}
	};
	
	/***
	 * 绑定三方账号
	 * @param userInfo 第三方账号信息（type 1:微信，2：QQ，3：微博；bindId 第三方id）
	 */
	private void bindUser(final OtherUserInfo userInfo){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", userInfo.type);
		map.put("login_bind_id", userInfo.bindId);
		// Binding sends the current account's credentials. The password is read from MyShared,
		// with an empty string when it is missing.
		map.put("username", UserLoginState.getUserInfo().username);
		map.put("password", MyShared.getString("password", ""));
		RequestEntity requsetEntity = new RequestEntity("bindOtherInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Log.e("tag", result);
				// Only a msg of "0" counts as success. refreshBox then uses the bound type, so
				// both the box and the cached login_type follow the new provider. Any other value
				// shows the failure toast and leaves the boxes as they were.
				if(JsonUtil.getJsonValueByKey(result, "msg").equals("0")){
					refreshBox(userInfo.type);
				}else {
					ToastUtil.showToast(BindSetActivity.this.context, "绑定失败，用户名或密码错误\n请重新登录");
				}
			}
		});

		apiCaller.call(requsetEntity, context);
	}
}
