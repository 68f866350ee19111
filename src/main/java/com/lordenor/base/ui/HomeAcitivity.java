/*
 * Main tabbed screen hosting three fragments in a ViewPager with a three-tab bottom bar, plus a
 * static channel for upload progress. onCreate applies the saved skin, tunes image-compression
 * settings to the heap limit, sends device info once, optionally logs in automatically, checks for
 * updates and starts a location request. Tab highlight state lives in the index field: each
 * selection change first clears the tab at the old index, then highlights the new one. Static
 * fields (context, bar, handler, isUpload) let upLoad run from other screens, so they hold
 * whatever the latest created instance assigned.
 */
package com.lordenor.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ConnectivityUtil;
import com.lordenor.common.util.GetPhoneInfo;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.home.Home_1_FindingFragment;
import com.lordenor.home.Home_2_activityFragment;
import com.lordenor.home.Home_3_mineFragment;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.Aes;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.RequestParameter;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens to its own coin overlay animations so the start animation can chain into the end
 * animation.
 */
public class HomeAcitivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, Animation.AnimationListener{
	public ViewPager viewPager;
	private ViewPagerAdapter adapter;
	private List<Fragment> fragments;
	private Home_1_FindingFragment home_1_FindingFragment;
	private Home_2_activityFragment home_2_activityFragment;
	private Home_3_mineFragment home_3_mineFragment;
	private Button btn1,btn2,btn3;
	private TextView text1,text2,text3;
	/**
	 * Position of the highlighted tab (0 to 2); setLastBtnFalse reads it as the previous
	 * selection, so it must be updated only after that call.
	 */
	private int index;
	private View coinView;
	private Animation starAnimation,endAnimation;
	static Context context;
	public static ProgressBar bar;
	public static Dialog creatingProgress;
	public static TextView progressText;
	public boolean isStop = false;
	public boolean isDelete = true;
	private static ImageView redIcon;
	/**
	 * Page to open first; onCreate overrides it with the "currentItem" intent extra when present.
	 */
	private int CurrentItem = 0;
	
	private View bottomBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The skin is applied before super.onCreate and setContentView so that code run during
		// setup reads the chosen colors.
		isSwipe=false;
		Skin.setSkin(MyShared.getInt("skin", 0),false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		context = this;	
		CurrentItem =	this.getIntent().getIntExtra("currentItem", CurrentItem);
		isCreatImageFetcher=false;
		// maxMemory is in bytes; for example 67108864 becomes 64 MB before being compared with the
		// threshold that picks the compression sizes.
		long memory = Runtime.getRuntime().maxMemory()/1024/1024;
		if (memory < ContentUtils.MIN_MENORY) {
			ContentUtils.Best_COMPRESS = ContentUtils.COMPRESS_SIZE1;
			ContentUtils.NO_COMPRESS = ContentUtils.NO_COMPRESS1;
		}else {
			ContentUtils.Best_COMPRESS = ContentUtils.COMPRESS_SIZE2;
			ContentUtils.NO_COMPRESS = ContentUtils.NO_COMPRESS2;
		}
		MobclickAgent.updateOnlineConfig(this);
		// A "first2" value of -1 means device info has not yet been saved; saveClientInfo sets it
		// to 1 on success and back to -1 on failure, so it is retried on a later launch.
		if (MyShared.getInt("first2", -1)==-1) {
			GetPhoneInfo.getNumFromTel(this);
			saveClientInfo();
		}
		fragments = new ArrayList<Fragment>();
		initView();
		if(MyShared.getInt("aotu_login", 0)==1){
			login();
		}
		
		
		try {
			checkAppUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(ConnectivityUtil.isOnline(context)){
			// Location is requested only when online; both callbacks ignore the result here.
			new Locate(context,new Locate.LocateCallback() {
				@Override
				public void locateSuccess(Location location) {

				}
				@Override
				public void locateFail(String reasons) {

				}
			});
		}
	}
	public static Context getContext(){
		return context;
	}
	/**
	 * Receives upload percentages as msg.what and applies them to the shared progress bar inside
	 * handleMessage rather than in the HTTP callback.
	 */
	static Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bar.setProgress(msg.what);
		}
	};
	public static boolean isUpload = false;
	/**
	 * Posts a multipart upload, shows progress on the shared bar and retries on failure. count
	 * goes up in onRequestPrepared, so a failure on an attempt that left count at 1 retries at
	 * once, while a failure from count 2 onward asks the user first. Depends on context and bar
	 * having been set by a created HomeAcitivity.
	 */
	public static void upLoad(final MultipartFormEntity multipartFormEntity){
		multipartFormEntity.setMode(3);
		multipartFormEntity.setOnHttpListener(new DefaultHttpCallback(context) {

			@Override
			public void onRequestPrepared() {
				HomeAcitivity.bar.setVisibility(View.VISIBLE);
				multipartFormEntity.count=multipartFormEntity.count+1;
				isUpload=true;
			}
			@Override
			public void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				 // Progress goes through the handler instead of calling bar directly.
				 handler.sendEmptyMessage(values[0]);
			}
			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(HomeAcitivity.getContext(), "上传成功");
				bar.setVisibility(View.GONE);
				isUpload=false;
				
			}
			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				isUpload=false;
				bar.setVisibility(View.GONE);				
				if(multipartFormEntity.count<=1){
					upLoad(multipartFormEntity);
				}else{
					Utils.showDialogs(HomeAcitivity.context, "上传失败！", "是否重新上传", new Utils.DialogCallBack() {
						
						@Override
						public void callBack() {
								upLoad(multipartFormEntity);						
						}
					});
				}
			}
		});
		ApiCaller httpCaller1 = new ApiCaller(multipartFormEntity.mOnHttpListener);
		httpCaller1.call(multipartFormEntity, context);
	}
	@Override
	protected void onResume() {
		 super.onResume();
		// Re-applies skin colors on return, because another screen may have changed the skin while
		// this one was paused.
		if(bottomBar!=null){
			bottomBar.setBackgroundColor(Skin.setColor(Skin.bottom_bar));
		}
		if(home_1_FindingFragment!=null){
			home_1_FindingFragment.setSkin();
		}
		if(home_2_activityFragment!=null){
			home_2_activityFragment.setSkin();
		}
		if(home_3_mineFragment!=null){
			home_3_mineFragment.setSkin();
		}

	}
	@Override
	public void initView() {
		bottomBar = findViewById(R.id.home_bottom_bar);
		btn1 = (Button) findViewById(R.id.home_rdbt1);
		btn2 = (Button) findViewById(R.id.home_rdbt2);
		btn3 = (Button) findViewById(R.id.home_rdbt3);
		text1 = (TextView) findViewById(R.id.home_rdbt1_text);
		text2 = (TextView) findViewById(R.id.home_rdbt2_text);
		text3 = (TextView) findViewById(R.id.home_rdbt3_text);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		
		findViewById(R.id.home_1_layout1).setOnClickListener(this);
		findViewById(R.id.home_1_layout2).setOnClickListener(this);
		findViewById(R.id.home_1_layout3).setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.home_viewPagerId);
		// Limit 2 with three pages keeps every fragment alive, so switching tabs does not rebuild
		// them.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(this);
		// Needs viewPager already found, since initViewPager attaches the adapter to it.
		initViewPager();
		btn1.setSelected(true);
		text1.setTextColor(Skin.setColor(Skin.bottom_tab_press));
		text2.setTextColor(Skin.setColor(Skin.bottom_tab_normal));
		text3.setTextColor(Skin.setColor(Skin.bottom_tab_normal));
		// When CurrentItem is not 0, the page change fires onPageSelected, which clears tab 0
		// (index is still 0) and highlights the target tab.
		viewPager.setCurrentItem(CurrentItem);
		// bar and redIcon are static, so upLoad and the red-point methods use the views of the
		// latest instance to run initView.
		bar = (ProgressBar) findViewById(R.id.home_uploadVideoProgressId);
		bar.setVisibility(View.GONE);
		redIcon = (ImageView) findViewById(R.id.home_rdbt3_readIconId);
		redIcon.setVisibility(View.GONE);
	}
	public void initViewPager(){
		home_1_FindingFragment = new Home_1_FindingFragment();
		home_2_activityFragment = new Home_2_activityFragment();
		home_3_mineFragment = new Home_3_mineFragment();
		
		fragments.add(home_1_FindingFragment);
		fragments.add(home_2_activityFragment);
		fragments.add(home_3_mineFragment);

		adapter = new ViewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// Clears the tab at the old index before the switch stores the new one; setLastBtnTrue
		// then highlights it.
		setLastBtnFalse();
		switch (v.getId()) {
		case R.id.home_rdbt1:
		case R.id.home_rdbt1_text:
		case R.id.home_1_layout1:
			index = 0;
			viewPager.setCurrentItem(0);
			break;
		case R.id.home_rdbt2:
		case R.id.home_rdbt2_text:
		case R.id.home_1_layout2:
			index = 1;
			viewPager.setCurrentItem(1);
			break;
		case R.id.home_rdbt3:
		case R.id.home_rdbt3_text:
		case R.id.home_1_layout3:
			index = 2;
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
		setLastBtnTrue();
	}

	/**
	 * 保存客户信息
	 */
	private void saveClientInfo() {
		// A missing IMSI is sent as "0".
		if (GetPhoneInfo.imsi==null) {
			GetPhoneInfo.imsi="0";
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("sysversion", GetPhoneInfo.version_release);
		map.put("apkversion", GetPhoneInfo.versionName);
		map.put("systype", "android");
		map.put("imsi",  GetPhoneInfo.imsi);
		map.put("imei", GetPhoneInfo.imei);
		map.put("device", GetPhoneInfo.device);
		map.put("manufacturer", GetPhoneInfo.manufacturer);
		map.put("operators", GetPhoneInfo.operator);
		map.put("resolution", GetPhoneInfo.resolution);
		map.put("networking", GetPhoneInfo.network_type);
		RequestEntity builder = new RequestEntity(URLUtils.SAVE_CLIENT_INFO,map);
		ApiCaller httpCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				MyShared.saveData("first2", 1);
			}

			@Override
			public void onResponseFailed(String result) {
				super.onResponseFailed(result);
				ToastUtil.showToast(HomeAcitivity.context, "保存客户信息失败");
				MyShared.saveData("first2", -1);
			}
		});
		httpCaller.call(builder,this);
	}

	@Override
	protected void onDestroy() {
		UserLoginState.cleanUserInfo();
		super.onDestroy();
	}
	/**
	 * Shows the badge on the third tab and passes the unread count to the first fragment;
	 * hideRedPoint does the same with 0.
	 */
	public void displayRedPoint(int noReadMessageCount){
		redIcon.setVisibility(View.VISIBLE);
		setNoReadMesgCount(noReadMessageCount);
	}
	public void hideRedPoint(){
		redIcon.setVisibility(View.GONE);
		setNoReadMesgCount(0);
	}
	private void setNoReadMesgCount(int cnt){
		if (home_1_FindingFragment != null ) {
			home_1_FindingFragment.setNoReadMesgCount(cnt);
		}
	}
	@Override
	public void onPageScrollStateChanged(int index) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffset, int arg2) {
	}

	@Override
	public void onPageSelected(int index) {
		// Runs on swipes and on programmatic setCurrentItem calls, so highlight state stays in
		// step with the pager either way.
		setLastBtnFalse();
		this.index = index;
		switch (index) {
		case 0:
			btn1.setSelected(true);
			text1.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;
		case 1:
			btn2.setSelected(true);
			text2.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;
		case 2:
			btn3.setSelected(true);
			text3.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;

		default:
			break;
		}
	}

	/**
	 * 将前一次选中的设为false
	 */
	private void setLastBtnFalse() {
		switch (index) {
		case 0:
			btn1.setSelected(false);
			text1.setTextColor(Skin.setColor(Skin.bottom_tab_normal));
			break;
		case 1:
			btn2.setSelected(false);
			text2.setTextColor(Skin.setColor(Skin.bottom_tab_normal));
			break;
		case 2:
			btn3.setSelected(false);
			text3.setTextColor(Skin.setColor(Skin.bottom_tab_normal));
			break;
		default:
			break;
		}
	}

	/**
	 * 将当前选中的设为true
	 */
	private void setLastBtnTrue() {
		switch (index) {
		case 0:
			btn1.setSelected(true);
			text1.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;
		case 1:
			btn2.setSelected(true);
			text2.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;
		case 2:
			btn3.setSelected(true);
			text3.setTextColor(Skin.setColor(Skin.bottom_tab_press));
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		exit("再点击一次退出");
	}
	
	
	/**
	 * Automatic login from the stored username and password. The URL-encoded username and the
	 * password are joined with ":" and encrypted with the first "|"-separated part of the seed
	 * string, and the second part is appended. If any step throws, the exception is printed and
	 * the request is still sent.
	 */
	private void login() {
		String aesstr = "";
		try {
			String uName = MyShared.getString("username", "");
			String pWord = MyShared.getString("password", "");
			uName = URLEncoder.encode(uName, "UTF-8");
			String content = uName + ":" + pWord;
			String[] temp = Aes.getseeds().split("\\|");
			aesstr = Aes.tokenencrypt(content, temp[0]) + temp[1];
		} catch (Exception e) {
			e.printStackTrace();
		}
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.add(new RequestParameter("aesstr", aesstr));

		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("aesstr", aesstr);
		map.put("deviceToken","");
		map.put("pushRegId",MyApplication.REG_ID);
		map.put("systype", "android");
		RequestEntity builder = new RequestEntity(URLUtils.LOGIN,map);
		ApiCaller httpCaller = new ApiCaller(new DefaultHttpCallback(this) {
			@Override
			public void onRequestPrepared() {
			}
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "user");
				String isCurrDateLogined = JsonUtil.getJsonValueByKey(result, "isCurrDateLogined");
				MyShared.saveData("password", MyShared.getString("password", ""));
				UserLoginState.saveLoginInfo(res);
				// isCurrDateLogined "0" plays the coin animation; any other value only shows a
				// success toast.
				if (isCurrDateLogined.equals("0")) {
					SendScoreAnimation(HomeAcitivity.this);
				}else {
					ToastUtil.showToast(HomeAcitivity.context, "登陆成功");
				}
				try {
					if (home_3_mineFragment != null) {
						// Sets the static refresh flag and calls onResume directly so the mine tab
						// reloads with the new user.
						Home_3_mineFragment.isRefresh=true;
						home_3_mineFragment.onResume();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onResponseFailed(String result) {
				int resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
				// Result codes 2, 3 and 4 map to a wrong password, an unknown account and a
				// generic failure; other codes toast the raw response.
				switch (resultCode) {
				case 2:
					Utils.showDialogs(HomeAcitivity.context, "密码输入不正确");
					break;
				case 3:
					Utils.showDialogs(HomeAcitivity.context, "账户不存在");
					break;
				case 4:
					Utils.showDialogs(HomeAcitivity.context, "登录失败");
					break;
				default:
					ToastUtil.showToast(HomeAcitivity.context, "出错啦："+result);
					break;
				}
			}
		});
		httpCaller.call(builder,this);
	}
	
	/**
	 * Overlays the coin message centered on the activity content and plays the start animation;
	 * onAnimationEnd runs the end animation and then hides the view.
	 */
	public void SendScoreAnimation(Activity context) {
	    starAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_start);
	    endAnimation = AnimationUtils.loadAnimation(context, R.anim.coins_end);
	    coinView = LayoutInflater.from(context).inflate(R.layout.dialog_sendcoins, null);
	    TextView text = (TextView) coinView.findViewById(R.id.sendcoins_textId);
	    text.setText(getResources().getString(R.string.sendcoin_login));
	    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    params.gravity = Gravity.CENTER;
	    context.addContentView(coinView, params);
	    starAnimation.setAnimationListener(this);
	    endAnimation.setAnimationListener(this);
	    coinView.startAnimation(starAnimation);
	}

	private class ViewPagerAdapter extends FragmentPagerAdapter{

		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the adapter is
			// notified, so pages are rebuilt rather than kept.
			return PagerAdapter.POSITION_NONE;
		}
	}
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	@Override
	public void onAnimationEnd(Animation animation) { 
		// The listener is shared by both animations, so the instance comparison decides whether to
		// chain or finish.
		if (animation == starAnimation) {
			coinView.startAnimation(endAnimation); //完成第一次动画后，带动第二次动画的开启
		}
		else {
			coinView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	


}
