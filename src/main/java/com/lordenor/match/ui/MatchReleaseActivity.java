/*
 * Runs a three-step contest entry form inside one activity: contestant details, a choice between
 * video and pictures, then picking up to five photos. Each step is a view whose visibility is
 * switched, and `step` records which one is showing so that back navigation can undo the last
 * move. Tapping an image slot sets `index` and opens a dialog that starts the album or the camera
 * through ChoosePhoto, and onActivityResult stores each returned image at that slot in `map` and
 * `imgPath`. Submitting turns the text fields and image paths into a multipart form, passes it to
 * HomeAcitivity.upLoad and closes the screen. Choosing video instead sends the MatchInfo built by
 * isNext to the recorder activity.
 */
package com.lordenor.match.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.qd.recorder.FFmpegRecorderActivity;
import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.common.util.ChoosePhoto;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.match.entity.MatchInfo;
import com.lordenor.user.ui.IsLogin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MatchReleaseActivity extends BaseActivity implements OnClickListener {
	private TextView titleTv;
	private ImageView getImage1, getImage2, getImage3, getImage4, getImage5;
	private EditText fxsNameEdit, modeNameEdit, shopeEdit, desEdit, ageTv, workAgeTv;
	private RadioGroup sexRadioGroup;
	private View infoView;
	private View worksView;
	private View pictureView;
	private View videoView;
	/**
	 * 1 is the details view, 2 is the type choice and 3 is the picture view; onClick sets it and
	 * onBackPressed reads it.
	 */
	private int step = 1;
	private Intent intent;
	private Animation animation1, animation2;
	/**
	 * Both maps are keyed by slot 0 to 4, which match getImage1 to getImage5. The size of imgPath
	 * decides the minimum-photo check in UpLoad, and its entries become the file parts.
	 */
	private HashMap<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
	private HashMap<Integer, String> imgPath = new HashMap<Integer, String>();
	/**
	 * The slot of the image view tapped last. onActivityResult writes its results starting at this
	 * slot, so it has to be set before the picker returns.
	 */
	private int index;
	/**
	 * 0 means nothing is chosen yet, and isNext rejects it. The radio listener sets 1 for the man
	 * button and 2 for any other checked id.
	 */
	private int sex = 0;
	/**
	 * Only isNext assigns this, so it stays null until "next" succeeds.
	 */
	private MatchInfo matchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_release_activity);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		titleTv = (TextView) findViewById(R.id.title_name);
		titleTv.setText("参赛资料");
		ImageView gohome = (ImageView) findViewById(R.id.go_home);
		gohome.setVisibility(View.VISIBLE);
		fxsNameEdit = (EditText) findViewById(R.id.match_release_fxsNameId);
		modeNameEdit = (EditText) findViewById(R.id.match_release_modeNameId);
		shopeEdit = (EditText) findViewById(R.id.match_release_shopeNameId);
		desEdit = (EditText) findViewById(R.id.match_release_desId);
		ageTv = (EditText) findViewById(R.id.match_release_ageId);
		workAgeTv = (EditText) findViewById(R.id.match_release_workAgeId);
		sexRadioGroup = (RadioGroup) findViewById(R.id.match_release_sex_radiogroup);
		infoView = findViewById(R.id.match_release_infoViewid);
		worksView = findViewById(R.id.match_release_worksViewid);
		pictureView = findViewById(R.id.match_release_pictureViewid);
		videoView = findViewById(R.id.match_release_videoViewid);
		// Only the details view is visible at first, which matches step 1.
		pictureView.setVisibility(View.GONE);
		worksView.setVisibility(View.GONE);
		videoView.setVisibility(View.GONE);
		infoView.setVisibility(View.VISIBLE);
		// animation1 plays on the view being entered when moving forward, and animation2 on the
		// view being left when going back.
		animation1 = AnimationUtils.loadAnimation(context, R.anim.push_down_in);
		animation2 = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
		getImage1 = (ImageView) findViewById(R.id.getImage1);
		getImage2 = (ImageView) findViewById(R.id.getImage2);
		getImage3 = (ImageView) findViewById(R.id.getImage3);
		getImage4 = (ImageView) findViewById(R.id.getImage4);
		getImage5 = (ImageView) findViewById(R.id.getImage5);
	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.match_release_nextBtnId).setOnClickListener(this);
		findViewById(R.id.match_release_goVideoid).setOnClickListener(this);
		findViewById(R.id.match_release_goPictureid).setOnClickListener(this);
		findViewById(R.id.match_release_submitBtnId).setOnClickListener(this);
		getImage1.setOnClickListener(this);
		getImage2.setOnClickListener(this);
		getImage3.setOnClickListener(this);
		getImage4.setOnClickListener(this);
		getImage5.setOnClickListener(this);
		sexRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.match_release_sex_manId) {
					sex = 1;
				} else {
					sex = 2;
				}
			}
		});
	}// 如果在上传界面，页面跳转之后立即关闭

	@Override
	protected void onResume() {
		super.onResume();
		if (HomeAcitivity.isUpload) {
			finish();
		}
	}

	/**
	 * Stores the bitmap and path under slot i and shows the bitmap in the matching image view.
	 * Choosing a slot again overwrites the entry, and a slot above 4 is stored but updates no
	 * view.
	 */
	private void setMap(int i, Bitmap w, String imgFilePath) {
		map.put(i, w);
		imgPath.put(i, imgFilePath);
		switch (i) {
		case 0:
			getImage1.setImageBitmap(w);
			break;
		case 1:
			getImage2.setImageBitmap(w);
			break;
		case 2:
			getImage3.setImageBitmap(w);
			break;
		case 3:
			getImage4.setImageBitmap(w);
			break;
		case 4:
			getImage5.setImageBitmap(w);
			break;

		default:
			break;
		}
	}

	/**
	 * Passes only when all six text fields differ from the empty string and a sex is chosen. Text
	 * made only of spaces counts as filled. On success it takes a new MatchInfo snapshot, so edits
	 * made afterwards reach matchInfo only if "next" is pressed again.
	 */
	private boolean isNext() {
		boolean is = false;
		if (!fxsNameEdit.getText().toString().equals("") && !workAgeTv.getText().toString().equals("")
				&& !ageTv.getText().toString().equals("") && !modeNameEdit.getText().toString().equals("")
				&& !shopeEdit.getText().toString().equals("") && !desEdit.getText().toString().equals("") && sex != 0) {
			is = true;
			matchInfo = new MatchInfo();
			matchInfo.age = ageTv.getText().toString();
			matchInfo.shopeName = shopeEdit.getText().toString();
			matchInfo.des = desEdit.getText().toString();
			matchInfo.name = fxsNameEdit.getText().toString();
			matchInfo.modelName = modeNameEdit.getText().toString();
			matchInfo.workAge = workAgeTv.getText().toString();
			matchInfo.sex = sex;
		}
		return is;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tap records its slot and opens the picker with count = 5 minus the slot, the number
		// of slots left from here to the last. For example, the third image (slot 2) allows 3
		// album picks filling slots 2, 3 and 4. The first two taps also reveal the next image
		// view.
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
		case R.id.match_release_nextBtnId:
			if (isNext()) {
				step = 2;
				titleTv.setText("选择类型");
				infoView.setVisibility(View.GONE);
				worksView.setVisibility(View.VISIBLE);
				worksView.startAnimation(animation1);
			} else {
				ToastUtil.showToast(context, "请把信息填写完整");
			}
			break;
		case R.id.match_release_goVideoid:
			// Passes the snapshot that isNext built last, together with an isMatch flag.
			intent = new Intent(this, FFmpegRecorderActivity.class);
			intent.putExtra("isMatch", 1);
			intent.putExtra("matchinfo", matchInfo);
			startActivity(intent);
			break;
		case R.id.match_release_goPictureid:
			titleTv.setText("上传图片");
			step = 3;
			worksView.setVisibility(View.GONE);
			pictureView.setVisibility(View.VISIBLE);
			pictureView.startAnimation(animation1);
			break;
		case R.id.match_release_submitBtnId:
			UpLoad();
			break;
		default:
			break;
		}
	}

	private void UpLoad() {
		// At least one photo is required. If the login check fails, the method returns without a
		// toast of its own.
		if (imgPath.size() < 1) {
			ToastUtil.showToast(context, "至少上传一张图片");
			return;
		}
		if (!IsLogin.isLogin(context)) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> fileMap = new HashMap<>();
		// The text fields are read again from the edit views at submit time rather than from
		// matchInfo, so edits made after "next" are sent. file_type 2 here contrasts with 1 in the
		// video upload.
		map.put("fashionGameBean.issue_user_id", UserLoginState.getUserInfo().userid);
		map.put("fashionGameBean.systype", "android");
		map.put("fashionGameBean.full_name", fxsNameEdit.getText().toString());
		map.put("fashionGameBean.sex", sex);
		map.put("fashionGameBean.file_type", 2);
		map.put("fashionGameBean.age", ageTv.getText().toString());
		map.put("fashionGameBean.employ_number", workAgeTv.getText().toString());
		map.put("fashionGameBean.org_info", shopeEdit.getText().toString());
		
		map.put("fashionGameBean.model_name", modeNameEdit.getText().toString());
		map.put("fashionGameBean.self_recommend", desEdit.getText().toString());

		// Each slot maps to a fixed field: 0 front, 1 left, 2 right, 3 back, 4 group. An empty
		// slot puts a null path in the map.
		fileMap.put("frontImageFile", imgPath.get(0));
		fileMap.put("leftImageFile", imgPath.get(1));
		fileMap.put("rightImageFile", imgPath.get(2));
		fileMap.put("backImageFile", imgPath.get(3));
		fileMap.put("groupImageFile", imgPath.get(4));

		MultipartFormEntity multipartFormEntity = new MultipartFormEntity("releaseFashionGame.do");
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		// Sending is left to HomeAcitivity, and this screen closes at once without waiting for a
		// result.
		HomeAcitivity.upLoad(multipartFormEntity);
		finish();
	}

	@Override
	public void goHome(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Step 2 returns to 1 and step 3 returns to 2, and case 4 does the same as 3. Any other
		// step leaves the activity as usual.
		switch (step) {
		case 2:
			step = 1;
			titleTv.setText("参赛资料");
			infoView.setVisibility(View.VISIBLE);
			worksView.setVisibility(View.GONE);
			worksView.startAnimation(animation2);
			break;
		case 3:
			step = 2;
			titleTv.setText("选择类型");
			worksView.setVisibility(View.VISIBLE);
			pictureView.setVisibility(View.GONE);
			pictureView.startAnimation(animation2);
			break;
		case 4:
			step = 2;
			titleTv.setText("选择类型");
			worksView.setVisibility(View.VISIBLE);
			pictureView.setVisibility(View.GONE);
			pictureView.startAnimation(animation2);
			break;
		default:
			super.onBackPressed();
			break;
		}
	}

	/**
	 * Kept as a field so the inner listeners can dismiss it. Every PicDialog call replaces it with
	 * a new dialog.
	 */
	Dialog aDialog;

	/**
	 * count is the highest number of album picks passed to ChoosePhoto.MyAlbums, while the camera
	 * path returns a single image for the current slot.
	 */
	public void PicDialog(final int count) {

		aDialog = new Dialog(context, R.style.dialog);
		try {
			if (context != null) {

				LayoutInflater factory = LayoutInflater.from(context);
				View view = factory.inflate(R.layout.dialog_choose, null);

				final TextView text1 = (TextView) view.findViewById(R.id.dialog_tips_message1);
				final TextView text2 = (TextView) view.findViewById(R.id.dialog_tips_message2);
				final Button btn = (Button) view.findViewById(R.id.dialog_tips_btn);

				text1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {

						aDialog.dismiss();
						ChoosePhoto.MyAlbums(MatchReleaseActivity.this, count);
					}
				});

				text2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						aDialog.dismiss();
						ChoosePhoto.onCamera(MatchReleaseActivity.this);
					}
				});

				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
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

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ChoosePhoto.ALBUMS_CODE:
			if (data != null) {
				try {
					// The preallocated list is replaced straight away by the extra.
					ArrayList<CharSequence> paths = new ArrayList<CharSequence>(5);
					paths = data.getCharSequenceArrayListExtra("data");
					// Album results fill consecutive slots starting at index. For example, index 1
					// with 3 paths fills slots 1, 2 and 3. Any exception, including a missing
					// extra, is printed and leaves the earlier slots already set.
					for (int i = 0; i < paths.size(); i++) {
						setMap(index + i, ChoosePhoto.pictureTurn(paths.get(i).toString(), this), paths.get(i).toString());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ChoosePhoto.CAMERA_CODE:
			// The camera writes to the path held in ChoosePhoto.imageFile. The image is stored at
			// index only when a file exists at that path.
			File imageFile = new File(ChoosePhoto.imageFile);
			if (imageFile.isFile()) {
				setMap(index, ChoosePhoto.pictureTurn(imageFile.getPath(), this), ChoosePhoto.imageFile);
			}
			break;
		default:
			break;
		}

	}

}
