package com.lordenor.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.lordenor.chinahairshow.R;

/**
 * Landscape full-screen playback of the shared player (VideoPlayModel) that the detail screen
 * hands over: extras "videoPath" and "position" (ms). Back, or the player's full-screen button,
 * returns with the int extra "position" where playback stands, and gives the player back.
 */
public class VideoFullScreenActivity extends Activity {

	private FrameLayout playArea;
	private VideoPlayLayout videoPlayLayout;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.video_full_screen_activity);
		playArea = (FrameLayout) findViewById(R.id.video_full_screen_playAreaId);

		String videoPath = getIntent().getStringExtra("videoPath");
		int position = getIntent().getIntExtra("position", 0);
		videoPlayLayout = VideoPlayModel.getInstance().getVideoPlayLayout();
		if (videoPlayLayout.getParent() != null) {
			((ViewGroup) videoPlayLayout.getParent()).removeView(videoPlayLayout);
		}
		playArea.addView(videoPlayLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		videoPlayLayout.setFullSCreen(new VideoPlayLayout.FullScreenCallBack() {
			@Override
			public void setFullScreen() {
				finish();
			}
		});
		if (videoPath != null && !videoPath.equals(videoPlayLayout.getVideoPath())) {
			// Another video than the one the shared player holds: start it at the position.
			videoPlayLayout.setCurrentPosition(position);
			videoPlayLayout.setVideoPath(videoPath, 1, getWindowManager().getDefaultDisplay());
		} else {
			videoPlayLayout.resetLayout(1);
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					videoPlayLayout.onStarPlay();
				}
			}, 300);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (videoPlayLayout != null) {
			videoPlayLayout.dispatchTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		handler.removeCallbacksAndMessages(null);
		if (videoPlayLayout != null) {
			Intent data = new Intent();
			data.putExtra("position", videoPlayLayout.getCurrentPosition());
			setResult(RESULT_OK, data);
			videoPlayLayout.onPause();
			playArea.removeView(videoPlayLayout);
		}
		super.finish();
	}
}
