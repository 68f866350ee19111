// Backend replacement (stubs/server): the endpoints of search and salons (salon lists and detail,
// a salon's stylists, asking a salon for certification, stylist / customer / show search) and of
// the fashion news (information lists and their HTML pages).
//
// Tables read or written here (other groups share them; fields beyond these are free):
//   shop          id, shopname, address, telephone, longitude, latitude, showpic, images[],
//                 cityid, areaid, is_auth (1 = certified), total_comment, total_comment_level
//                 (0..5), views (clicks), is_recommend (0/1; missing = recommended)
//   shop_auth     shop_id, user_id, status (0 pending, 1 approved), createtime; also written by
//                 LoginApi.updateUserCityAndBindShop
//   user          see Users (is_fxs, is_star_teacher, sex, cityid, areaid, shop_id, is_valida,
//                 fxs_verify, userjob, is_reserve, views)
//   star_show     see ShowApi (hairstyle, hairtype, piao_count, rose_count, bomb_count,
//                 dp_count, is_effect)
//   information   id, info_type (1 focus, 2 hair pictures, 3 people news, 4 masters' words),
//                 info_title, show_content (summary), showpic, createtime, is_recommend,
//                 content (HTML body of the page), images[] and texts[] (type 2: one text a picture)
// informationDetailForHtml.do and /groupby_view.html (FashionDetailActivity's page: the newest focus
// article) answer HTML.
//
// Distances are great-circle km from the latitude/longitude the client sends (Util.distanceKm).
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public final class SearchApi implements Api {

	@Override
	public void register(Server s) {
		s.on("getShopPagesListV2.do", this::shopList);
		s.on("getShopPagesListForRecommend.do", this::recommendShops);
		s.on("getShopInfoByUserid.do", this::shopOfUser);
		s.on("getShopRecommendHairStyleList.do", this::shopStylists);
		s.on("applyShopAuth.do", this::applyShopAuth);
		s.on("queryUser.do", this::queryUser);
		s.on("queryCustomer.do", this::queryCustomer);
		s.on("queryStarShowList.do", this::queryStarShowList);
		s.on("queryInformationList.do", this::informationList);
		s.on("informationDetailForHtml.do", this::informationHtml);
		s.on("groupby_view.html", this::newestFocusHtml);
	}

	// ---------------------------------------------------------------- salons

	/**
	 * Salons of the city (cityid; all when empty or "0"), of the area (areaid "0" = all), by
	 * queryType: 1 nearest first, 2 most reviewed, 3 most clicked.
	 */
	private Object shopList(Request r) {
		return shopPage(r, r.integer("queryType", 1), row -> true);
	}

	/** Recommended salons of the city, ordered as shopList by orderType. */
	private Object recommendShops(Request r) {
		return shopPage(r, r.integer("orderType", 1), row -> !row.is("is_recommend", 0));
	}

	private Row shopPage(Request r, int order, Predicate<Row> extra) {
		final String city = r.text("cityid");
		final String area = r.text("areaid");
		final double lat = r.decimal("latitude", 0);
		final double lng = r.decimal("longitude", 0);
		List<Row> list = new ArrayList<Row>();
		for (Row shop : r.store().where("shop", row -> inRegion(row, city, area) && extra.test(row))) {
			list.add(shopView(shop, lat, lng));
		}
		if (order == 2) {
			list.sort(desc(row -> row.dbl("total_comment")));
		} else if (order == 3) {
			list.sort(desc(row -> row.dbl("views")));
		} else {
			list.sort(Comparator.comparingDouble(row -> row.dbl("distance")));
		}
		return Reply.page(list, r, 15);
	}

	/** The salon of a stylist (user_id); rc 1 when the user or his salon is unknown. */
	private Object shopOfUser(Request r) {
		Store s = r.store();
		Row u = Users.byId(s, r.get("user_id"));
		Row shop = u == null ? null : s.get("shop", u.get("shop_id"));
		if (shop == null) {
			return Reply.fail(1, "no salon");
		}
		return Reply.ok("shopInfo", shopView(shop, 0, 0));
	}

	/** The salon's stylists (shop.shop_id), with the lowest price of their home-visit projects. */
	private Object shopStylists(Request r) {
		final Store s = r.store();
		final long shopId = r.number("shop.shop_id", 0);
		List<Row> list = new ArrayList<Row>();
		for (Row u : s.where("user", row -> Users.isStylist(row) && row.is("shop_id", shopId) && !row.is("is_effect", 0))) {
			Row info = s.first("service_base_info", "huserid", u.id());
			double low = -1;
			for (Row p : s.where("service_project", "huserid", u.id())) {
				if (low < 0 || p.dbl("project_price") < low) {
					low = p.dbl("project_price");
				}
			}
			list.add(Row.of("user_id", Util.text(u.id()), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
					"qual_honour", info == null ? "" : info.str("qual_honour"),
					"low_price", Util.moneyText(Math.max(0, low))));
		}
		return Reply.page(list, r, 5);
	}

	/** A stylist asks a salon to certify him: rc 1 failed, 2 already asked, 3 already certified. */
	private Object applyShopAuth(Request r) {
		Store s = r.store();
		Row u = Users.byId(s, r.get("user_id"));
		final long shopId = r.number("shop_id", 0);
		if (u == null || s.get("shop", shopId) == null || !Users.isStylist(u)) {
			return Reply.fail(1, "cannot apply");
		}
		if (u.is("shop_id", shopId) && u.is("is_valida", 1)) {
			return Reply.fail(3, "already certified");
		}
		final long uid = u.id();
		if (s.first("shop_auth", a -> a.is("shop_id", shopId) && a.is("user_id", uid) && a.is("status", 0)) != null) {
			return Reply.fail(2, "already applied");
		}
		s.insert("shop_auth", Row.of("shop_id", shopId, "user_id", uid, "status", 0, "createtime", Util.now()));
		return Reply.ok();
	}

	private static Row shopView(Row shop, double lat, double lng) {
		List<Object> images = shop.list("images");
		return Row.of("shopid", shop.id(), "shopname", shop.str("shopname"), "address", shop.str("address"),
				"telephone", shop.str("telephone"), "showpic", shop.str("showpic"),
				"showpicfile", Reply.showFiles(images), "longitude", shop.str("longitude"), "latitude", shop.str("latitude"),
				"total_comment", shop.lng("total_comment"), "total_comment_level", shop.lng("total_comment_level"),
				"is_auth", shop.lng("is_auth"), "views", shop.lng("views"),
				"distance", Util.distanceKm(lat, lng, shop.get("latitude"), shop.get("longitude")));
	}

	// ---------------------------------------------------------------- people and shows

	/**
	 * Stylists (is_fxs 1): is_star_teacher 1 = star teachers only; sex 1/2 filters with orderType
	 * 2 (男神/女神); city and area as for salons. orderType 1 nearest (also 2), 3 most followed,
	 * 4 most reviewed.
	 */
	private Object queryUser(Request r) {
		final Store s = r.store();
		final boolean stars = r.number("is_star_teacher", 0) == 1;
		List<Row> found = people(r, row -> Users.isStylist(row) && (!stars || row.is("is_star_teacher", 1)));
		List<Row> list = new ArrayList<Row>();
		for (Row u : sortPeople(s, r, found, 4)) {
			Row shop = s.get("shop", u.get("shop_id"));
			list.add(Row.of("id", u.id(), "nickname", u.str("nickname"), "realname", u.str("realname"),
					"head_img", u.str("head_img"), "latitude", u.str("latitude"), "longitude", u.str("longitude"),
					"address", shop == null ? "" : shop.str("address"), "shopname", shop == null ? "" : shop.str("shopname"),
					"shopid", shop == null ? 0 : shop.id(), "fxs_verify", Util.text(u.lng("fxs_verify")),
					"userjob", u.lng("userjob"), "is_reserve", u.lng("is_reserve"), "showCount", showCount(s, u.id())));
		}
		return Reply.page(list, r, 15);
	}

	/** Customers (is_fxs 0), filtered and ordered as queryUser; 5 = most reviewed. */
	private Object queryCustomer(Request r) {
		final Store s = r.store();
		List<Row> found = people(r, row -> !Users.isStylist(row));
		List<Row> list = new ArrayList<Row>();
		for (Row u : sortPeople(s, r, found, 5)) {
			list.add(Row.of("id", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
					"u_signa", u.str("u_signa"), "showCount", showCount(s, u.id()),
					"latitude", u.str("latitude"), "longitude", u.str("longitude")));
		}
		return Reply.page(list, r, 15);
	}

	private static List<Row> people(Request r, Predicate<Row> kind) {
		final String city = r.text("cityid");
		final String area = r.text("areaid");
		// sex filters only the 男神/女神 sort (orderType 2); the screens keep it set otherwise
		final long sex = r.integer("orderType", 1) == 2 ? r.number("sex", 0) : 0;
		return r.store().where("user", row -> kind.test(row) && !row.is("is_effect", 0)
				&& (sex == 0 || row.is("sex", sex)) && inRegion(row, city, area));
	}

	private static List<Row> sortPeople(final Store s, Request r, List<Row> found, int reviewedOrder) {
		final double lat = r.decimal("latitude", 0);
		final double lng = r.decimal("longitude", 0);
		int order = r.integer("orderType", 1);
		List<Row> list = new ArrayList<Row>(found);
		if (order == 3) {
			list.sort(desc(u -> s.count("follow", f -> f.is("to_user_id", u.id()))));
		} else if (order == reviewedOrder) {
			list.sort(desc(u -> s.count("hairstyle_comment", c -> c.is("hairstyle_id", u.id()) || c.is("to_user_id", u.id()))
					+ s.count("service_comment", c -> c.is("hairstyle_id", u.id()))));
		} else {
			list.sort(Comparator.comparingDouble(u -> Util.distanceKm(lat, lng, u.get("latitude"), u.get("longitude"))));
		}
		return list;
	}

	private static int showCount(Store s, final long userId) {
		return s.count("star_show", v -> v.is("user_id", userId) && !v.is("is_effect", 0));
	}

	/**
	 * Shows by hair style and type (comma lists of codes, "" = any) and by area (the issuer's
	 * areaid; "0" = all), orderType 1 newest, 2 most votes, 3 most roses, 5 most bombs, 6 most
	 * comments.
	 */
	private Object queryStarShowList(Request r) {
		final Store s = r.store();
		final List<String> styles = codes(r.text("hairstyleStr"));
		final List<String> types = codes(r.text("hairtypeStr"));
		final String area = r.text("areaid");
		List<Row> rows = s.where("star_show", v -> !v.is("is_effect", 0)
				&& inRegion(Users.byId(s, v.get("user_id")), "", area)
				&& (styles.isEmpty() || styles.contains(Util.text(v.lng("hairstyle"))))
				&& (types.isEmpty() || types.contains(Util.text(v.lng("hairtype")))));
		int order = r.integer("orderType", 1);
		String key = order == 2 ? "piao_count" : order == 3 ? "rose_count" : order == 5 ? "bomb_count" : order == 6 ? "dp_count" : null;
		if (key == null) {
			rows.sort(ShowApi.NEWEST);
		} else {
			final String k = key;
			rows.sort(desc(v -> v.dbl(k)));
		}
		return Reply.page(ShowApi.views(s, rows), r, 15);
	}

	private static List<String> codes(String text) {
		List<String> out = new ArrayList<String>();
		for (String c : Arrays.asList(text.split(","))) {
			if (!c.trim().isEmpty()) {
				out.add(c.trim());
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- fashion news

	/** Articles of fashionInformationBean.info_type, newest first. */
	private Object informationList(Request r) {
		final long type = r.number("fashionInformationBean.info_type", 0);
		List<Row> rows = r.store().where("information", row -> row.is("info_type", type));
		rows.sort(Comparator.comparing((Row row) -> row.str("createtime")).thenComparingLong(Row::id).reversed());
		List<Row> list = new ArrayList<Row>();
		for (Row a : rows) {
			List<Object> images = a.list("images");
			List<Object> texts = a.list("texts");
			List<Object> textObjs = new ArrayList<Object>();
			for (Object t : texts) {
				textObjs.add(Json.obj("text_content", Util.text(t)));
			}
			list.add(Row.of("id", a.id(), "info_title", a.str("info_title"), "show_content", a.str("show_content"),
					"showpic", a.str("showpic"), "createtime", a.str("createtime"), "is_recommend", a.lng("is_recommend"),
					"image_count", images.size(), "image_content", Reply.showFiles(images),
					"text_content", Json.write(textObjs), "imageWidth", a.lng("imageWidth"), "imageHeight", a.lng("imageHeight")));
		}
		return Reply.page(list, r, 15);
	}

	/** The article's HTML page (fashionInformationBean.id); 404 when unknown. */
	private Object informationHtml(Request r) {
		Row a = r.store().get("information", r.number("fashionInformationBean.id", 0));
		if (a == null) {
			return Raw.text(404, "no such article");
		}
		return informationPage(a);
	}

	private static Raw informationPage(Row a) {
		return Raw.html("<html><head><meta charset=\"utf-8\"><title>" + esc(a.str("info_title")) + "</title></head><body><h3>"
				+ esc(a.str("info_title")) + "</h3><p>" + esc(a.str("createtime")) + "</p>" + a.str("content") + "</body></html>");
	}

	/** FashionDetailActivity's page (/groupby_view.html): the newest focus article (info_type 1). */
	private Object newestFocusHtml(Request r) {
		List<Row> rows = r.store().where("information", row -> row.is("info_type", 1));
		if (rows.isEmpty()) {
			return Raw.html("<html><body></body></html>");
		}
		rows.sort(Comparator.comparing((Row row) -> row.str("createtime")).thenComparingLong(Row::id).reversed());
		return informationPage(rows.get(0));
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// ---------------------------------------------------------------- helpers

	private static boolean inRegion(Row row, String city, String area) {
		return (city.isEmpty() || city.equals("0") || row.is("cityid", city))
				&& (area.isEmpty() || area.equals("0") || row.is("areaid", area));
	}

	private static Comparator<Row> desc(ToDoubleFunction<Row> f) {
		return Comparator.comparingDouble(f).reversed();
	}
}
