/*
 * Previews a recorded video in a square player sized to the screen width and lets the user pick
 * one of fifteen cover images, shown as thumbnails below it. The video path arrives in the intent
 * under FileNameArg, and the thumbnail paths are built from the external cache directory. The
 * index in position decides both the highlighted thumbnail and the cover that is passed on. The
 * next step opens VideoReleaseActivity with the video and cover paths, and a result code of 1 from
 * it closes this screen too. Back and home ask for confirmation first.
 */
package com.lordenor.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.Utils;

import java.io.File;

@SuppressWarnings("deprecation")
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener {

	private TextView rightText;
	private VideoPlayLayout videoView;
	private LinearLayout layout;
	private float density;
	private int laveHeight;
	private RelativeLayout preview_video_parent;
	private static String fileName = "";
	/**
	 * Paths of the candidate cover images; the array's length sets how many thumbnails appear.
	 */
	private String[] data = new String[15];
	private int position = 0;
	/**
	 * Touch margins in pixels at the top and bottom of the player: 55 and 45 scaled by density.
	 */
	private float missTop;
	private float missBottom;

	public static String FileNameArg = "arg_filename";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isSwipe = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_play);
		density = Utils.getDensity(this);
		missTop = 55 * density;
		missBottom = 45 * density;

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		preview_video_parent = (RelativeLayout) findViewById(R.id.videoView_parent);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) preview_video_parent.getLayoutParams();
		params.width = displaymetrics.widthPixels;
		// Setting the height to the width makes the player area square.
		params.height = displaymetrics.widthPixels;
		preview_video_parent.setLayoutParams(params);

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The two 50*density terms cancel, so this is the visible frame's bottom minus its top and
		// its right edge, e.g. 1920 - 0 - 1080 = 840; thumbnails are sized from it.
		laveHeight = (int) (frame.bottom - frame.right - 50 * density - frame.top - -50 * density);

		fileName = getIntent().getStringExtra(FileNameArg);

		initView();
		event();

		getThumb(fileName);

	}

	@Override
	public void initView() {
		super.initView();
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("预览");
		rightText = (TextView) findViewById(R.id.right_text);
		rightText.setText("下一步");

		videoView = (VideoPlayLayout) findViewById(R.id.videoView);
		// Relies on fileName having been read from the intent before initView runs.
		videoView.setVideoPath(fileName, 2, getWindowManager().getDefaultDisplay());
		layout = (LinearLayout) findViewById(R.id.video_play_Thumbnail_Layout);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (videoView != null) {

			// Touches that Utils.isTouchIn accepts for the player, given missTop and missBottom,
			// are also sent to the player; every event still goes through normal dispatch.
			if (Utils.isTouchIn(videoView, ev, missTop, missBottom)) {
				videoView.dispatchTouch(ev);
			}

		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void event() {
		super.event();
		findViewById(R.id.video_play_restRecord).setOnClickListener(this);
		findViewById(R.id.video_play_nextid).setOnClickListener(this);
		rightText.setOnClickListener(this);
	}

	public String getVideoImageRootPath(Context context) {
		File appDir = Utils.getExternalCacheDir(context);
		return appDir.getPath() + File.separator + "video_image";
	}

	private void getThumb(String videoFile) {

		String rootPath = getVideoImageRootPath(context);

		File file = new File(rootPath);

		// Creates the image directory when it does not exist as one.
		if (!file.exists() || file.isFile()) {
			file.mkdirs();
		}

		// Fills the slots with paths named 1 through 15, e.g. data[0] is <root>/video_image/1; the
		// files are only read here, not written.
		for (int i = 1; i <= data.length; i++) {

			String path = rootPath + File.separator + i ;

			data[i - 1] = path;
		}

		initThumbnailLayout(data);

	}

	private void initThumbnailLayout(String[] data) {

		// Each tile is a third of laveHeight plus 2*density wide, and 4*density taller than it is
		// wide, e.g. 840 at density 3 gives 286 by 298; the selection label takes a third of the
		// height.
		int width = (int) (laveHeight / 3 + 2 * density);
		int height = (int) (width + 4 * density);

		for (int i = 0; i < data.length; i++) {

			RelativeLayout view = (RelativeLayout) LayoutInflater.from(VideoPlayActivity.this).inflate(R.layout.video_thumb_item, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			view.setLayoutParams(params);

			ImageView image = (ImageView) view.findViewById(R.id.thumb_item_imageId);
			TextView selectText = (TextView) view.findViewById(R.id.thumb_item_selectId);
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) selectText.getLayoutParams();
			params1.height = height / 3;
			selectText.setLayoutParams(params1);

			if (i == position) {
				selectText.setVisibility(View.VISIBLE);
			} else {
				selectText.setVisibility(View.GONE);
			}
            image.setImageBitmap(GetImageForDisk.decodeSampledBitmapFromFile(
                    data[i], image.getWidth(), image.getHeight()));

			view.setTag(i);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// A tap on another tile stores its index and rebuilds every tile so that only
					// the new one shows the selection label; the video's cover is replaced only
					// while the video is not playing.
					int n = (Integer) v.getTag();
					if (position != n) {
						position = n;
						layout.removeAllViews();
						initThumbnailLayout(VideoPlayActivity.this.data);

						if (!videoView.isPlaying()) {
							videoView.setCoverImage(GetImageForDisk
									.decodeSampledBitmapFromFile(VideoPlayActivity.this.data[n],
											v.getWidth(), v.getHeight()));
						}

					}
				}
			});

			layout.addView(view);

		}
	}

	@Override
	public void goHome(View v) {
		ComfirmDialog();
	}

	@Override
	public void onBackPressed() {
		ComfirmDialog();
	}

	/**
	 * Both back and home go through this dialog, and only its confirm callback runs the normal
	 * back handling, which closes the screen.
	 */
	private void ComfirmDialog() {
		Utils.showDialogs(context, "提	示", "作品尚未上传，确认要取消吗？", new Utils.DialogCallBack() {

			@Override
			public void callBack() {
				VideoPlayActivity.super.onBackPressed();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			videoView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		videoView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 from the release screen finishes this preview as well.
		if (resultCode == 1) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.video_play_restRecord:
				finish();
				break;
			case R.id.right_text:
			case R.id.video_play_nextid:
			{
				// Nothing happens when the intent carries isMatch equal to 1. Otherwise the video
				// path and the cover at the selected index go to the release screen, which is
				// started with request code 2.
				if(getIntent().getIntExtra("isMatch",0)!=1){
					Intent intent = new Intent(context, VideoReleaseActivity.class);
					intent.putExtra("videoFile", fileName);
					intent.putExtra("coverFile", data[position]);
					startActivityForResult(intent, 2);
					starOtherActivityAnimation();
				}
			}

				break;
			default:
				break;
		}
	}
}
