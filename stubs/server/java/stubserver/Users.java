// Backend replacement (stubs/server): shared reading of the "user" table for endpoint groups.
// A user row: id (= the client's userid), username (= mobile), password (plain), nickname,
// realname, head_img (absolute URL), sex (1 male / 2 female), birthday, tel, provinceid, cityid,
// areaid (region codes as text, e.g. "310100"), longitude, latitude, u_signa, is_fxs (1 = stylist,
// 0 = customer), fxs_desc, fxs_store, fxs_verify, userjob, is_reserve, is_star_teacher, shop_id,
// is_valida, login_type, login_bind_id, refer_user, score (points), balance (yuan), pushRegId,
// token, is_effect (0 = disabled), last_login_date (yyyy-MM-dd), edited_once, createtime.
package stubserver;

public final class Users {

	public static final String TABLE = "user";

	private Users() {
	}

	public static Row byId(Store s, Object id) {
		return s.get(TABLE, id);
	}

	/** The user with that id, or a Reply.Failure(code, "no such user") to throw. */
	public static Row need(Store s, Object id, int code) {
		Row u = s.get(TABLE, id);
		if (u == null) {
			throw Reply.failure(code, "no such user " + Util.text(id));
		}
		return u;
	}

	public static Row byPhone(Store s, String phone) {
		return s.first(TABLE, "username", phone == null ? "" : phone.trim());
	}

	public static boolean isStylist(Row u) {
		return u != null && u.is("is_fxs", 1);
	}

	/** The client's User object (the login payload kept in the app's preferences). */
	public static Row view(Row u) {
		Row r = new Row();
		r.put("username", u.str("username"));
		r.put("userid", u.id());
		for (String k : new String[] { "nickname", "head_img", "sex", "birthday", "tel", "provinceid", "cityid", "areaid",
				"u_signa", "is_fxs", "fxs_desc", "login_bind_id", "login_type", "token", "realname", "userjob",
				"fxs_store", "fxs_verify" }) {
			r.put(k, u.str(k));
		}
		r.put("balance", Util.money(u.dbl("balance")));
		return r;
	}

	/** The fields most lists join from a user: userid, nickname, head_img, is_fxs, sex, fxs_verify. */
	public static Row brief(Row u) {
		if (u == null) {
			return Row.of("userid", 0, "nickname", "", "head_img", "", "is_fxs", 0, "sex", 0, "fxs_verify", 0);
		}
		return Row.of("userid", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
				"is_fxs", u.lng("is_fxs"), "sex", u.lng("sex"), "fxs_verify", u.lng("fxs_verify"));
	}

	/** Adds delta points to the user and records it in "score_log" {userid, delta, reason, createtime}. */
	public static void addScore(Store s, Row u, long delta, String reason) {
		u.put("score", u.lng("score") + delta);
		s.insert("score_log", Row.of("userid", u.id(), "delta", delta, "reason", reason, "createtime", Util.now()));
	}
}
