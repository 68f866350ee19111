/*
 * Shows another member's profile page: a blurred header image that clears as the user scrolls,
 * counters, city, signature, and follow and private-message actions. onCreate reads the member id,
 * binds the views with a default blurred background, starts the profile request and then wires the
 * listeners. When the response arrives, setInfo fills the views and, once the head image loads,
 * swaps in a blurred copy of it. The shared fields bgBmp, newImg and memberInfo are read by the
 * scroll callback, the click handler and the follow requests. Follow and unfollow update the
 * follow label and fans count locally after the server succeeds.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.image.ZoomImageActivity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.model.City;
import com.lordenor.user.entity.MemberPage_Info;
import com.lordenor.utils.Blur;
import com.lordenor.utils.ImageCallBack;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.DampView;

import java.util.HashMap;
import java.util.Map;

/**
 * 会员个人主页
 *
 */
public class MemberPageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Member id from the launching intent's "id" extra, -1 when it is absent; it is sent to the
	 * server and used as the chat partner id.
	 */
	private int id;
	/**
	 * Background blurred at radius 10; the scroll callback shows it when the page is not scrolled.
	 */
	private Bitmap newImg;
	private DampView scrollView;
	private ImageView headImage;
	
	private TextView nameText, address, u_signa, fansTextView, giftTextView,zanTextView,watchTextView ;
	
	private ImageView sexImage, headViewBg;
	private View headViewLayout;
	private ImageFetcher headImageFetcher;
	/**
	 * Last blur radius drawn during scrolling, starting at 0, so a new blur is made only when the
	 * radius moves by more than 1.
	 */
	private int tempRadius;
	private MemberPage_Info memberInfo;
	/**
	 * Unblurred source bitmap, shown once the header has scrolled far enough that no blur remains.
	 */
	private Bitmap bgBmp;
	private ImageView goHome;
	private ImageView rightImageView;
	private TextView rightText;
	private CityOper cityOper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_menber_home_page);
		id = getIntent().getIntExtra("id", -1);
		headImageFetcher = new ImageFetcher(context, 240);
		headImageFetcher.setLoadingImage(R.drawable.head_icon);
		cityOper = new CityOper(context);
		// Views must be found before getData and event run, since both reach into the view fields.
		initView();
		getData();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		rightImageView = ((ImageView) findViewById(R.id.right_image));
		rightText = ((TextView) findViewById(R.id.right_text));
		
		headViewBg = (ImageView) findViewById(R.id.hairstylist_page_headBg);
		fansTextView = (TextView) findViewById(R.id.hairstylist_page_renqi);
		giftTextView = (TextView) findViewById(R.id.hairstylist_page_meigui);
		zanTextView = (TextView) findViewById(R.id.hairstylist_page_zhadan);
		watchTextView = (TextView) findViewById(R.id.hairstylist_page_pl);
		headImage = (ImageView) findViewById(R.id.hairstylist_page_ico);
		
		nameText = (TextView) findViewById(R.id.hairstylist_page_nameId);
		address = (TextView) findViewById(R.id.member_home_addressId);
		u_signa = (TextView) findViewById(R.id.member_home_u_signaid);
		
		sexImage = (ImageView) findViewById(R.id.hairStylist_detail_sexId);
		headViewLayout = findViewById(R.id.hairstylist_page_headViewId);
		scrollView = (DampView) findViewById(R.id.hairstylist_page_item_scrollViewId);
		View view = findViewById(R.id.hairstylist_page_top);
		Display display = getWindowManager().getDefaultDisplay();
		// Header height is three quarters of the screen width, so a 1080-pixel-wide display gives
		// an 810-pixel header.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, display.getWidth() * 3 / 4);
		view.setLayoutParams(layoutParams);
		Drawable drawable = getResources().getDrawable(R.drawable.head_icon);
		
		// The default head icon fills bgBmp and newImg until the head image finishes
		// loading in setInfo.
		bgBmp = ((BitmapDrawable) drawable).getBitmap();
		// The blurred copy is placed both in the header ImageView and in the DampView, so the
		// scroll callback has a bitmap to start from.
		newImg = Blur.fastblur(context, bgBmp, 10);
		headViewBg.setImageBitmap(newImg);
		scrollView.setView(view, headViewBg, newImg);
	}

	@Override
	public void event() {
		super.event();
		rightImageView.setOnClickListener(this);
		rightText.setOnClickListener(this);
		headImage.setOnClickListener(this);
		findViewById(R.id.hairstylist_page_sendMessage_bt).setOnClickListener(this);
		scrollView.setScrollListener(new DampView.ScrollCallBack() {
			@Override
			public void scrollCallBack(int height, int margin) {
				// margin divided by the float gives a fraction of 200, so 100 pixels of scroll
				// gives alpha 0.5 and 200 or more clamps to 0.
				float ruleHeight = 200f; // 滑动200高度后完全透明
				float alpha = 1 - margin / ruleHeight;
				if (alpha < 0) {
					alpha = 0;
				}
				if (headViewLayout != null) {
					headViewLayout.setAlpha(alpha);
				}
				// Blur radius falls from 10 to 0 over the same 200 pixels: margin 0 gives 10
				// (newImg), margin 100 gives 5 (a fresh blur), and 200 or more gives 0 or less
				// (bgBmp, unblurred).
				float r = (margin / ruleHeight * 10);
				int radius = (int) (10 - r);
				if (radius <= 0) {
					scrollView.setBitmap(bgBmp);
				} else if (radius >= 10) {
					scrollView.setBitmap(newImg);
				} else if (Math.abs(tempRadius - radius) > 1) {
					scrollView.setBitmap(Blur.fastblur(context, bgBmp, radius));
					tempRadius = radius;
				}
			}
		});
	}

	/**
	 * Called only after a non-null memberInfo is parsed; isFollow must be a decimal integer string
	 * or parseInt throws.
	 */
	private void setInfo() {
		
		setFollow(Integer.parseInt(memberInfo.isFollow));
		fansTextView.setText(memberInfo.fansCount);
		watchTextView.setText(memberInfo.followCount);
		giftTextView.setText(memberInfo.gift_num);
		zanTextView.setText(memberInfo.praise_num);
		
		if (memberInfo.head_img != null && !"".equals(memberInfo.head_img)) {
			// On success the loaded head image becomes the new blur source, so both later scroll
			// states come from it rather than from the default icon.
			headImageFetcher.loadImage(memberInfo.head_img, headImage, new ImageCallBack() {

				@Override
				public void onSuccessCallBack(Bitmap bitmap, int index) {
					bgBmp = bitmap;// 保存原图
					newImg = Blur.fastblur(context, bgBmp,10);
					headImageFetcher.setBsetBitmap(newImg, headViewBg,
							headViewBg.getWidth(), headViewBg.getHeight(), null,
							0);
					scrollView.setView(headViewBg, newImg);
				}

				@Override
				public void onFailCallBack(String imageurl) {

				}
			}, 0, true);
		} else {
			if ("1".equals(memberInfo.sex)) {
				headImage.setImageBitmap(Utils.toRoundBitmap(this, R.drawable.head_icon));
			} else {
				headImage.setImageBitmap(Utils.toRoundBitmap(this, R.drawable.head_icon));
			}

		}
		City city = cityOper.findById(memberInfo.cityid);
		if(city != null)
			address.setText(city.getName());
		nameText.setText(memberInfo.nickname);
		u_signa.setText(memberInfo.u_signa);
		// City name and signature fall back to fixed text when blank, which also covers a city id
		// that findById does not resolve.
		if(address.getText().toString().trim().equals(""))
		{
			address.setText("来自火星");
		}
		if(u_signa.getText().toString().trim().equals(""))
		{
			u_signa.setText("这家伙很懒，什么都没留下..");
		}
		if ("1".equals(memberInfo.sex)) {
			sexImage.setImageResource(R.drawable.fxs_sex_nan);
		} else {
			sexImage.setImageResource(R.drawable.fxs_sex_nv);
		}
	}

	/**
	 * Sends the member id and the viewer's user id, 0 when nobody is logged in, and fills the page
	 * only when the "userInfo" JSON parses to an object.
	 */
	private void getData() {
		int userid=0;
		if(UserLoginState.getUserInfo()!=null){
			userid= UserLoginState.getUserInfo().userid;
		}
		Map<String,Object> map=new HashMap<String,Object>();
		map.put("id",id);
		map.put("userid", userid);
		RequestEntity entity=new RequestEntity(URLUtils.CUSTOMER_PAGER_HOME_NEW, map);
		ApiCaller apiCaller=new ApiCaller(new DefaultHttpCallback(this){
			
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String userInfo=JsonUtil.getJsonValueByKey(result, "userInfo");
				JsonUtil.getJsonValueByKey(result, "videoCount");
				memberInfo=JsonUtil.toObject(userInfo, MemberPage_Info.class);
				if(memberInfo!=null){
					setInfo();
				}
			}

			
		});
		apiCaller.call(entity,this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only newImg is recycled; bgBmp can be the resource drawable's bitmap, so it is just
		// dropped.
		if(newImg != null) newImg.recycle();
		bgBmp=null;newImg=null;
		System.gc();System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
		case R.id.right_text:
			if (IsLogin.isLogin(context)) {
				// cancelFollow reads memberInfo without a null check, so it is reached only
				// through this branch, where memberInfo is non-null and isFollow is positive.
				if (memberInfo != null && Integer.parseInt(memberInfo.isFollow) > 0) {
					cancelFollow();
				} else {
					addFollow();
				}
			}
			break;
		case R.id.hairstylist_page_ico:
			// Zoom view opens only for a non-empty image URL, passed as a one-element array under
			// "data".
			if (memberInfo != null && memberInfo.head_img != null
					&& !memberInfo.head_img.equals("")) {
				Intent intent = new Intent(context, ZoomImageActivity.class);
				String[] str = { memberInfo.head_img };
				intent.putExtra("data", str);
				startActivity(intent);
			}
			break;
		case R.id.hairstylist_page_sendMessage_bt://私信
			if (IsLogin.isLogin(context)
					&&memberInfo != null) {
				try {
					// Messaging yourself shows a toast instead of opening the chat; any exception
					// here, for example from getUserInfo returning null, is printed and the click
					// is otherwise ignored.
					if (UserLoginState.getUserInfo().userid != this.id) {
						Intent intent = new Intent(context, ChatDetailActivity.class);
						MyFriend mf = new MyFriend();
						mf.head_img = memberInfo.head_img;
						mf.nickname = memberInfo.nickname;
						mf.userid = id;
						intent.putExtra("friendInfo", mf);
						startActivity(intent);
					} else {
						ToastUtil.showToast(context, "嘿！，不能自言自语哦~");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	/**
	 * 关注用户
	 */
	private void addFollow() {
		// The target is memberInfo.id from the response, not the intent id, and the user id is 0
		// when no user info is stored.
		if (IsLogin.isLogin(context)
				&& memberInfo != null) {
			int userId = 0;
			if (UserLoginState.getUserInfo() != null) {
				userId = UserLoginState.getUserInfo().userid;
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("videoBean.to_user_id", memberInfo.id);
			map.put("videoBean.user_id", userId);
			RequestEntity requestEntity = new RequestEntity("addFollow.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
						public void onResponseSuccess(String result) {
							super.onResponseSuccess(result);
							ToastUtil.showToast(MemberPageActivity.this.context, "关注成功");
							memberInfo.isFollow = "1";
							setFollow(1);
							// The fans count is raised locally instead of being reloaded, so "12"
							// becomes "13"; it must be a numeric string.
							int fans = Integer.parseInt(memberInfo.fansCount) + 1;
							memberInfo.fansCount = fans + "";
							fansTextView.setText(memberInfo.fansCount);
						}
					});
			apiCaller.call(requestEntity, context);//添加关注
		}
	}

	/**
	 * 取消关注
	 */
	private void cancelFollow() {
		int userId = 0;
		if (UserLoginState.getUserInfo() != null) {
			userId = UserLoginState.getUserInfo().userid;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.to_user_id", memberInfo.id);
		map.put("videoBean.user_id", userId);
		RequestEntity requestEntity = new RequestEntity("cancelFollow.do", map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				ToastUtil.showToast(MemberPageActivity.this.context, "取消关注");
				memberInfo.isFollow = "0";
				setFollow(0);
				// Mirror of addFollow: the local count drops by one, so "13" becomes "12", and the
				// label switches back to the not-followed state.
				int fans = Integer.parseInt(memberInfo.fansCount) - 1;
				memberInfo.fansCount = fans + "";
				fansTextView.setText(memberInfo.fansCount);
			}
		});
		apiCaller.call(requestEntity, context);//取消关注
	}

	/**
	 * 关注标志
	 */
	private void setFollow(int mode) {
		// Any positive mode means followed, matching the isFollow > 0 test in onClick; zero or
		// negative means not followed.
		if (mode > 0) {
			rightText.setText("已关注");
			rightImageView
					.setImageResource(R.drawable.user_index_top_cfav);
		} else {
			rightText.setText("加关注");
			rightImageView.setImageResource(R.drawable.user_index_top_fav);
		}
	}
}
