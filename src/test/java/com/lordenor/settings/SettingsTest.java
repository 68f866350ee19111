// Settings (push switch, cache, invite by SMS, logout), about us (version page, update check),
// feedback, third-party bindings and setting the inviter.
package com.lordenor.settings;

import static com.lordenor.testutil.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.view.View;

import com.example.android.bitmapfun.util.DiskLruCache;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.AddInviteActivity;
import com.lordenor.user.ui.more.AboutActivity;
import com.lordenor.user.ui.more.BindSetActivity;
import com.lordenor.user.ui.more.ContactUsActivity;
import com.lordenor.user.ui.more.MoreActivity;
import com.lordenor.user.ui.more.VersionInfoActivity;
import com.lordenor.utils.MyShared;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/**
 * Each test builds activities from the Intents that their callers started, then checks views,
 * toasts and the server's store.
 */
public class SettingsTest extends AppTest {

	/**
	 * Takes the next activity that the given one started and checks its class. It then builds that
	 * activity from the same Intent, so the extras arrive. If nothing was started, the call fails
	 * on getComponent.
	 */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(type, i).setup().get();
	}

	/**
	 * Sets the text directly on the EditText, without key events.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * A fresh settings screen with no extras, built and resumed.
	 */
	static MoreActivity openSettings() {
		return Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	/**
	 * From the mine tab, settings shows the cache size and empties it, pauses and resumes
	 * push through the push stand-in, invites by SMS, and logs out back to the logged-out tab.
	 */
	@Test
	public void settingsFromTheMineTab() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		// currentItem 2 opens home on its mine tab. The controller is kept so the test can pause
		// and resume home after logging out.
		ActivityController<HomeAcitivity> hc = Robolectric.buildActivity(HomeAcitivity.class, new Intent().putExtra("currentItem", 2)).setup();
		HomeAcitivity home = hc.get();
		waitUntil(() -> "小美".equals(text(home, R.id.home_3_mine_nameId)));
		// The cache dir is emptied and then refilled with a single 1536-byte file, so the shown
		// size is known: 1536 / 1024 = 1.50KB.
		File cache = DiskLruCache.getDiskCacheDir(home);
		waitUntil(() -> cache.list().length > 0); // the avatar, cached by the image loader
		idleFor(200);
		for (File f : cache.listFiles()) {
			f.delete();
		}
		Files.write(new File(cache, "a.img").toPath(), new byte[1536]);
		home.findViewById(R.id.mine_customer_setting).performClick();
		MoreActivity more = follow(home, MoreActivity.class);
		waitUntil(() -> "1.50KB".equals(text(more, R.id.more_cashSizeTextId)));
		more.findViewById(R.id.more_cleanCashId).performClick();
		waitUntil(() -> "0B".equals(text(more, R.id.more_cashSizeTextId)));
		// Cleaning may remove the directory itself, so a missing directory counts as empty.
		assertEquals(0, cache.exists() ? cache.listFiles().length : 0);

		// Push is on at this point, so the message is taken; the later deliverMessage calls check
		// what each tap of the switch did.
		assertTrue(MiPushClient.deliverMessage(more, "{}"));
		more.findViewById(R.id.more_open_pushMessageBtnId).performClick();
		assertEquals(0, MyShared.getInt("push_state", 1));
		assertFalse("paused push delivers nothing", MiPushClient.deliverMessage(more, "{}"));
		more.findViewById(R.id.more_open_pushMessageBtnId).performClick();
		assertTrue(MiPushClient.deliverMessage(more, "{}"));

		more.findViewById(R.id.more_invite_frd).performClick();
		Intent sms = shadowOf(more).getNextStartedActivity();
		// Inviting opens an SMS composer whose sms_body extra is the app's share_message string.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(more.getString(R.string.share_message), sms.getStringExtra("sms_body"));

		assertEquals("注销登录", text(more, R.id.more_out));
		more.findViewById(R.id.more_out).performClick();
		// Logging out shows a toast, starts LoginActivity and clears the stored user info.
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertNull(UserLoginState.getUserInfo());
		// Pausing and resuming the kept home activity makes its resume run with no user, so the
		// mine tab switches to the logged-out layout and shows a score of 0.
		hc.pause().resume();
		waitUntil(() -> home.findViewById(R.id.home_3_mine_nologined__layoutId).getVisibility() == View.VISIBLE);
		assertEquals("积分:0", text(home, R.id.home_3_mine_jifenId));

		// logged out, the button, labelled for a login, opens the login
		MoreActivity out = openSettings();
		// Logged out, the same button carries the login label, spaces included.
		assertEquals("登    陆", text(out, R.id.more_out));
		out.findViewById(R.id.more_out).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(out).getNextStartedActivity().getComponent().getClassName());
	}

	/** About us shows the version, opens the copyright page, and its update check offers the newer version, or says there is none. */
	@Test
	public void aboutUsAndTheUpdateCheck() {
		MoreActivity more = openSettings();
		more.findViewById(R.id.more_about).performClick();
		AboutActivity about = follow(more, AboutActivity.class);
		// The about page shows the app's version as V1.0.
		assertEquals("当前版本号 V1.0", text(about, R.id.more_about_versionCodeId));
		about.findViewById(R.id.more_about_versionInfoid).performClick();
		VersionInfoActivity info = follow(about, VersionInfoActivity.class);
		assertEquals("版权信息", text(info, R.id.title_name));
		assertEquals(info.getString(R.string.version_info), text(info, R.id.version_info_textViewId));

		// The check is answered asynchronously, so the test waits until a dialog with the update
		// description is on screen; the dialog shows the memo of the 1.1 row.
		about.findViewById(R.id.more_about_updataid).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.update_describe) != null);
		Dialog update = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) update.findViewById(R.id.update_describe)).getText().toString().contains("上门预约流程优化"));
		update.dismiss();

		// Lowering the 1.1 row's versionCode to 1 turns the next check's answer into the no_update
		// toast instead of the dialog.
		store().first("app_version", "versionName", "1.1").put("versionCode", 1);
		about.findViewById(R.id.more_about_updataid).performClick();
		waitUntil(() -> about.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Feedback needs content and a valid phone; the server stores it with the user's id. */
	@Test
	public void feedbackIsStored() {
		login(STYLIST_PHONE, PASSWORD);
		MoreActivity more = openSettings();
		more.findViewById(R.id.more_proposals).performClick();
		ContactUsActivity contact = follow(more, ContactUsActivity.class);
		// With empty content, sending stops at the content check before the phone is looked at.
		contact.findViewById(R.id.right_image).performClick();
		assertEquals("反馈的内容不能为空", ShadowToast.getTextOfLatestToast());
		type(contact, R.id.contact_us_editTextId, "预约页面希望能显示距离");
		// Four digits are not accepted as a phone number.
		type(contact, R.id.contact_us_telId, "1390");
		contact.findViewById(R.id.right_image).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(contact, R.id.contact_us_telId, STYLIST_PHONE);
		contact.findViewById(R.id.right_image).performClick();
		// The screen finishes after the server accepts the feedback, and the success toast is then
		// the latest.
		waitUntil(contact::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Row c = store().first("consultation", "mobile", STYLIST_PHONE);
		assertEquals("预约页面希望能显示距离", c.str("content"));
		// The consultation row is tied to the logged-in stylist's user id, not only to the phone
		// number typed in.
		assertEquals(Users.byPhone(store(), STYLIST_PHONE).id(), c.lng("userid"));
	}

	/** The boxes show the current binding; each provider goes through its sign-in stand-in, which cancels, so nothing changes. */
	@Test
	public void bindSettingsGoThroughTheSignInStandIns() {
		// login_type is set to 2 before login; this screen shows that value as the QQ binding, and
		// the other boxes stay unchecked.
		Users.byPhone(store(), CUSTOMER_PHONE).put("login_type", 2);
		login(CUSTOMER_PHONE, PASSWORD);
		MoreActivity more = openSettings();
		more.findViewById(R.id.more_bind_set).performClick();
		BindSetActivity bind = follow(more, BindSetActivity.class);
		assertTrue(((CheckBox) bind.findViewById(R.id.bind_qqBox)).isChecked());
		assertFalse(((CheckBox) bind.findViewById(R.id.bind_weixinBox)).isChecked());
		for (int id : new int[] { R.id.bind_weixin, R.id.bind_weibo, R.id.bind_qq }) {
			// Clearing toasts before each click means each check sees only the toast from this
			// provider.
			ShadowToast.reset();
			bind.findViewById(id).performClick();
			assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
		}
		assertTrue(((CheckBox) bind.findViewById(R.id.bind_qqBox)).isChecked());
		// After all three cancelled sign-ins the user's login_type is still 2.
		assertEquals(2, Users.byPhone(store(), CUSTOMER_PHONE).lng("login_type"));
	}

	/** The inviter must be a valid phone of another user and is set once. */
	@Test
	public void setTheInviter() {
		// 13800000002 is the user with id 2, as the direct server call below assumes.
		login("13800000002", PASSWORD);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddInviteActivity.class);
		AddInviteActivity invite = Robolectric.buildActivity(AddInviteActivity.class, i).setup().get();
		type(invite, R.id.add_invate_edt, "1380");
		invite.findViewById(R.id.add_invate__bt).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		type(invite, R.id.add_invate_edt, "13800000002");
		invite.findViewById(R.id.add_invate__bt).performClick();
		// Naming oneself as inviter is refused by the server with resultCode=3 in the toast.
		// String.valueOf keeps the wait from failing on a null before any toast appears.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("resultCode=3"));
		type(invite, R.id.add_invate_edt, CUSTOMER_PHONE);
		invite.findViewById(R.id.add_invate__bt).performClick();
		waitUntil(invite::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CUSTOMER_PHONE, Users.byPhone(store(), "13800000002").str("refer_user"));
		// A second call for the same user, made straight to the server after refer_user is set,
		// gets resultCode 2, so the inviter is set only once.
		Map<String, Object> again = server().call("setInviteUser.do", Map.of("userid", "2", "refer_user", STYLIST_PHONE));
		assertEquals(2L, ((Number) again.get("resultCode")).longValue());
	}
}
