/*
 * Shows a member's public profile, fetched by the id extra, and lets the viewer zoom the avatar,
 * send a private message or request friendship. onCreate reads id, name and head_img from the
 * intent, binds views, attaches listeners and calls getData. The getData success callback stores
 * customDetail and calls setValue to fill the views. The message and add-friend taps need a
 * logged-in user and refuse when that user's id equals this member's id. The friend path then runs
 * IsFriend, which opens AddFriendActivity only when the server check succeeds.
 */
package com.lordenor.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.lordenor.hairfriendcircle.ui.AddFriendActivity;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.model.City;
import com.lordenor.user.entity.CustomDetail;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;
import com.lordenor.view.image.SmartImageView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description 会员资料介绍界面
 */

public class MemberInfoActivity1 extends BaseActivity implements
		android.view.View.OnClickListener {

	private SmartImageView headImageView;
	private TextView locationText;
	private TextView signText;
	private TextView nameText;
	private TextView birthDayText;
	private ImageView sexImg;
	private ImageView addFriend;
	private ImageView messageBtn;
	/**
	 * Always 1, since nothing in this class changes it, so getData only ever requests the first
	 * page of 12.
	 */
	private int pageNo = 1;
	private String id;
	private CustomDetail customDetail;
	/**
	 * Taken from the intent, not the server: name titles the screen and goes to AddFriendActivity,
	 * and head_img is the image the avatar tap zooms.
	 */
	private String head_img, name;
	private TextView address, distance, age;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_member_info);
		id = getIntent().getStringExtra("id");
		name = getIntent().getStringExtra("name");
		head_img = getIntent().getStringExtra("head_img");
		mImageFetcher.setLoadingImage(R.drawable.my_head_male);
		initView();
		event();
		getData();

	}

	@Override
	public void initView() {
		super.initView();
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText(name);
		// The title text is set but then hidden.
		title.setVisibility(View.GONE);
		headImageView = (SmartImageView) findViewById(R.id.memberInfo_headImageId);
		locationText = (TextView) findViewById(R.id.memberInfo_locationId);
		nameText = (TextView) findViewById(R.id.member_info_nameId);
		birthDayText = (TextView) findViewById(R.id.memberInfo_birthDayId);
		signText = (TextView) findViewById(R.id.memberInfo_signId);
		sexImg = (ImageView) findViewById(R.id.member_info_sexId);
		addFriend = (ImageView) findViewById(R.id.mine_user_addFriendId);
		messageBtn = (ImageView) findViewById(R.id.mine_user_messageId);
		address = (TextView) findViewById(R.id.mine_user_addressId);
		distance = (TextView) findViewById(R.id.mine_user_distanceId);
		age = (TextView) findViewById(R.id.mine_user_ageId);

	}

	@Override
	public void event() {
		addFriend.setOnClickListener(this);
		messageBtn.setOnClickListener(this);
		headImageView.setOnClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setValue() {
		// Everything runs in one try, except the age, which has its own. Any other exception
		// stops every later field from being set.
		try {
			nameText.setText(customDetail.nickname);
			birthDayText.setText(customDetail.birthday);
			signText.setText(customDetail.u_signa);
			// A blank (after trimming) or "无" signature is replaced with a placeholder line.
			if (signText.getText().toString().trim().equals("")
					|| signText.getText().toString().trim().equals("无")) {
				signText.setText("这家伙太懒了，没留下任何痕迹~");
			}
			if ("1".equals(customDetail.sex)) {
				sexImg.setImageResource(R.drawable.fxs_sex_nan);
			} else {
				sexImg.setImageResource(R.drawable.fxs_sex_nv);
			}
			// Without a head image, a round default picture is chosen by sex, and the male picture
			// is used only for "1".
			if (customDetail.head_img == null
					|| "".equals(customDetail.head_img)) {
				if ("1".equals(customDetail.sex)) {
					headImageView.setImageBitmap(Utils.toRoundBitmap(this,
							R.drawable.star_userfxs_head_n));
				} else {
					headImageView.setImageBitmap(Utils.toRoundBitmap(this,
							R.drawable.star_userfxs_head_nv));
				}
			} else {
				mImageFetcher.loadImage(customDetail.head_img,headImageView,true);
			}
			CityOper cityOper = new CityOper(this);
			City pro = cityOper.findById(String
					.valueOf(customDetail.provinceid));
			City city = null;
			// When the province and city ids are equal, the city lookup is skipped, so the
			// location shows the province alone and the address field stays empty.
			if (customDetail.provinceid != customDetail.cityid) {
				city = cityOper.findById(String.valueOf(customDetail.cityid));
			}

			String p = "";
			String c = "";
			if (pro != null) {
				p = pro.getFullname();
			}
			if (city != null) {
				c = city.getFullname();
			}
			// Example: province "A" and city "B" give "A  B". Missing records become empty
			// strings, so the text may be only spaces.
			locationText.setText(new StringBuilder(String.valueOf(p))
					.append("  ").append(c).toString());
			address.setText(c);
			// 获取年龄

			try {
			Date now = new Date();
			// Turns a date such as 1990-05-01 into 1990/05/01 for the deprecated Date(String)
			// parser. A null or unparsable birthday throws here and skips only the age.
			Date born = new Date(customDetail.birthday.replace("-", "/"));
			// Counts whole 365-day years, truncated: 10,000 days since birth gives 10000 / 365 =
			// 27.
			int years = (int) (((now.getTime() - born.getTime())
					/ (1000 * 60 * 60 * 24) / 365));
			age.setText(new StringBuilder("年龄:").append(years).toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The stored coordinates default to "0" when none are saved.
			String lat = MyShared.getString("latitude", "0");
			String ln = MyShared.getString("longitude", "0");
			String dis = Utils.getDistance(lat, ln, customDetail.latitude,
					customDetail.longitude);
			distance.setText(dis);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Requests the member's home-page data, and the whole response body is parsed as the
	 * CustomDetail.
	 */
	private void getData() {
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("pageNo", pageNo);
		map.put("pageSize", 12);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.CUSTOMER_HOMEPAGE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);

				customDetail = JsonUtil
						.toObject(result, CustomDetail.class);
				if (customDetail != null) {
					setValue();
				}

			}

		});

		apiCaller.call(HairStyleWorkDayInfo, this);
	}
	
	/**
	 * Checks this pair of users with the ISEXIST_ADD_USER_FRIEND endpoint. onClick has already
	 * excluded adding yourself and viewers who are stylists.
	 */
	private void IsFriend()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserLoginState.getUserInfo().userid);
		map.put("touserid", id);
		RequestEntity HairStyleWorkDayInfo = new RequestEntity(
				URLUtils.ISEXIST_ADD_USER_FRIEND, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				Intent i = new Intent(MemberInfoActivity1.this, AddFriendActivity.class);
				i.putExtra("id", Integer.parseInt(id));
				i.putExtra("name", name);
				startActivity(i);
				MemberInfoActivity1.this.starOtherActivityAnimation();

			}
			
			@Override
			public void onResponseFailed(String result)
			{
				// Closes mDialog itself, since the parent failure handler is not called, then maps
				// resultCode: 1 toasts the raw response, 2 reports an existing request or
				// friendship, and other codes stay silent.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				try {
					int key = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
					switch (key) {
					case 1:Utils.showToast(MemberInfoActivity1.this.context, "出错啦：" + result);
						break;
					case 2:ToastUtil.showToast(MemberInfoActivity1.this.context, "你已经申请过了，等待对方验证\n或对方已经是你的好友了");
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
				
			}
		});
		apiCaller.call(HairStyleWorkDayInfo, this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_user_messageId:// 私信
			// A failed parse of id, or any other exception here, is caught and logged, so the tap
			// does nothing further.
			try {
				if (!IsLogin.isLogin(context)) {
					break;
				}
				if (UserLoginState.getUserInfo().userid == Integer.parseInt(id)) {
					ToastUtil.showToast(context, "嘿！，不能自言自语哦~");
				} else {
					Intent intent = new Intent(context, ChatDetailActivity.class);
					// The chat screen gets the partner as a MyFriend built from the fetched
					// profile and the numeric id, so customDetail must have loaded first.
					MyFriend myFriend = new MyFriend();
					myFriend.head_img = customDetail.head_img;
					myFriend.nickname = customDetail.nickname;
					myFriend.userid = Integer.parseInt(id);
					intent.putExtra("friendInfo", myFriend);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.memberInfo_headImageId: {// 头像
			// Uses the head_img from the intent, so the zoom works only when the caller passed
			// one, whatever the fetched profile holds.
			if (head_img != null && !head_img.equals("")) {
				Intent intent = new Intent(context, ZoomImageActivity.class);
				String[] imageDate = { head_img };
				intent.putExtra("data", imageDate);
				startActivity(intent);
			}

			break;
		}
		case R.id.mine_user_addFriendId:// 添加好友
			if (IsLogin.isLogin(context)) {
				if (UserLoginState.getUserInfo().userid == Integer
						.parseInt(id)) {
					ToastUtil.showToast(context, "不能添加自己为好友");
				} else if ("1".equals(UserLoginState.getUserInfo().is_fxs)) {
					ToastUtil.showToast(context, "您不能主动添加顾客为好友");
				} else {
					IsFriend();
				}
			}
			break;

		default:
			break;
		}
	}

}
