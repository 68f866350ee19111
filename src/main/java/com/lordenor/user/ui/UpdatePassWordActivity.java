/*
 * One screen for two password flows, chosen by the "forget" Intent extra. With -1 (the default) a
 * logged-in user changes the password by giving the old one; with any other value the user resets
 * it by phone, the old-password field is reused for an SMS code, and a phone field and get-code
 * button are shown. doUpdate reads and checks the fields, then calls getData for a change or
 * testRandomCode for a reset. After a code is sent, TimeCount keeps the get-code button disabled
 * for 60 seconds.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener{

	private TextView titleTv; // 标题
	private ImageView goHome;
	private TextView rightImageView;
	private ImageView jx1ImageView, jx2ImageView, jx3ImageView,jx4ImageView;
	/**
	 * oldpassword holds the SMS code in reset mode; password1 is the new-password field and
	 * password is the confirmation field.
	 */
	private String oldpassword, password, password1, userName, telnumber;
	private EditText oldEditText, newEditText, confirmEditText, userNameEdit;
	protected int resultCode = -1;
	private int forget;	//-1:修改密码，否则重置密码
	private Button getCodeBtn;
	/**
	 * Created only in reset mode, together with getCodeBtn.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_update_password);
		Intent intent = getIntent();
		// A missing extra yields -1, which selects the change-password flow.
		forget = intent.getIntExtra("forget", -1);
		
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView)findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView)findViewById(R.id.title_name);
		TextView old = (TextView)findViewById(R.id.register_info_oldId);
		rightImageView = (TextView) findViewById(R.id.right_text);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setTextSize(18);
		rightImageView.setText("保存");
		
		jx1ImageView = (ImageView)findViewById(R.id.register_info_jixian1);
		jx2ImageView = (ImageView)findViewById(R.id.register_info_jixian2);
		jx3ImageView = (ImageView)findViewById(R.id.register_info_jixian3);
		jx4ImageView = (ImageView)findViewById(R.id.register_info_jixian4);
		
		oldEditText = (EditText)findViewById(R.id.register_info_pswd_edt);
		newEditText = (EditText)findViewById(R.id.register_info_pswd2_edt);
		confirmEditText = (EditText) findViewById(R.id.register_info_pswd3_edt);
		
		if (forget == -1) {
			titleTv.setText("修改密码");
			old.setText("旧密码:");
			
			oldEditText.setHint(getResources().getString(R.string.password_hint));
		} else {
			View userNameView = findViewById(R.id.register_info_userNameViewId);
			TextView userNametext = (TextView) findViewById(R.id.register_info_userNameId);
			userNameEdit = (EditText) findViewById(R.id.register_info_userNameEdt);
			userNameView.setVisibility(View.VISIBLE);
			userNametext.setVisibility(View.VISIBLE);
			
			getCodeBtn = (Button) findViewById(R.id.updata_password_getCodeBtn);
			getCodeBtn.setVisibility(View.VISIBLE);
			getCodeBtn.setOnClickListener(this);
			
			titleTv.setText("重置密码");
			old.setText("验证码:");
			oldEditText.setHint("请输入收到短信的验证码");
			// The SMS code field shows a numeric keyboard.
			oldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 60000 ms in total with a tick every 1000 ms, giving a 60-second countdown.
			time = new TimeCount(60000, 1000);
		}
	}

	@Override
	public void event() {
		super.event();
		oldEditText.setOnFocusChangeListener(new JixianListener(jx1ImageView));
		newEditText.setOnFocusChangeListener(new JixianListener(jx2ImageView));
		confirmEditText.setOnFocusChangeListener(new JixianListener(jx3ImageView));
		// userNameEdit is looked up only in reset mode, so it is referenced only when forget is
		// not -1.
		if (forget != -1)
			userNameEdit.setOnFocusChangeListener(new JixianListener(jx4ImageView));
		rightImageView.setOnClickListener(this);
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Needs a logged-in user, since the user id and username are read from the current login
		// info.
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("username", UserLoginState.getUserInfo().username);
		map.put("oldpassword", oldpassword);
		// Sends the confirmation value, which doUpdate has already required to equal the new
		// password.
		map.put("password", password);
		RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_PASSWORD, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "修改成功,重新登录");
				// On success the login info is cleared and the user is sent to LoginActivity with
				// data 1 before this screen closes.
				setResult(ContentUtils.EDIT_INFO);
				UserLoginState.cleanUserInfo();
				Intent intent2 = new Intent(context, LoginActivity.class);
				intent2.putExtra("data", 1);
				startActivity(intent2);
				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				// Does not call the default failure handler; it dismisses the dialog and maps the
				// server's resultCode itself.
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// Stays -1 when resultCode is missing or not an integer, which leads to the
				// default branch showing the raw response.
				int resultCode = -1;
				try {
					 String resultCodeStr = JsonUtil.getJsonValueByKey(result, "resultCode");
					 resultCode = Integer.parseInt(resultCodeStr);
				} catch (Exception e) {
					Log.e("UpdatePassWordActivity", e.getMessage());
				}
				switch (resultCode) {
				case 1:
					// 保存失败
					Utils.showDialogs(context, "修改失败");
					break;
				case 2:
					// 原始密码错误
					Utils.showDialogs(context, "原始密码错误");
					break;
				case 3:
					//请求处理异常
					Utils.showDialogs(context, "请求处理异常");
					break;
				default:
					// 请求异常
					Utils.showToast(context, "出错啦：" + result);
					break;
				}

			}
		});
		apiCaller.call(requestEntity, this);
	}
	
    /** 
     * 获取验证码
     */  
	private void getRandomCode() {
		// The trimmed phone number must pass Utils.checkCallNumber before any request is sent.
		telnumber = userNameEdit.getText().toString().trim();
		if ((telnumber != null) && Utils.checkCallNumber(telnumber)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("mobile", telnumber);
			RequestEntity requestEntity = new RequestEntity(URLUtils.GET_CODE_FORRESET_PWD, map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					Utils.CenterToast(context, "短信已发送，请注意接收", 1);
					// The countdown starts only after the server accepts the request, so a failed
					// send leaves the button usable.
					time.start();
				}

				@Override
				public void onResponseFailed(String result) {
					// 关闭弹出提示框
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					Utils.showToast(context, "短信发送失败,请重新获取验证码");
				}
			});
			apiCaller.call(requestEntity, this);
		} else {
			// 提示输入文本
			Utils.CenterToast(context, "请输入正确手机号码", 1);
		}
	}
	
	/** 
     * 凭验证码重置密码
     */  
	private void testRandomCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Uses the phone field as read by doUpdate, not the number stored when the code was
		// requested.
		map.put("mobile", userName);//手机号碼
		map.put("password", password);//密碼
		map.put("randomCodeParams", oldpassword);//驗證碼
		RequestEntity requestEntity = new RequestEntity("userResetPwd.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(context, "密码重置成功");
				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resCode = -1;
				try {
					String resultCodeStr = JsonUtil.getJsonValueByKey(result, "resultCode");
					resCode = Integer.parseInt(resultCodeStr);
				} catch (Exception e) {
					Log.e("UpdatePassWordActivity", String.valueOf(e.getMessage()));
				}
				switch (resCode) {
				case 1:
					// 重置失败
					Utils.CenterToast(context, "密碼重置失敗", 1);
					break;
				case 2:
					// 验证码错误
					Utils.CenterToast(context, "验证码错误", 1);
					break;
				case 3:
					// 验证码过期
					Utils.CenterToast(context, "验证码过期", 1);
					break;
				default:
					// 请求异常
					Utils.showToast(context, "出错啦：" + result);
					break;
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	private void doUpdate(){
		oldpassword = oldEditText.getText().toString().trim();
		password1 = newEditText.getText().toString().trim();
		password = confirmEditText.getText().toString().trim();
		if (forget != -1)
			userName = userNameEdit.getText().toString().trim();
		// Checks run in order (phone in reset mode, old password or code, empty new password,
		// length under 6, mismatch), and only the first failure is shown. Example: new password
		// "abc12" has length 5 and gets the password_test2 message.
		if (forget != -1 && (userName == null || userName.equals(""))) {
			// 请输入用户名
			Utils.showDialogs(context, "用户名不能为空");
		} else if (oldpassword == null || oldpassword.equals("")) {
			if (forget == -1)
				Utils.showDialogs(context, context.getResources().getString(R.string.password_yuans_test));
			else
				Utils.showDialogs(context, "验证码不能为空");
		} else if (password1 == null || password1.equals("")) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_new_test));
		} else if (password1.length() < 6) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_test2));
		} else if (!password1.equals(password)) {
			Utils.showDialogs(context, context.getResources().getString(R.string.password_test));
		} else {
			if (forget == -1)
				getData();
			else //重置密码
				testRandomCode();
		}
	}
	
	@Override
	public void goHome(View v) {
		super.goHome(v);
		// Also closes this screen after the base behaviour.
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// The save text and the get-code button share this listener and are told apart by view id.
		switch (v.getId()) {
			case R.id.right_text:
				doUpdate();
				break;
			case R.id.updata_password_getCodeBtn:
				getRandomCode();
				break;
	
			default:
				break;
		}
	}
	/**
	 * Countdown that locks the get-code button between SMS requests.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			getCodeBtn.setText("获取验证码");
			getCodeBtn.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division shows whole seconds, so 59400 ms remaining displays as "59秒".
			getCodeBtn.setEnabled(false);
			getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
