/*
 * Runs the personal-center tab: it shows either a logged-out panel or the user's profile, fills
 * the profile from the server, routes taps to other screens, toggles the home-visit service switch
 * and uploads a new head image. onCreateView inflates the layout and wires every listener, then
 * onResume calls refresh whenever the static isRefresh flag is set. refresh either resets the
 * views to logged-out defaults or calls getUserInfo, whose success fills the views and then calls
 * getLastMessageCount for the unread badge. Choosing a new head image goes PicDialog,
 * onActivityResult and a 250x250 crop, then doSubmit and pushImage. The intent, aDialog and
 * filestr fields are shared between these steps and their callbacks.
 */
package com.lordenor.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.base.ui.BaseFragment;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.base.ui.Skin;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.home.entity.UserPagerInfo;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.min.EditUserInfoActivity;
import com.lordenor.user.ui.min.FavoriteActivity;
import com.lordenor.user.ui.min.MoneyPackageActivity;
import com.lordenor.user.ui.min.MyFansActivity;
import com.lordenor.user.ui.min.MyModelingActivity;
import com.lordenor.user.ui.min.MyNewMessageActivity;
import com.lordenor.user.ui.min.MyOrderActivity;
import com.lordenor.user.ui.min.MyStarShowActivity;
import com.lordenor.user.ui.min.MyWatcherActivity;
import com.lordenor.user.ui.more.MoreActivity;
import com.lordenor.utils.Base64;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.visit.ui.MyVisitSettingActivity;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.visit.ui.VisitAddressActivity;
import com.lordenor.visit.ui.VisitApplicationActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Home_3_mineFragment extends BaseFragment implements
		View.OnClickListener {
	View titleBar;
	/**
	 * Reused by onClick and the dialog callbacks; each branch overwrites it before calling
	 * startActivity.
	 */
	private Intent intent;
	private ImageView headImageView;
	private TextView jifenText;
	private TextView balanceTv;
	private TextView myOrderTv;
	private TextView editInfoTv;
	private TextView userNameTV;
	private TextView modelCount;
	private TextView fansCount;
	private TextView watchCount;
	private View logined_layout;
	private View noLogin_layout;
	private ImageView messageNoReadCountImg;
	private ImageView customerMessageNoReadImg;
	private ImageView myOrderNoReadImg;
	/**
	 * Last profile parsed in getUserInfo; stays null until the first successful response, which is
	 * why the wallet branch of onClick falls back to "0" values.
	 */
	private UserPagerInfo userPagerInfo;
	/**
	 * Badge total: setValue sets it from getTotalReadCount, then getLastMessageCount adds the
	 * unread message count on top before showing the home red point.
	 */
	private int noReadCount;
	private ImageView min2Icon;
	private ImageView visitSwitchBtn;
	private TextView visitSwitchDes;
	/**
	 * Static so it persists across fragment instances; onResume only reloads data when it is true,
	 * then clears it.
	 */
	public static boolean isRefresh = true; // 更新数据
	/**
	 * When true, the next refresh blanks the old profile views before the new request;
	 * cleanOlderInfo sets it back to false.
	 */
	public static boolean isClean = false;
	/**
	 * Shared by showDialogs and PicDialog; their button listeners dismiss whichever dialog was
	 * created last.
	 */
	private Dialog aDialog;
	/**
	 * Base64 text of the cropped head image, written by doSubmit and sent by pushImage.
	 */
	private String filestr;
	private int count;
	private View view;
	private View customerLayout;
	private View hairStylistLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Resets isRefresh so the first onResume after creation always reloads the profile.
		view = inflater
				.inflate(R.layout.home_3_mine_fragment, null);
		// Sets the placeholder shown while a head image URL is loading.
		mImageFetcher.setLoadingImage(R.drawable.head_icon);
		isRefresh = true;
		initView();
		return view;
	}

	public void setSkin() {
		if (titleBar != null) {
			titleBar.setBackgroundColor(Skin.setColor(Skin.title_bg));
		}
	}

	// 初始化
	public void initView() {
		// Has to run after the view is inflated, since every lookup goes through the view field.
		titleBar = view.findViewById(R.id.title_layoutId);
		setSkin();
		((TextView) view.findViewById(R.id.title_name)).setText("个人中心");
		logined_layout = view
				.findViewById(R.id.home_3_mine_logined__layoutId);
		noLogin_layout = view
				.findViewById(R.id.home_3_mine_nologined__layoutId);

		headImageView = (ImageView) view
				.findViewById(R.id.home_3_mine_headImageId);
		userNameTV = (TextView) view
				.findViewById(R.id.home_3_mine_nameId);
		balanceTv = (TextView) view
				.findViewById(R.id.home_3_mine_balanceId);
		jifenText = (TextView) view
				.findViewById(R.id.home_3_mine_jifenId);
		editInfoTv = (TextView) view
				.findViewById(R.id.home_3_mine_editInfoId);
		myOrderTv = (TextView) view
				.findViewById(R.id.mine_myOrderId);
		min2Icon = (ImageView) view
				.findViewById(R.id.mine_2_icon);
		View v1 = view.findViewById(R.id.mine_1);
		View v2 = view.findViewById(R.id.mine_2);
		View tab1 = view
				.findViewById(R.id.home_3_mine_fragment_tab1);
		View tab2 = view
				.findViewById(R.id.home_3_mine_fragment_tab2);
		View tab3 = view
				.findViewById(R.id.home_3_mine_fragment_tab3);

		modelCount = (TextView) view
				.findViewById(R.id.home_3_mine_fragment_tab1_count);
		fansCount = (TextView) view
				.findViewById(R.id.home_3_mine_fragment_tab2_count);
		watchCount = (TextView) view
				.findViewById(R.id.home_3_mine_fragment_tab3_count);
		myOrderNoReadImg = (ImageView) view
				.findViewById(R.id.mine_order_noReadCount);
		
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);

		// 顾客
		customerLayout = view.findViewById(R.id.mine_customer_layoutId);
		customerMessageNoReadImg = (ImageView) view
				.findViewById(R.id.mine_customer_message_noReadCount);
		view.findViewById(R.id.mine_customer_message).setOnClickListener(this);
		view.findViewById(R.id.mine_customer_collect).setOnClickListener(this);
		view.findViewById(R.id.mine_customer_address).setOnClickListener(this);
		view.findViewById(R.id.mine_customer_setting).setOnClickListener(this);

		// 发型师
		hairStylistLayout = view.findViewById(R.id.mine_hairstylist_Layout);
		messageNoReadCountImg = (ImageView) view
				.findViewById(R.id.mine_message_noReadCount);
		visitSwitchBtn = (ImageView)view.findViewById(R.id.project_manage_visit_switchBtn);
		visitSwitchDes = (TextView)view.findViewById(R.id.project_manage_visit_switchDes);
		view.findViewById(R.id.mine_hairstylist_score).setOnClickListener(this);
		view.findViewById(R.id.mine_hairstylist_projectManage).setOnClickListener(this);
		view.findViewById(R.id.mine_hairstylist_message).setOnClickListener(this);
		view.findViewById(R.id.mine_hairstylist_product).setOnClickListener(this);
		view.findViewById(R.id.mine_hairstylist_collect).setOnClickListener(this);
		view.findViewById(R.id.mine_hairstylist_setting).setOnClickListener(this);
		view.findViewById(R.id.project_manage_visit_switchBtn).setOnClickListener(this);

		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		editInfoTv.setOnClickListener(this);

		view.findViewById(R.id.home_3_mine_loginBtnId)
				.setOnClickListener(this);

		headImageView.setOnClickListener(this);
		userNameTV.setOnClickListener(this);
		// Shows the cached head image and nickname at once, so the header is not empty while
		// getUserInfo is still waiting.
		if (UserLoginState.getUserInfo() != null) {
			mImageFetcher.loadImage(UserLoginState
					.getUserInfo().head_img, headImageView);
			userNameTV.setText(UserLoginState
					.getUserInfo().nickname);
		}

	}

	@Override
	public void onClick(View v) {
		// Settings opens even for a logged-out user, so it is handled before the login check.
		if(v.getId() == R.id.mine_hairstylist_setting || v.getId() == R.id.mine_customer_setting){
			intent = new Intent(context, MoreActivity.class);
			startActivity(intent);
			return;
		}
		// Every other tap needs a logged-in user; when IsLogin.isLogin returns false nothing else
		// in this method runs.
		if(!IsLogin.isLogin(context)){
			return;
		}
		
		// The head image has no case in the switch, so a tap on it opens the photo chooser and
		// stops here.
		if (v == headImageView) {
			PicDialog();
			return;
		}

		switch (v.getId()) {
		case R.id.home_3_mine_fragment_tab1:
			intent = new Intent(context, MyModelingActivity.class);
			break;
		case R.id.home_3_mine_fragment_tab2:
			intent = new Intent(context, MyFansActivity.class);
			break;
		case R.id.home_3_mine_fragment_tab3:
			intent = new Intent(context, MyWatcherActivity.class);
			break;
		case R.id.home_3_mine_loginBtnId:
			intent = new Intent(context, LoginActivity.class);
			break;
		case R.id.home_3_mine_nameId:
			// When is_fxs is "1" the name opens HairStylistPageActivity with id and name; any
			// other value opens MemberPageActivity with only the id.
			if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
				intent = new Intent(context, HairStylistPageActivity.class);
				intent.putExtra("id", UserLoginState.getUserInfo().userid);
				intent.putExtra("name", UserLoginState.getUserInfo().nickname);
			} else {
				intent = new Intent(context, MemberPageActivity.class);
				intent.putExtra("id", UserLoginState.getUserInfo().userid);
			}
			break;
		case R.id.home_3_mine_editInfoId:
			
			if(IsLogin.isLogin(context)){
				intent = new Intent(context, EditUserInfoActivity.class);
				intent.putExtra("data", UserLoginState.getUserInfo().userid);
			}else{
				return;
			}
			break;
		case R.id.mine_1:
			intent = new Intent(context, MyOrderActivity.class);
			intent.putExtra("mode", 1);
			
			break;
		case R.id.mine_2:
			// The same tile does two jobs: with is_fxs "1" it opens TestCodeActivity with type 3,
			// otherwise it opens the wallet.
			if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
				intent = new Intent(context, TestCodeActivity.class);
				intent.putExtra("type", 3);
			} else {
				intent = new Intent(context, MoneyPackageActivity.class);
				// Before the first profile response there is no userPagerInfo, so the wallet
				// receives "0" for both balance and score.
				if (userPagerInfo != null) {
					intent.putExtra("balance", userPagerInfo.balance);
					intent.putExtra("score", userPagerInfo.score_num);
				} else {
					intent.putExtra("balance", "0");
					intent.putExtra("score", "0");
				}
			}
			break;
			
		case R.id.mine_customer_message:
		case R.id.mine_hairstylist_message:
			intent = new Intent(context, MyNewMessageActivity.class);
			break;
		case R.id.mine_customer_address:
			intent = new Intent(context, VisitAddressActivity.class);
			break;
		case R.id.mine_customer_collect:
		case R.id.mine_hairstylist_collect:
			intent = new Intent(context, FavoriteActivity.class);
			break;
		// The score entry is wired as a listener but starts nothing.
		case R.id.mine_hairstylist_score:
			return;
		case R.id.mine_hairstylist_projectManage:
			intent = new Intent(context, MyVisitSettingActivity.class);
			intent.putExtra("flag", 1);
			break;
		case R.id.project_manage_visit_switchBtn:
			// The switch state is read back from its label: if it shows the "open" string, the tap
			// sends state 0 to close the service; otherwise, when is_fxs is "1", it first asks the
			// server about the application.
			if(visitSwitchDes.getText().toString().equals(getResources().getString(R.string.visit_setting_open))){
				isOpenService(0);
			}else{
				if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
					isApplicationVisit();
				}
			}
			return;
		case R.id.mine_hairstylist_product:
			if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
				intent = new Intent(context, MyStarShowActivity.class);
			}
			break;

		}
		// Set before leaving so that onResume reloads the counts when the user comes back from the
		// started screen.
		isRefresh = true;
		if (intent != null) {
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before refresh runs, so a second onResume without a new tap makes no
		// new request.
		if (isRefresh) {
			isRefresh = false;
			// logined_layout is only set by initView, so this skips refresh until the view exists.
			if(logined_layout != null){
				refresh();
			}
			
		}

	}

	public void refresh() {
		try {
			count = 0;
			// With a user and a built view, it loads the profile and picks the role layout.
			// Otherwise it resets each count, icon and badge to its logged-out default and hides
			// the home red point. The whole body sits in a try block, so an exception here is
			// printed and never thrown.
			if (UserLoginState.getUserInfo() != null &&logined_layout!=null) {
				// isClean blanks the old values first, so the previous account's data is not shown
				// while the new request is pending.
				if (isClean) {
					cleanOlderInfo();
					
				}
				getUserInfo();
				noLogin_layout.setVisibility(View.GONE);
				refreshLayout();
			} else {
				
				// The cast assumes the hosting activity is a HomeAcitivity; if it is not, the
				// ClassCastException is caught by the surrounding try.
				noLogin_layout.setVisibility(View.VISIBLE);
				headImageView.setImageResource(R.drawable.user_head_default);
				messageNoReadCountImg.setVisibility(View.GONE);
				customerMessageNoReadImg.setVisibility(View.GONE);
				myOrderNoReadImg.setVisibility(View.GONE);
				min2Icon.setImageResource(R.drawable.wallet);
				balanceTv.setText("我的钱包");
				jifenText.setText("积分:0");
				modelCount.setText("0");
				fansCount.setText("0");
				watchCount.setText("0");
				((HomeAcitivity)getActivity()).hideRedPoint();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void refreshLayout() {
		// With is_fxs "1" it shows the stylist panel, changes the order tile to "订单管理" and the
		// second tile to "订单验证" with the scan icon, and queries the visit switch. Any other value
		// shows the customer panel with the wallet tile.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			myOrderTv.setText("订单管理");
			hairStylistLayout.setVisibility(View.VISIBLE);
			customerLayout.setVisibility(View.GONE);
			// Only the stylist layout has the visit switch, so its state is fetched only on this
			// branch.
			isOPenComeService();
			balanceTv.setText("订单验证");
			min2Icon.setImageResource(R.drawable.saoma);
		} else {
			customerLayout.setVisibility(View.VISIBLE);
			hairStylistLayout.setVisibility(View.GONE);
			myOrderTv.setText("我的订单");
			min2Icon.setImageResource(R.drawable.wallet);
			balanceTv.setText("我的钱包");
		}
	}

	/**
	 * 清空之前的用户信息
	 */
	private void cleanOlderInfo() {
		// Clears the flag first, so the blanking happens once for each time isClean is set.
		isClean = false;
		headImageView.setImageResource(R.drawable.user_head_default);
		jifenText.setText("积分:0");
		balanceTv.setText("我的钱包");
		modelCount.setText("0");
		fansCount.setText("0");
		watchCount.setText("0");
		userNameTV.setText("");
	}

	private void getUserInfo() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		// Posts the user id to myPersonPageInfo.do and reads the "userInfoMap" object from the
		// response into userPagerInfo.
		RequestEntity entity = new RequestEntity("myPersonPageInfo.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "userInfoMap");
				userPagerInfo = JsonUtil.toObject(res, UserPagerInfo.class);
				if (userPagerInfo != null) {
					setValue();
				}
				// Runs even when parsing gave null, so the message badge still updates; in that
				// case noReadCount keeps its earlier value.
				getLastMessageCount();

			}

			@Override
			public void onRequestPrepared() {

			}

		});
		apiCaller.call(entity, context);
	}

	/**
	 * Asks getNoreadMessageCount.do for the unread message count. It has to run after setValue,
	 * because it adds to the noReadCount base that setValue sets.
	 */
	private void getLastMessageCount() {
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState
					.getUserInfo().userid);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity("getNoreadMessageCount.do",map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(getActivity()) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					try {
						String res = JsonUtil.getJsonValueByKey(result, "count");
						// "0" or an empty value hides both message badges and adds nothing.
						// Otherwise the number is added: with getTotalReadCount 3 and count "2",
						// noReadCount becomes 5. A value that is not a number throws from parseInt
						// and is caught below.
						if(res.equals("0")|| res.equals("")){
							messageNoReadCountImg.setVisibility(View.GONE);
							customerMessageNoReadImg.setVisibility(View.GONE);
						}else{
							messageNoReadCountImg.setVisibility(View.VISIBLE);
							customerMessageNoReadImg.setVisibility(View.VISIBLE);
							noReadCount = noReadCount + Integer.parseInt(res);
						}
						 
						// The home red point shows the combined total when it is above zero and is
						// hidden otherwise.
						if(noReadCount > 0){
							((HomeAcitivity)getActivity()).displayRedPoint(noReadCount);
						}else{
							((HomeAcitivity)getActivity()).hideRedPoint();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onResponseFailed(String result) {
					
				}

			});
			// A NullPointerException from the call is caught and printed so the fragment keeps
			// running.
			try {
				apiCaller.call(HairStyleWorkDayInfo, getActivity());
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies the parsed profile into the header, the three counters and the name, and resets
	 * noReadCount. Any exception from a missing field is caught and printed, leaving later views
	 * unchanged.
	 */
	private void setValue() {

		try {
			mImageFetcher.loadImage(userPagerInfo.head_img, headImageView);
			jifenText.setText("积分:" + userPagerInfo.score_num);
			modelCount.setText(userPagerInfo.videoCount);
			fansCount.setText(userPagerInfo.fansCount);
			watchCount.setText(userPagerInfo.followCount);
			userNameTV.setText(userPagerInfo.nickname);
			// serviceCount above zero shows the dot on the order tile; zero or less hides it.
			if (userPagerInfo.serviceCount > 0) {
				myOrderNoReadImg.setVisibility(View.VISIBLE);
			} else {
				myOrderNoReadImg.setVisibility(View.GONE);
			}
			if (userPagerInfo.serviceCount > 0) {
				myOrderNoReadImg.setVisibility(View.VISIBLE);
			} else {
				myOrderNoReadImg.setVisibility(View.GONE);
			}
			// This replaces, not adds to, the old total, so each refresh starts the badge count
			// again from the server value.
			noReadCount = userPagerInfo.getTotalReadCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads is_open_come_service for this user. Only "1" turns the switch on; any other value
	 * leaves the switch as it was.
	 */
	private void isOPenComeService() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity("isOpenComeService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String res = JsonUtil.getJsonValueByKey(result, "is_open_come_service");
				if(res.equals("1")){
					try {
						changeVisitState(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onRequestPrepared() {

			}

		});
		apiCaller.call(requestEntity, context);
	}

	
	/**
	 * Called when a stylist taps a switch that is off. The server value selects the next step: "1"
	 * shows a pending-review notice, "2" turns the service on, "0" shows the application tips
	 * dialog, and "3" shows check_result with a re-apply button. Any other value does nothing.
	 */
	private void isApplicationVisit() {
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
			RequestEntity HairStyleWorkDayInfo = new RequestEntity(
					"isApplyComeService.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					String isApply = JsonUtil.getJsonValueByKey(result, "is_apply_come_service");
					if("1".equals(isApply)){
						Utils.showDialogs(context, "您已经申请过开通到家服务了，我们将在三个工作日内为您审核！");
					}else if("2".equals(isApply)){
						isOpenService(1);
					}else if("0".equals(isApply)){
						showDialogs();
					}else if("3".equals(isApply)){
						String reason = JsonUtil.getJsonValueByKey(result, "check_result");
						// The callback for the first button opens VisitApplicationActivity; 2 and
						// the two labels are passed through to Utils.showDialogs.
						Utils.showDialogs(context, "提示",reason, new Utils.DialogCallBack() {
							
							@Override
							public void callBack() {
								intent = new Intent(context,
										VisitApplicationActivity.class);
								startActivity(intent);
							}
						},2,"重新申请","取消");
					}
				}
			});
			apiCaller.call(HairStyleWorkDayInfo, context);
		}
	}

	/**
	 * Tips dialog for a user who has not applied yet: the first button only closes it, and the
	 * second closes it and opens VisitApplicationActivity.
	 */
	public void showDialogs() {
		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_visit_application_tips, null);
				Button btn1 = (Button) view.findViewById(R.id.dialog_tips_btn1);
				Button btn2 = (Button) view.findViewById(R.id.dialog_tips_btn2);
				btn1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();

					}
				});
				btn2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						intent = new Intent(context,
								VisitApplicationActivity.class);
						startActivity(intent);
					}
				});
			
				// The dialog has no content layout of its own, so the inflated view is added at
				// wrap-content size.
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				aDialog.addContentView(view,params);
				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the requested state to setOpenHairStyleService.do; state is final so the callback can
	 * use it.
	 */
	private void isOpenService(final int state) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userServiceBaseInfo.huserid", UserLoginState.getUserInfo().userid);
		map.put("userServiceBaseInfo.is_open_come_service", state);
		RequestEntity requestEntity = new RequestEntity("setOpenHairStyleService.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				// The switch is only redrawn after the server accepts the change, so a failed
				// request leaves the old label in place.
				changeVisitState(state);
			}

			@Override
			public void onRequestPrepared() {

			}

		});
		apiCaller.call(requestEntity, context);
	}
	
	/**
	 * Redraws the switch label, colour and icon. 0 means off, and any other value, 1 included,
	 * means on. onClick later compares the label text to tell which state the switch is in.
	 */
	private void changeVisitState(int state){
		if(state == 0 ){
			
			visitSwitchDes.setText(getResources().getString(R.string.visit_setting_close));
			visitSwitchDes.setTextColor(getResources().getColor(R.color.gray));
			visitSwitchBtn.setImageResource(R.drawable.switch_off);
		}else{
			visitSwitchDes.setText(getResources().getString(R.string.visit_setting_open));
			visitSwitchDes.setTextColor(getResources().getColor(R.color.title_bar));
			visitSwitchBtn.setImageResource(R.drawable.switch_on);
		}
	}
	
	/**
	 * Chooser for the new head image: the first text opens the album with argument 1, the second
	 * opens the camera, and the button only closes the dialog. Both choices return through
	 * onActivityResult.
	 */
	public void PicDialog() {
		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				View view = LayoutInflater.from(context).inflate(
						R.layout.dialog_choose, null);
				TextView text1 = (TextView) view.findViewById(R.id.dialog_tips_message1);
				TextView text2 = (TextView) view
						.findViewById(R.id.dialog_tips_message2);
				Button btn = (Button) view.findViewById(R.id.dialog_tips_btn);
				text1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						ChoosePhoto.MyAlbums(Home_3_mineFragment.this, 1);

					}
				});
				text2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						ChoosePhoto.onCamera(Home_3_mineFragment.this);

					}
				});
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();

					}
				});
			

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				aDialog.addContentView(view,params);
				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Encodes the cropped bitmap as Base64 into filestr and uploads it only when encoding gave a
	 * value. A null bitmap or an IOException leaves filestr null, so nothing is sent.
	 */
	public void doSubmit(Bitmap bitmap) {
		filestr = null;

		if (bitmap != null) {
			InputStream is = Utils.Bitmap2IS(bitmap);
			try {
				// The array is sized from available() and filled with a single read call.
				byte[] bytes = new byte[is.available()];
				is.read(bytes);
				filestr = Base64.encode(bytes);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The bitmap is recycled once its bytes are encoded and must not be drawn after this.
			bitmap.recycle();
		}
		
		if (filestr != null) {
			pushImage();
		}
	}

	/**
	 * Posts the user id, the Base64 image and "android" to URLUtils.updateUserHeadImg, and only
	 * when a user is logged in.
	 */
	private void pushImage() {
		if (UserLoginState.getUserInfo() != null) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", UserLoginState.getUserInfo().userid);
			map.put("head_img", filestr);
			map.put("systype", "android");
			RequestEntity requestEntity = new RequestEntity(
					URLUtils.updateUserHeadImg, map);

			ApiCaller apiCaller = new ApiCaller(
					new DefaultHttpCallback(getActivity()) {

						@Override
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							// Stores the server's new head_img URL in the cached user info, so
							// initView shows the new image next time without a request.
							UserLoginState.getUserInfo().head_img = JsonUtil
									.getJsonValueByKey(result, "head_img");

							Utils.CenterToast(context, "头像上传成功", Toast.LENGTH_LONG);
							mImageFetcher
									.loadImage(
											UserLoginState.getUserInfo().head_img,
											headImageView);
						}

						@Override
						public void onResponseFailed(String result) {
							// mDialog comes from BaseFragment and is dismissed here only if it
							// exists, before the failure notice is shown.
							if (mDialog != null) {
								mDialog.dismiss();
							}
							Utils.showDialogs(context, "头像上传失败~");

						}
					});
			apiCaller.call(requestEntity, getActivity());
		}
	}

	/**
	 * Handles the three steps of the photo flow: album and camera results both go to a 250x250
	 * crop, and the crop result is uploaded through doSubmit.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri imageUri;
		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE:// 相册
			if (data != null) {
				try {
					// 获取图片路径的List
					// 调用裁剪方法
					ArrayList<CharSequence> mCheckedImageList = new ArrayList<CharSequence>(
							5);
					mCheckedImageList = data
							.getCharSequenceArrayListExtra("data");
					// Only the first path in the "data" list is used; an empty list throws and is
					// caught below.
					imageUri = Uri.fromFile(new File(mCheckedImageList.get(0)
							.toString()));
					ChoosePhoto.pictureZoom(imageUri, this, 250, 250);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		case ChoosePhoto.CAMERA_CODE: // 调用相机拍照
			// The camera result is read from the file path kept in ChoosePhoto.imageFile; if no
			// file is there, the crop is skipped.
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile()) {
				imageUri = Uri.fromFile(imageFile);
				ChoosePhoto.pictureZoom(imageUri, this, 250, 250);
			}
			break;
		case ChoosePhoto.ZOOM_CODE:
			if (data != null) {
				// The cropped image comes back as the "data" parcelable in the extras.
				Bitmap bitmap = data.getExtras().getParcelable("data");
				doSubmit(bitmap);
			}
			break;
		default:
			break;
		}
	}

}
