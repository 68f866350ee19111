/*
 * A RelativeLayout that plays a video on a SurfaceView, with a control bar holding a seek bar,
 * play/pause, elapsed and total time, and an optional full-screen button, plus horizontal-drag
 * volume control. setVideoPath only stores the path until surfaceCreated marks the surface ready
 * and replays it, and then initPlayer builds a MediaPlayer and prepares it asynchronously.
 * onPrepared sizes the surface, seeks to the saved position, starts a one-second Timer that drives
 * the seek bar and time text, and then either starts or stays paused according to isPause.
 * isReadly gates every pause, start and seek call, and the handler serves as a shared message
 * channel: -5 updates the time, -4 hides the bar, and any other value is a download percentage.
 * The host must forward onResume, onPause, onDestroy and touch events through dispatchTouch.
 */
package com.lordenor.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayLayoutBackup extends RelativeLayout implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener {

	private View controlBar;
	private TextView totalTv;
	private TextView timeTv;
	/**
	 * Formats millisecond positions as minutes:seconds, so values of an hour or more wrap; for
	 * example, 3,725,000 ms shows as 02:05.
	 */
	private SimpleDateFormat simpleDateFormat;

	private Context context;
	private RequestEntity requestEntity;
	private View progressView;
	private TextView progressBarTv;
	private ImageView pauseBtn;

	private SurfaceView surfaceView;
	private ImageView fullScreenBtn;
	private ImageView fistImage;
	private ImageView playBtn;// 播放按钮
	private SeekBar seekBar;
	private SurfaceHolder holder;
	private MediaPlayer player;
	/**
	 * Millisecond position to restore in the next onPrepared, which consumes it and resets it to
	 * 0; it is set by setCurrentPosition and by releasing the seek bar.
	 */
	private int position = 0;// 视频停止、缩放的位置
	private Display currDisplay;
	private String videoPath = "";
	private String videoUrl = "";

	private AudioManager mAudioManager;

	private TextView volumeTv;// 声音大小
	private int maxVolume;// 最大声音
	private int currentVolume;// 当期声音
	private View playArea;// 播放区域
	private FullScreenCallBack fullScreenCallBack;
	private int startX;
	private int vWidth;
	private int vHeight;
	/**
	 * True only between onPrepared and an error, stop or re-init; pause, start, seek and isPlaying
	 * all check it before touching the player.
	 */
	private boolean isReadly;

	private int[] location;// 控制条位置
	/**
	 * When set, onDestroy leaves the download request running so it survives a rotation.
	 */
	public boolean isRotation;
	private PowerManager.WakeLock wakeLock;

	/**
	 * 全屏回调通知activity设置屏幕全屏
	 *
	 */
	public interface FullScreenCallBack {
		public void setFullScreen();
	}

	public VideoPlayLayoutBackup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoPlayLayoutBackup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayLayoutBackup(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
		// 添加布局
		View v = LayoutInflater.from(context).inflate(R.layout.video_play_layout, this, true);
		initView(v);
		event();
		mAudioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	}

	public void initView(View v) {
		fistImage = (ImageView) v.findViewById(R.id.video_surface_fistImage);
		pauseBtn = (ImageView) v.findViewById(R.id.video_surface_PauseBtn);
		playBtn = (ImageView) v.findViewById(R.id.video_surface_playBtn);
		progressBarTv = (TextView) v
				.findViewById(R.id.video_surface_progressBarText);
		progressView = v.findViewById(R.id.video_surface_progressView);
		seekBar = (SeekBar) v.findViewById(R.id.video_surface_seekBarId);
		controlBar = v.findViewById(R.id.video_surface_controlBarId);

		volumeTv = (TextView) v.findViewById(R.id.video_surface_currentVolumeTv);
		playArea = v.findViewById(R.id.play_areaId);
		surfaceView = (SurfaceView) v.findViewById(R.id.video_surface);

		timeTv = (TextView) v.findViewById(R.id.video_surface_seekBar_timeId);
		totalTv = (TextView) v
				.findViewById(R.id.video_surface_seekBar_totalTimeId);
		fullScreenBtn = (ImageView) v
				.findViewById(R.id.video_surface_fullScreenBtn);
		fullScreenBtn.setVisibility(View.INVISIBLE);
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (fullScreenCallBack != null) {
					fullScreenCallBack.setFullScreen();
				}
			}
		});
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (player != null && player.isPlaying()) {
					onPausePlay();
				} else {
					if (player != null) {
						onStarPlay();
					}
				}
			}
		});

		// The context must be an Activity, because the cast here fails for an application context.
		currDisplay = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		holder = surfaceView.getHolder();
		holder.addCallback(this);// 设置surfaceholder对象的回调方法
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The controls stay disabled until onPrepared has a duration to give the seek bar.
		setBtnEnable(false);
		// Until the video size is known, the play area is a square whose side equals the display
		// width.
		RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, currDisplay.getWidth());
		playArea.setLayoutParams(parms2);

	}

	/**
	 * Called again after an error or a failed seek. Any previous player is released first; a fresh
	 * one is always built here.
	 */
	private synchronized void initPlayer(String videoPath)// 初始化Player
	{
		// The callbacks below are registered on each new instance, because a released player keeps
		// none of them.
		if (player != null) {
			player.release();
		}
		isReadly = false;
		player = new MediaPlayer();
		player.setLooping(true);
		// 当一个 MediaPlayer 对象在调用 setLooping(true)后
		// 当资源文件走到结尾处时，仍然会接着再从播放源的开头播放
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		try {
			if (player != null && holder != null) {
				player.setDisplay(holder);// 为Player添加一个显示Display，没有surface那么只能有声音，没有图像
				starPlay(videoPath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setBtnEnable(boolean flag) {
		seekBar.setEnabled(flag);
		playBtn.setEnabled(flag);
		fullScreenBtn.setEnabled(flag);
	}

	public void setCoverImage(String coverUrl, ImageFetcher imageFetcher) {
		this.fistImage.setVisibility(View.VISIBLE);
		imageFetcher.loadImage(coverUrl, fistImage);
	}

	public void setCoverImage(Bitmap bmp) {
		this.fistImage.setVisibility(View.VISIBLE);
		this.fistImage.setImageBitmap(bmp);
	}

	int mode = 0;

	/**
	 * set the video path or url
	 * 
	 * @param path
	 * @param mode
	 *            mode=0 keeps the video at the top of the play area, mode=1
	 *            lets the play area fill the layout and centers the video
	 *            vertically, mode=2 plays without changing the layout
	 */
	public void setVideoPath(String path, int mode) {

		this.videoPath = path;
		this.mode = mode;
		videoUrl = path;
		// Before the surface exists, only the path and mode are kept; surfaceCreated calls back
		// here to start playback.
		if (isCreat) {
			if (mode == 0) {
				initPlayer(videoPath);
			} else if (mode == 1) {
				RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				playArea.setLayoutParams(parms2);
				initPlayer(videoPath);
			} else if (mode == 2) {
				initPlayer(videoPath);
			}
		}
	}

	/**
	 * set full screen call back
	 * 
	 * @param fullScreen
	 */
	public void setFullSCreen(FullScreenCallBack fullScreen) {
		this.fullScreenCallBack = fullScreen;
		// The button stays invisible from initView until a callback is supplied, so a tap never
		// has nowhere to go.
		fullScreenBtn.setVisibility(View.VISIBLE);
	}

	public int getCurrentPosition() {

		if (player != null)
			return player.getCurrentPosition();
		return 0;
	}

	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void event() {

		seekBar.setOnSeekBarChangeListener(this);
		location = new int[2];
		// At construction the bar may not be laid out yet, so ACTION_DOWN reads this position
		// again before using it.
		controlBar.getLocationInWindow(location);
		// 记录controlBar在窗口中的位置
	}

	/**
	 * 处理触摸：显示或隐藏控制条，左右滑动调节音量
	 */
	public void dispatchTouch(MotionEvent event) {

		float density = Utils.getDensity(context);
		// A 50 dp margin, converted to pixels, is passed to Utils.isTouchIn for both directions.
		float missLength = 50 * density;
		final boolean isTouch = Utils.isTouchIn(surfaceView, event,
				missLength, missLength);
		if (isTouch) {// 如果触摸点在surfaceView内
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mAudioManager != null) {
					currentVolume = mAudioManager
							.getStreamVolume(AudioManager.STREAM_MUSIC);// 得到当前音量
				}
				startX = (int) event.getX();
				controlBar.getLocationInWindow(location);
				try {
					// A tap shows a hidden bar and restarts its three-second countdown; a tap
					// above the bar's top edge sets n past the loop limit, which hides the bar and
					// lets the countdown thread exit at its next check.
					if (controlBar.getVisibility() == View.GONE) {
						controlBar.setVisibility(VISIBLE);
						n = 1;
						starTime();
					} else if (event.getY() < location[1]) {
						n = 15;
						controlBar.setVisibility(GONE);
					}
					// A visible pause overlay means the video is paused, so any tap inside the
					// surface also resumes playback.
					if (pauseBtn.getVisibility() == View.VISIBLE) {
						onStarPlay();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mAudioManager != null) {
					if (volumeTv.getVisibility() == View.GONE) {
						volumeTv.setVisibility(View.VISIBLE);
					}
					// Each 20 pixels of horizontal drag from the touch-down point changes the
					// volume by one step. For example, with currentVolume 5 and maxVolume 15, a
					// 100-pixel drag to the right gives 10, which is shown as about 67%. The
					// division truncates toward zero, so a drag of under 20 pixels changes
					// nothing.
					int stepX = (int) (event.getX() - startX) / 20;
					tempVolume = currentVolume + stepX;
					if (tempVolume < 0) {
						tempVolume = 0;
					} else if (tempVolume > maxVolume) {
						tempVolume = maxVolume;
					}
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							(int) tempVolume, 0);
					// tempVolume is a float, so this gives a percentage rather than the integer 0
					// or 1.
					tempVolume = tempVolume / maxVolume * 100;
					volumeTv.setText("音量:"
							+ Utils.keepDecimal(tempVolume, 0) + "%");
				}
				break;
			case MotionEvent.ACTION_UP:
				volumeTv.setVisibility(View.GONE);
				break;
			}
		}
	}

	private float tempVolume;// 临时变量用作记录调节的音量
	private boolean isALive;
	/**
	 * Countdown counter shared with the starTime thread: it starts at 1, 1 resets it, and 15 makes
	 * it expire at once.
	 */
	private int n = 1;

	private void starTime() {
		// Only one countdown thread runs at a time. The thread sets isALive itself, so two calls
		// in quick succession can each see false.
		if (!isALive) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					isALive = true;
					try {
						// Starting from n = 1, the loop sleeps six times, giving about three
						// seconds before -4 hides the bar, unless another tap resets n.
						while (n <= 6) {
							n++;
							Thread.sleep(500);
						}
						handler.sendEmptyMessage(-4);// 隐藏控制bar
						isALive = false;// 隐藏成功
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void starPlay(final String path) {
		if (player != null) {
			try {
				player.setDataSource(path);
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// The new player is only prepared by prepareAsync, so readiness is always false
				// here anyway; clearing it keeps the flag consistent with a failed source.
				isReadly = false;
			}
		}
	}

	public void onResume() {
		onStarPlay();
	}

	public void onPause() {
		onPausePlay();
	}

	public boolean isPause;

	public void onPausePlay() {
		// isPause is set even when the player is not ready yet, so a later onPrepared keeps the
		// video paused instead of starting it.
		if (!isPause) {
			isPause = true;
			if (player != null && isReadly) {
				player.pause();
				pauseBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.drawable.zaoxing_views_play2_ico);
				releaseWakeLock();
			}
		}
	}

	public void onStarPlay() {
		// To resume, the player must have been paused and be prepared. A null player (after
		// onError or onDestroy) is rebuilt instead, and its onPrepared then honours isPause.
		if (player != null && isPause && isReadly) {
			player.start();
			isPause = false;
			pauseBtn.setVisibility(View.GONE);
			fistImage.setVisibility(View.GONE);
			playBtn.setImageResource(R.drawable.zaoxing_views_play1_ico);
			acquireWakeLock();
		} else if (player == null) {
			if (!isReadly) {
				initPlayer(videoPath);
			}
		}
	}

	public boolean isPlaying() {
		if (player != null && isReadly) {
			return player.isPlaying();
		}
		return false;
	}

	public String getVideoPath() {
		return videoPath;
	}

	private boolean isCreat = false;
	@Override
	public void surfaceCreated(SurfaceHolder holder) {// 当显示surface创建时调用该方法
		isCreat = true;
		// Replays a path stored before the surface existed, using the mode given with it.
		if (videoUrl != null && !"".equals(videoUrl)) {
			setVideoPath(videoUrl, mode);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private Timer playerTimerTask;
	private boolean isDowning;

	/**
	 * Downloads the video with progress reports. Each reported percentage goes to the handler,
	 * which may start playback early on partial data; on success the returned local path replaces
	 * videoPath.
	 */
	private void getData(String loadUrl) {
		requestEntity = new RequestEntity(loadUrl);
		requestEntity.setMethod(0);
		requestEntity.setMode(1);
		requestEntity.setOnHttpListener(new DefaultHttpCallback(
				context) {
			@Override
			public void onRequestPrepared() {
				isDowning = true;
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				handler.sendEmptyMessage(values[0]);// 显示进度
				super.onProgressUpdate();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isDowning = false;
				// This re-inits only if no prepared player already exists, so playback started
				// from partial data is not interrupted.
				if (player == null || !isReadly) {
					videoPath = result;// 缓存路径下的播放地址
					initPlayer(videoPath);
				}
			}

			@Override
			public void onResponseFailed(String result) {
				super.dismissDialog();
				isDowning = false;
			}
		});
		ApiCaller apiCaller = new ApiCaller(requestEntity.mOnHttpListener);
		apiCaller.callLoad(requestEntity, context);
	}

	/**
	 * Percentage at which the player was last (re)initialised during download; onStopTrackingTouch
	 * also moves it to the seek point.
	 */
	private int lastSize;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == -5) {// 更新显示时间
				if (progressBarTv != null && player != null) {
					try {
						timeTv
								.setText(simpleDateFormat.format(player
										.getCurrentPosition())
										+ "/");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == -4) {// 隐藏控制条
					controlBar.setVisibility(GONE);// 设置这个控件不占用空间
			} else {// 更新下载百分比
				if (progressBarTv != null) {
					progressBarTv.setText(msg.what + "%");
				}
				// The player is re-initialised on partial data only after 20 more percent has
				// arrived. For example, after a seek to 40%, lastSize is 40 and a re-init happens
				// when the download reaches 60%, if the player is not ready by then.
				if (msg.what - lastSize >= 20) {
					lastSize = msg.what;// msg.what是已下载的进度
					if (player == null || !isReadly) {// 准备播放器
						initPlayer(videoPath);// 初始化播放器
					}
				}
			}
		}
	};

	@Override
	public void onVideoSizeChanged(MediaPlayer player, int width, int height) {
	}

	@Override
	public void onSeekComplete(MediaPlayer player) {

	}

	@Override
	public void onPrepared(MediaPlayer player) {
		if (player != null) {
			isReadly = true;
			fistImage.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			// The seek bar works in milliseconds, so its max is the duration and progress is the
			// current position.
			seekBar.setMax(player.getDuration());
			seekBar.setProgress(0);
			setBtnEnable(true);
			starTime();
			totalTv.setText(simpleDateFormat.format(player.getDuration()));
			setPlayerLayout();
			// This restores a position saved before a re-init, such as a seek point or a value
			// from setCurrentPosition.
			player.seekTo(position);
			seekBar.setProgress(position);// 将进度条恢复到指定位置
			if (position > 0) {
				position = 0;
			}
			// A single timer is reused across re-inits and is cancelled only by onCompletion, an
			// exception in its task, or onDestroy.
			if (playerTimerTask == null) {
				playerTimerTask = new Timer();
				playerTimerTask.schedule(new PlayerTimerTask(), 0, 1000);
			}
			if (!isPause) {
				pauseBtn.setVisibility(GONE);
				player.start();
				acquireWakeLock();
			} else {
				pauseBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.drawable.zaoxing_views_play2_ico);
			}
		}
	}

	private void setPlayerLayout() {
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		// The scale factor is the larger of width-to-display-width and height-to-reference, which
		// fits the video inside without cropping. Mode 0 uses the display width as the height
		// reference, giving a square box, and mode 1 uses the display height. For example, a
		// 1920x1080 video on a 1080-wide display in mode 0 gives a ratio of about 1.778, so the
		// surface becomes 1080x608.
		float WOfDDisplay = (float) vWidth / currDisplay.getWidth();
		float HOfDDisplay = 0;
		if (mode == 0) {
			HOfDDisplay = (float) vHeight / currDisplay.getWidth();
		} else if (mode == 1) {
			HOfDDisplay = (float) vHeight / currDisplay.getHeight();
		}
		float mRatio = Math.max(WOfDDisplay, HOfDDisplay);// 得到视频的映射比例
		vWidth = (int) (Math.ceil((float) vWidth / mRatio));
		vHeight = (int) (Math.ceil((float) vHeight / mRatio));
		// A zero-size video makes the ratio 0, so 0/0 produces NaN and casts to 0. That lands here
		// and falls back to a square the width of the display.
		if (vWidth <= 0 || vHeight <= 0) {// 无法得到有效尺寸时使用屏幕宽度
			vWidth = currDisplay.getWidth();
			vHeight = currDisplay.getWidth();
		}
		RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, vHeight);// 重置playArea的高度
		playArea.setLayoutParams(parms2);
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				vWidth, vHeight);// 重置surfaceView的宽、高
		int margTop = 0;
		if (mode == 0) {

		} else if (mode == 1) {
			// Mode 1 centres vertically within the display height; the other modes leave the top
			// margin at 0.
			margTop = (currDisplay.getHeight() - vHeight) / 2;
		}
		int margLeft = (currDisplay.getWidth() - vWidth) / 2;
		parms.setMargins(margLeft, margTop, 0, 0);// 左和上
		surfaceView.setLayoutParams(parms);
	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {

		switch (whatInfo) {
		case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			break;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		// The player is dropped here rather than rebuilt; the next onStarPlay, seek-bar release or
		// download milestone creates a new one.
		isReadly = false;
		switch (whatError) {
		case MediaPlayer.MEDIA_ERROR_UNKNOWN:
			Log.e("Play Error:::", "MEDIA_ERROR_UNKNOWN");
			break;
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			Log.e("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
			break;
		}
		Log.e("Play Error:::", "~~~~~~~whatError=" + whatError);
		if (player != null) {
			player.release();
		}
		this.player = null;
		progressView.setVisibility(View.VISIBLE);
		// Returning false makes MediaPlayer invoke onCompletion, which stops the progress timer; a
		// normal end only loops back, because looping is set.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
			playerTimerTask = null;
		}
	}

	/**
	 * 中断播放，但不释放
	 */
	public void onStop() {
		if (player != null && isReadly) {
			player.stop();
			isReadly = false;
		}
	}

	/**
	 * 释放播放器，需要重新初始化播放器参数
	 */
	public void onDestroy() {
		releaseWakeLock();
		// During a rotation the download is kept alive; otherwise it is told to stop.
		if (requestEntity != null && !isRotation) {
			requestEntity.isLive = false;// 停止异步任务
		}
		if (player != null) {
			player.release();
			player = null;
		}
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
		}
		// The holder is cleared so a later initPlayer skips attaching the display and starting
		// playback.
		holder = null;
	}

	private class PlayerTimerTask extends TimerTask {

		@Override
		public void run() {
			// This runs on the Timer thread; the time text is updated by posting -5, which
			// handleMessage processes on the handler's thread.
			try {
				if (seekBar != null && player != null) {
					seekBar.setProgress(player.getCurrentPosition());// 更新进度条
					handler.sendEmptyMessage(-5);// 显示时间
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure stops the timer for good; only the next onPrepared starts a new one.
				if (playerTimerTask != null) {
					playerTimerTask.cancel();
					playerTimerTask = null;
				}
			}
		}

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			n = 1;// 重置控制条保持时间
			position = seekBar.getProgress();
			// lastSize is moved to the seek point's percentage, so download-driven re-inits count
			// 20% from there.
			lastSize = (int) ((float) position / seekBar.getMax() * 100);
			if (player != null && isReadly) {
				player.seekTo(seekBar.getProgress());
			} else {
				initPlayer(videoPath);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void acquireWakeLock() {
		// A lock is created and acquired only when none is held. releaseWakeLock nulls it, so each
		// pause/start cycle creates a fresh one.
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getClass().getCanonicalName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}
	
	private void releaseWakeLock() {
		if(wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
