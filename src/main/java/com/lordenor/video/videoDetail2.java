/*
 * Plays one video file from external storage on a SurfaceView with a looping MediaPlayer. onCreate
 * builds the player, registers this activity for all its callbacks and sets the data source. When
 * the surface exists, surfaceCreated attaches it and starts asynchronous preparation, and
 * onPrepared resizes the surface to fit the screen, seeks to the saved position and starts
 * playback. onStop records the position and stops the player so a later surfaceCreated can prepare
 * it again, and onDestroy releases it. A double tap on the video toggles between portrait and
 * landscape.
 */
package com.lordenor.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;

import java.io.IOException;

public class videoDetail2 extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback {

    /**
     * Event time in ms of the last touch event of any kind on the surface; a new press is compared
     * against it to detect a double tap.
     */
    private long lostClickTime=0;
    private MediaPlayer player;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    /**
     * Video size in pixels, overwritten in onPrepared with the size scaled to fit the display.
     */
    private int vWidth, vHeight;
    private Display currDisplay;
    /**
     * Resume offset in milliseconds, set in onRestoreInstanceState and onStop; stays 0 on a fresh start, so
     * onPrepared seeks to the beginning.
     */
    int position;

    /**
     * 创建界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_surface);
        Log.e("tag", "~~~~~~~~~onCreate");
        surfaceView = (SurfaceView) findViewById(R.id.video_surface);
        holder = surfaceView.getHolder();
        // Preparation is not started here: the player has no display until surfaceCreated, which
        // this callback registration delivers.
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);


        player = new MediaPlayer();
        // Looping makes the end of the clip restart it instead of leaving the player finished.
        player.setLooping(true);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);
        Log.v("Begin:::", "surfaceDestroyed called");
        String videoUri = Environment.getExternalStorageDirectory().getPath() + "/DCIM/VID_20140916_085731.3gp";
        try {
            // On failure the exception is only printed and the activity carries on; a player left
            // without a source rejects the later prepareAsync with IllegalStateException, which
            // surfaceCreated also only prints.
            player.setDataSource(videoUri);
            Log.v("Next:::", "surfaceDestroyed called");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Kept for onPrepared, which reads the display size when sizing the surface.
        currDisplay = getWindowManager().getDefaultDisplay(); // 获取屏幕的宽和高

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("tag", "!!!!surfaceView-onTouch");
                switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            Log.e("tag","~~~~~~~~~~~~surfaceView-Time="+(event.getEventTime()-lostClickTime));
                            // A press counts as the second tap when it comes 30 to 800 ms after
                            // the previous touch event; because lostClickTime is updated for every
                            // action, the gap is usually measured from the first tap's release.
                            // Example: release at 1000 ms and press at 1300 ms gives 300, which
                            // toggles; a press at 1900 ms gives 900 and does not.
                            if((event.getEventTime()-lostClickTime)>30&&(event.getEventTime()-lostClickTime)<800){
                                // Requesting the other orientation causes a configuration change;
                                // unless the activity handles it itself, Android recreates the
                                // activity and the playback position goes through
                                // onSaveInstanceState and onRestoreInstanceState.
                                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); }
                                else {
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                }

                            }
                            //DoubleClick

                }
                lostClickTime = event.getEventTime();
                // Returning true consumes every event, so this listener receives the whole
                // gesture, including later moves and the release.
                return true;
            }
        });

    }

    /**
     * 程序转到后台执行时，记录MediaPlayer当前的播放位置，以便重新回到程序时恢复播放
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "position" must match the one read in onRestoreInstanceState.
        outState.putInt("position", player.getCurrentPosition());
        Log.e("tag", "~~~~~~~~~onSaveInstanceState"+player.getCurrentPosition());
    }

    /**
     * 当从后台恢复时，取回之前的播放位置，准备完成后从该位置继续播放
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("tag", "~~~~~~~~~onRestoreInstanceState"+savedInstanceState.getInt("position"));
        // Steps back 10 ms so playback resumes just before the saved point, clamped at 0: a saved
        // 5000 becomes 4990 and a saved 4 becomes 0.
        position = savedInstanceState.getInt("position");position = Math.max(0, position - 10);
    }


    /**
     * SurfaceHolder.Callback
     */

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
        Log.e("tag", "~~~~~~~~~surfaceChanged");
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("tag", "~~~~~~~~~surfaceCreated");
        // The surface is set before preparation so decoded frames have a target; prepareAsync
        // returns at once and onPrepared runs when the player is ready. This also works after
        // onStop, since a stopped player can be prepared again.
        player.setDisplay(holder);
        if (player != null) {
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
        Log.e("tag", "~~~~~~~~~surfaceDestroyed");
    }

    /**
     * MediaPlayer.OnVideoSizeChangedListener
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j) {
        Log.e("Video Size Change", "onVideoSizeChanged called");

    }

    /**
     * MediaPlayer.OnSeekCompleteListener
     */

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Log.e("Seek Completion", "onSeekComplete called");


    }

    /**
     * MediaPlayer.OnPreparedListener
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        vWidth = player.getVideoWidth();
        vHeight = player.getVideoHeight();

        // Each ratio says how many times the video is larger than the screen along that axis.
        float wRatio = (float) vWidth / (float) currDisplay.getWidth();
        float hRatio = (float) vHeight / (float) currDisplay.getHeight();

        // 选择大的一个进行缩放
        float ratio = Math.max(wRatio, hRatio);


        // Dividing both sides by the larger ratio keeps the aspect ratio, makes one side match the
        // screen and lets the other fit inside it. Example: a 640x360 video on a 1280x800 display
        // gives ratios 0.5 and 0.45, so ratio 0.5 and a 1280x720 surface.
        vWidth = (int) Math.ceil((float) vWidth / ratio);
        vHeight = (int) Math.ceil((float) vHeight / ratio);


        surfaceView.setLayoutParams(new LinearLayout.LayoutParams(vWidth, vHeight));
        // 完成重新设置时间
        player.seekTo(position);
        player.start();


    }

    /**
     * MediaPlayer.OnInfoListener
     */
    @Override
    public boolean onInfo(MediaPlayer mediaplayer, int i, int j) {

        // No info code is handled; returning false reports the event as not handled.
        switch (i) {
        }

        return false;
    }

    /**
     * MediaPlayer.OnErrorListener
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int arg2) {
        Log.v("Play Error:::", "onError called");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
                break;
            default:

                break;

        }
        // Returning false reports the error as not handled, so MediaPlayer goes on to call
        // onCompletion.
        return false;
    }

    /**
     * MediaPlayer.onCompletionLisener
     */
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        Log.v("Play Over:::", "onComletion called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("tag", "~~~~~~~~~onStop");
        if (player != null) {
            // Saving the position here lets onPrepared resume from it when the surface is created
            // again after the activity comes back.
            position = player.getCurrentPosition();
            // stop() moves the player to the Stopped state, from which surfaceCreated can call
            // prepareAsync again.
            player.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("tag", "~~~~~~~~~onDestroy");
        if (player != null) {
            // release() frees the player's native resources; the object cannot be used afterwards.
            player.release();
        }
    }
}
