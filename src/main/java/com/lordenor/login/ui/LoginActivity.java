/*
 * Runs the login screen, where a phone number and password from the form, or credentials obtained
 * after a third-party sign-in, all end in login. login encrypts "name:password" with Aes and posts
 * it to URLUtils.LOGIN. FastLoginWB, FastLoginWX and FastLoginQQ each receive authorizeCallBack,
 * whose success hands the account to isRegister; unknown accounts go to RegisterActivity, whose
 * result code 12 comes back here and logs in. On success the user JSON is stored through
 * UserLoginState and MyShared, then the screen closes, after a two-stage coin animation when the
 * response's isCurrDateLogined is "0".
 */
package com.lordenor.login.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.entity.OtherUserInfo;
import com.lordenor.user.entity.User;
import com.lordenor.user.ui.more.UpdatePassWordActivity;
import com.lordenor.utils.Aes;
import com.lordenor.utils.Base64;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.RequestParameter;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener,Animation.AnimationListener{
	 
	/**
	 * Built once in onCreate; it also receives every activity result that is not a LOGIN_ACTIVITY
	 * result carrying data.
	 */
	private FastLoginWB fastLoginWB;
	private FastLoginWX fastLoginWX;
	
	protected static final String TAG = "LoginActivity";
	private EditText userPhoneEt,pswdEt;
	private Button submit;
	private TextView registerTv,forgetTv,titleTv;
	private CheckBox rememberMe;
	private ImageView goHome;
	/**
	 * uName and pWord hold the credentials for the next login call, set by doLogin, isRegister or
	 * onActivityResult; login overwrites uName with its URL-encoded form, and aesstr is the
	 * encrypted token built from both.
	 */
	private String uName,pWord,aesstr;
	protected int resultCode = -1;
	private View fast_qq, fast_wx, fast_wb;
	
	/**
	 * Read from the "data" extra, -1 when absent; 2 sends the user to HomeAcitivity with
	 * currentItem 2 after login, and any other value just finishes.
	 */
	private int tag;
	
	/**
	 * Filled from a successful login response; pushImage reads its userid, so a login must succeed
	 * before doSubmit is used.
	 */
	public User user;
	/**
	 * onAnimationEnd compares against starAnimation to decide whether to chain endAnimation or to
	 * close the screen.
	 */
	private Animation starAnimation,endAnimation;
	private View coinView;
	
	/**
	 * Shared by all third-party login helpers; a successful authorization moves on to the server
	 * check in isRegister.
	 */
	private AuthorizeCallBack authorizeCallBack = new AuthorizeCallBack() {
		
		@Override
		public void success(OtherUserInfo userInfo) {
			isRegister(userInfo);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);
		tag = getIntent().getIntExtra("data", -1);
		// FastLoginWB is created per activity, while FastLoginWX comes from getInstance; both hold
		// the same callback.
		fastLoginWB = new FastLoginWB(context,authorizeCallBack);
		fastLoginWX = FastLoginWX.getInstance(context, authorizeCallBack);
		
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("用户登录");
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		
		userPhoneEt = (EditText) findViewById(R.id.login_phone_edt);
		pswdEt = (EditText) findViewById(R.id.login_pswd_edt);
		
		// Prefills only when a username was remembered by an earlier login.
		if(!MyShared.getString("username", "").equals("")){
			userPhoneEt.setText(MyShared.getString("username", ""));
			pswdEt.setText(MyShared.getString("password", ""));
		}
		
		submit = (Button) findViewById(R.id.login_login_bt);
		registerTv = (TextView) findViewById(R.id.login_register_tv);
		forgetTv = (TextView) findViewById(R.id.login_forget_tv);
		rememberMe = (CheckBox) findViewById(R.id.login_rememberMe);
		fast_qq = findViewById(R.id.user_login_fastlogin_qq);
		fast_wb = findViewById(R.id.user_login_fastlogin_wb);
		fast_wx = findViewById(R.id.user_login_fastlogin_wx);
	}
	
	@Override
	public void event() {
		super.event();
		submit.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		forgetTv.setOnClickListener(this);
		fast_qq.setOnClickListener(this);
		fast_wx.setOnClickListener(this);
		fast_wb.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume and overwrites whatever was typed; once the password key has been
		// removed, the field gets the "" default.
		userPhoneEt.setText(MyShared.getString("username", ""));
		pswdEt.setText(MyShared.getString("password", ""));
	}

	
	
	/**
	 * loginType 2 marks credentials that came from the server or from registration rather than the
	 * form; doLogin passes 0.
	 */
	private void login(final int loginType){
		try {
			// BadTokenException is caught so that showing the progress dialog on a window that is
			// gone does not stop the login.
			Utils.progressDialog(context).show();
		} catch (WindowManager.BadTokenException e1) {
			e1.printStackTrace();
		}
		try {
			// Only the name is URL-encoded before being joined as "name:password"; the encoded
			// form is also what gets saved as username.
			uName = URLEncoder.encode(uName, "UTF-8");
			String content =  uName+ ":" + pWord;
			// getseeds yields a "|"-separated pair: the first part is the key for tokenencrypt and
			// the second is appended to the ciphertext, so "k|s" gives tokenencrypt(content, "k")
			// + "s".
			String[] temp = Aes.getseeds().split("\\|");
			aesstr = Aes.tokenencrypt(content, temp[0]) + temp[1];
			 	} catch (Exception e) {
			 		e.printStackTrace();
			 	}
			 	

				List<RequestParameter> parameter = new ArrayList<RequestParameter>();
				parameter.add(new RequestParameter("aesstr", aesstr));
				
				// The body carries the token, an empty deviceToken, the app's push registration id
				// and the platform name.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("aesstr", aesstr);
				map.put("deviceToken", "");
				map.put("pushRegId", MyApplication.REG_ID);
				map.put("systype", "android");
				RequestEntity requestEntity = new RequestEntity(URLUtils.LOGIN, map);
				
				
				
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(LoginActivity.this) {
							@Override
							public void onRequestPrepared() {
								
							}
							
							@Override
							public void onResponseSuccess(String result) {
								// The progress dialog shown at the start is reached through the
								// static Utils.mDialog.
								if (Utils.mDialog != null && Utils.mDialog.isShowing()) {
									Utils.mDialog.dismiss();
								}
								Home_3_mineFragment.isRefresh = true;
								String res = JsonUtil.getJsonValueByKey(result, "user");
								String isCurrDateLogined = JsonUtil.getJsonValueByKey(result, "isCurrDateLogined");
								 user = JsonUtil.toObject(res, User.class);
							    
							    // Stores the raw user JSON and clears UserLoginState's cached
							    // User, so the next getUserInfo parses the new account.
							    UserLoginState.saveLoginInfo(res);
							    
							    MyShared.saveData("password", pWord);

							    // Order matters: the password is saved first and type 2 saves both
							    // values, but an unchecked rememberMe then removes the password.
							    // For example, type 2 with the box unchecked keeps the username
							    // and drops the password.
							    if(loginType == 2){
							    	MyShared.saveData("username", uName);
							    	MyShared.saveData("password", pWord);
								}
							    if(rememberMe.isChecked()){
							    	MyShared.saveData("username", uName);
							    	MyShared.saveData("password", pWord);
							    }else {
									MyShared.removeData("password");
								}
							    // aotu_login mirrors the checkbox as 1 or 0.
							    if(rememberMe.isChecked()){
							    	MyShared.saveData("aotu_login", 1);
							    }else {
							    	MyShared.saveData("aotu_login", 0);
								}
								 
							    // For "0" the animation performs the navigation in onAnimationEnd;
							    // otherwise the code navigates at once, and tag 1 and unknown tags
							    // both simply finish.
							    if(isCurrDateLogined.equals("0")){
							    	SendScoreAnimation(LoginActivity.this);
							    }else {
							    	ToastUtil.showToast(context, "登录成功");
							    	if(LoginActivity.this.tag==1){
							    		finish();
							    	}else if(LoginActivity.this.tag==2){
							    		Intent intent = new Intent(context, HomeAcitivity.class);
										intent.putExtra("currentItem", 2);
										startActivity(intent); 
										finish();
							    	}else {
										finish();
									}
								}
								
								
								
							}

							@Override
							public void onResponseFailed(String result) {
								
								if (Utils.mDialog != null && Utils.mDialog.isShowing()) {
									Utils.mDialog.dismiss();
								}
								// The failure JSON's resultCode picks a dialog for 2, 3 or 4; any
								// other code shows the raw response in a toast.
								int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
								switch (resultCode) {
								case 2:
									Utils.showDialogs(context, "密码输入不正确");
									break;
								case 3:
									Utils.showDialogs(context, "账户不存在");
									break;
								case 4:
									Utils.showDialogs(context, "登录失败");
									break;
								default:
									ToastUtil.showToast(context, "出错啦："+result);
									break;
								}
								
							}
						});
				
				apiCaller.call(requestEntity, LoginActivity.this);
				
	}
	
	/**
	 * Checks run in order (empty fields, phone format through Utils.checkCallNumber, then a
	 * password of at least 6 characters), and only input passing all of them reaches login(0); a
	 * valid number with "12345" stops at the length check.
	 */
	private void doLogin(){
		
		uName = userPhoneEt.getText().toString();
		pWord = pswdEt.getText().toString();
		
		if(uName.length() == 0 || pWord.length() == 0){
			Utils.showDialogs(context, getString(R.string.login_username_pass_no));
		}else if(!Utils.checkCallNumber(uName)){
			Utils.showDialogs(context, getString(R.string.login_telNum_error));
		}else {
			if(pWord.length() < 6){
				Utils.showDialogs(context, getString(R.string.password_must_be_6));
			}else {
				login(0);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_forget_tv:
			Intent intent = new Intent(this, UpdatePassWordActivity.class);
			intent.putExtra("forget", 1);
			startActivity(intent);
			break;
		case R.id.login_login_bt:
			doLogin();
			break;
		case R.id.user_login_fastlogin_wx:
			fastLoginWX.authorize();
			break;
		case R.id.user_login_fastlogin_qq:
			// A new helper is made on each tap, and its constructor receives the shared callback.
			new FastLoginQQ(this, authorizeCallBack);
			break;
		case R.id.user_login_fastlogin_wb:
			fastLoginWB.soHandler();
			break;
		case R.id.login_register_tv:
			// The outcome returns through onActivityResult under LOGIN_ACTIVITY.
			startActivityForResult(new Intent(context,RegisterActivity.class), ContentUtils.LOGIN_ACTIVITY);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the account's type and bindId; isRegister "0" opens RegisterActivity with userInfo
	 * attached, and any other value takes the returned username and show_password as credentials
	 * for login(2).
	 */
	private void isRegister(final OtherUserInfo userInfo){
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", userInfo.type);
		map.put("login_bind_id", userInfo.bindId);
		RequestEntity requsetEntity = new RequestEntity("isRegisterForOtherLogin.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Log.e("tag", JsonUtil.getJsonValueByKey(result, "isRegister"));
				//未注册，跳转注册
				if(JsonUtil.getJsonValueByKey(result, "isRegister").equals("0")){
					Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
					intent.putExtra("userInfo", userInfo);
					startActivityForResult(intent, ContentUtils.LOGIN_ACTIVITY);
				}else{
				//否则登录
					String username = JsonUtil.getJsonValueByKey(result, "username");
					String show_password = JsonUtil.getJsonValueByKey(result, "show_password");
					uName = username;
					pWord = show_password;
					login(2);
				}
			}
		});
		apiCaller.call(requsetEntity, context);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only LOGIN_ACTIVITY results with data are handled here: 12 carries phone and password
		// from registration and logs in, and 11 is ignored.
		if (requestCode == ContentUtils.LOGIN_ACTIVITY && data != null) {
			switch (resultCode) {
			case 11:
				break;
			case 12:
				uName = data.getStringExtra("phone");
				pWord = data.getStringExtra("password");
				login(2);
				break;
			default:
				break;
			}
		}else {
			if (fastLoginWB != null) {
				fastLoginWB.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Inflates dialog_sendcoins, lays it over the content full-width and centered, registers this
	 * activity as listener on both animations, then starts the first one.
	 */
	public void SendScoreAnimation(Activity context){
		
		starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);
		coinView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcoins, null);
		TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
		text.setText(getResources().getString(R.string.sendcoin_login));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
		// Uses identity comparison, because both animations report to this one listener.
		if(animation == starAnimation){
        	//第一个动画结束后播放第二个动画
        	coinView.startAnimation(endAnimation);
        }else{
        	//第二个动画结束后隐藏view并退出
        	coinView.setVisibility(View.GONE);
        	// Repeats the tag 2 navigation of the non-animated path; every other tag just
        	// finishes.
        	if(tag==2){
        		Intent intent = new Intent(context, HomeAcitivity.class);
				intent.putExtra("currentItem", 2);
				startActivity(intent);
				finish();
        	}else {
				finish();
			}
        }
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	
	}
	
	/**
	 * Loads the bitmap, reads its stream into a buffer sized by available(), and Base64-encodes
	 * it; a null bitmap or an IOException sends an empty string to pushImage.
	 */
	public void doSubmit(String bitmapUrl) {
		Bitmap bitmap = Utils.getbitmap(bitmapUrl);
		String filestr = ""; //编码后的String
		if(bitmap!=null){
			InputStream is =  Utils.Bitmap2IS(bitmap);
			try {
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				filestr = Base64.encode(bytes);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		pushImage(filestr);
	}
	
	/**
	 * Posts userid, the encoded head_img and systype; every response is left to
	 * DefaultHttpCallback's own handling.
	 */
	private void pushImage(String img){
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", user.userid);
		map.put("head_img", img);
		map.put("systype", "android");
		RequestEntity requestEntity = new RequestEntity(URLUtils.updateUserHeadImg, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
			}
		});
		apiCaller.call(requestEntity, this);
	}
}
