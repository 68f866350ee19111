/*
 * Collects a description, gender, hair type and location for a recorded video, then hands a
 * multipart upload to `HomeAcitivity.upLoad` and closes with result 1. The caller supplies the
 * video and cover file paths as intent extras. Radio and click listeners fill the shared fields
 * `sex`, `hairtype` and `content`, and the `ReleaseLocate` callback fills `cityid` and the
 * coordinate strings. On publish, `doAdd` checks its inputs, `readyPublish` Base64-encodes the
 * cover into `showpics`, and `upLoad` sends every field at once. Fields a callback has not yet set
 * go out at their defaults.
 */
package com.lordenor.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.Base64;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;
import com.lordenor.view.FaceLayout;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 视频发布
 * 
 */
public class VideoReleaseActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private Locate location;
	private ImageView faceBtn, locationIcon;
	private TextView locationText;
	private RadioGroup sexRadioGroup, hairLengthRadioGroup;
	private RadioButton hairLength_4;
	private EditText contentEdit;
	private String content = "";
	private Button releaseBtn;
	/**
	 * Stays empty until a locate callback runs; set to "0" on failure.
	 */
	private String location_lng = "";
	private String location_lat = "";

	/**
	 * Emptied and refilled on each publish; it holds at most one Base64 cover string.
	 */
	private StringBuilder showpics = new StringBuilder();
	private FaceLayout faceLayout;
	/**
	 * Defaults to 1 so a hair type is sent even if the user never touches the hair-length choices.
	 */
	private int hairtype = 1;
	/**
	 * Remains null if neither locate callback has run by the time of upload.
	 */
	private String cityid;

	/**
	 * -1 means no gender chosen yet; `doAdd` refuses to publish while it is -1.
	 */
	private int sex = -1;
	private int issueUserId = -1;
	private View parentView;

	PopupWindow popupWindow;

	private CityOper cityOper;
	private String videoFile;
	private String coverFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before `super.onCreate` so the base class sees it during its own setup.
		isSwipe = false;
		super.onCreate(savedInstanceState);
		parentView = getLayoutInflater().inflate(
				R.layout.video_activity_release, null);

		setContentView(parentView);
		cityOper = new CityOper(context);
		videoFile = getIntent().getStringExtra("videoFile");
		coverFile = getIntent().getStringExtra("coverFile");
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		location = new Locate(context, new ReleaseLocate());
		faceLayout = new FaceLayout(context);
		((TextView) findViewById(R.id.title_name)).setText("发布");
		((ImageView) findViewById(R.id.go_home))
				.setVisibility(ImageView.VISIBLE);
		faceBtn = (ImageView) findViewById(R.id.record_post_faceBtnId);
		locationText = (TextView) findViewById(R.id.record_post_locationTextId);
		locationIcon = (ImageView) findViewById(R.id.record_post_locationId);
		releaseBtn = (Button) findViewById(R.id.release_starshow_releaseBtnId);
		locationText.setText("正在定位...");
		sexRadioGroup = (RadioGroup) findViewById(R.id.release_starshow_sex_rdgrp);
		contentEdit = (EditText) findViewById(R.id.release_starshow_contentId);
		hairLengthRadioGroup = (RadioGroup) findViewById(R.id.hairstyle_layout_radioGroup_hairLength);
		hairLength_4 = (RadioButton) findViewById(R.id.hairstyle_layout_radioGroup_hairLength_4);
	}

	@Override
	public void event() {
		super.event();
		faceBtn.setOnClickListener(this);
		releaseBtn.setOnClickListener(this);
		locationIcon.setOnClickListener(this);
		sexRadioGroup.setOnCheckedChangeListener(this);
		hairLengthRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							final int checkedId) {
						// The fourth hair-length button is kept exclusive with this group by hand,
						// so any change in the group unchecks it.
						hairLength_4.setChecked(false);
						switch (checkedId) {
						case R.id.hairstyle_layout_radioGroup_hairLength_1:
							hairtype = 1;
							break;
						case R.id.hairstyle_layout_radioGroup_hairLength_2:
							hairtype = 2;
							break;
						case R.id.hairstyle_layout_radioGroup_hairLength_3:
							hairtype = 3;
							break;

						default:
							break;
						}
					}
				});
		hairLength_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// `clearCheck` fires the group listener above with id -1, which unchecks this
				// button and leaves `hairtype` alone. That is why `hairtype` and the checked state
				// are set only afterwards.
				hairLengthRadioGroup.clearCheck();
				hairtype = 4;
				hairLength_4.setChecked(true);
			}
		});

		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {
			@Override
			public void EditCallBack(CharSequence text) {
				// Emoji picked in the face popup are appended at the end of the text, not at the
				// cursor.
				contentEdit.getText().append(text);
			}
		});
	}

	@Override
	public void goHome(View v) {
		super.goHome(v);
		finish();
	}

	/**
	 * 发布
	 */
	private void doAdd() {
		// When the user is not logged in, nothing is validated or sent.
		if (IsLogin.isLogin(this)) {
			issueUserId = UserLoginState.getUserInfo().userid;
			if (sex == -1) {
				Utils.showDialogs(context, "亲~您上传的是男神还是女神~");
				return;
			}
			// The description is read through `faceLayout.getText`, so emoji spans count toward
			// the length. For example, four characters are rejected and five are accepted.
			content = faceLayout.getText(contentEdit.getText());
			if (content.equals("") || content.length() < 5) {
				Utils.showDialogs(context, "至少要有5个字以上的描述");
				return;
			}
			// Its return value is ignored. If decoding or reading the cover fails, the exception
			// is only printed and the upload goes ahead with an empty `showpics`.
			readyPublish();
			upLoad();
		}
	}

	@SuppressWarnings("resource")
	private boolean readyPublish() {
		showpics.delete(0, showpics.length());
		Bitmap bmp = BitmapFactory.decodeFile(coverFile);
		InputStream is;
		try {
			is = Utils.Bitmap2IS(bmp);
			// The whole encoded bitmap is read in one go, sized by `available()`.
			byte buffer[] = new byte[is.available()];
			is.read(buffer);
			showpics.append(Base64.encode(buffer) + ",");
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The trailing comma added above is removed, leaving a bare Base64 string.
		if (!showpics.toString().equals("")) {
			// 去掉最后的逗号
			showpics.replace(showpics.length() - 1, showpics.length(), "");
		}
		return true;
	}

	private void upLoad() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("videoBean.systype", "android");
		map.put("videoBean.video_desc", content);
		map.put("showpics", showpics);
		// Values are put as their own types (ints, a `StringBuilder`, possibly a null `cityid`),
		// so `MultipartFormEntity` must turn them into text.
		map.put("videoBean.issueUserId", issueUserId);
		map.put("videoBean.sex", sex);
		map.put("videoBean.hairtype", hairtype);
		map.put("videoBean.cityid", cityid);
		map.put("videoBean.longitude", location_lng);
		map.put("videoBean.latitude", location_lat);

		MultipartFormEntity multipartFormEntity = new MultipartFormEntity(
				"addVideo.do");
		multipartFormEntity.setTextFields(map);
		
		Map<String, String> fileMap = new HashMap<String, String>();
		// The video itself goes as a file part named "file", taken from the `videoFile` intent
		// extra.
		fileMap.put("file", videoFile);
		multipartFormEntity.setFileMap(fileMap);
		
		HomeAcitivity.upLoad(multipartFormEntity);

		// The activity finishes right after handing off the entity, and result 1 tells the caller
		// a publish was started.
		setResult(1);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_starshow_releaseBtnId:
			doAdd();
			break;
		case R.id.record_post_locationId:
			// 定位
			location.locate();
			// Tapping the location icon starts a new locate request and resets the label until a
			// callback arrives.
			locationText.setText("正在定位...");
			break;
		case R.id.record_post_faceBtnId:
			showFacePopuWindow(faceBtn);
			break;

		}
	}

	/**
	 * 弹出表情框
	 * 
	 * @param v
	 */
	private void showFacePopuWindow(View v) {
		// 200 dp is converted to pixels, so a density of 2.0 gives a 400-pixel-tall popup.
		int height = (int) (200 * Utils.getDensity(context));
		PopupWindow popupWindow = new PopupWindow(faceLayout,
				LayoutParams.MATCH_PARENT, height);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				cn.sw.ui.R.drawable.message_right_button_normal));
		popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	private class ReleaseLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location location) {
			location_lng = String.valueOf(location.lng);
			location_lat = String.valueOf(location.lat);
			// `cityid` is set only when the city name matches a stored city; otherwise any earlier
			// value is kept.
			if (cityOper.findByFullName(location.cityName) != null) {
				cityid = cityOper.findByFullName(location.cityName).getId();
			}
			locationText.setText(location.cityName);
		}

		@Override
		public void locateFail(String msg) {
			ToastUtil.showToast(context, msg);
			locationText.setText("未定位成功");
			// Coordinates fall back to "0" and the city falls back in two steps: first the saved
			// "my_city_name" preference, then the logged-in user's own `cityid`.
			location_lng = String.valueOf(0);
			location_lat = String.valueOf(0);
			if (cityOper.findByFullName(MyShared.getString("my_city_name", "")) != null) {
				cityid = cityOper.findByFullName(
						MyShared.getString("my_city_name", "")).getId();
			} else {
				cityid = "";
			}

			if ("".equals(cityid)) {
				cityid = UserLoginState.getUserInfo().cityid;
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (group.getId()) {
		case R.id.release_starshow_sex_rdgrp:
			switch (checkedId) {
			case R.id.release_starshow_sex_rd1:
				// The first gender button maps to 2 and the second to 1, the same codes that the
				// search screen returns as "sex".
				sex = 2;
				break;
			case R.id.release_starshow_sex_rd2:

				sex = 1;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (location != null) {
			// Stops location requests when the screen goes away so the callback no longer writes
			// into this activity.
			location.deactivate();
		}
	}
}
