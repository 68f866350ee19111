/*
 * Android screen for publishing a hairstyle work. The user picks up to five photos, the sex of the
 * person shown, face shape, hair length, hair quality and style, and can also pick a stylist or
 * owner and a package. onCreate reads intent extras, initView starts location and binds views, and
 * event wires listeners that store each choice as an int code in fields. Photos travel from
 * PicDialog through onActivityResult into setMap, keyed by slot. The release button runs doAdd,
 * which checks sex and location, then readyPublish Base64-encodes the photos, and upLoad posts
 * every field in one request.
 */
package com.lordenor.starshow.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.HttpHelper;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.db.oper.CityOper;
import com.lordenor.laction.Locate;
import com.lordenor.laction.entity.Location;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.Base64;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 发表作品
 *
 */
public class ReleaseStarshowActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener {
	private Button releaseBtn;
	private Activity activity;
	private Locate location;
	private ImageView getImage, getImage2, getImage3, getImage4, getImage5, goHome;
	private RadioGroup sexRadioGroup;
	private TextView titleTv, selectPackage;
	private View selectPackageView;
	private EditText contentEdit;
	private RadioGroup faceRadioGroup, hairStyleRadioGroup, hairLengthRadioGroup, hairqualityRadioGroup, hairStyleRadioGroup2;
	private RadioButton face_4, hairLength_4;
	/**
	 * Ids of the checked buttons in the upper and lower hairstyle groups; comparing against them
	 * tells a real user choice apart from the callback fired when the other group is cleared.
	 */
	private int checkId1, checkId2;

	/**
	 * Default codes sent when the user never touches a group: face 0, hair quality 1, style 1.
	 */
	private int face = 0, hairquality = 1, hairStyle = 1;

	private String content = "";
	private String location_x = "", location_y = "";
	private String showsalog = "";
	private StringBuilder showpics = new StringBuilder();
	private String cityid, username = "";
	private ApiCaller apiCaller;
	private CityOper cityOper;
	/**
	 * -1 until a sex button is checked, and doAdd refuses to upload while it is -1; rd1 gives 2
	 * and rd2 gives 1.
	 */
	private int sex = -1;
	private int hairtype = 1;
	/**
	 * Slot index (0-4 for the visible image views) to chosen bitmap; picking the same slot again
	 * overwrites it, and upload order follows this HashMap's key iteration rather than slot order.
	 */
	private HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
	/**
	 * Slot that the next chosen photo fills; album results fill index, index+1 and so on.
	 */
	private int index;	//上传图片的下标
	/**
	 * -1 means no stylist chosen; upLoad replaces it with the logged-in user's id when that user
	 * is a stylist.
	 */
	private int fxsid = -1;
	private TextView fxhostNickName;
	private View fxhostNickNameView;
	private String fxsName;
	/**
	 * Owner of the work: the "id" extra, or the logged-in user when the extra is missing or 0.
	 */
	private int userid = 0;
	private int issueUserId = -1;
	private int packageId;
	private String name;	//用户昵称
	Dialog aDialog;

	private static String[] items = { "本人", "顾客", "无" };
	/**
	 * 发表者的身份，-1未选择，1是理发师
	 */
	private int userType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.starshow_activity_release);

		activity = this;

		// userType 1 changes which field the selection result 110 fills, and it is passed to the
		// selection screen.
		if (UserLoginState.getUserInfo().is_fxs.equals("1")) {
			this.userType = 1;
		}

		//初始化本地城市库类
		cityOper = new CityOper(context);

		this.fxsid = getIntent().getIntExtra("fxsid", -1);
		userid = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		if(userid == 0) {
			userid = UserLoginState.getUserInfo().userid;
		}

		initView();//初始化
		event();//事件

		//弹框提示用户
		if (MyShared.getInt("no_more_tips-starshow", 0) == 0) {
			Utils.showDialogs(context, "提	示", getResources().getString(R.string.release_tip), new Utils.DialogCallBack() {

				@Override
				public void callBack() {
					MyShared.saveData("no_more_tips-starshow", 1);
				}
			}, 2, "不在提示", "确认");
		}
	}

	@Override
	public void initView() {
		super.initView();

		//定位
		location = new Locate(context, new ReleaseLocate());

		titleTv = (TextView) this.findViewById(R.id.title_name);
		titleTv.setText("发布作品");

		goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);

		releaseBtn = (Button) this.findViewById(R.id.release_starshow_releaseBtnId);

		getImage = (ImageView) this.findViewById(R.id.getImage1);
		getImage2 = (ImageView) this.findViewById(R.id.getImage2);
		getImage3 = (ImageView) this.findViewById(R.id.getImage3);
		getImage4 = (ImageView) this.findViewById(R.id.getImage4);
		getImage5 = (ImageView) this.findViewById(R.id.getImage5);

		sexRadioGroup = (RadioGroup) this.findViewById(R.id.release_starshow_sex_rdgrp);
		contentEdit = (EditText) this.findViewById(R.id.release_starshow_contentId);

		fxhostNickName = (TextView) this.findViewById(R.id.release_starshow_fxhost_nickname);
		selectPackage = (TextView) this.findViewById(R.id.release_starshow_pageageInfoId);//套餐信息

		fxhostNickNameView = this.findViewById(R.id.release_starshow_fxhost_nicknameView);
		selectPackageView = this.findViewById(R.id.release_starshow_packageView);//套餐信息

		//信息选项
		faceRadioGroup = (RadioGroup) this.findViewById(R.id.hairstyle_layout_radioGroup_face);
		hairqualityRadioGroup = (RadioGroup) this.findViewById(R.id.hairstyle_layout_radioGroup_hairquality);
		hairStyleRadioGroup = (RadioGroup) this.findViewById(R.id.hairstyle_layout_radioGroup_style);
		hairStyleRadioGroup2 = (RadioGroup) this.findViewById(R.id.hairstyle_layout_radioGroup_style2);
		hairLengthRadioGroup = (RadioGroup) this.findViewById(R.id.hairstyle_layout_radioGroup_hairLength);
		face_4 = (RadioButton) this.findViewById(R.id.hairstyle_layout_radioGroup_face_4);
		hairLength_4 = (RadioButton) this.findViewById(R.id.hairstyle_layout_radioGroup_hairLength_4);

		// Seeded with the initially checked upper button so that only a different button counts as
		// a change.
		checkId1 = hairStyleRadioGroup.getCheckedRadioButtonId();

		if(name != null && !name.equals("")) {
			fxhostNickName.setText(name);
		}
	}

	@Override
	public void event() {
		super.event();

		releaseBtn.setOnClickListener(this);
		getImage.setOnClickListener(this);
		getImage2.setOnClickListener(this);
		getImage3.setOnClickListener(this);
		getImage4.setOnClickListener(this);
		getImage5.setOnClickListener(this);
		selectPackageView.setOnClickListener(this);
		fxhostNickNameView.setOnClickListener(this);

		sexRadioGroup.setOnCheckedChangeListener(this);

		//两个组，选中了上面的，取消选中下面的
		hairStyleRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkId1 != group.getCheckedRadioButtonId()) {
					// clearCheck from the other group fires this listener with no checked button
					// (-1), and this guard ignores that callback.
					if(group.getCheckedRadioButtonId() != -1) {
						checkId1 = group.getCheckedRadioButtonId();
						checkId2 = -1;
						hairStyleRadioGroup2.clearCheck();
						switch (checkedId) {
						case R.id.hairstyle_layout_radioGroup_style_1: hairStyle = 1; break;
						case R.id.hairstyle_layout_radioGroup_style_2: hairStyle = 2; break;
						case R.id.hairstyle_layout_radioGroup_style_3: hairStyle = 3; break;
						default:
							break;
						}
					}
				}
			}
		});
		hairStyleRadioGroup2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkId2 != group.getCheckedRadioButtonId()) {
					if(group.getCheckedRadioButtonId() != -1) {
						checkId2 = group.getCheckedRadioButtonId();
						checkId1 = -1;
						hairStyleRadioGroup.clearCheck();
						switch (checkedId) {
						case R.id.hairstyle_layout_radioGroup_style_4: hairStyle = 4; break;
						case R.id.hairstyle_layout_radioGroup_style_5: hairStyle = 5; break;
						case R.id.hairstyle_layout_radioGroup_style_6: hairStyle = 6; break;
						default:
							break;
						}
					}
				}
			}
		});

		//脸型选择
		faceRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// face_4 is handled outside the group's own checking, so choosing a group button
				// must uncheck it by hand.
				face_4.setChecked(false);
				switch (checkedId) {
				case R.id.hairstyle_layout_radioGroup_face_1: face = 0; break;
				case R.id.hairstyle_layout_radioGroup_face_2: face = 1; break;
				case R.id.hairstyle_layout_radioGroup_face_3: face = 2; break;
				default:
					break;
				}
			}
		});
		face_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// clearCheck fires the group listener, which unchecks face_4, so face_4 must be
				// checked again afterwards, not before.
				faceRadioGroup.clearCheck();
				face = 3;
				face_4.setChecked(true);
			}
		});

		//发长选择
		hairLengthRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				hairLength_4.setChecked(false);
				switch (checkedId) {
				case R.id.hairstyle_layout_radioGroup_hairLength_1: hairtype = 1; break;
				case R.id.hairstyle_layout_radioGroup_hairLength_2: hairtype = 2; break;
				case R.id.hairstyle_layout_radioGroup_hairLength_3: hairtype = 3; break;
				default:
					break;
				}
			}
		});
		hairLength_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same order as the face option: clearing the group unchecks hairLength_4 through
				// the listener, then it is rechecked and hairtype becomes 4.
				hairLengthRadioGroup.clearCheck();
				hairtype = 4;
				hairLength_4.setChecked(true);
			}
		});

		//发质选择
		hairqualityRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Quality codes 0-2, matching buttons 1-3.
				switch (checkedId) {
				case R.id.hairstyle_layout_radioGroup_hairquality_1: hairquality = 0; break;
				case R.id.hairstyle_layout_radioGroup_hairquality_2: hairquality = 1; break;
				case R.id.hairstyle_layout_radioGroup_hairquality_3: hairquality = 2; break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 选择图片来源（相册或相机）的dialog
	 * @param count 相册中最多可选的图片数
	 */
	public void PicDialog(final int count){
		// Dialog offering album (limited to count photos), camera, or cancel; results come back
		// through onActivityResult with ChoosePhoto's request codes. BadTokenException is caught
		// in case the activity window can no longer show a dialog.
		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {
				//填充对话框的布局
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.dialog_choose, null);

				TextView text1 = (TextView) view.findViewById(R.id.dialog_tips_message1);
				TextView text2 = (TextView) view.findViewById(R.id.dialog_tips_message2);
				Button btn = (Button) view.findViewById(R.id.dialog_tips_btn);

				text1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						aDialog.dismiss();
						ChoosePhoto.MyAlbums(ReleaseStarshowActivity.this, count);
					}
				});
				text2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						aDialog.dismiss();
						ChoosePhoto.onCamera(ReleaseStarshowActivity.this);
					}
				});
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						aDialog.dismiss();
					}
				});
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				aDialog.addContentView(view, params);
				aDialog.setCanceledOnTouchOutside(true);
				aDialog.show();
			}
		} catch (WindowManager.BadTokenException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发状态
	 */
	private void doAdd() {
		// Checks run in order: login, sex chosen, location known, then at least one photo. The
		// first check that fails stops the upload.
		if(IsLogin.isLogin(this)) {
			//上传时加上用户名
			username = MyShared.getString("username", "");
			// issueUserId is always the logged-in user, while userid may be another person chosen
			// through result 110.
			issueUserId = UserLoginState.getUserInfo().userid;
			if (sex == -1) {
				Utils.showDialogs(context, "亲~您上传的是男神还是女神~");
				return ;
			}
			// location_x stays empty until either location callback runs; locateFail sets it to
			// "0", so an upload can still go ahead after a failure.
			if(location_x == null || location_x.equals("")) {
				Utils.showDialogs(context, "正在定位您的位置,请稍后");
				return ;
			}
			if(readyPublish()) {
				content = contentEdit.getText().toString();
				upLoad();
			}
		}
	}

	/**
	 * 上传作品
	 */
	private void upLoad() {
		// Upload timeout is raised to 25 here and set back to 15 in both response callbacks; the
		// value is a static shared by other requests.
		HttpHelper.MAX_CONNECT_TIME = 25;//更改超时时间
		Map<String, Object> map = new HashMap<String, Object>();

		// A stylist publisher is always recorded as the stylist, so for them the selection screen
		// fills userid instead of fxsid.
		if(UserLoginState.getUserInfo() != null && UserLoginState.getUserInfo().is_fxs.equals("1")) {
			fxsid = UserLoginState.getUserInfo().userid;
		}

		map.put("cityid", cityid);
		map.put("systype", "android");
		map.put("showtype", 1);
		map.put("content", content);
		map.put("userid", userid);
		map.put("issueUserId", issueUserId);
		map.put("username", username);
		map.put("fxs", fxsid);
		map.put("face", face);
		map.put("hairnum", 0);
		map.put("hairquality", hairquality);
		map.put("haircurls", 0);
		map.put("hairstyle", hairStyle);
		map.put("is_effect", 1);
		map.put("location_x", location_x);
		map.put("location_y", location_y);
		map.put("showsalog", showsalog);
		map.put("hairtype", hairtype);
		map.put("sex", String.valueOf(sex)); // 性别
		// showpics is put in as the StringBuilder itself, holding comma-separated Base64 images.
		map.put("showpics", showpics);
		map.put("packageId", packageId);

		RequestEntity upLoadEntity = new RequestEntity(URLUtils.RELEASE_STAR_SHOW, map);
		apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
			//请求发出后1秒关闭页面
			@Override
			public void onRequestPrepared() {
				// The page closes one second after the request is sent, without waiting for the
				// response, and returns sex (1 or 2, since doAdd checked it) as the result code.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);

							ReleaseStarshowActivity.this.setResult(sex);
							ReleaseStarshowActivity.this.finish();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}						
					}
				}).start();
			}

			@Override
			public void onResponseSuccess(String result) {
				ToastUtil.showToast(ReleaseStarshowActivity.this.context, "上传成功");
				//修改超时
				HttpHelper.MAX_CONNECT_TIME = 15;//更改超时时间
			}

			@Override
			public void onResponseFailed(String result) {
				//修改超时
				HttpHelper.MAX_CONNECT_TIME = 15;//更改超时时间
				super.onResponseFailed(result);

			}
		});
		apiCaller.call(upLoadEntity, this);
	}

	/**
	 * 把已选图片转成Base64并以逗号拼接到showpics，没有图片时提示用户
	 * 
	 * @return 是否有图片可上传
	 */
	private boolean readyPublish() {

		boolean ready = false;

		// Cleared first so a retried release does not append the images a second time.
		showpics.delete(0, showpics.length());

		if(map != null && !map.isEmpty()) {
			Iterator<Integer> iterator = map.keySet().iterator();
			while(iterator.hasNext()) {
				try {
					// Each bitmap is turned into a stream, read into a buffer sized by
					// available(), Base64-encoded and followed by a comma; two photos give "A,B,".
					// A photo that throws is skipped.
					InputStream is = Utils.Bitmap2IS(map.get(iterator.next()));
					byte[] bytes = new byte[is.available()];
					is.read(bytes);
					showpics.append(Base64.encode(bytes) + ",");
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 处理图片
			if(!showpics.toString().equals("")){
				showpics.replace(showpics.length(), showpics.length(), "");
			}
			// ready becomes true whenever the map has entries, even if every encoding failed.
			ready = true;
		}else {
			Utils.showDialogs(this, "请至少上传一张照片");
		}
		return ready;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE://相册
			if (data != null) {
				try {
					// Album paths are decoded into consecutive slots starting at index; starting
					// at slot 2 with three files fills slots 2, 3 and 4.
					ArrayList<Bitmap> imageBitmap = new ArrayList<Bitmap>(5);
					ArrayList<CharSequence> fileName = data.getCharSequenceArrayListExtra("data");
					for(int i = 0; i < fileName.size(); i++) {
						setMap(index + i, ChoosePhoto.pictureTurn(fileName.get(i).toString(),
								ReleaseStarshowActivity.this));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.CAMERA_CODE://相机
			// The camera writes to ChoosePhoto.imageFile, and the photo is only loaded if that
			// file exists.
			File file = new File(ChoosePhoto.imageFile);
			if (file.isFile()) {
				Bitmap bitmap = ChoosePhoto.pictureTurn(file.getPath(), ReleaseStarshowActivity.this);	
				setMap(index, bitmap);
			}
			break;
		// Package picker result: the id is sent as packageId and the name is shown.
		case 101:
			if(data != null) {
				packageId = data.getIntExtra("id", 0);	//套餐ID
				selectPackage.setText(data.getStringExtra("name"));
			}
			break;

		// Person picker result: stylist publishers choose the owner (userid), others choose the
		// stylist (fxsid); the name is shown either way.
		case 110:
			if(data != null) {
				if(userType == 1) {
					userid = data.getIntExtra("id", 0);
				}else {
					fxsid = data.getIntExtra("id", -1);
				}
				fxsName = data.getStringExtra("name");
				fxhostNickName.setText(fxsName);
			}
			break;
		}
	}

	/**
	 * 设置到Map中并加载到对应位置显示，位置从0-4
	 * 
	 * @param loca
	 * @param bitmap
	 */
	private void setMap(int loca, Bitmap bitmap) {

		// Every slot is stored even beyond 4, but only slots 0-4 have an image view to show it.
		map.put(loca, bitmap);

		switch (loca) {
		case 0:
			getImage.setImageBitmap(bitmap);
			break;
		case 1:
			getImage2.setImageBitmap(bitmap);
			break;
		case 2:
			getImage3.setImageBitmap(bitmap);
			break;
		case 3:
			getImage4.setImageBitmap(bitmap);
			break;
		case 4:
			getImage5.setImageBitmap(bitmap);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each slot sets index, and the album limit is 5 minus the slot, so an album pick cannot
		// go past slot 4; slot 1 allows 4. Only the first two slots reveal the next one.
		case R.id.getImage1:

			index = 0;
			getImage2.setVisibility(View.VISIBLE);
			PicDialog(5);
			break;
		case R.id.getImage2:

			index = 1;
			getImage3.setVisibility(View.VISIBLE);
			PicDialog(4);
			break;
		case R.id.getImage3:

			index = 2;
			PicDialog(3);
			break;
		case R.id.getImage4:

			index = 3;
			PicDialog(2);
			break;
		case R.id.getImage5:

			index = 4;
			PicDialog(1);
			break;

		case R.id.release_starshow_releaseBtnId:
			doAdd();
			break;
		case R.id.release_starshow_fxhost_nicknameView:
			// userType tells the picker whether to list owners or stylists; the result comes back
			// with request code 110.
			startActivityForResult(new Intent(context, SelectFxsActivity.class).putExtra("userType", userType), 110);
			break;
		case R.id.release_starshow_packageView:
			startActivityForResult(new Intent(context, SelectPackageActivity.class), 101);
			break;

		}
	}

	/**
	 * 切换男女
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the sex group is routed here; the other groups have their own listeners.
		switch (group.getId()) {
		case R.id.release_starshow_sex_rdgrp:
			switch (checkedId) {
			case R.id.release_starshow_sex_rd1:
				sex = 2;
				break;
			case R.id.release_starshow_sex_rd2:
				sex = 1;
				break;
			}
			break;
		}

	}

	/**
	 * 定位类
	 */
	private class ReleaseLocate implements Locate.LocateCallback {

		@Override
		public void locateSuccess(Location location) {
			// Longitude goes to x and latitude to y. The city id comes from the local city table
			// by full name, falling back to the logged-in user's city.
			location_x = String.valueOf(location.lng);
			location_y = String.valueOf(location.lat);

			if(cityOper.findByFullName(location.cityName) != null) {
				cityid = cityOper.findByFullName(location.cityName).getId();
			} else {
				cityid = UserLoginState.getUserInfo().cityid;
			}
		}

		@Override
		public void locateFail(String text) {
			ToastUtil.showToast(ReleaseStarshowActivity.this.context, text);
			// Coordinates become "0" so that doAdd's location check passes after a failure.
			location_x = String.valueOf(0);
			location_y = String.valueOf(0);

			//定位失败先从我的城市取ID，为null或""再取用户的城市ID
			if(cityOper.findByFullName(MyShared.getString("my_city_name", "")) != null) {
				cityid = cityOper.findByFullName(MyShared.getString("my_city_name", "")).getId();
			} else {
				cityid = "";
			}
			if("".equals(cityid)) {
				cityid = UserLoginState.getUserInfo().cityid;
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(location != null) {
			// Stops location updates that initView started, so ReleaseLocate no longer fires after
			// the screen is gone.
			location.deactivate();
		}
	}

}
