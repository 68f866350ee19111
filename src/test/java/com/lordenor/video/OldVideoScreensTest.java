// The old video list tab (video.VideoListFragment: nothing in the app hosts it, so the test
// hosts it in a plain support FragmentActivity) with its city button, record button and search,
// and the list's fallback to its saved copy when the first load fails; the old local video
// player (video.videoDetail2: nothing starts it; it reads no extras and plays one fixed file under
// the external storage folder), its fit to the screen and its double tap that turns the screen.
package com.lordenor.video;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.video.VideoTest.descriptions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.citylist.CityListActivity;
import com.lordenor.testutil.AppTest;
import com.qd.recorder.FFmpegRecorderActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class OldVideoScreensTest extends AppTest {

	// ---------------------------------------------------------------- the old video list tab

	/** A plain host activity showing the fragment as its whole content. */
	private static ActivityController<FragmentActivity> host() {
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
		c.get().getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new VideoListFragment()).commitNow();
		return c;
	}

	@Test
	public void tabListsServerVideosOpensCityPickerRecorderAndSearch() {
		FragmentActivity a = host().get();
		ListView list = a.findViewById(R.id.video_list);
		waitUntil(() -> descriptions(list).size() == 3);
		assertEquals(List.of("我的新发型", "长发卷发教程", "夏日短发造型"), descriptions(list));
		int pos = list.getHeaderViewsCount() + 2;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		assertEquals(1, next(a, VideoDetailActivity.class).getIntExtra("videoId", 0));

		// the city button (hidden by the tab itself) opens the city picker
		TextView city = a.findViewById(R.id.left_city);
		assertEquals(View.GONE, city.getVisibility());
		city.performClick();
		assertEquals("", next(a, CityListActivity.class).getStringExtra("city"));
		a.findViewById(R.id.right_image).performClick();
		next(a, FFmpegRecorderActivity.class);

		// a hot word chosen on the search screen filters the tab's list
		a.findViewById(R.id.video_searchBarId).performClick();
		Intent searchIntent = next(a, VideoSearchActivity.class);
		VideoSearchActivity search = Robolectric.buildActivity(VideoSearchActivity.class, searchIntent).setup().get();
		GridView words = search.findViewById(R.id.video_search_hot_word);
		waitUntil(() -> words.getAdapter().getCount() == 2);
		words.performItemClick(words.getAdapter().getView(0, null, words), 0, 0);
		shadowOf(a).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		waitUntil(() -> descriptions(list).equals(List.of("夏日短发造型")));
	}

	@Test
	public void failedFirstLoadOffersRetryThenFallsBackToTheSavedList() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();

		// offline with nothing saved: the user is told, and the list offers a retry
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<FragmentActivity> c = host();
		FragmentActivity a = c.get();
		ListView list = a.findViewById(R.id.video_list);
		View empty = a.findViewById(R.id.empty_Layout);
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未开启", shadowOf(dialog).getMessage().toString());
		assertEquals(0, descriptions(list).size());

		// back online, the retry loads the list
		shadowOf(cm).setActiveNetworkInfo(online);
		empty.performClick();
		waitUntil(() -> descriptions(list).size() == 3);
		assertEquals(View.GONE, empty.getVisibility());
		c.pause().stop().destroy(); // the tab keeps the list it showed

		// offline again: the next tab shows the kept list
		shadowOf(cm).setActiveNetworkInfo(null);
		FragmentActivity b = host().get();
		ListView list2 = b.findViewById(R.id.video_list);
		waitUntil(() -> descriptions(list2).size() == 3);
		assertEquals("我的新发型", descriptions(list2).get(0));
		assertEquals(View.GONE, b.findViewById(R.id.empty_Layout).getVisibility());
	}

	// ---------------------------------------------------------------- the old local video player

	/** The file the player plays, as its code names it. */
	private static final String LOCAL_VIDEO = "/DCIM/VID_20140916_085731.3gp";

	@Test
	public void localPlayerPlaysItsFileFittedToTheScreenAndDoubleTapTurnsIt() throws Exception {
		String path = Environment.getExternalStorageDirectory().getPath() + LOCAL_VIDEO;
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), server().readFile("media/video.mp4"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));

		videoDetail2 a = Robolectric.buildActivity(videoDetail2.class, new Intent()).setup().get();
		MediaPlayer player = ReflectionHelpers.getField(a, "player");
		ShadowMediaPlayer shadow = shadowOf(player);
		assertEquals(DataSource.toDataSource(path), shadow.getDataSource());
		// Robolectric's player has no picture; give it the file's 640x360 frame size
		ReflectionHelpers.setField(shadow, "videoWidth", 640);
		ReflectionHelpers.setField(shadow, "videoHeight", 360);

		// the window creates the surface, the player prepares and starts
		SurfaceView surface = a.findViewById(R.id.video_surface);
		a.surfaceCreated(surface.getHolder());
		idleFor(50);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
		assertTrue(player.isLooping());
		int screenWidth = a.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(screenWidth, surface.getLayoutParams().width);
		assertEquals((int) Math.ceil(360 / (640f / screenWidth)), surface.getLayoutParams().height);

		// one tap does nothing; a second one 200 ms after lifting turns the screen
		touch(surface, MotionEvent.ACTION_DOWN, 1000);
		touch(surface, MotionEvent.ACTION_UP, 1100);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, a.getRequestedOrientation());
		touch(surface, MotionEvent.ACTION_DOWN, 1300);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		// a tap long after, or a bounce within 30 ms, does not
		touch(surface, MotionEvent.ACTION_UP, 1350);
		touch(surface, MotionEvent.ACTION_DOWN, 3000);
		touch(surface, MotionEvent.ACTION_DOWN, 3010);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
	}

	private static void touch(View v, int action, long time) {
		MotionEvent e = MotionEvent.obtain(0, time, action, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}
}
