// Stand-in for the video recorder screen (stubs/). There is no camera: the "recording" is the file
// a setting names - system property "stub.recorder.file" (a path to a video file). The screen
// shows that file and a "完成录制" button, which goes on the way the recorder does:
//  - with int extra "isMatch" == 1 (contest entry): MatchReleaseVideoActivity with String extras
//    "videoFile" (the file) and "coverFile" (a JPEG cover written to the cache folder: a frame of
//    the video when one can be read, else a plain grey picture) and the "matchinfo" extra passed on;
//  - otherwise: VideoPlayActivity with VideoPlayActivity.FileNameArg = the file.
// Without the setting, or when the file is missing, it says so and the button only closes it.
package com.qd.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.match.ui.MatchReleaseVideoActivity;
import com.lordenor.video.VideoPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FFmpegRecorderActivity extends Activity {

	public static final String SETTING = "stub.recorder.file";

	private File video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = System.getProperty(SETTING);
		video = path != null && path.length() > 0 ? new File(path) : null;
		final boolean ready = video != null && video.isFile();

		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);
		column.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText("录制视频");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		column.addView(title);
		TextView info = new TextView(this);
		info.setTextColor(Color.BLACK);
		info.setText(ready ? "已录制：" + video.getAbsolutePath() : "没有可用的视频");
		column.addView(info);
		Button done = new Button(this);
		done.setText(ready ? "完成录制" : "返回");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (ready) {
					goOn();
				}
				finish();
			}
		});
		column.addView(done);
		setContentView(column);
	}

	private void goOn() {
		Intent next;
		if (getIntent().getIntExtra("isMatch", 0) == 1) {
			next = new Intent(this, MatchReleaseVideoActivity.class);
			next.putExtra("videoFile", video.getAbsolutePath());
			next.putExtra("coverFile", writeCover());
			next.putExtra("matchinfo", getIntent().getSerializableExtra("matchinfo"));
		} else {
			next = new Intent(this, VideoPlayActivity.class);
			next.putExtra(VideoPlayActivity.FileNameArg, video.getAbsolutePath());
		}
		startActivity(next);
	}

	/** Path of the cover JPEG, or null when it cannot be written. */
	private String writeCover() {
		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(video.getAbsolutePath());
			frame = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			Log.i("FFmpegRecorderActivity", "no frame from " + video);
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
		if (frame == null) {
			frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
			frame.eraseColor(Color.GRAY);
		}
		File cover = new File(getCacheDir(), "recorder_cover_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(cover);
			frame.compress(Bitmap.CompressFormat.JPEG, 85, out);
			return cover.getAbsolutePath();
		} catch (Exception e) {
			Log.w("FFmpegRecorderActivity", "cover not written", e);
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
