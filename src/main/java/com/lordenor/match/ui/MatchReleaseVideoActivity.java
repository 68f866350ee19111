/*
 * Shows the cover of a recorded contest video and submits the video with the contestant details
 * from the form. It reads the video path, cover path and MatchInfo from the starting intent.
 * Tapping the cover opens playback and closes this screen, and submitting builds a multipart form,
 * passes it to HomeAcitivity.upLoad and finishes.
 */
package com.lordenor.match.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.MultipartFormEntity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.match.entity.MatchInfo;
import com.lordenor.user.ui.IsLogin;
import com.lordenor.video.VideoPlayActivity;

import java.util.HashMap;
import java.util.Map;

public class MatchReleaseVideoActivity extends BaseActivity implements OnClickListener {
	private ImageView videoIcon;
	private String videoPath, coverPath;
	private MatchInfo matchInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.match_release_video_activity);
		videoPath = getIntent().getStringExtra("videoFile");
		coverPath = getIntent().getStringExtra("coverFile");
		// Null if the extra is missing, in which case UpLoad does nothing.
		matchInfo = (MatchInfo) (getIntent().getSerializableExtra("matchinfo"));
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		TextView titleName = (TextView) findViewById(R.id.title_name);
		titleName.setText("上传视频");
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		videoIcon = (ImageView) findViewById(R.id.match_release_video_iconId);

		findViewById(R.id.match_release_video_sumitBtnId).setOnClickListener(this);
		videoIcon.setOnClickListener(this);
		// BitmapFactory.decodeFile returns null when the cover cannot be decoded, which leaves the
		// icon empty.
		videoIcon.setImageBitmap(BitmapFactory.decodeFile(coverPath));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.match_release_video_iconId:
			Intent i = new Intent(this, VideoPlayActivity.class);
			i.putExtra(VideoPlayActivity.FileNameArg, videoPath);
			i.putExtra("isMatch", 1);
			startActivity(i);
			// The player gets the isMatch flag, and this screen is finished, so leaving playback
			// does not come back here.
			finish();
			break;
		case R.id.match_release_video_sumitBtnId:
			UpLoad();
			break;
		default:
			break;
		}
	}

	private void UpLoad() {
		// Returns without sending when the user is not logged in or no contestant details came
		// with the intent.
		if (!IsLogin.isLogin(context) || matchInfo == null) {
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		Map<String, String> fileMap = new HashMap<>();
		map.put("fashionGameBean.issue_user_id", UserLoginState.getUserInfo().userid);
		map.put("fashionGameBean.systype", "android");
		map.put("fashionGameBean.full_name", matchInfo.name);
		map.put("fashionGameBean.sex", matchInfo.sex);
		// 1 marks a video entry, compared with 2 in the picture form.
		map.put("fashionGameBean.file_type", 1);
		map.put("fashionGameBean.age", matchInfo.age);
		map.put("fashionGameBean.employ_number", matchInfo.workAge);
		map.put("fashionGameBean.org_info", matchInfo.shopeName);
		map.put("fashionGameBean.model_name", matchInfo.modelName);
		map.put("fashionGameBean.self_recommend", matchInfo.des);

		// The video and its cover go as two file parts, "file" and "showpicFile".
		fileMap.put("file", videoPath);
		fileMap.put("showpicFile", coverPath);
		MultipartFormEntity multipartFormEntity = new MultipartFormEntity("releaseFashionGame.do");
		multipartFormEntity.setTextFields(map);
		multipartFormEntity.setFileMap(fileMap);
		HomeAcitivity.upLoad(multipartFormEntity);
		finish();
	}
}
