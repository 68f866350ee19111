/*
 * Lets a signed-in user link a WeChat, QQ or Weibo account. A row click starts that provider's
 * authorization, and all three report to the shared authorizeCallBack. That callback hands the
 * OtherUserInfo to bindUser, which posts it with the current username and saved password to
 * "bindOtherInfo.do". On a "0" reply, refreshBox ticks the box for the bound type and writes that
 * type into UserLoginState's login_type, so the boxes and that shared field stay in step.
 */
package com.lordenor.user.ui.more;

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
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.MyShared;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 绑定设置
 */
public class BindSetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Hides the context field inherited from BaseActivity. It is set to this in initView before
	 * the login helpers that take it are built.
	 */
	private Context context;

	private ImageView goHome;
	private TextView titleTv;

	private View weixinBtn;
	private View weiboBtn;
	private View qqBtn;

	private CheckBox weixinBox;
	private CheckBox weiboBox;
	private CheckBox qqBox;

	private FastLoginWB fastLoginWB;
	private FastLoginWX fastLoginWX;

	private OtherUserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_bindset_layout);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("绑定设置");

		weixinBtn = findViewById(R.id.bind_weixin);
		weiboBtn = findViewById(R.id.bind_weibo);
		qqBtn = findViewById(R.id.bind_qq);

		weixinBox = (CheckBox) findViewById(R.id.bind_weixinBox);
		weiboBox = (CheckBox) findViewById(R.id.bind_weiboBox);
		qqBox = (CheckBox) findViewById(R.id.bind_qqBox);

		// authorizeCallBack is a field initializer, so it is already assigned when initView runs
		// and is not null here. The Weibo helper is created per screen, while the WeChat one comes
		// from FastLoginWX.getInstance.
		fastLoginWB = new FastLoginWB(context, authorizeCallBack);
		fastLoginWX = FastLoginWX.getInstance(context, authorizeCallBack);

		// The initial tick comes from the stored login_type string parsed as an int. For example,
		// "2" leaves only the QQ box checked.
		refreshBox(Integer.parseInt(UserLoginState.getUserInfo().login_type));
	}

	/**
	 * Clears all three boxes, then checks at most one: 1 is WeChat, 2 is QQ, 3 is Weibo, and any
	 * other value leaves all unchecked. It also writes the type back into the signed-in user's
	 * login_type when a user exists.
	 */
	private void refreshBox(int type) {
		if (UserLoginState.getUserInfo() != null) {
			UserLoginState.getUserInfo().login_type = String.valueOf(type);
		}
		weixinBox.setChecked(false);
		qqBox.setChecked(false);
		weiboBox.setChecked(false);
		switch (type) {
		case 1:
			// 微信
			weixinBox.setChecked(true);
			break;
		case 2:
			// qq
			qqBox.setChecked(true);
			break;
		case 3:
			// 微博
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
			// Each row starts its provider's flow only when IsLogin.isLogin reports a signed-in
			// user.
			if (IsLogin.isLogin(context)) {
				// 微信
				fastLoginWX.authorize();
			}
			break;
		case R.id.bind_qq:
			if (IsLogin.isLogin(context)) {
				// qq
				new FastLoginQQ(this, authorizeCallBack);
			}
			break;
		case R.id.bind_weibo:
			if (IsLogin.isLogin(context)) {
				// 微博
				fastLoginWB.soHandler();
			}
			break;
		default:
			break;
		}
	}

	// 监听授权结果
	private AuthorizeCallBack authorizeCallBack = new AuthorizeCallBack() {

		@Override
		public void success(OtherUserInfo userInfo) {
			// The result is kept in the userInfo field before the bind request is sent.
			BindSetActivity.this.userInfo = userInfo;
			bindUser(userInfo);
		}
	};

	private void bindUser(final OtherUserInfo userInfo) {
		// The request carries the provider type and bind id from the authorization, the signed-in
		// username, and the password stored in MyShared under "password", which defaults to an
		// empty string.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", userInfo.type);
		map.put("login_bind_id", userInfo.bindId);
		map.put("username", UserLoginState.getUserInfo().username);
		map.put("password", MyShared.getString("password", ""));
		RequestEntity requsetEntity = new RequestEntity("bindOtherInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Log.e("tag", result);
				String msg = JsonUtil.getJsonValueByKey(result, "msg");
				// Only a "msg" of "0" counts as success and updates the boxes to the returned
				// type. Any other reply shows the failure toast and leaves the boxes unchanged.
				if (msg.equals("0")) {
					refreshBox(userInfo.type);
				} else {
					ToastUtil.showToast(context, "绑定失败，用户名或密码错误\n请重新登录");
				}
			}
		});
		apiCaller.call(requsetEntity, context);
	}
}
