// Backend replacement (stubs/server): the endpoints of registration, SMS codes, passwords,
// third-party bindings and the settings screens (feedback, inviter). Login itself (hairLogin.do)
// is in StartApi.
//
// SMS codes: getRandomCode.do (registration) and getRandomCodeForResetPwd.do (password reset)
// make a 6-digit code, valid for the setting "smsCodeMinutes" (default 10) minutes, and "send" it
// through Store.sendSms: the server prints "SMS to <phone>: ..." on its console, and tests read it
// with Store.lastSms(phone). A new code replaces the older one of the same purpose; a reset code is
// used up by a successful reset.
//
// Tables read or written here (other groups share them; fields beyond these are free):
//   user          see Users; hairReguser adds rows, the others change password, login_type,
//                 login_bind_id, provinceid, cityid, areaid, shop_id, is_valida, realname,
//                 refer_user
//   sms_code      mobile, purpose ("register" / "reset"), code, expires (yyyy-MM-dd HH:mm:ss),
//                 createtime
//   shop_auth     shop_id, user_id, status (0 = pending), createtime
//   consultation  userid (0 = guest), mobile, content, systype, createtime
//   score_log     see Users.addScore (registration points: setting "registerPoints", default 10)
package stubserver;

import java.time.LocalDateTime;
import java.util.concurrent.ThreadLocalRandom;

public final class LoginApi implements Api {

	@Override
	public void register(Server s) {
		s.on("getRandomCode.do", this::getRandomCode);
		s.on("validateRandomCode.do", this::validateRandomCode);
		s.on("hairReguser.do", this::hairReguser);
		s.on("getRandomCodeForResetPwd.do", this::getRandomCodeForResetPwd);
		s.on("userResetPwd.do", this::userResetPwd);
		s.on("updatePassword.do", this::updatePassword);
		s.on("isRegisterForOtherLogin.do", this::isRegisterForOtherLogin);
		s.on("bindOtherInfo.do", this::bindOtherInfo);
		s.on("updateUserCityAndBindShop.do", this::updateUserCityAndBindShop);
		s.on("addHfxConsultation.do", this::addHfxConsultation);
		s.on("setInviteUser.do", this::setInviteUser);
	}

	// ---------------------------------------------------------------- SMS codes

	static boolean isMobile(String phone) {
		return phone != null && phone.matches("1[0-9]{10}");
	}

	/** Makes and "sends" a new code of the purpose for the mobile. */
	private static void sendCode(Store s, String mobile, String purpose, String text) {
		s.delete("sms_code", row -> row.is("mobile", mobile) && row.is("purpose", purpose));
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		long minutes = Util.toLong(s.setting("smsCodeMinutes", "10"), 10);
		s.insert("sms_code", Row.of("mobile", mobile, "purpose", purpose, "code", code,
				"expires", Util.nowTime().plusMinutes(minutes).format(Util.DATE_TIME), "createtime", Util.now()));
		s.sendSms(mobile, text + code + "，" + minutes + "分钟内有效。");
	}

	/** 0 = the code matches and is in time, 1 = no code was sent, 2 = wrong code, 3 = expired. */
	private static int checkCode(Store s, String mobile, String purpose, String code) {
		Row c = s.first("sms_code", row -> row.is("mobile", mobile) && row.is("purpose", purpose));
		if (c == null) {
			return 1;
		}
		if (!c.is("code", code)) {
			return 2;
		}
		LocalDateTime expires = Util.parseTime(c.get("expires"));
		if (expires == null || Util.nowTime().isAfter(expires)) {
			return 3;
		}
		return 0;
	}

	/** Registration code; rc 1 = bad mobile, 3 = the mobile is already registered. */
	private Object getRandomCode(Request r) {
		String mobile = r.text("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail(1, "not a mobile number: " + mobile);
		}
		if (Users.byPhone(r.store(), mobile) != null) {
			return Reply.fail(3, "account exists");
		}
		sendCode(r.store(), mobile, "register", "您的注册验证码是");
		return Reply.ok();
	}

	/** rc 5 = user exists, 1 = no code sent to the mobile, 2 = wrong code, 3 = expired. */
	private Object validateRandomCode(Request r) {
		String mobile = r.text("mobile");
		if (Users.byPhone(r.store(), mobile) != null) {
			return Reply.fail(5, "account exists");
		}
		int rc = checkCode(r.store(), mobile, "register", r.text("randomCodeParams"));
		return rc == 0 ? Reply.ok() : Reply.fail(rc, rc == 1 ? "no code sent" : rc == 2 ? "wrong code" : "code expired");
	}

	/**
	 * Creates the user (username = mobile). rc 1 = bad parameters (mobile, password of 6 to 16,
	 * nickname), 2 = the mobile is registered, 3 = the avatar could not be stored. head_img is
	 * Base64, an avatar URL (kept as is) or empty; areaid may come as areaID. A third-party
	 * binding (login_type, login_bind_id) is moved to the new user. Adds the registration points.
	 */
	private Object hairReguser(Request r) throws Exception {
		Store s = r.store();
		String mobile = r.text("mobile");
		String password = r.text("password");
		String nickname = r.text("nickname");
		if (!isMobile(mobile) || password.length() < 6 || password.length() > 16 || nickname.isEmpty()) {
			return Reply.fail(1, "mobile, password (6-16) and nickname are needed");
		}
		if (Users.byPhone(s, mobile) != null) {
			return Reply.fail(2, "account exists");
		}
		String head = r.text("head_img");
		if (!head.isEmpty() && !head.startsWith("http")) {
			head = r.server().saveBase64Image(head);
			if (head == null) {
				return Reply.fail(3, "head_img holds no image");
			}
		}
		long loginType = r.number("login_type", 0);
		String bindId = r.text("login_bind_id");
		if (loginType == 0 || bindId.isEmpty() || bindId.equals("null")) {
			loginType = 0;
			bindId = "";
		} else {
			unbind(s, loginType, bindId);
		}
		long isFxs = r.number("is_fxs", 0) == 1 ? 1 : 0;
		Row u = s.insert(Users.TABLE, Row.of("username", mobile, "password", password, "nickname", nickname,
				"realname", r.text("realname"), "head_img", head, "sex", r.number("sex", 0), "birthday", "",
				"tel", mobile, "provinceid", r.text("provinceid"), "cityid", r.text("cityid"), "areaid", r.text("areaid"),
				"longitude", r.text("longitude"), "latitude", r.text("latitude"), "u_signa", "", "is_fxs", isFxs,
				"fxs_desc", "", "fxs_store", isFxs == 1 ? r.text("fxs_store") : "", "fxs_verify", 0, "userjob", 0,
				"is_reserve", 0, "is_star_teacher", 0, "shop_id", 0, "is_valida", 0, "login_type", loginType,
				"login_bind_id", bindId, "refer_user", r.text("refer_user"), "score", 0, "balance", 0.0,
				"is_effect", 1, "last_login_date", "", "edited_once", 0, "systype", r.text("systype"),
				"createtime", Util.now()));
		Users.addScore(s, u, Util.toLong(s.setting("registerPoints", "10"), 10), "register");
		s.delete("sms_code", row -> row.is("mobile", mobile) && row.is("purpose", "register"));
		return Reply.ok("userid", u.id());
	}

	// ---------------------------------------------------------------- passwords

	/** Reset code for a registered mobile; rc 1 = bad mobile, 3 = no such account. */
	private Object getRandomCodeForResetPwd(Request r) {
		String mobile = r.text("mobile");
		if (!isMobile(mobile)) {
			return Reply.fail(1, "not a mobile number: " + mobile);
		}
		if (Users.byPhone(r.store(), mobile) == null) {
			return Reply.fail(3, "no such account");
		}
		sendCode(r.store(), mobile, "reset", "您的重置密码验证码是");
		return Reply.ok();
	}

	/** Sets a new password with a reset code; rc 1 = failed (no account, no code, bad password), 2 = wrong code, 3 = expired. */
	private Object userResetPwd(Request r) {
		Store s = r.store();
		String mobile = r.text("mobile");
		Row u = Users.byPhone(s, mobile);
		if (u == null) {
			return Reply.fail(1, "no such account");
		}
		int rc = checkCode(s, mobile, "reset", r.text("randomCodeParams"));
		if (rc != 0) {
			return Reply.fail(rc, rc == 1 ? "no code sent" : rc == 2 ? "wrong code" : "code expired");
		}
		String password = r.text("password");
		if (password.length() < 6 || password.length() > 16) {
			return Reply.fail(1, "password must have 6 to 16 characters");
		}
		u.put("password", password);
		s.delete("sms_code", row -> row.is("mobile", mobile) && row.is("purpose", "reset"));
		return Reply.ok();
	}

	/** Changes the password; rc 1 = no such user or bad new password, 2 = wrong old password. */
	private Object updatePassword(Request r) {
		Row u = Users.byId(r.store(), r.get("userid"));
		if (u == null || (r.has("username") && !r.text("username").isEmpty() && !u.is("username", r.text("username")))) {
			return Reply.fail(1, "no such user");
		}
		if (!u.is("password", r.text("oldpassword"))) {
			return Reply.fail(2, "wrong old password");
		}
		String password = r.text("password");
		if (password.length() < 6 || password.length() > 16) {
			return Reply.fail(1, "password must have 6 to 16 characters");
		}
		u.put("password", password);
		return Reply.ok();
	}

	// ---------------------------------------------------------------- third-party accounts

	private static Row byBinding(Store s, long loginType, String bindId) {
		if (loginType == 0 || bindId.isEmpty()) {
			return null;
		}
		return s.first(Users.TABLE, row -> row.is("login_type", loginType) && row.is("login_bind_id", bindId));
	}

	private static void unbind(Store s, long loginType, String bindId) {
		Row old = byBinding(s, loginType, bindId);
		if (old != null) {
			old.put("login_type", 0);
			old.put("login_bind_id", "");
		}
	}

	/** isRegister "1" with the bound user's username and show_password (fed to hairLogin), else "0". */
	private Object isRegisterForOtherLogin(Request r) {
		Row u = byBinding(r.store(), r.number("login_type", 0), r.text("login_bind_id"));
		if (u == null) {
			return Reply.ok("isRegister", "0");
		}
		return Reply.ok("isRegister", "1", "username", u.str("username"), "show_password", u.str("password"));
	}

	/** Binds the third-party account to the user named by username and password: msg "0", else msg "1". */
	private Object bindOtherInfo(Request r) {
		Store s = r.store();
		Row u = Users.byPhone(s, r.text("username"));
		long loginType = r.number("login_type", 0);
		String bindId = r.text("login_bind_id");
		if (u == null || !u.is("password", r.text("password")) || loginType == 0 || bindId.isEmpty()) {
			return Reply.ok("msg", "1");
		}
		unbind(s, loginType, bindId);
		u.put("login_type", loginType);
		u.put("login_bind_id", bindId);
		return Reply.ok("msg", "0");
	}

	// ---------------------------------------------------------------- region and salon

	/**
	 * Sets the user's region and salon (shop_id 0 leaves the salon as it was). is_valida 1 also
	 * asks the salon to certify the user: a "shop_auth" row {shop_id, user_id, status 0 = pending,
	 * createtime}; the user's is_valida stays 0 until the salon confirms. rc 1 = no such user or
	 * salon, 2 = already applied to that salon, 3 = already certified by it.
	 */
	private Object updateUserCityAndBindShop(Request r) {
		Store s = r.store();
		Row u = Users.byId(s, r.get("userid"));
		if (u == null) {
			return Reply.fail(1, "no such user");
		}
		long shopId = r.number("shop_id", 0);
		if (shopId != 0) {
			if (s.get("shop", shopId) == null) {
				return Reply.fail(1, "no such salon " + shopId);
			}
			if (u.is("shop_id", shopId) && u.is("is_valida", 1)) {
				return Reply.fail(3, "already certified");
			}
			if (r.number("is_valida", 0) == 1) {
				if (s.first("shop_auth", a -> a.is("shop_id", shopId) && a.is("user_id", u.id()) && a.is("status", 0)) != null) {
					return Reply.fail(2, "already applied");
				}
				s.insert("shop_auth", Row.of("shop_id", shopId, "user_id", u.id(), "status", 0, "createtime", Util.now()));
			}
			u.put("shop_id", shopId);
			u.put("is_valida", 0);
		}
		for (String k : new String[] { "provinceid", "cityid", "areaid", "realname" }) {
			String v = r.text(k);
			if (!v.isEmpty() && !v.equals("0")) {
				u.put(k, v);
			}
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- settings

	/** Stores feedback; rc 1 = no content. */
	private Object addHfxConsultation(Request r) {
		String content = r.text("consultationBean.content");
		if (content.isEmpty()) {
			return Reply.fail(1, "no content");
		}
		r.store().insert("consultation", Row.of("userid", r.number("consultationBean.userid", 0),
				"mobile", r.text("consultationBean.mobile"), "content", content, "systype", r.text("systype"),
				"createtime", Util.now()));
		return Reply.ok();
	}

	/**
	 * Records the user who invited this one (by phone), once. rc 1 = no such user, 2 = an inviter
	 * is already set, 3 = the phone is not a registered user's or is the user's own.
	 */
	private Object setInviteUser(Request r) {
		Store s = r.store();
		Row u = Users.byId(s, r.get("userid"));
		if (u == null) {
			return Reply.fail(1, "no such user");
		}
		if (!u.str("refer_user").isEmpty()) {
			return Reply.fail(2, "inviter already set");
		}
		Row inviter = Users.byPhone(s, r.text("refer_user"));
		if (inviter == null || inviter.id() == u.id()) {
			return Reply.fail(3, "the inviter must be another registered user");
		}
		u.put("refer_user", inviter.str("username"));
		return Reply.ok();
	}
}
