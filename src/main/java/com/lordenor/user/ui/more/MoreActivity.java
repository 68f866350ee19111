/*
 * Settings screen that routes each row to another screen or action. It toggles Mi push with the
 * choice stored under "push_state" and shows and clears the disk cache size. Its one button logs
 * the user out or opens the login screen, depending on UserLoginState. The cache size is measured
 * on an AsyncTask by walking the cache directory recursively and formatting the byte total.
 * Clearing runs on a plain thread, which signals the handler to close the progress dialog and
 * reset the label.
 */
package com.lordenor.user.ui.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.DiskLruCache;
import com.umeng.share.WeixinShare;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.CallPhone;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.login.ui.LoadingVertical2Activity;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.min.EditUserInfoActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;

public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private Context context;
	private ImageView goHome;
	private TextView titleTv;
	private LinearLayout editInfoBtn;
	private LinearLayout editPswdBtn;
	private LinearLayout recommentWxBtn;// 推荐给微信好友
	private LinearLayout InviteFrdBtn;// 推荐朋友
	private LinearLayout bindSetBtn;// 绑定设置
	private LinearLayout aboutBtn;
	private LinearLayout proposalsBtn;
	private LinearLayout FeaturesBtn;
	private LinearLayout PhoneBtn;
	private LinearLayout cleanCashBtn;
	private ImageView openPushMessageBtn;
	private TextView cashSizeText;
	private Button outBtn;
	private TextView telTextView;
	private WeixinShare weixinShare;

	/**
	 * Set in onCreate from DiskLruCache.getDiskCacheDir, and shared by the size task and the
	 * clear-cache action.
	 */
	private File fileCache;

	/**
	 * Returns the size in the unit chosen by sizeType (1 B, 2 KB, 3 MB, 4 GB), rounded to two
	 * decimals. If the walk throws, blockSize was never assigned, so the result is 0.
	 */
	public double getFileOrFilesSize(String filePath, int sizeType) {
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFiles(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(blockSize, sizeType);
	}

	// 调用此方法自动计算指定文件或指定文件夹的大小
	public String getAutoFileOrFilesSize(String filePath) {
		// Same walk as getFileOrFilesSize, but the one-argument FormetFileSize picks the unit from
		// the total. A failed walk or empty cache gives "0B".
		File file = new File(filePath);
		long blockSize = 0;
		try {
			if (file.isDirectory()) {
				blockSize = getFiles(file);
			} else {
				blockSize = getFileSize(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("获取文件大小", "获取失败!");
		}
		return FormetFileSize(blockSize);
	}

	// 获取文件大小，文件不存在时创建其目录
	private long getFileSize(File file) throws Exception {
		long size = 0;
		if (file.exists()) {
			FileInputStream fis = null;
			// available() returns an int estimate of the bytes readable from the fresh stream,
			// which is used as the file's size.
			fis = new FileInputStream(file);
			size = fis.available();
			fis.close();
		} else {
			// Afterwards the path exists as an empty directory, so a later call takes the
			// directory branch and also reports 0.
			file.mkdirs();
			Log.e("获取文件大小", "文件不存在!");
		}
		return size;
	}

	// 递归
	private long getFiles(File f) throws Exception {
		long size = 0;
		// listFiles returns null when the listing fails. The length access then throws, and the
		// callers' catch turns the whole total into 0.
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFiles(flist[i]);
			} else {
				size = size + getFileSize(flist[i]);
			}
		}
		return size;
	}

	// 转换文件大小
	private static String FormetFileSize(long fileS) {
		// The 1024, 1024² and 1024³ thresholds choose the unit, and "#.00" keeps two decimals. For
		// example, 1536 bytes gives 1.50KB. Zero is returned early because "#.00" would render it
		// as ".00".
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS == 0) {
			return "0B";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + "MB";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + "GB";
		}
		return fileSizeString;
	}

	/**
	 * 根据文件的最小单位换算文件合适大小
	 * 
	 * @param fileS
	 *            大小
	 * @param sizeType
	 *            单位类型(与最小单位比较) 1--B 2--KB 3--MB 4--GB
	 * @return
	 */
	private static double FormetFileSize(long fileS, int sizeType) {
		DecimalFormat df = new DecimalFormat("#.00");
		// The value is formatted and parsed back, which rounds it to two places. For example, 1536
		// with sizeType 2 gives "1.50", which becomes 1.5. An unknown sizeType returns 0.0.
		double fileSizeLong = 00.00;
		switch (sizeType) {
		case 1:
			fileSizeLong = Double.valueOf(df.format((double) fileS));
			break;
		case 2:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1024));
			break;
		case 3:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1048576));
			break;
		case 4:
			fileSizeLong = Double.valueOf(df.format((double) fileS / 1073741824));
			break;
		default:
			break;
		}
		return fileSizeLong;
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread. The
	 * message value is ignored, and the label is set to "0B" without measuring the cache again.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Utils.dissMissProgressDialog();
			cashSizeText.setText("0B");
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);
		weixinShare = new WeixinShare(this);
		initView();
		event();
		// This must follow initView, because context is only assigned there.
		fileCache = DiskLruCache.getDiskCacheDir(context);
		new GetCashFileSizeTask().execute();

	}

	private class GetCashFileSizeTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// 计算缓存文件大小
			return getAutoFileOrFilesSize(fileCache.getAbsolutePath());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			cashSizeText.setText(result);
		}

	}

	@Override
	public void initView() {
		super.initView();
		context = this;
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("设置");
		editInfoBtn = (LinearLayout) findViewById(R.id.more_edt_ifo);
		editPswdBtn = (LinearLayout) findViewById(R.id.more_edt_pswd);
		bindSetBtn = (LinearLayout) findViewById(R.id.more_bind_set);
		recommentWxBtn = (LinearLayout) findViewById(R.id.more_recommend);
		InviteFrdBtn = (LinearLayout) findViewById(R.id.more_invite_frd);
		aboutBtn = (LinearLayout) findViewById(R.id.more_about);
		proposalsBtn = (LinearLayout) findViewById(R.id.more_proposals);
		FeaturesBtn = (LinearLayout) findViewById(R.id.more_features);
		PhoneBtn = (LinearLayout) findViewById(R.id.more_phone);
		cleanCashBtn = (LinearLayout) findViewById(R.id.more_cleanCashId);
		openPushMessageBtn = (ImageView) findViewById(R.id.more_open_pushMessageBtnId);
		// A missing "push_state" defaults to 1, so push shows as on until the user turns it off.
		int state = MyShared.getInt("push_state", 1);
		if (state == 1) {
			// 启动
			openPushMessageBtn.setImageResource(R.drawable.switch_on);
		} else {
			openPushMessageBtn.setImageResource(R.drawable.switch_off);
		}
		outBtn = (Button) findViewById(R.id.more_out);
		telTextView = ((TextView) findViewById(R.id.more_tel_tv));
		cashSizeText = ((TextView) findViewById(R.id.more_cashSizeTextId));
		telTextView.setText(getResources().getString(R.string.tel_num));
		// The label follows the login state: the more_out click logs out, or opens the login.
		if (UserLoginState.getUserInfo() != null) {
			outBtn.setText("注销登录");
		} else {
			outBtn.setText("登    陆");
		}
	}

	@Override
	public void event() {
		super.event();
		editInfoBtn.setOnClickListener(this);
		editPswdBtn.setOnClickListener(this);
		bindSetBtn.setOnClickListener(this);
		InviteFrdBtn.setOnClickListener(this);
		openPushMessageBtn.setOnClickListener(this);
		aboutBtn.setOnClickListener(this);
		proposalsBtn.setOnClickListener(this);
		FeaturesBtn.setOnClickListener(this);
		PhoneBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);
		recommentWxBtn.setOnClickListener(this);
		cleanCashBtn.setOnClickListener(this);
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_edt_ifo:
			// 修改信息
			if (IsLogin.isLogin(context)) {
				Intent intent1 = new Intent(context, EditUserInfoActivity.class);
				// The editor receives the signed-in user's id under "data".
				intent1.putExtra("data", UserLoginState.getUserInfo().userid);
				startActivity(intent1);
			}
			break;
		case R.id.more_edt_pswd:
			// 修改密码
			if (IsLogin.isLogin(context)) {
				Intent intent = new Intent(context, UpdatePassWordActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_bind_set:
			if (IsLogin.isLogin(context)) {
				// 绑定设置
				Intent intent = new Intent(context, BindSetActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.more_invite_frd:
			// 推荐朋友
			Utils.sendSMS(getString(R.string.share_message), context);
			break;

		case R.id.more_recommend:
			// 微信推荐朋友
			weixinShare.shareCircleUrl(com.lin.umeng.ui.R.drawable.ic_launcher, getString(R.string.share_message));
			break;
		case R.id.more_open_pushMessageBtnId:
			// Each tap flips the stored state, pauses or resumes MiPush to match, and swaps the
			// switch image. This keeps the saved value, the push client and the icon in step.
			int state = MyShared.getInt("push_state", 1);
			if (state == 1) {
				// 关闭
				MiPushClient.pausePush(this, null);
				MyShared.saveData("push_state", 0);
				openPushMessageBtn.setImageResource(R.drawable.switch_off);
			} else {
				// 打开
				MiPushClient.resumePush(this, null);
				MyShared.saveData("push_state", 1);
				openPushMessageBtn.setImageResource(R.drawable.switch_on);
			}
			break;
		case R.id.more_cleanCashId:
			// The dialog is shown on the UI thread before the deletion runs on a new thread. That
			// thread's empty message to handler is what closes the dialog.
			Utils.progressDialog(context).show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					deleteDirectory(fileCache);
					handler.sendEmptyMessage(1);
				}
			}).start();
			break;
		case R.id.more_about:
			// 关于
			startActivity(new Intent(context, AboutActivity.class));
			break;
		case R.id.more_proposals:
			// 意见反馈
			startActivity(new Intent(this, ContactUsActivity.class));
			break;
		case R.id.more_features:
			// Opens LoadingVertical2Activity with "mark" set to 1.
			Intent intent = new Intent(this, LoadingVertical2Activity.class);
			intent.putExtra("mark", 1);
			startActivity(intent);
			break;
		case R.id.more_phone:
			// 拨打
			CallPhone.dial(context, getResources().getString(R.string.tel_num));
			break;
		case R.id.more_out:
			// On logout, Home_3_mineFragment's static isRefresh and isClean flags are raised
			// before the user info is cleared. The login screen opens with "data" 1 and this
			// screen finishes, since its labels reflect the old session. When nobody is signed in,
			// LoginActivity opens without extras and this screen stays.
			if (UserLoginState.getUserInfo() != null) {
				Home_3_mineFragment.isRefresh = true;
				Home_3_mineFragment.isClean = true;
				UserLoginState.cleanUserInfo(); // 注销登录
				ToastUtil.showToast(this, "注销成功");
				Intent intent2 = new Intent(context, LoginActivity.class);
				intent2.putExtra("data", 1);
				startActivity(intent2);
				finish();
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;
		default:
			break;
		}
	}
}
