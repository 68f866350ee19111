/*
 * Runs the user registration screen in two modes: standalone sign-up, or sign-up for a third-party
 * account passed in through the intent extra "userInfo". The chain is fixed: the user asks for an
 * SMS code, fills in the form, the code is verified, then the register call runs, a coin animation
 * plays, and its end triggers an automatic login that opens the home screen. The form fields, the
 * role flag ck, the avatar bitmap and the location fields set by RegisterLocate are shared state
 * read by the register request. In bind mode, an "existing account" dialog can instead bind the
 * third-party account to an existing login and return the credentials to the caller.
 */
package com.lordenor.login.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.home.HtmlActivity;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.entity.OtherUserInfo;
import com.lordenor.utils.Aes;
import com.lordenor.utils.Base64;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.RequestParameter;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户注册界面
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener, Animation.AnimationListener {
	private Button captchaBt;
	private Button complement; // 完成按钮
	private TimeCount time;
	/**
	 * Cropped avatar from the album or camera flow; when set, it takes priority over any
	 * downloaded third-party avatar, and it is recycled and cleared once the success animation
	 * ends.
	 */
	private Bitmap head_bitmap;

	/**
	 * Role selection: -1 means nothing chosen yet, 0 is customer, 1 is stylist; it is sent
	 * unchanged as "is_fxs".
	 */
	private int ck = -1;
	private EditText nickNameEt; // 昵称
	private EditText userPhoneEt; // 手机输入框
	private String phone = "";
	private String password = "";
	private EditText pswdEt; // 验证码
	private EditText userPasswordEt; // 设置密码
	private AlertDialog dialog;
	private String code;
	private String lng = "";
	private String lat = "";
	private String cityId = "";
	private String provinceid = "";
	private String areaid = "";
	private View passwordView;
	private View headCoverView;
	private Animation starAnimation;
	private Animation endAnimation;
	private View coinView;
	private TextView titleTv;
	private View csView;
	private View fxsView;
	private CityOper cityOper;
	private OtherUserInfo userInfo;
	/**
	 * 1 when a third-party userInfo came with the intent, 0 for standalone sign-up; it decides the
	 * avatar and nickname handling.
	 */
	private int registerType = 0;
	private ImageView headImageView;
	private String[] items = new String[] { "选择本地图片", "拍照" };
	/**
	 * Mirrors ck after a role is chosen (chooseIDType sets both together); only copied into a
	 * freshly created userInfo in standalone mode.
	 */
	private int sex = 0;
	private ImageView goHome;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_register);
		mImageFetcher.setLoadingImage(R.drawable.photo_ico);
		// Null when the screen was opened for a plain registration; a non-null value switches
		// initView into bind mode.
		userInfo = (OtherUserInfo) getIntent().getSerializableExtra("userInfo");
		cityOper = new CityOper(context);
		// Location lookup starts before the form exists; RegisterLocate fills lng, lat, areaid,
		// cityId and provinceid asynchronously, so a register request sent before it finishes
		// carries empty strings.
		new Locate(context, new RegisterLocate());
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		headCoverView = (ImageView) findViewById(R.id.register_head_cover);
		headCoverView.setVisibility(View.GONE);
		userPhoneEt = (EditText) findViewById(R.id.register_phone_edt);
		userPasswordEt = (EditText) findViewById(R.id.register_password_edt);
		pswdEt = (EditText) findViewById(R.id.register_pswd_edt);
		nickNameEt = (EditText) findViewById(R.id.register_nickName_edt);
		captchaBt = (Button) findViewById(R.id.register_captcha_bt);
		passwordView = findViewById(R.id.register_pawViewId);
		fxsView = findViewById(R.id.register_fxs);
		csView = findViewById(R.id.register_cs);
		headImageView = (ImageView) findViewById(R.id.register_headIcon);
		complement = (Button) findViewById(R.id.register_ok);
		// Bind mode prefills the nickname and avatar from the third-party profile and shows the
		// "existing account" button that leads to showDialog.
		if (userInfo != null) { // 绑定用户的注册
			registerType = 1;
			titleTv.setText("完成绑定注册");
			passwordView.setVisibility(View.VISIBLE);
			TextView rightBtn = (TextView) findViewById(R.id.right_text);
			rightBtn.setText("已有账户");
			rightBtn.setVisibility(View.VISIBLE);
			rightBtn.setOnClickListener(this);
			nickNameEt.setText(userInfo.nickName);
			mImageFetcher.loadImage(userInfo.head_img, headImageView);
			headCoverView.setVisibility(View.VISIBLE);
		} else { // 单独注册
			registerType = 0;
			titleTv.setText("用户注册");
			passwordView.setVisibility(View.VISIBLE);
		}
		// Sixty-second countdown with one-second ticks; it is only started after the server
		// confirms the SMS was sent.
		time = new TimeCount(60000, 1000);
	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.register_xieyi_tv).setOnClickListener(this);
		complement.setOnClickListener(this);
		fxsView.setOnClickListener(this);
		csView.setOnClickListener(this);
		headImageView.setOnClickListener(this);
		captchaBt.setOnClickListener(this);
	}
	
	/**
	 * 获取验证码
	 */
	private void getRandomCode() {
		// Requests an SMS code for the current phone value, which onClick has already checked with
		// Utils.checkCallNumber.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		RequestEntity requestEntity = new RequestEntity(URLUtils.REGISTER_GETCODE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Utils.CenterToast(RegisterActivity.this.context, "短信已发送，请注意接收", 1);
				time.start();
			}
			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// On failure the button is restored right away so the user can retry; the
				// countdown was never started.
				captchaBt.setText("获取验证码");
				captchaBt.setEnabled(true);
				int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				switch (resCode) {
				case 1:
					Utils.CenterToast(RegisterActivity.this.context, "短信发送失败,请重新获取验证码", 1);
					break;
				case 3:
					Utils.showDialogs(RegisterActivity.this.context, "账户已存在");
					break;
				default:
					ToastUtil.showToast(RegisterActivity.this.context, "出错啦：" + result);
					break;
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}
	
	/**
	 * 验证验证码
	 */
	private void testRandomCode() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phone);
		map.put("randomCodeParams", code);
		RequestEntity requestEntity = new RequestEntity(URLUtils.REGISTER_TSET_CODE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Uses the third-party avatar only when the user has not cropped a new one;
				// otherwise submitRegister gets an empty icon and falls back to head_bitmap, if
				// any.
				if (registerType == 1 && userInfo != null && head_bitmap == null) { // 以第三方账号注册时，取出ico图片作为注册头像
					doSubmit(userInfo.head_img);// 下载图片，并转为base64位
				} else {
					submitRegister("");
				}
			}
			@Override
			public void onResponseFailed(String result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				switch (resCode) {
				case 1:
					Utils.showDialogs(RegisterActivity.this.context, "验证失败");
					break;
				case 2:
					Utils.CenterToast(RegisterActivity.this.context, "验证码错误", 1);
					break;
				case 3:
					Utils.CenterToast(RegisterActivity.this.context, "验证码过期", 1);
					break;
				case 5:
					Utils.showDialogs(RegisterActivity.this.context, "用户已存在");
					break;
				default:
					ToastUtil.showToast(RegisterActivity.this.context, "出错啦：" + result);
					break;
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}

	@Override
	public void onClick(View v) {
		// Routes every clickable view; register_ok is the only path into verification and
		// registration.
		switch (v.getId()) {
		case R.id.right_text:
			showDialog();
			break;
		case R.id.register_headIcon:
			PicDialog();
			break;
		case R.id.register_cs: // 选择顾客
			// Re-selecting the role that is already active does nothing, so selection state is not
			// reset.
			if (ck != 0) {
				chooseIDType(0);
			}
			break;
		case R.id.register_fxs: // 选择发型师
			if (ck != 1) {
				chooseIDType(1);
			}
			break;
		case R.id.register_captcha_bt:
			// The phone number is read again here because getRandomCode uses the field and not the
			// text box.
			phone = userPhoneEt.getText().toString().trim();
			if (phone == null || !Utils.checkCallNumber(phone)) {
				Utils.CenterToast(context, "请输入正确手机号码", 1);
				return;
			}
			getRandomCode();
			break;
		case R.id.register_ok: // 完成
			// In standalone mode a new userInfo of type 0 is built on every press, so the sex from
			// the current role choice is always used; in bind mode the third-party object and its
			// sex are kept.
			if (registerType == 0 || userInfo == null) {
				userInfo = new OtherUserInfo(0);
				userInfo.sex = sex;
			}
			phone = userPhoneEt.getText().toString().trim();
			password = userPasswordEt.getText().toString().trim();
			userInfo.nickName = nickNameEt.getText().toString().trim();
			code = pswdEt.getText().toString().trim();
			// Checks run in a fixed order: role, nickname, phone, code, password presence,
			// password length, then avatar; the first failure shows a message and stops.
			if (ck == -1) {
				ToastUtil.showToast(context, "请选择您是发型师还是顾客?");
				return;
			}
			if (userInfo.nickName.equals("")) {
				ToastUtil.showToast(context, "请输入昵称");
				return;
			}
			if (phone == null || !Utils.checkCallNumber(phone)) {
				ToastUtil.showToast(context, "请输入正确手机号码");
				return;
			}
			if (code == null || code.equals("")) {
				ToastUtil.showToast(context, "请输入您收到的验证码");
				return;
			}
			if (password == null || password.equals("")) {
				ToastUtil.showToast(context, "请输入您的登陆密码");
				return;
			}
			// Accepts 6 to 16 characters inclusive; for example, a 5-character password is
			// rejected and a 16-character one passes.
			if (password.length() < 6 || password.length() > 16) {
				Utils.showDialogs(context, getString(R.string.password_must_be_6));
				return;
			}
			// Only a standalone stylist must have cropped an avatar; a bound stylist can fall back
			// to the third-party image.
			if (registerType == 0 && ck == 1) { // 单独注册时发型师必须上传头像
				if (head_bitmap == null) {
					ToastUtil.showToast(context, "请上传头像");
					return;
				}
			}
			// Registration is never sent directly; it only runs from the success callback of the
			// code check.
			testRandomCode();
			break;
        case R.id.register_xieyi_tv:
            Intent intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("url", "http://www.register-site.example/About/agreement.html");
            intent.putExtra("title", "注册协议");
            startActivity(intent);
            break;
		}
	}

	/**
	 * 选择ID
	 * 
	 * @param type
	 */
	private void chooseIDType(int type) {
		// Keeps ck, sex and the selected state of the two role views in sync; type 1 selects
		// stylist, any other value selects customer.
		if (type == 1) {
			ck = 1;
			sex = 1;
			fxsView.setSelected(true);
			csView.setSelected(false);
		} else {
			ck = 0;
			sex = 0;
			fxsView.setSelected(false);
			csView.setSelected(true);
		}
	}

	/**
	 * PickDialog
	 */
	public void PicDialog() {
		new AlertDialog.Builder(this).setTitle("选择").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The index matches the items array: 0 opens the album and 1 opens the camera.
				switch (which) {
				case 0:
					ChoosePhoto.onAlbums(RegisterActivity.this);
					break;
				case 1:
					ChoosePhoto.onCamera(RegisterActivity.this);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 上传用户头像
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Album and camera results both go through the same 250x250 crop, and only the crop result
		// (ZOOM_CODE) sets the avatar.
		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE: // 本地相册
			if (data != null) {
				Uri imageUri = data.getData();
				ChoosePhoto.pictureZoom(imageUri, RegisterActivity.this, /* icon_size */250, /* icon_size */250);
			}
			break;
		case ChoosePhoto.CAMERA_CODE: // 拍照
			// The camera writes to the path held in ChoosePhoto.imageFile, so the result intent is
			// not used; a missing file (for example, a cancelled shot) is skipped.
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile()) {
				Uri imageFileUri = Uri.fromFile(imageFile);
				ChoosePhoto.pictureZoom(imageFileUri, RegisterActivity.this, /* icon_size */250, /* icon_size */250);
			}
			break;
		case ChoosePhoto.ZOOM_CODE: // 返回
			if (data != null) {
				// The cropped image comes back as the "data" parcelable extra; showing the cover
				// marks the avatar as set.
				head_bitmap = (Bitmap) data.getExtras().getParcelable("data");
				headImageView.setImageBitmap(head_bitmap);
				headCoverView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	/**
	 * Returns "" for a null bitmap; otherwise it reads the stream Utils.Bitmap2IS gives back in
	 * one read sized by available() and Base64-encodes the bytes.
	 */
	public String getBitmapBase64(Bitmap bitmap) {
		String filestr = "";
		if (bitmap != null) {
			InputStream is = Utils.Bitmap2IS(bitmap);
			try {
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				filestr = Base64.encode(bytes);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return filestr;
	}

	/**
	 * 账户登录过
	 */
	private void showDialog() {
		// Login dialog for binding the third-party account to an existing account instead of
		// registering a new one.
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		EditText pheneEdit = (EditText) view.findViewById(R.id.login_phone_edt);
		EditText passwordEdit = (EditText) view.findViewById(R.id.login_password_edt);
		Button cancel = (Button) view.findViewById(R.id.dialog_login_cancelId);
		Button define = (Button) view.findViewById(R.id.dialog_login_defineId);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog is stored in a field so bindUser's success callback can dismiss it.
		dialog = builder.setView(view).create();
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams);
		dialog.show();
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		define.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These reuse the phone and password fields of the registration form, so bindUser
				// and its result intent send these values.
				phone = pheneEdit.getText().toString();
				password = passwordEdit.getText().toString();
				if (phone.equals("")) {
					ToastUtil.showToast(context, "请输入手机号码");
				} else if (password.equals("")) {
					ToastUtil.showToast(context, "请输入密码");
				} else {
					// Only presence is checked here; the server decides whether the credentials
					// are valid.
					bindUser(userInfo);
				}
			}
		});
	}

	/**
	 * 子线程提交
	 */
	private void doSubmit(final String bitmapUrl) {
		// The avatar download runs on a worker thread, and its result goes back to the main thread
		// through handler before submitRegister runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// On success, the message carries the Base64 string in obj; when no bitmap is
				// returned, an empty message with what=1 is sent, so submitRegister receives null.
				Bitmap bitmap = Utils.getbitmap(bitmapUrl);
				if (bitmap != null) {
					InputStream is = Utils.Bitmap2IS(bitmap);
						try {
							byte[] bytes = new byte[is.available()];
							is.read(bytes);
							String filestr = Base64.encode(bytes);
							is.close();
							Message msg = Message.obtain();
							msg.obj = filestr;
							handler.sendMessage(msg);
						} catch (IOException e) {
							e.printStackTrace();
						}
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Created during field initialization on the thread that builds the activity, so handleMessage
	 * runs there and submitRegister can touch views; it ignores msg.what.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			submitRegister((String) msg.obj);
		}
	};

	/**
	 * 提交注册信息
	 * 
	 * @param headIcon
	 */
	private void submitRegister(String headIcon) {
		// A cropped head_bitmap always wins; headIcon is only used when none was picked, and it is
		// "" for standalone sign-up.
		String head = "";
		if (head_bitmap != null) {
			head = getBitmapBase64(head_bitmap);
		} else {
			head = headIcon;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Type and bind id come from userInfo, which is either the third-party profile or the
		// placeholder of type 0 built in onClick.
		map.put("login_type", userInfo.type);
		map.put("login_bind_id", userInfo.bindId);
		map.put("mobile", phone);
		map.put("nickname", userInfo.nickName);
		// The nickname is sent both as nickname and as realname.
		map.put("realname", userInfo.nickName);
		map.put("sex", userInfo.sex);
		map.put("is_effect", 1);
		map.put("is_fxs", ck);
		map.put("password", password);
		map.put("provinceid", provinceid);
		map.put("cityid", cityId);
		map.put("longitude", lng);
		map.put("latitude", lat);
		map.put("systype", "android");
		map.put("fxs_store", "default");
		map.put("areaid", areaid);
		map.put("head_img", head);
		map.put("refer_user", "");
		RequestEntity requestEntity = new RequestEntity(URLUtils.REGISTER, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// Success does not go straight to login; login runs from onAnimationEnd after both
				// coin animations finish.
				SendScoreAnimation(RegisterActivity.this);
			}

			@Override
			public void onResponseFailed(String result) {
				try {
					if (mDialog != null) {
						mDialog.dismiss();
					}
					int resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
					switch (resCode) {
					case 1:
						Utils.showDialogs(RegisterActivity.this.context, "参数错误");
						break;
					case 2:
						Utils.showDialogs(RegisterActivity.this.context, "该手机账户已存在");
						break;
					case 3:
						Utils.CenterToast(RegisterActivity.this.context, "服务器异常，请稍后尝试", 1);
						break;
					default:
						ToastUtil.showToast(RegisterActivity.this.context, "出错啦：" + result);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		apiCaller.call(requestEntity, this);
	}

	/**
	 * 注册赠送动画
	 * 
	 * @param context
	 */
	private void SendScoreAnimation(Activity context) {
		// Both animations report to this activity, and onAnimationEnd tells them apart by
		// reference to chain start into end.
		starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
		endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);
		coinView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcoins, null);
		TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
		text.setText(getResources().getString(R.string.sendcoin_register));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		// The coin view is overlaid on the existing content instead of being shown in a dialog,
		// and it stays attached but is hidden after the end animation.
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
		// The start animation finishing only triggers the end animation; any other animation
		// ending counts as the end of the sequence.
		if (animation == starAnimation) {
			coinView.startAnimation(endAnimation);
		} else {
			coinView.setVisibility(View.GONE);
			// The avatar has already been uploaded, so it is released before leaving the screen.
			if (head_bitmap != null) {
				head_bitmap.recycle();
				head_bitmap = null;
			}
			login();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	// 倒计时
	class TimeCount extends CountDownTimer {

		/**
		 * onTick keeps the code button disabled for the whole run, and onFinish restores its label
		 * and enables it.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			captchaBt.setText("获取验证码");
			captchaBt.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			captchaBt.setEnabled(false);
			// Shows whole seconds left; for example, 42 500 ms remaining shows as 42.
			captchaBt.setText((millisUntilFinished / 1000) + "秒");
		}
	}

	/**
	 * 绑定用户
	 * 
	 * @param userInfo
	 */
	private void bindUser(OtherUserInfo userInfo) {
		// Binds the third-party type and bind id to the account identified by phone and password.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", userInfo.type);
		map.put("login_bind_id", userInfo.bindId);
		map.put("username", phone);
		map.put("password", password);

		RequestEntity requsetEntity = new RequestEntity("bindOtherInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Log.e("tag", result);
				// Success means the "msg" value is "0"; any other value is treated as bad
				// credentials.
				if (JsonUtil.getJsonValueByKey(result, "msg").equals("0")) {
					dialog.dismiss();
					ToastUtil.showToast(RegisterActivity.this.context, "绑定成功");
					// 传回登录手机号和密码绑定用户
					Intent intent = new Intent();
					intent.putExtra("phone", phone);
					intent.putExtra("password", password);
					// The result code 12 and the phone and password extras carry the bound
					// account's credentials back to the calling activity.
					setResult(12, intent);
					finish();
				} else {
					ToastUtil.showToast(RegisterActivity.this.context, "绑定失败，用户名或密码错误");
				}
			}
		});
		apiCaller.call(requsetEntity, context);
	}

	/**
	 * 登录
	 */
	private void login() {
		// Logs in with the phone and password just registered so the user lands on the home screen
		// signed in.
		Utils.progressDialog(context).show();
		String aesstr = "";
		try {
			// This replaces the phone field with its URL-encoded form, which is unchanged for an
			// all-digit number; the stored username later uses this form.
			phone = URLEncoder.encode(phone, "UTF-8");
			String content = phone + ":" + password;
			// The seeds string is split on '|': the first part is the key for encrypting
			// "phone:password", and the second part is appended to the ciphertext.
			String[] temp = Aes.getseeds().split("\\|");
			aesstr = Aes.tokenencrypt(content, temp[0]) + temp[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("aesstr", aesstr));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("aesstr", aesstr);
		map.put("deviceToken", "");
		map.put("pushRegId", MyApplication.REG_ID);
		map.put("systype", "android");
		RequestEntity loginEntity = new RequestEntity(URLUtils.LOGIN, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}

			@Override
			public void onResponseSuccess(String result) {
				if (Utils.mDialog != null && Utils.mDialog.isShowing()) {
					Utils.mDialog.dismiss();
				}
				String res = JsonUtil.getJsonValueByKey(result, "user");
				// Saves the credentials and the auto-login flag so later launches can sign in
				// without this screen.
				MyShared.saveData("aotu_login", 1);
				MyShared.saveData("username", phone);
				MyShared.saveData("password", password);
				UserLoginState.saveLoginInfo(res);
				// Tells the mine tab to reload user data the next time it is shown.
				Home_3_mineFragment.isRefresh = true;
                startActivity(new Intent(RegisterActivity.this.context, HomeAcitivity.class));

				finish();
			}

			@Override
			public void onResponseFailed(String result) {
				if (Utils.mDialog != null && Utils.mDialog.isShowing()) {
					Utils.mDialog.dismiss();
				}
				int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				switch (resultCode) {
				case 2:
					Utils.showDialogs(RegisterActivity.this.context, "密码输入不正确");
					break;
				case 3:
					Utils.showDialogs(RegisterActivity.this.context, "账户不存在");
					break;
				case 4:
					Utils.showDialogs(RegisterActivity.this.context, "登录失败");
					break;
				default:
					ToastUtil.showToast(RegisterActivity.this.context, "出错啦：" + result);
					break;
				}
			}
		});
		apiCaller.call(loginEntity, this);
	}

	/**
	 * Fills the location fields used by submitRegister; a failure only logs, leaving the fields as
	 * they were.
	 */
	private class RegisterLocate implements Locate.LocateCallback {
		@Override
		public void locateSuccess(Location location) {
			try {
				lng = String.valueOf(location.lng);// 经度
				lat = String.valueOf(location.lat);// 纬度
				String cityName = location.cityName;
				// The city table is looked up by full name, so the city suffix is added when the
				// located name lacks it.
				if (!cityName.contains("市")) {
					cityName += "市";
				}
				areaid = location.adCode;// 区code
				cityId = cityOper.findByFullName(cityName).getId();// id
				// The province id is taken from the first two digits of the city id followed by
				// four zeros; for example, a city id of 330100 gives 330000. Any exception here
				// leaves the fields already assigned above in place.
				provinceid = cityId.substring(0, 2) + "0000";// 省份id
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void locateFail(String text) {
			Log.e("register_locate", "定位失败");
		}
	}
}
