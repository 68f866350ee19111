// Registering with the SMS code, completing the profile (RegisterInfoActivity) and picking a
// city and binding a salon (RegisterBindStoreActivity with WheelActivity), and the rules of
// the registration code: a registered phone gets none, a wrong or expired code is refused.
package com.lordenor.login;

import static com.lordenor.login.LoginTest.dialogMessage;
import static com.lordenor.login.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.RegisterActivity;
import com.lordenor.login.ui.RegisterBindStoreActivity;
import com.lordenor.login.ui.RegisterInfoActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.search.ui.MerchantActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.cityselector.WheelActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

public class RegisterTest extends AppTest {

	/** Waits while the main looper's clock moves on (the coin animations run on it). */
	static void waitAnimated(BooleanSupplier done) {
		// Each poll first moves the main looper's clock on by 100 ms, so steps posted there with a
		// delay, such as the animations, can run before done is checked; without this a condition
		// that turns true only after an animation would never be seen.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return done.getAsBoolean();
		});
	}

	/** The 6-digit code of the last text the server "sent" to the phone. */
	static String smsCode(String phone) {
		// Waits until the server has logged a text for the phone; calling this before the code
		// button is clicked waits for a text that never comes.
		waitUntil(() -> store().lastSms(phone) != null);
		// Strips the leading non-digits, keeps the first six-digit run and drops the rest: "code
		// 482913 valid" gives "482913". If a digit comes before the code, everything up to that
		// digit stays in front, as in "5 min: 482913" giving "5482913". A text with no six-digit
		// run comes back unchanged.
		return store().lastSms(phone).replaceAll("\\D*(\\d{6}).*", "$1");
	}

	/** Picks the wheel's preset region (河南省 郑州市 ...) in the WheelActivity the screen started; returns its result. */
	static Intent pickRegion(Activity caller) {
		// Keeps the request so that its intent can be used later to route the wheel's result back
		// to the caller.
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// The start is recorded both in the for-result queue and in the plain started list;
		// draining the plain entry here means a later peekNextStartedActivity sees only what the
		// caller starts after the pick.
		shadowOf(caller).getNextStartedActivity();
		assertEquals(WheelActivity.class.getName(), request.intent.getComponent().getClassName());
		WheelActivity wheel = Robolectric.buildActivity(WheelActivity.class, request.intent).setup().get();
		wheel.findViewById(R.id.wheel_queding).performClick();
		// The wheel reports its pick with result code 121 rather than RESULT_OK, and the same code
		// is replayed to the caller.
		assertEquals(121, shadowOf(wheel).getResultCode());
		Intent result = shadowOf(wheel).getResultIntent();
		// Delivers the wheel's result intent to the caller's onActivityResult, as happens when the
		// wheel closes.
		shadowOf(caller).receiveResult(request.intent, 121, result);
		return result;
	}

	/** Login › 注册 registers a stylist with an avatar and the SMS code, then logs the new user in. */
	@Test
	public void registerAStylistWithAvatar() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register_tv).performClick();
		Intent ri = shadowOf(login).getNextStartedActivity();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class, ri).setup().get();
		String phone = "13700000009";
		type(reg, R.id.register_phone_edt, phone);
		reg.findViewById(R.id.register_captcha_bt).performClick();
		type(reg, R.id.register_pswd_edt, smsCode(phone));
		type(reg, R.id.register_nickName_edt, "小新");
		type(reg, R.id.register_password_edt, "abc123");
		reg.findViewById(R.id.register_fxs).performClick();
		reg.findViewById(R.id.register_ok).performClick();
		// Every other field is filled in, yet the submit is refused for the missing avatar, and
		// the toast is read at once without waiting.
		assertEquals("请上传头像", ShadowToast.getTextOfLatestToast());

		reg.findViewById(R.id.register_headIcon).performClick();
		// Chooses the first item of the avatar dialog, which starts the image picker read on the
		// next line.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(reg).getNextStartedActivity();
		// Answers the picker with a content URI; the screen then starts the crop action checked
		// below.
		shadowOf(reg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(reg).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Answers the crop with a 40×40 bitmap under the "data" extra, which becomes the avatar.
		shadowOf(reg).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		reg.findViewById(R.id.register_ok).performClick();
		// Finishing comes after the animations, so the looper's clock has to keep moving while the
		// test waits.
		waitAnimated(reg::isFinishing);

		assertEquals(HomeAcitivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals(phone, UserLoginState.getUserInfo().username);
		Row u = Users.byPhone(store(), phone);
		assertEquals("小新", u.str("nickname"));
		assertEquals(1, u.lng("is_fxs"));
		assertEquals("abc123", u.str("password"));
		// The stored avatar path lies under the server's files/ root, which shows the bitmap was
		// uploaded; on failure the message prints the path.
		assertTrue(u.str("head_img"), u.str("head_img").startsWith(server().root() + "files/"));
		assertEquals("10 for registering, 5 for the day's first login", 15, u.lng("score"));
	}

	/** getRandomCode refuses a registered phone; validateRandomCode refuses a wrong and an expired code. */
	@Test
	public void registerRefusesRegisteredPhoneWrongAndExpiredCodes() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.register_phone_edt, CUSTOMER_PHONE);
		// The phone is already registered, so the server answers 账户已存在 and no text is logged for
		// it.
		reg.findViewById(R.id.register_captcha_bt).performClick();
		waitUntil(() -> "账户已存在".equals(dialogMessage()));
		assertNull(store().lastSms(CUSTOMER_PHONE));

		String phone = "13700000008";
		type(reg, R.id.register_phone_edt, phone);
		reg.findViewById(R.id.register_captcha_bt).performClick();
		String code = smsCode(phone);
		type(reg, R.id.register_nickName_edt, "路人");
		type(reg, R.id.register_password_edt, PASSWORD);
		reg.findViewById(R.id.register_cs).performClick();
		// Any code other than the texted one: 222222 if the real code is 111111, otherwise 111111.
		type(reg, R.id.register_pswd_edt, code.equals("111111") ? "222222" : "111111");
		reg.findViewById(R.id.register_ok).performClick();
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Backdates the code's expiry, so the correct code typed next fails as expired and not as
		// wrong.
		store().first("sms_code", "mobile", phone).put("expires", "2000-01-01 00:00:00");
		type(reg, R.id.register_pswd_edt, code);
		reg.findViewById(R.id.register_ok).performClick();
		waitUntil(() -> "验证码过期".equals(ShadowToast.getTextOfLatestToast()));
		// None of the refused attempts created an account.
		assertNull(Users.byPhone(store(), phone));
	}

	/** The old profile form checks the repeated password, takes a region from the wheel and registers a stylist with an inviter. */
	@Test
	public void completeTheProfile() {
		// Opens the profile form directly with its extras; the checks below find invitePhone
		// stored as refer_user and the row marked is_fxs 1.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterInfoActivity.class)
				.putExtra("phone", "13700000007").putExtra("invitePhone", CUSTOMER_PHONE).putExtra("type", 1);
		RegisterInfoActivity info = Robolectric.buildActivity(RegisterInfoActivity.class, i).setup().get();
		type(info, R.id.register_info_pswd_edt, "abcdef");
		type(info, R.id.register_info_pswd2_edt, "abcdeg");
		type(info, R.id.register_info_nickname_edt, "阿文");
		type(info, R.id.register_info_realname_edt, "王文");
		info.findViewById(R.id.register_info_submit).performClick();
		// abcdef and abcdeg differ, so the form refuses on the device and the dialog is read
		// without waiting.
		assertEquals(info.getString(R.string.password_test), dialogMessage());

		type(info, R.id.register_info_pswd2_edt, "abcdef");
		// This choice is what the check below sees as sex 2.
		info.findViewById(R.id.ck2).performClick();
		info.findViewById(R.id.register_info_city_layout).performClick();
		// The city row starts WheelActivity for a result; pickRegion confirms the wheel's preset
		// and feeds the result back to the form.
		Intent region = pickRegion(info);
		info.findViewById(R.id.register_info_submit).performClick();
		waitAnimated(info::isFinishing);

		Row u = Users.byPhone(store(), "13700000007");
		assertEquals("阿文", u.str("nickname"));
		assertEquals("王文", u.str("realname"));
		assertEquals(1, u.lng("is_fxs"));
		assertEquals(2, u.lng("sex"));
		assertEquals(CUSTOMER_PHONE, u.str("refer_user"));
		// The region's cityCode and cityCode2 are stored as the user's cityid and areaid.
		assertEquals(region.getBundleExtra("data").getString("cityCode"), u.str("cityid"));
		assertEquals(region.getBundleExtra("data").getString("cityCode2"), u.str("areaid"));
	}

	/**
	 * After registering, the stylist picks a city on the wheel; a city without the service is
	 * refused, an opened one leads to the salon list, and "no salon" stores the region.
	 */
	@Test
	public void pickACityAndBindASalon() {
		login(NEW_STYLIST_PHONE, PASSWORD);
		RegisterBindStoreActivity bind = Robolectric.buildActivity(RegisterBindStoreActivity.class).setup().get();
		bind.findViewById(R.id.register_bindstore_locationText).performClick();
		String city = pickRegion(bind).getBundleExtra("data").getString("cityCode");
		bind.findViewById(R.id.register_bindstore_bindBtn).performClick();
		// The city table has no open row for the picked city yet, so binding is refused with
		// register_bind_store_isopencity.
		waitUntil(() -> bind.getString(R.string.register_bind_store_isopencity).equals(dialogMessage()));

		// Adds the picked city as open, keyed by its own code, so the same click now passes the
		// check.
		store().insert("city", Row.of("id", Long.parseLong(city), "city_code", city, "city_name", "郑州市", "is_open", 1));
		bind.findViewById(R.id.register_bindstore_bindBtn).performClick();
		// Peeks rather than takes, so the wait leaves the intent in place for the next line.
		waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
		Intent merchants = shadowOf(bind).getNextStartedActivity();
		assertEquals(MerchantActivity.class.getName(), merchants.getComponent().getClassName());
		// The salon list is opened with attest set to 1.
		assertEquals(1, merchants.getIntExtra("attest", 0));

		// Choosing no salon stores the picked region with shop_id 0 and goes to the home screen.
		bind.findViewById(R.id.register_bindstore_no_store).performClick();
		waitUntil(() -> shadowOf(bind).peekNextStartedActivity() != null);
		assertEquals(HomeAcitivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
		Row u = Users.byPhone(store(), NEW_STYLIST_PHONE);
		assertEquals(city, u.str("cityid"));
		assertEquals("410000", u.str("provinceid"));
		assertEquals(0, u.lng("shop_id"));
	}
}
