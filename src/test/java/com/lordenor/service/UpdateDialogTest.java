// Update dialog: started by the host with the update's extras, it downloads the APK from the
// backend replacement with its progress and opens the installer; cancel closes it without a
// download; a broken address ends the download without an installer.
package com.lordenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.UpdateDialogActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.Utils;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test opens the dialog activity directly with an Intent and checks what it did by its views,
 * the downloaded file and the activities it started.
 */
public class UpdateDialogTest extends AppTest {

	/**
	 * The title and memo come from the first app_version row. The APK address is passed in
	 * separately, so a test can point it at a file that is not there.
	 */
	private static UpdateDialogActivity open(String apkUrl) {
		stubserver.Row v = store().table("app_version").get(0);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), UpdateDialogActivity.class)
				.putExtra("title", v.str("title")).putExtra("content", v.str("memo")).putExtra("apk_url", apkUrl);
		return Robolectric.buildActivity(UpdateDialogActivity.class, i).setup().get();
	}

	/**
	 * The download's target: ContentUtils.UpdateFile inside the app's external cache dir. The size
	 * and path checks below compare against this file.
	 */
	private static File apk() {
		return new File(Utils.getExternalCacheDir(MyApplication.getContext()), ContentUtils.UpdateFile);
	}

	@Test
	public void downloadsTheApkWithProgressAndOpensTheInstaller() {
		UpdateDialogActivity a = open(store().table("app_version").get(0).str("updateurl"));
		// The description shows the first app_version row's memo, line break included.
		assertEquals("上门预约流程优化\n修复已知问题", ((TextView) a.findViewById(R.id.update_describe)).getText().toString());
		a.findViewById(R.id.update_confirm).performClick();
		// A confirm click hides the normal buttons and shows the progress layout straight away,
		// before any bytes have arrived.
		assertEquals(View.GONE, a.findViewById(R.id.normal_update_button).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.update_progress_layout).getVisibility());
		// The activity finishes itself once the download is done, so finishing marks completion.
		waitUntil(a::isFinishing);
		assertEquals("100%", ((TextView) a.findViewById(R.id.update_progress_text)).getText().toString());
		// The saved file must have the same length as the served file under
		// stubs/server/data/media.
		assertEquals(new File("stubs/server/data/media/update-1.1.apk").length(), apk().length());
		Intent install = shadowOf(a).getNextStartedActivity();
		// The installer is started as an ACTION_VIEW intent whose data path is the downloaded
		// file.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk().getPath(), install.getData().getPath());
	}

	@Test
	public void cancelClosesWithoutDownloading() {
		UpdateDialogActivity a = open(store().table("app_version").get(0).str("updateurl"));
		a.findViewById(R.id.update_cancel).performClick();
		assertTrue(a.isFinishing());
		// Runs 300 ms of looper time, so any download work that had been started would have had
		// time to create the file.
		idleFor(300);
		assertFalse(apk().exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void missingApkEndsWithoutInstaller() {
		// A media address with no file behind it. The download fails, the activity still finishes,
		// and no installer is started.
		UpdateDialogActivity a = open(server().fileUrl("media/update-9.9.apk"));
		a.findViewById(R.id.update_confirm).performClick();
		waitUntil(a::isFinishing);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
