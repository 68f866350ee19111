// Backend replacement (stubs/server): the endpoints of the app's start, login and home tabs:
// start-up image, client info, login (also the auto-login), update check, home adverts and
// recommended home-visit stylists, activities, the "mine" page (counters, unread messages,
// home-visit service state, avatar) and the city lists.
//
// Tables read or written here (other groups share them; fields beyond these are free):
//   user               see Users
//   startup_image      id, showpic, systype, status (1 = in use)
//   client_info        the device fields saveClientInfo sends, createtime
//   app_version        id, tenantid, systype, versionCode, versionName, title, memo, updateurl
//   advert             id, place ("home" banner / "activity" page), showpic, advert_desc,
//                      advert_type (1 = tappable), groupbuy_id, advert_address, advert_status, sort
//   groupbuy, shop     group-buy deals (id, tenant_id, groupbuy_name, groupbuy_price, cost_price,
//                      groupbuy_num, is_without_reserve, is_recommend, showpic, status) and shops
//                      (id, tenant_id, shopname, longitude, latitude, ...): home recommendations
//   service_base_info  id, huserid, is_apply_come_service (0 none, 1 pending, 2 approved,
//                      3 rejected), check_result, is_open_come_service (0/1), come_start_time,
//                      come_end_time, come_area, service_scope, employ_number, age_desc,
//                      qual_honour, org_info, head_image, id_image, certificate_image
//   service_project    id, huserid, project_id, project_name, custom_project_name,
//                      project_price, shop_price, service_duration, project_desc, images[]
//   service_order      customer_id, hairstyle_id, pay_status (1 = paid, awaiting service)
//   follow             user_id (follower), to_user_id (followed), createtime
//   video              issueUserId
//   message            userid (from), touserid (to), content, createtime, is_read (0/1)
//   interaction        issueUserId; interaction_comment: inter_id, read_by_owner (0/1)
//   city               id (= region code), city_code (text), city_name, provinceid, is_open,
//                      is_hot, sort; area: id (= region code), city_code, area_name
//   score_log          see Users.addScore
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

public final class StartApi implements Api {

	@Override
	public void register(Server s) {
		s.on("getStartUpImage.do", this::getStartUpImage);
		s.on("saveClientInfo.do", this::saveClientInfo);
		s.on("hairLogin.do", this::hairLogin);
		s.on("updateversion.do", this::updateVersion);
		s.on("groupbuyIndexInfo.do", this::groupbuyIndexInfo);
		s.on("getRecommendHairStyleList.do", this::recommendHairStyleList);
		s.on("getActivePageList.do", this::activePageList);
		s.on("myPersonPageInfo.do", this::myPersonPageInfo);
		s.on("getNoreadMessageCount.do", this::noReadMessageCount);
		s.on("isOpenComeService.do", this::isOpenComeService);
		s.on("isApplyComeService.do", this::isApplyComeService);
		s.on("setOpenHairStyleService.do", this::setOpenHairStyleService);
		s.on("hairStyleApplyService.do", this::hairStyleApplyService);
		s.on("adminCheckComeService.do", this::adminCheckComeService);
		s.on("updateUserHeadImg.do", this::updateUserHeadImg);
		s.on("getHotCityList.do", this::hotCityList);
		s.on("isOpenCity.do", this::isOpenCity);
	}

	// ---------------------------------------------------------------- start-up

	/** The newest start-up image in use for the system type; "StartUpImage":"" when there is none. */
	private Object getStartUpImage(Request r) {
		final String systype = r.get("advertBean.systype", "android");
		List<Row> images = r.store().where("startup_image", row -> !row.is("status", 0)
				&& (row.str("systype").isEmpty() || row.str("systype").equalsIgnoreCase(systype)));
		if (images.isEmpty()) {
			return Reply.ok("StartUpImage", "");
		}
		Row img = images.get(images.size() - 1);
		return Reply.ok("StartUpImage", Row.of("id", img.id(), "showpic", img.str("showpic")));
	}

	/** Keeps the device record. */
	private Object saveClientInfo(Request r) {
		Row row = new Row(r.params());
		row.remove("id");
		row.put("createtime", Util.now());
		r.store().insert("client_info", row);
		return Reply.ok();
	}

	/**
	 * Login: aesstr decrypts to phone:password. rc 3 = no such account, 2 = wrong password,
	 * 4 = login failed (unreadable aesstr, disabled account). The first login of a day adds the
	 * daily points (setting dailyLoginPoints) and answers isCurrDateLogined "0", later ones "1".
	 */
	private Object hairLogin(Request r) {
		Store s = r.store();
		String[] cred;
		try {
			cred = AesLogin.decrypt(r.get("aesstr"));
		} catch (IllegalArgumentException e) {
			return Reply.fail(4, "login failed: " + e.getMessage());
		}
		Row u = Users.byPhone(s, cred[0]);
		if (u == null) {
			return Reply.fail(3, "no such account");
		}
		if (!u.str("password").equals(cred[1])) {
			return Reply.fail(2, "wrong password");
		}
		if (u.is("is_effect", 0)) {
			return Reply.fail(4, "account disabled");
		}
		String today = Util.today();
		String logged = "1";
		if (!today.equals(u.str("last_login_date"))) {
			logged = "0";
			u.put("last_login_date", today);
			Users.addScore(s, u, Util.toLong(s.setting("dailyLoginPoints", "5"), 5), "daily login");
		}
		if (r.has("pushRegId")) {
			u.put("pushRegId", r.text("pushRegId"));
		}
		if (r.has("deviceToken")) {
			u.put("deviceToken", r.text("deviceToken"));
		}
		u.put("systype", r.text("systype"));
		u.put("token", UUID.randomUUID().toString().replace("-", ""));
		u.put("last_login_time", Util.now());
		return Reply.ok("user", Users.view(u), "isCurrDateLogined", logged);
	}

	/** The newest version for the system type; updateflag "true" when it is above apkversion. */
	private Object updateVersion(Request r) {
		final String systype = r.get("systype", "android");
		final String tenant = r.text("tenantid");
		List<Row> versions = r.store().where("app_version", row ->
				(row.str("systype").isEmpty() || row.str("systype").equalsIgnoreCase(systype))
				&& (tenant.isEmpty() || row.str("tenantid").isEmpty() || row.is("tenantid", tenant)));
		long current = r.number("apkversion", 0);
		Row out = Row.of("tenantid", Util.toLong(tenant, 0), "updateflag", "false", "title", "", "memo", "", "updateurl", "");
		Row latest = null;
		for (Row v : versions) {
			if (latest == null || v.lng("versionCode") > latest.lng("versionCode")) {
				latest = v;
			}
		}
		if (latest != null) {
			out.put("tenantid", latest.lng("tenantid"));
			out.put("title", latest.str("title"));
			out.put("memo", latest.str("memo"));
			out.put("versionName", latest.str("versionName"));
			out.put("versionCode", latest.lng("versionCode"));
			if (latest.lng("versionCode") > current) {
				out.put("updateflag", "true");
				out.put("updateurl", latest.str("updateurl"));
			}
		}
		return Reply.ok("updateversion", out);
	}

	// ---------------------------------------------------------------- home tab 1

	/** Home banner adverts plus the recommended group-buy deals (nearest shop of each deal). */
	private Object groupbuyIndexInfo(Request r) {
		Store s = r.store();
		List<Row> adverts = new ArrayList<Row>();
		for (Row a : sorted(s.where("advert", row -> row.is("place", "home") && !row.is("advert_status", 0)))) {
			adverts.add(advertView(a));
		}
		final double lat = r.decimal("groupbuyBean.latitude", 0);
		final double lng = r.decimal("groupbuyBean.longitude", 0);
		List<Row> deals = new ArrayList<Row>();
		for (Row g : s.where("groupbuy", row -> row.is("is_recommend", 1) && !row.is("status", 0))) {
			Row shop = Util.nearestShop(s, g, lat, lng);
			Row d = Row.of("id", g.id(), "is_without_reserve", g.lng("is_without_reserve"),
					"distance", shop == null ? 0 : Util.distanceKm(lat, lng, shop.get("latitude"), shop.get("longitude")),
					"cost_price", g.dbl("cost_price"), "groupbuy_name", g.str("groupbuy_name"),
					"groupbuy_num", g.lng("groupbuy_num"), "groupbuy_price", g.dbl("groupbuy_price"),
					"showpic", Util.firstImage(g), "shopname", shop == null ? "" : shop.str("shopname"),
					"mapShowShopname", shop == null ? "" : shop.str("shopname"),
					"longitude", shop == null ? "" : shop.str("longitude"), "latitude", shop == null ? "" : shop.str("latitude"));
			deals.add(d);
		}
		Collections.sort(deals, Comparator.comparingDouble(d -> d.dbl("distance")));
		Row out = Reply.ok("advertList", adverts);
		out.put("groupbuyList", Reply.slice(deals, r.pageNo(), r.pageSize(15)));
		out.put("totalcount", deals.size());
		return out;
	}

	/**
	 * Stylists whose home-visit service is approved and open, with the lowest price of their
	 * projects; most served orders first.
	 */
	private Object recommendHairStyleList(Request r) {
		final Store s = r.store();
		List<Row> list = new ArrayList<Row>();
		for (Row info : s.where("service_base_info", row -> row.is("is_apply_come_service", 2) && row.is("is_open_come_service", 1))) {
			Row u = Users.byId(s, info.get("huserid"));
			if (!Users.isStylist(u) || u.is("is_effect", 0)) {
				continue;
			}
			list.add(Row.of("nickname", u.str("nickname"), "user_id", Util.text(u.id()), "qual_honour", info.str("qual_honour"),
					"head_img", u.str("head_img"), "low_price", Util.text(lowPrice(s, u.id())),
					"served", s.count("service_order", o -> o.is("hairstyle_id", u.id()) && o.lng("pay_status") >= 2 && !o.is("pay_status", 3) && !o.is("pay_status", 4) && !o.is("pay_status", 6))));
		}
		Collections.sort(list, Comparator.comparingLong((Row x) -> -x.lng("served")).thenComparingLong(x -> Util.toLong(x.get("user_id"), 0)));
		for (Row x : list) {
			x.remove("served");
		}
		return Reply.page(list, r, 15);
	}

	/** Lowest project price of a stylist's home-visit projects, 0 when none. */
	static double lowPrice(Store s, long huserid) {
		double low = -1;
		for (Row p : s.where("service_project", "huserid", huserid)) {
			double price = p.dbl("project_price");
			if (low < 0 || price < low) {
				low = price;
			}
		}
		return low < 0 ? 0 : Util.money(low);
	}

	// ---------------------------------------------------------------- home tab 2

	/** Activity pages (adverts placed "activity"), all fields as text. */
	private Object activePageList(Request r) {
		List<Row> list = new ArrayList<Row>();
		for (Row a : sorted(r.store().where("advert", row -> row.is("place", "activity") && !row.is("advert_status", 0)))) {
			list.add(Row.of("advert_id", Util.text(a.id()), "showpic", a.str("showpic"), "advert_desc", a.str("advert_desc"),
					"advert_address", a.str("advert_address"), "advert_status", a.str("advert_status")));
		}
		return Reply.page(list, r, 15);
	}

	// ---------------------------------------------------------------- home tab 3 (mine)

	/** The "mine" page counters. */
	private Object myPersonPageInfo(Request r) {
		final Store s = r.store();
		final Row u = Users.need(s, r.get("userid"), 1);
		final long id = u.id();
		Row info = new Row();
		info.put("userid", Util.text(id));
		info.put("nickname", u.str("nickname"));
		info.put("head_img", u.str("head_img"));
		info.put("is_valida", u.str("is_valida").isEmpty() ? "0" : u.str("is_valida"));
		info.put("fansCount", Util.text(s.count("follow", f -> f.is("to_user_id", id))));
		info.put("followCount", Util.text(s.count("follow", f -> f.is("user_id", id))));
		info.put("score_num", Util.text(u.lng("score")));
		info.put("videoCount", Util.text(s.count("video", v -> v.is("issueUserId", id))));
		info.put("balance", Util.text(Util.money(u.dbl("balance"))));
		int newCount = 0;
		for (Row post : s.where("interaction", "issueUserId", id)) {
			newCount += s.count("interaction_comment", c -> c.is("inter_id", post.id()) && c.is("read_by_owner", 0)
					&& !c.is("comment_user_id", id));
		}
		info.put("newCount", newCount);
		info.put("serviceCount", s.count("service_order", o -> o.is("pay_status", 1)
				&& (o.is("customer_id", id) || o.is("hairstyle_id", id))));
		return Reply.ok("userInfoMap", info);
	}

	/** Unread private messages to the user. */
	private Object noReadMessageCount(Request r) {
		final String id = r.text("userid");
		int n = r.store().count("message", m -> m.is("touserid", id) && m.is("is_read", 0));
		return Reply.ok("count", n);
	}

	private static Row serviceInfo(Store s, Object huserid) {
		return s.first("service_base_info", "huserid", huserid);
	}

	private Object isOpenComeService(Request r) {
		Row info = serviceInfo(r.store(), r.text("userServiceBaseInfo.huserid"));
		return Reply.ok("is_open_come_service", info == null ? "0" : Util.text(info.lng("is_open_come_service")));
	}

	private Object isApplyComeService(Request r) {
		Row info = serviceInfo(r.store(), r.text("userServiceBaseInfo.huserid"));
		if (info == null) {
			return Reply.ok("is_apply_come_service", "0", "check_result", "");
		}
		return Reply.ok("is_apply_come_service", Util.text(info.lng("is_apply_come_service")), "check_result", info.str("check_result"));
	}

	/** Opens (1) or closes (0) the home-visit service; opening needs an approved application (rc 2). */
	private Object setOpenHairStyleService(Request r) {
		String huserid = r.text("userServiceBaseInfo.huserid");
		Users.need(r.store(), huserid, 1);
		long state = r.number("userServiceBaseInfo.is_open_come_service", -1);
		if (state != 0 && state != 1) {
			return Reply.fail(1, "is_open_come_service must be 0 or 1");
		}
		Row info = serviceInfo(r.store(), huserid);
		if (state == 1 && (info == null || !info.is("is_apply_come_service", 2))) {
			return Reply.fail(2, "the home-visit application is not approved");
		}
		if (info != null) {
			info.put("is_open_come_service", state);
		}
		return Reply.ok();
	}

	/** A stylist applies for the home-visit service with three documents (status 1 = pending). */
	private Object hairStyleApplyService(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceBaseInfo.huserid"), 1);
		if (!Users.isStylist(u)) {
			return Reply.fail(2, "only stylists can offer home visits");
		}
		Row info = serviceInfo(s, u.id());
		if (info == null) {
			info = s.insert("service_base_info", Row.of("huserid", u.id(), "is_open_come_service", 0, "come_start_time", "09:00",
					"come_end_time", "21:00", "come_area", u.str("areaid"), "service_scope", "", "employ_number", 0,
					"age_desc", "", "qual_honour", "", "org_info", ""));
		} else if (info.is("is_apply_come_service", 2)) {
			return Reply.fail(3, "already approved");
		}
		info.put("is_apply_come_service", 1);
		info.put("check_result", "");
		info.put("apply_time", Util.now());
		String[][] docs = { { "headImageFile", "head_image" }, { "idImageFile", "id_image" }, { "certificateImageFile", "certificate_image" } };
		for (String[] d : docs) {
			Request.Upload f = r.file(d[0]);
			if (f != null) {
				info.put(d[1], f.url);
			}
		}
		return Reply.ok();
	}

	/**
	 * The platform's review of a home-visit application (no app screen calls it; for tests and
	 * people running the start): huserid, status 2 = approve or 3 = reject, check_result = reason.
	 */
	private Object adminCheckComeService(Request r) {
		Row info = serviceInfo(r.store(), r.text("huserid"));
		if (info == null) {
			return Reply.fail(1, "no application from " + r.text("huserid"));
		}
		long status = r.number("status", 0);
		if (status != 2 && status != 3) {
			return Reply.fail(1, "status must be 2 (approve) or 3 (reject)");
		}
		info.put("is_apply_come_service", status);
		info.put("check_result", r.text("check_result"));
		if (status == 3) {
			info.put("is_open_come_service", 0);
		}
		return Reply.ok();
	}

	/** Stores the Base64 avatar and answers its URL in head_img. */
	private Object updateUserHeadImg(Request r) throws Exception {
		Row u = Users.need(r.store(), r.get("userid"), 1);
		String url = r.server().saveBase64Image(r.get("head_img"));
		if (url == null) {
			return Reply.fail(2, "head_img holds no image");
		}
		u.put("head_img", url);
		return Reply.ok("head_img", url);
	}

	// ---------------------------------------------------------------- cities

	/** Hot cities (all of them opened), in their sort order. */
	private Object hotCityList(Request r) {
		List<Row> list = new ArrayList<Row>();
		for (Row c : sorted(r.store().where("city", row -> row.is("is_hot", 1)))) {
			list.add(Row.of("city_name", c.str("city_name"), "city_code", cityCode(c)));
		}
		return Reply.page(list, 1, Math.max(1, list.size()));
	}

	private Object isOpenCity(Request r) {
		final String code = r.text("cityCode");
		Row c = r.store().first("city", row -> cityCode(row).equals(code) || row.str("city_name").equals(code));
		return Reply.ok("isOpenCity", c != null && c.is("is_open", 1) ? "1" : "0");
	}

	static String cityCode(Row c) {
		String code = c.str("city_code");
		return code.isEmpty() ? Util.text(c.id()) : code;
	}

	// ---------------------------------------------------------------- helpers

	static Row advertView(Row a) {
		return Row.of("advert_id", a.id(), "showpic", a.str("showpic"), "advert_desc", a.str("advert_desc"),
				"advert_type", a.lng("advert_type"), "groupbuy_id", a.lng("groupbuy_id"), "advert_address", a.str("advert_address"));
	}

	/** Rows by their "sort" field, then id. */
	static List<Row> sorted(List<Row> rows) {
		List<Row> l = new ArrayList<Row>(rows);
		Collections.sort(l, Comparator.comparingLong((Row x) -> x.lng("sort")).thenComparingLong(Row::id));
		return l;
	}
}
