// Home shell (tabs by button and swipe, the one-time client report, the auto-login of a saved
// account) and update check (dialog for a newer server version, APK download with progress).
package com.lordenor.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class HomeShellTest extends AppTest {

	/** The home screen as the launcher opens it, with a city already chosen. */
	static HomeAcitivity startHome() {
		MyShared.saveData("city_id", "310100");
		MyShared.saveData("city_name", "上海市");
		// the push registration answer arrives during the launch, before the home screen
		idleFor(0);
		return Robolectric.buildActivity(HomeAcitivity.class).setup().get();
	}

	static HomeAcitivity startHomeWithoutUpdate() {
		// With no version rows, the update check finds nothing newer and shows no dialog.
		store().delete("app_version", row -> true);
		return startHome();
	}

	@Test
	public void tabsSwitchByButtonAndBySwipe() {
		HomeAcitivity home = startHomeWithoutUpdate();
		assertEquals(0, home.viewPager.getCurrentItem());
		// The first tab's button starts selected along with pager page 0.
		assertTrue(home.findViewById(R.id.home_rdbt1).isSelected());
		home.findViewById(R.id.home_rdbt3).performClick();
		// Button 3 moves the pager to page 2, and only that button is selected.
		assertEquals(2, home.viewPager.getCurrentItem());
		assertTrue(home.findViewById(R.id.home_rdbt3).isSelected());
		assertFalse(home.findViewById(R.id.home_rdbt1).isSelected());
		// a swipe lands on the pager; the bottom bar follows it
		home.viewPager.setCurrentItem(1);
		assertTrue(home.findViewById(R.id.home_rdbt2).isSelected());
		assertFalse(home.findViewById(R.id.home_rdbt3).isSelected());
	}

	@Test
	public void clientInfoIsSentOnceOnly() {
		startHomeWithoutUpdate();
		// The first2 preference becomes 1 once the client report has been sent. That makes it the
		// signal to wait for.
		waitUntil(() -> MyShared.getInt("first2", -1) == 1);
		assertEquals(1, store().count("client_info", row -> true));
		assertEquals("android", store().table("client_info").get(0).str("systype"));
		startHome();
		idleFor(300);
		// After a second start and 300 ms of idling, the table still holds one row. A saved first2
		// of 1 means no second report is sent.
		assertEquals(1, store().count("client_info", row -> true));
	}

	@Test
	public void savedLoginLogsInByItself() {
		// The key name is spelled as the app reads it. All three values together make the home
		// screen log in by itself.
		MyShared.saveData("aotu_login", 1);
		MyShared.saveData("username", CUSTOMER_PHONE);
		MyShared.saveData("password", PASSWORD);
		HomeAcitivity home = startHomeWithoutUpdate();
		waitUntil(() -> UserLoginState.getUserInfo() != null);
		assertEquals("小美", UserLoginState.getUserInfo().nickname);
		// the push registration id goes with the login
		assertEquals(MyApplication.REG_ID, stubserver.Users.byPhone(store(), CUSTOMER_PHONE).str("pushRegId"));
		TextView name = (TextView) home.findViewById(R.id.home_3_mine_nameId);
		// The mine tab fills in the name only after the login answer, so it is waited for
		// separately.
		waitUntil(() -> "小美".contentEquals(name.getText()));
	}

	@Test
	public void savedLoginWithWrongPasswordShowsTheRefusal() {
		MyShared.saveData("aotu_login", 1);
		MyShared.saveData("username", CUSTOMER_PHONE);
		// A wrong saved password makes the server refuse the login. Its message is shown in an
		// alert, and no user is logged in.
		MyShared.saveData("password", "654321");
		startHomeWithoutUpdate();
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("密码输入不正确", shadowOf(d).getMessage().toString());
		assertNull(UserLoginState.getUserInfo());
	}

	@Test
	public void newerVersionShowsUpdateDialogAndDownloadsTheApk() {
		startHome();
		// The version check runs after launch, so the test waits until the dialog is showing.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("上门预约流程优化\n修复已知问题\n", ((TextView) d.findViewById(R.id.update_describe)).getText().toString());
		d.findViewById(R.id.update_confirm).performClick();
		// Confirming hides the buttons and shows the progress area while the APK downloads.
		assertEquals(View.GONE, d.findViewById(R.id.normal_update_button).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.update_progress_layout).getVisibility());
		// The dialog closes when the download ends. At that point the bar must read 100 and the
		// text 100%.
		waitUntil(() -> !d.isShowing());
		assertEquals(100, ((ProgressBar) d.findViewById(R.id.update_progress_bar)).getProgress());
		assertEquals("100%", ((TextView) d.findViewById(R.id.update_progress_text)).getText().toString());
		File apk = new File(Utils.getExternalCacheDir(MyApplication.getContext()), ContentUtils.UpdateFile);
		assertTrue(apk.exists());
		// The saved APK must be as long as the server's file, so a partly written download fails
		// this check.
		assertEquals(new File("stubs/server/data/media/update-1.1.apk").length(), apk.length());
	}

	@Test
	public void noUpdateDialogWhenTheAppIsCurrent() {
		// Setting versionCode to 1 makes the server version count as current. After 500 ms, either
		// no dialog exists or the latest one is not the update dialog.
		store().table("app_version").get(0).put("versionCode", 1);
		startHome();
		idleFor(500);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d == null || d.findViewById(R.id.update_describe) == null);
	}
}
