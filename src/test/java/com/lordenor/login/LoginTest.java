// Replaying the feature guide and logging in, and the rules they rest on: the server's
// refusals, the checks made before any call, and the quick logins, whose stand-ins answer
// "cancelled".
package com.lordenor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.FunctionIntroduction;
import com.lordenor.login.ui.LoadingVertical2Activity;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.more.MoreActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

public class LoginTest extends AppTest {

	/** Drags the pager from fromY to toY (fractions of its height) with real touch events. */
	static void drag(View pager, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		int h = pager.getHeight();
		float x = pager.getWidth() / 2f;
		float[] ys = { fromY * h, (fromY + toY) / 2 * h, toY * h };
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, ys[0], 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, ys[1], 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, ys[2], 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, ys[2], 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Settings › 功能介绍 replays the three guide pages; the start button closes it back to Settings. */
	@Test
	public void settingsReplaysTheFeatureGuide() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_features).performClick();
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(LoadingVertical2Activity.class.getName(), intent.getComponent().getClassName());

		LoadingVertical2Activity guide = Robolectric.buildActivity(LoadingVertical2Activity.class, intent).setup().get();
		ViewGroup pager = (ViewGroup) guide.findViewById(R.id.welcome_viewpager_vertical);
		View start = guide.findViewById(R.id.welcome_starBtn);
		assertEquals(3, pager.getChildCount());
		assertEquals(3, ((ViewGroup) guide.findViewById(R.id.welcome_ckLayout)).getChildCount());
		drag(pager, 0.6f, 0.5f); // too short a drag stays on the first page
		drag(pager, 0.9f, 0.1f);
		assertEquals(View.GONE, start.getVisibility());
		drag(pager, 0.9f, 0.1f);
		assertEquals(View.VISIBLE, start.getVisibility());

		start.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(guide.isFinishing());
		assertNull("mark=1 goes back, not home", shadowOf(guide).getNextStartedActivity());
	}

	/** FunctionIntroduction's WelcomeFrameLayout shows four pages; the last one's button fades it out and closes it. */
	@Test
	public void functionIntroductionShowsItsPages() {
		FunctionIntroduction intro = Robolectric.buildActivity(FunctionIntroduction.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.welcome_viewpager);
		View start = intro.findViewById(R.id.welcome_starBtn);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertEquals(View.GONE, start.getVisibility());
		pager.setCurrentItem(3);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(intro.isFinishing());
	}

	/**
	 * From the logged-out mine tab, the login screen catches an empty field before any call,
	 * shows the server's refusal of a wrong password, and logs in with the right one; the mine
	 * tab then shows the user.
	 */
	@Test
	public void loginFromTheMineTab() {
		Intent home = new Intent().putExtra("currentItem", 2);
		ActivityController<HomeAcitivity> hc = Robolectric.buildActivity(HomeAcitivity.class, home).setup();
		HomeAcitivity h = hc.get();
		waitUntil(() -> h.findViewById(R.id.home_3_mine_nologined__layoutId).getVisibility() == View.VISIBLE);
		h.findViewById(R.id.home_3_mine_loginBtnId).performClick();
		Intent li = shadowOf(h).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), li.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, li).setup().get();
		type(login, R.id.login_phone_edt, CUSTOMER_PHONE);
		type(login, R.id.login_pswd_edt, "");
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals(login.getString(R.string.login_username_pass_no), dialogMessage());

		type(login, R.id.login_pswd_edt, "654321");
		login.findViewById(R.id.login_login_bt).performClick();
		waitUntil(() -> "密码输入不正确".equals(dialogMessage()));
		assertNull(UserLoginState.getUserInfo());

		store().first("user", "username", CUSTOMER_PHONE).put("last_login_date", java.time.LocalDate.now().toString());
		type(login, R.id.login_pswd_edt, PASSWORD);
		login.findViewById(R.id.login_login_bt).performClick();
		waitUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("小美", UserLoginState.getUserInfo().nickname);

		hc.pause().resume();
		waitUntil(() -> "小美".equals(((TextView) h.findViewById(R.id.home_3_mine_nameId)).getText().toString()));
		assertEquals(View.GONE, h.findViewById(R.id.home_3_mine_nologined__layoutId).getVisibility());
	}

	/** A malformed phone and a short password are caught before any call; an unknown phone gets the server's "账户不存在". */
	@Test
	public void loginChecksItsFieldsAndUnknownAccounts() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_phone_edt, "1380000");
		type(login, R.id.login_pswd_edt, PASSWORD);
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals(login.getString(R.string.login_telNum_error), dialogMessage());
		type(login, R.id.login_phone_edt, CUSTOMER_PHONE);
		type(login, R.id.login_pswd_edt, "12345");
		login.findViewById(R.id.login_login_bt).performClick();
		assertEquals(login.getString(R.string.password_must_be_6), dialogMessage());

		type(login, R.id.login_phone_edt, "13711112222");
		type(login, R.id.login_pswd_edt, PASSWORD);
		login.findViewById(R.id.login_login_bt).performClick();
		waitUntil(() -> "账户不存在".equals(dialogMessage()));
		assertNull(Users.byPhone(store(), "13711112222"));
	}

	/** QQ, WeChat and Weibo quick logins go through the stand-ins, which answer cancelled: nobody is logged in. */
	@Test
	public void quickLoginsAreCancelled() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (int id : new int[] { R.id.user_login_fastlogin_qq, R.id.user_login_fastlogin_wx, R.id.user_login_fastlogin_wb }) {
			ShadowToast.reset();
			login.findViewById(id).performClick();
			idleFor(50);
			assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
		}
		assertNull(UserLoginState.getUserInfo());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
