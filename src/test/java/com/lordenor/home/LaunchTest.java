// Launch: the launcher's splash with the server's start-up image (downloaded and cached for the
// next launch, deleted when the server has none), the guide pages of the first run, then the home.
package com.lordenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoadingVerticalActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LaunchTest extends AppTest {

	private static File cachedSplash() {
		return new File(Utils.getExternalCacheDir(RuntimeEnvironment.getApplication()), "starupImg.png");
	}

	private static ImageView page(Activity a, int i) {
		return (ImageView) ((ViewGroup) a.findViewById(R.id.welcome_viewpager_vertical)).getChildAt(i);
	}

	private static int shownWidth(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void firstRunShowsGuideCachesSplashAndStartButtonOpensHome() {
		Activity a = Robolectric.buildActivity(LoadingVerticalActivity.class).setup().get();
		// three guide pages with their dots, the start button shown
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.welcome_viewpager_vertical)).getChildCount());
		assertEquals(3, ((ViewGroup) a.findViewById(R.id.welcome_ckLayout)).getChildCount());
		View start = a.findViewById(R.id.welcome_starBtn);
		assertEquals(View.VISIBLE, start.getVisibility());
		// the server's start-up image is downloaded in the background for the next launch
		waitUntil(() -> cachedSplash().exists());
		start.performClick();
		idleFor(50);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(HomeAcitivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void laterLaunchShowsCachedSplashThenHomeAfterTwoSeconds() {
		Robolectric.buildActivity(LoadingVerticalActivity.class).setup();
		waitUntil(() -> cachedSplash().exists());
		Activity a = Robolectric.buildActivity(LoadingVerticalActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.welcome_viewpager_vertical)).getChildCount());
		// the seed's start-up image is 90 px wide; the bundled default splash is not
		assertEquals(90, shownWidth(page(a, 0)));
		waitUntil(() -> a.isFinishing(), 5000);
		assertEquals(HomeAcitivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startTappedBeforeTheTimerOpensHomeOnce() {
		MyShared.saveData("first", 1);
		Activity a = Robolectric.buildActivity(LoadingVerticalActivity.class).setup().get();
		a.findViewById(R.id.welcome_starBtn).performClick();
		idleFor(2500); // the 2000 ms timer fires as well
		assertEquals(HomeAcitivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void splashCacheIsDeletedWhenServerHasNoImage() {
		Robolectric.buildActivity(LoadingVerticalActivity.class).setup();
		waitUntil(() -> cachedSplash().exists());
		store().delete("startup_image", row -> true);
		Activity a = Robolectric.buildActivity(LoadingVerticalActivity.class).setup().get();
		waitUntil(() -> !cachedSplash().exists());
		// the guide is not shown again
		assertFalse(MyShared.getInt("first", -1) == -1);
		a.finish();
	}
}
