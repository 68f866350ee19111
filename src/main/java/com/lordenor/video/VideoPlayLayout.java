/*
 * Embeds a video player in a RelativeLayout: it inflates the layout, wires a SurfaceView holder, a
 * seek bar and buttons, and drives an Android MediaPlayer whose callbacks all land back in this
 * class. Playback needs both a path and a live surface (isCreat). Either setVideoPath or
 * surfaceCreated reaches initPlayer, which builds a fresh looping player, attaches the holder and
 * prepares it. onPrepared then sizes the surface, seeks to the saved position, starts a one-second
 * progress timer and begins playing. A Handler brings work from the timer and a countdown thread
 * back to its looper by message code: -5 refreshes the time text, -4 hides the control bar, and
 * any other value is a load percentage. Errors release the player and rebuild it from the same
 * path.
 */
package com.lordenor.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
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

/**
 * 类描述：封装一个视频播放模块
 */
public class VideoPlayLayout extends RelativeLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		SeekBar.OnSeekBarChangeListener {
	private Context context;
	private MediaPlayer player;
	private View controlBar;// 控制栏
	private SurfaceHolder holder;
	/**
	 * Created in onPrepared only while null; cancelled and cleared by onCompletion, onDestroy or a
	 * tick that throws.
	 */
	private Timer playerTimerTask;// 绑定seekbar的定时器
	/**
	 * Offset in milliseconds applied by the next onPrepared, which resets it to 0;
	 * onStopTrackingTouch stores the dragged progress here.
	 */
	public int position = 0;
	public String videoPath = "";
	/**
	 * Keeps the path given to setVideoPath so surfaceCreated can replay it once the surface
	 * exists.
	 */
	private String videoUrl = "";
	private View playArea; // 播放区域
	private SurfaceView surfaceView;
	private TextView timeTv; // 当前的播放时间
	private TextView totalTv; // 总的播放时间
	/**
	 * Set true only in onPrepared; cleared on release, on error and on a prepare IOException.
	 * onStarPlay, onPausePlay and isPlaying all require it.
	 */
	public boolean isReadly;// 是否准备好了，可以播放了
	private TextView progressBarTv;// 加载进度
	private int vWidth, vHeight;// 播放的宽度，高度
	private ImageView pauseBtn, playBtn;// 暂停按钮，播放按钮
	private SeekBar seekBar;
	private TextView volumeTv;// 音量
	public View progressView; // 加载进度view
	private ImageView fistImage;// 第一贞图片
	private SimpleDateFormat simpleDateFormat;
	private AudioManager mAudioManager;
	private int max, currentVolume; // 最大音量，当前的音量
	private float tempVolume; // 当前的音量
	public View touchView;
	private boolean isDowning = false;
	/**
	 * True between surfaceCreated and surfaceDestroyed; gates starting playback.
	 */
	private boolean isCreat = false;
	private RequestEntity requestEntity;
	/**
	 * Load percentage at which the handler last rebuilt the player; onStopTrackingTouch also sets
	 * it from the seek point.
	 */
	private int lastSize;
	public boolean isRotation, isRotation2;
	private int[] location;
	private int startX;
	/**
	 * Last params applied to the play area by setPlayerLayout, exposed through getParams.
	 */
	private RelativeLayout.LayoutParams parms2;
	private ImageView fullScreenBtn;
	private FullScreenCallBack fullScreenCallBack;
	/**
	 * Built during field initialisation, so it binds to the looper of the thread that constructs
	 * the view and runs the UI updates there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -5 is posted by PlayerTimerTask each second; it writes the current position followed
			// by a slash, since totalTv shows the duration.
			if (msg.what == -5) {
				if (progressBarTv != null) {
					try {
						if (player != null)
						timeTv.setText(simpleDateFormat.format(player.getCurrentPosition()) + "/");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} else if (msg.what == -4) {
				controlBar.setVisibility(View.GONE);
			} else {
				// Any other code is a load percentage shown as text.
				if (progressBarTv != null) {
					progressBarTv.setText(msg.what + "%");
				}
				// Rebuilds a missing or unprepared player after each rise of at least 20 points:
				// with lastSize 0, a value of 25 sets lastSize to 25 and calls initPlayer, 40 is
				// ignored, and 45 triggers again.
				if ((msg.what - lastSize) >= 20) {
					lastSize = msg.what;
					if (player == null || !isReadly) {
						initPlayer(videoPath);
					}
				}
			}
		}
	};
	/**
	 * starTime's thread adds 1 every 500 ms while n <= 6, so n = 1 gives six steps, about 3 s
	 * before the bar hides. n = 15 ends a running loop at its next check.
	 */
	private int n = 1; // 底部控制提醒的计数

	private Display currDisplay;// 当前的显示区域
	/**
	 * setPlayerLayout sizes differently for modes 0 and 1; setVideoPath rebuilds the player for 0
	 * and 2 and fills the parent for 1.
	 */
	int mode = 0; // 横竖屏的播放标示

	public interface FullScreenCallBack {
		public void setFullScreen();
	}

	/**
	 * Releases any previous player first, so the field holds one player at a time. Display and
	 * source are set only when the holder exists; prepare blocks the calling thread.
	 */
	private synchronized void initPlayer(String url) {
		if (player != null) {
			player.release();
			isReadly = false;
		}
		player = new MediaPlayer();
		player.setLooping(true);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnInfoListener(this);
		player.setOnPreparedListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setScreenOnWhilePlaying(true);
		try {
			if (player != null && holder != null) {
				player.setDisplay(holder);
				starPlay(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public VideoPlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoPlayLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public VideoPlayLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Formatting a millisecond count as a date with mm:ss shows only minutes and seconds, for
	 * example 95000 becomes 01:35.
	 */
	private void init(Context context) {
		this.context = context;
		simpleDateFormat = new SimpleDateFormat("mm:ss", Locale.CHINA);
		// Inflates with attachToRoot true, so the layout's views become children of this view.
		View v = LayoutInflater.from(context).inflate(R.layout.video_play_layout, this, true);
		this.initView(v);
		this.event();
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Read once; the swipe volume in dispatchTouch is clamped to it.
		max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@SuppressWarnings("deprecation")
	public void initView(View v) {
		fistImage = (ImageView) v.findViewById(R.id.video_surface_fistImage);
		pauseBtn = (ImageView) v.findViewById(R.id.video_surface_PauseBtn);
		playBtn = (ImageView) v.findViewById(R.id.video_surface_playBtn);
		progressBarTv = (TextView) v.findViewById(R.id.video_surface_progressBarText);
		progressView = v.findViewById(R.id.video_surface_progressView);
		seekBar = (SeekBar) v.findViewById(R.id.video_surface_seekBarId);
		controlBar = v.findViewById(R.id.video_surface_controlBarId);
		volumeTv = (TextView) v.findViewById(R.id.video_surface_currentVolumeTv);
		playArea = v.findViewById(R.id.play_areaId);
		surfaceView = (SurfaceView) v.findViewById(R.id.video_surface);
		timeTv = (TextView) v.findViewById(R.id.video_surface_seekBar_timeId);
		totalTv = (TextView) v.findViewById(R.id.video_surface_seekBar_totalTimeId);
		touchView = v.findViewById(R.id.video_surface_toucheView);
		fullScreenBtn = (ImageView) v.findViewById(R.id.video_surface_fullScreenBtn);
		// Stays hidden until setFullSCreen registers a callback.
		fullScreenBtn.setVisibility(View.INVISIBLE);
		fullScreenBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (fullScreenCallBack != null) {
					fullScreenCallBack.setFullScreen();
				}
			}
		});
		playBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Toggles pause and play; when player is null the button does nothing.
				if (player != null && player.isPlaying()) {
					onPausePlay();
				} else if (player != null) {
					onStarPlay();
				}

			}
		});
		holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Seek, play and full-screen controls stay disabled until onPrepared enables them.
		setBtnEnable(false);
	}

	/**
	 * The cover shows until onPrepared or onStarPlay hides it.
	 */
	public void setCoverImage(String coverImage, ImageFetcher mImageFetcher) {
		fistImage.setVisibility(View.VISIBLE);
		mImageFetcher.loadImage(coverImage, fistImage);
	}

	public void setCoverImage(Bitmap bmp) {
		fistImage.setVisibility(View.VISIBLE);
		fistImage.setImageBitmap(bmp);
	}

	private void setBtnEnable(boolean enable) {
		seekBar.setEnabled(enable);
		playBtn.setEnabled(enable);
		fullScreenBtn.setEnabled(enable);

	}

	/**
	 * Only acts if the surface already exists; otherwise surfaceCreated calls back here with
	 * videoUrl, mode and currDisplay.
	 */
	public void setVideoPath(String videoPath, int mode, Display display) {
		this.currDisplay = display;
		this.videoPath = videoPath;
		this.mode = mode;
		this.videoUrl = videoPath;
		if (this.isCreat) {
			if (mode == 0) {
				initPlayer(this.videoPath);
			} else if (mode == 1) {
				// Mode 1 makes the play area fill the parent, then sizes the surface and starts an
				// existing prepared player, or builds one if none exists.
				RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				playArea.setLayoutParams(parms2);
				setPlayerLayout();
				onStarPlay();
			} else if (mode == 2) {
				initPlayer(this.videoPath);
			}
		}
	}

	public void setFullSCreen(FullScreenCallBack fullScreen) {
		this.fullScreenCallBack = fullScreen;
		fullScreenBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * 方法：拿到当前视频播放的位置
	 * 
	 * @return
	 */
	public int getCurrentPosition() {
		return player != null ? player.getCurrentPosition() : 0;
	}

	/**
	 * Takes effect at the next onPrepared, not immediately.
	 */
	public void setCurrentPosition(int position) {
		this.position = position;
	}

	public void event() {
		seekBar.setOnSeekBarChangeListener(this);
		location = new int[2];
		controlBar.getLocationInWindow(location);
	}

	// 按下时显示或隐藏控制栏，显示后自动隐藏；左右滑动控制音量
	public void dispatchTouch(MotionEvent event) {
		// A press toggles the control bar and resumes playback while the pause icon shows. A
		// horizontal drag changes music volume relative to the level captured at the press.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mAudioManager != null) {
					currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				}
				startX = (int) event.getX();
				try {
					if (controlBar.getVisibility() == View.GONE) {
						controlBar.setVisibility(View.VISIBLE);
						// Showing the bar restarts the three-second hide countdown.
						n = 1;
						starTime();
					} else {
						n = 15;
						controlBar.setVisibility(View.GONE);
					}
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
					// Each full 20 px of drag from the press point is one volume step. With max
					// 15, a level of 5 and a 130 px drag, 130/20 truncates to 6, giving 11, shown
					// as 11/15*100, about 73%.
					tempVolume = (int) ((event.getX() - startX) / 20);
					tempVolume = tempVolume + currentVolume;
					if (tempVolume < 0) {
						tempVolume = 0;
					} else if (tempVolume > max) {
						tempVolume = max;
					}
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) tempVolume, 0);
					tempVolume = (tempVolume / max) * 100;
					volumeTv.setText("音量:" + Utils.keepDecimal(tempVolume, 0) + "%");
				}
				break;
			case MotionEvent.ACTION_UP:
				volumeTv.setVisibility(View.GONE);
				break;
		}
	}

	private boolean isALive; // 线程是否存活

	/**
	 * isALive allows only one countdown thread at a time. The thread hides the bar through the
	 * handler rather than touching the view itself.
	 */
	private void starTime() {
		if (!isALive) {
			isALive = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (n <= 6) {
							n++;
							Thread.sleep(500);
						}
						handler.sendEmptyMessage(-4);
						isALive = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * 方法：开始播放
	 */

	private void starPlay(String videoPath) {
		if (player != null) {
			try {
				player.setDataSource(videoPath);
				player.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				isReadly = false;
			}
		}
	}

	/**
	 * If sizing fails because there is no player, no display or a zero video size, the player is
	 * rebuilt and sized again in onPrepared.
	 */
	public void resetLayout(int mode) {
		if (this.mode != mode) {
			this.mode = mode;
			boolean isOk = setPlayerLayout();
			if (!isOk) {
				initPlayer(videoPath);
			}
		}
	}

	public void onPause() {
		onPausePlay();
	}

	public void onPausePlay() {
		if (player != null && player.isPlaying()) {
			if (player != null && isReadly) {
				player.pause();
				pauseBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.drawable.zaoxing_views_play2_ico);
			}
		}
	}

	/**
	 * Starts only a prepared player on a live surface. With no player and a non-empty path, it
	 * builds one, and onPrepared starts it.
	 */
	public void onStarPlay() {
		if (player != null && !player.isPlaying() && isReadly && isCreat) {
			player.start();
			pauseBtn.setVisibility(View.GONE);
			fistImage.setVisibility(View.GONE);
			playBtn.setImageResource(R.drawable.zaoxing_views_play1_ico);
		} else if (player == null && !isReadly && !"".equals(videoPath)) {
			initPlayer(videoPath);
		}
	}

	public boolean isPlaying() {
		return (player != null && isReadly) ? player.isPlaying() : false;
	}

	/**
	 * 方法：拿到当前视频的地址
	 * 
	 * @return
	 */
	public String getVideoPath() {
		return videoPath;
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		if (player != null) {
			player.setDisplay(holder);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		isCreat = true;
		// Replays setVideoPath only while no player exists, so a player kept across surface loss
		// is reused.
		if (videoUrl != null && !"".equals(videoUrl) && player == null) {
			this.setVideoPath(videoUrl, mode, currDisplay);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Pauses and clears isCreat, so a later onPrepared shows the pause state instead of
		// starting playback.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
		isCreat = false;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	}

	@Override
	public void onPrepared(MediaPlayer player) {// prepare之后自动的回调函数
		if (player != null) {
			isReadly = true;
			fistImage.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			seekBar.setMax(player.getDuration());
			seekBar.setProgress(0);
			setBtnEnable(true);
			starTime();
			totalTv.setText(simpleDateFormat.format(player.getDuration()));
			setPlayerLayout();
			player.seekTo(position);
			seekBar.setProgress(position);
			if (position > 0) {
				position = 0;
			}
			// One-second ticks; a second prepare keeps the existing timer.
			if (playerTimerTask == null) {
				playerTimerTask = new Timer();
				playerTimerTask.schedule(new PlayerTimerTask(), 0, 1000);
			}
			// Starts only when the surface still exists.
			if (isCreat) {
				pauseBtn.setVisibility(View.GONE);
				player.start();
			} else {
				pauseBtn.setVisibility(View.VISIBLE);
				playBtn.setImageResource(R.drawable.zaoxing_views_play2_ico);
			}
		}
	}

	public RelativeLayout.LayoutParams getParams() {
		return parms2;
	}

	/**
	 * Scales the video to fit the display by the larger ratio. For a 1280x720 video in mode 0 on a
	 * 1080-wide display, wRatio is about 1.185 and hRatio 720/1080 is about 0.667. The surface
	 * becomes about 1080x608, and the play area gets height 608. Modes other than 0 and 1 leave
	 * hRatio 0, so only width decides.
	 */
	private boolean setPlayerLayout() {
		boolean isOk = false;
		if (player != null) {
			vWidth = player.getVideoWidth();// 这里可以拿到视频的分辨率数据
			vHeight = player.getVideoHeight();
			if (currDisplay != null) {
				float wRatio = (float) vWidth / (float) currDisplay.getWidth();
				float hRatio = 0;
				if (mode == 0) {
					hRatio = (float) vHeight / (float) currDisplay.getWidth();
				} else if (mode == 1) {
					hRatio = (float) vHeight / (float) currDisplay.getHeight();
				}
				float ratio = Math.max(wRatio, hRatio);
				vWidth = (int) Math.ceil((float) vWidth / ratio);
				vHeight = (int) Math.ceil((float) vHeight / ratio);
				// Returns false unless both scaled sizes are positive.
				if (vWidth > 0 && vHeight > 0) {
					parms2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, vHeight);
					playArea.setLayoutParams(parms2);
					RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(vWidth, vHeight);
					int margTop = 0;
					// Only mode 1 centres vertically; every mode centres horizontally.
					if (mode != 0 && mode == 1) {
						margTop = (currDisplay.getHeight() - vHeight) / 2;
					}
					int margLeft = (currDisplay.getWidth() - vWidth) / 2;
					parms.setMargins(margLeft, margTop, 0, 0);
					surfaceView.setLayoutParams(parms);
					isOk = true;
				}
			}
		}
		return isOk;
	}

	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
		switch (whatInfo) {
			case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				break;
			case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
				break;
			case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
				break;
			case MediaPlayer.MEDIA_INFO_UNKNOWN:
				break;
			case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
				break;
		}
		return false;
	}

	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
		isReadly = false;
		pauseBtn.setVisibility(View.GONE);
		playBtn.setImageResource(R.drawable.zaoxing_views_play1_ico);
		switch (whatError) {
			case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
				break;
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				Log.e("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
				break;
			case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
				break;
			case MediaPlayer.MEDIA_ERROR_UNKNOWN:
				Log.e("Play Error:::", "MEDIA_ERROR_UNKNOWN");
				break;
			default:
				break;
		}
		Log.e("Play Error:::", "~~~~~~~whatError=" + whatError);
		if (player != null) {
			player.release();
		}
		this.player = null;
		progressView.setVisibility(View.VISIBLE);
		initPlayer(videoPath);
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer player) {// 播放完成一次的回调函数
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
			playerTimerTask = null;
		}
	}

	/**
	 * The owner calls this to stop the timer and free the player; isReadly is cleared so controls
	 * treat the view as unprepared.
	 */
	public void onDestroy() {
		if (playerTimerTask != null) {
			playerTimerTask.cancel();
			playerTimerTask = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
		isReadly = false;
	}

	/**
	 * Runs on the Timer thread: it moves the seek bar and posts -5 for the text update. If a tick
	 * throws, it cancels and clears the timer.
	 */
	private class PlayerTimerTask extends TimerTask {
		@Override
		public void run() {
			try {
				if (seekBar != null && player != null) {
					seekBar.setProgress(player.getCurrentPosition());
					handler.sendEmptyMessage(-5);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (playerTimerTask != null) {
					playerTimerTask.cancel();
					playerTimerTask = null;
				}
			}
		}
	};

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			n = 1;
			position = seekBar.getProgress();
			float tempSize = (float) position / (float) seekBar.getMax() * 100f;
			lastSize = (int) tempSize;
			if (player != null && isReadly) {
				player.seekTo(seekBar.getProgress());
			} else {
				initPlayer(videoPath);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void getData(String url) {
		this.requestEntity = new RequestEntity(url);
		this.requestEntity.setMethod(0);
		this.requestEntity.setMode(1);
		this.requestEntity.setOnHttpListener(new DefaultHttpCallback(context) {
			@Override
			public void onRequestPrepared() {
				isDowning = true;
				progressView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressUpdate(Integer... values) {
				handler.sendEmptyMessage(values[0]);
				super.onProgressUpdate();
			}

			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				isDowning = false;
				if (player == null || !isReadly) {
					videoPath = result;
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

}
