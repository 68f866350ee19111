// Test harness: base class of the app's Robolectric tests. It starts the backend replacement
// (stubs/server, stubserver.Server) once per Robolectric sandbox, gives every test a fresh copy of
// the seed records, points URLUtils.BASE_URL / BASE_URL_IMAGE at the server before each test,
// and offers waitUntil (drive the main looper while background calls run) and login (through the
// real LoginActivity).
package com.lordenor.testutil;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.entity.User;
import com.lordenor.utils.URLUtils;

import java.time.Instant;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Server;
import stubserver.Store;
import stubserver.Users;

@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/** Default wait for one server round trip seen from the UI. */
	public static final long TIMEOUT_MS = 10000;

	static {
		// with native graphics (the start, tests marked so) each frame is drawn as on a device, so
		// view animations run in the draw and call their views' onAnimationStart/End
		System.setProperty("robolectric.useRealDrawTraversals", "true");
	}

	/**
	 * The backend replacement. Robolectric loads test classes (and stubserver) in its sandbox
	 * class loader, so this is one server per sandbox, started on first use and kept for the
	 * rest of the run.
	 */
	protected static Server server() {
		return Server.shared();
	}

	/** The server's records (the same objects the endpoints change). */
	protected static Store store() {
		return server().store();
	}

	@Before
	public void pointAppAtServer() throws Exception {
		Server s = server();
		// every test starts from the seed, so tests do not see each other's records
		s.setStore(s.loadSeed());
		URLUtils.BASE_URL = s.baseUrl();
		URLUtils.BASE_URL_IMAGE = s.imageBaseUrl();
		// the logged-in user is cached in a static field of the app; a new test starts logged out
		try {
			UserLoginState.cleanUserInfo();
		} catch (RuntimeException e) {
			// no application context yet: nothing is cached either
		}
	}

	/**
	 * Runs the main looper until done is true: background threads (the app's HTTP pool, the
	 * server) post their results to the main looper, which Robolectric runs only when told.
	 * Throws AssertionError after timeoutMs.
	 */
	public static void waitUntil(BooleanSupplier done, long timeoutMs) {
		// real time from java.time: System.nanoTime/currentTimeMillis may read Robolectric's clock
		Instant deadline = Instant.now().plusMillis(timeoutMs);
		while (!done.getAsBoolean()) {
			if (Instant.now().isAfter(deadline)) {
				throw new AssertionError("timed out after " + timeoutMs + " ms"
						+ (ShadowToast.getLatestToast() != null ? "; latest toast: " + ShadowToast.getTextOfLatestToast() : ""));
			}
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitUntil(BooleanSupplier done) {
		waitUntil(done, TIMEOUT_MS);
	}

	/** Runs the main looper for about ms milliseconds (lets pending calls finish). */
	public static void idleFor(long ms) {
		Instant end = Instant.now().plusMillis(ms);
		do {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(5);
		} while (Instant.now().isBefore(end));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new AssertionError("interrupted", e);
		}
	}

	/**
	 * Logs in through the real LoginActivity: types phone and password into its fields, clicks
	 * its login button and waits until the app holds the logged-in user (UserLoginState), which
	 * it returns. The activity is left as the app leaves it (it finishes itself on success).
	 * The server's records are used as they are: the seed users have not logged in today, so
	 * this is the first login of the day (daily points, coin animation); see the overload.
	 */
	protected User login(String phone, String password) {
		return login(phone, password, true);
	}

	/**
	 * As login(phone, password); with firstLoginToday false the server first records that the
	 * user already logged in today, so the answer is isCurrDateLogined "1" (toast "登录成功")
	 * and no daily points are added.
	 */

	protected User login(String phone, String password, boolean firstLoginToday) {
		if (!firstLoginToday) {
			Row u = Users.byPhone(store(), phone);
			if (u != null) {
				u.put("last_login_date", LocalDate.now().toString());
			}
		}
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity a = c.get();
		((EditText) a.findViewById(R.id.login_phone_edt)).setText(phone);
		((EditText) a.findViewById(R.id.login_pswd_edt)).setText(password);
		View button = a.findViewById(R.id.login_login_bt);
		button.performClick();
		waitUntil(() -> UserLoginState.getUserInfo() != null);
		User u = UserLoginState.getUserInfo();
		assertNotNull("no user after login of " + phone, u);
		return u;
	}

	/** The seed's customer (小美, Shanghai). */
	public static final String CUSTOMER_PHONE = "13800000001";
	/** The seed's stylist offering home visits (Tony老师, Shanghai, salon 1). */
	public static final String STYLIST_PHONE = "13900000001";
	/** A stylist who never applied for home visits (Lily, Beijing). */
	public static final String NEW_STYLIST_PHONE = "13900000003";
	/** Password of every seed user. */
	public static final String PASSWORD = "123456";
}
