// Resetting a forgotten password by SMS code, changing it when logged in, and the rules of the
// reset: an unknown phone gets no code, a wrong or expired code and a mismatched repeat are refused.
package com.lordenor.login;

import static com.lordenor.login.LoginTest.dialogMessage;
import static com.lordenor.login.LoginTest.type;
import static com.lordenor.login.RegisterTest.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.more.MoreActivity;
import com.lordenor.user.ui.more.UpdatePassWordActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.AesLogin;
import stubserver.Users;

public class PasswordTest extends AppTest {

	/**
	 * Serves both modes of the update screen: the first field takes the SMS code when resetting
	 * and the old password when changing; the other two take the new password and its repeat; the
	 * right_text click submits whatever was typed.
	 */
	static void fill(UpdatePassWordActivity a, String codeOrOld, String pw, String repeat) {
		type(a, R.id.register_info_pswd_edt, codeOrOld);
		type(a, R.id.register_info_pswd2_edt, pw);
		type(a, R.id.register_info_pswd3_edt, repeat);
		a.findViewById(R.id.right_text).performClick();
	}

	/**
	 * Calls hairLogin.do on the server directly with the AES-packed phone and password, bypassing
	 * the login screen and its saved state, and returns only resultCode; the checks below expect 2
	 * for a refused password and 0 for the current one.
	 */
	static int loginCode(String phone, String password) {
		Map<String, Object> r = server().call("hairLogin.do", Map.of("aesstr", AesLogin.encrypt(phone, password)));
		return ((Number) r.get("resultCode")).intValue();
	}

	/**
	 * Login › 忘记密码 resets the password with the texted code; then, logged in, Settings ›
	 * 修改密码 refuses a wrong old password, changes it and logs out. Only the newest password logs in.
	 */
	@Test
	public void resetThenChangeThePassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_forget_tv).performClick();
		Intent forget = shadowOf(login).getNextStartedActivity();
		UpdatePassWordActivity reset = Robolectric.buildActivity(UpdatePassWordActivity.class, forget).setup().get();
		type(reset, R.id.register_info_userNameEdt, CUSTOMER_PHONE);
		reset.findViewById(R.id.updata_password_getCodeBtn).performClick();
		// smsCode blocks until the server has logged a text for the phone, so the getCodeBtn click
		// above must come first or the wait never ends.
		fill(reset, smsCode(CUSTOMER_PHONE), "reset99", "reset99");
		waitUntil(reset::isFinishing);
		assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
		assertEquals("reset99", Users.byPhone(store(), CUSTOMER_PHONE).str("password"));

		login(CUSTOMER_PHONE, "reset99");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_edt_pswd).performClick();
		UpdatePassWordActivity change = Robolectric.buildActivity(UpdatePassWordActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();
		fill(change, PASSWORD, "change7", "change7");
		// After the reset, PASSWORD is no longer the current password, so the server refuses it
		// and the screen stays open for the retry below.
		waitUntil(() -> "原始密码错误".equals(dialogMessage()));
		fill(change, "reset99", "change7", "change7");
		waitUntil(change::isFinishing);
		assertEquals("修改成功,重新登录", ShadowToast.getTextOfLatestToast());
		// Changing the password logs the user out: the screen opens LoginActivity and the saved
		// user info is gone.
		assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
		assertNull(UserLoginState.getUserInfo());

		// Each earlier password is now refused; only the newest one is accepted.
		assertEquals(2, loginCode(CUSTOMER_PHONE, PASSWORD));
		assertEquals(2, loginCode(CUSTOMER_PHONE, "reset99"));
		assertEquals(0, loginCode(CUSTOMER_PHONE, "change7"));
	}

	/** No code for an unknown phone; a mismatched repeat is caught before any call; wrong and expired codes are refused. */
	@Test
	public void resetRefusesUnknownPhoneWrongAndExpiredCodes() {
		// Builds the reset screen's intent by hand, with forget set to 1, instead of going through
		// the login screen.
		Intent forget = new Intent().putExtra("forget", 1);
		UpdatePassWordActivity reset = Robolectric.buildActivity(UpdatePassWordActivity.class, forget).setup().get();
		type(reset, R.id.register_info_userNameEdt, "13711112222");
		reset.findViewById(R.id.updata_password_getCodeBtn).performClick();
		waitUntil(() -> "短信发送失败,请重新获取验证码".equals(ShadowToast.getTextOfLatestToast()));
		// An empty SMS log for the phone shows that no code was produced, not just that the
		// failure toast appeared.
		assertNull(store().lastSms("13711112222"));

		type(reset, R.id.register_info_userNameEdt, STYLIST_PHONE);
		reset.findViewById(R.id.updata_password_getCodeBtn).performClick();
		String code = smsCode(STYLIST_PHONE);
		fill(reset, code, "newpw1", "newpw2");
		// The mismatched repeat is caught on the device, so the dialog is read at once without
		// waiting for a reply.
		assertEquals(reset.getString(R.string.password_test), dialogMessage());
		// Picks a code that cannot be the texted one: 222222 if the real code is 111111, otherwise
		// 111111.
		fill(reset, code.equals("111111") ? "222222" : "111111", "newpw1", "newpw1");
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Backdating the stored code's expiry makes the correct code stale, so the next submit
		// fails on expiry rather than on a wrong value.
		store().first("sms_code", "mobile", STYLIST_PHONE).put("expires", "2000-01-01 00:00:00");
		fill(reset, code, "newpw1", "newpw1");
		waitUntil(() -> "验证码过期".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal changed the stored password, and the screen is still open.
		assertEquals(PASSWORD, Users.byPhone(store(), STYLIST_PHONE).str("password"));
		assertTrue(!reset.isFinishing());
	}
}
