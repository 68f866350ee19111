// Backend replacement (stubs/server): group buying: deal lists (category, area, sort, advert),
// deal detail and its HTML page, the deal's branch salons, reviews, orders (create, change, pay
// from balance / points or with a third-party trade number, list, detail, delete, refund) and the
// reviews written after an order (deal, stylist, home-visit order).
// (groupbuyIndexInfo, the group-buy home, is StartApi's; genOutTradNo, the trade numbers the
// balance payment uses, is ReserveApi's.)
//
// Tables (seed.json):
//   groupbuy          see StartApi; also groupbuy_type (1 洗发 2 剪发 3 烫发 5 染发 6 养护 7 接发
//                     8 假发 9 造型), groupbuy_max_num, package_info [{package_name, package_num,
//                     package_price, package_sort}], advert_id, createtime
//   tenant            id, tenant_name
//   groupbuy_order    id, order_sn, cuserid, tenant_id, groupbuy_id, shop_id, shop_name, projec_name,
//                     order_mobile, groupbuy_num, all_price (= deal price x count, computed here),
//                     pay_status (0 unpaid, 1 paid, 2 consumed, 3 refunded, 5 refund pending),
//                     paymethod (1 Alipay, 3 WeChat, 4 balance), out_trade_no, de_score,
//                     account_pay_money, random_code, spenddate, comment_status (0/1),
//                     refundment_type, createtime, pay_time
//   groupbuy_comment  id, groupbuy_id, order_id, user_id, user_name, shop_id, content,
//                     server_level, comment_level, envir_level, createtime
// Written for other areas: hairstyle_comment (UserApi's: a review of a stylist, with random_code);
// the pre-buy order (ReserveApi's "prebuy_order") with that random_code gets comment_status 1.
// Failures: 1 = no such deal / order / user, 2 = wrong state, 3 = not your order, 4 = points not
// usable, 5 = too little balance / nothing paid / empty review.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

public final class GroupBuyApi implements Api {

	static final String DEAL = "groupbuy";
	static final String ORDER = "groupbuy_order";
	static final String COMMENT = "groupbuy_comment";

	@Override
	public void register(Server s) {
		s.on("queryGroupbuyList.do", this::queryList);
		s.on("advertGroupbuyList.do", this::advertList);
		s.on("groupbuyDetail.do", this::detail);
		s.on("groupbuyDetailForHtml.do", this::detailHtml);
		s.on("getShopPageListByGroupbuy.do", this::shops);
		s.on("groupbuyCommentList.do", this::commentList);
		s.on("saveGroupbuyOrder.do", this::saveOrder);
		s.on("updateGroupbuyOrder.do", this::updateOrder);
		s.on("confirmGroupbuyOrder.do", this::confirmOrder);
		s.on("myGroupbuyOrderList.do", this::myOrders);
		s.on("deleteGroupbuy.do", this::deleteOrders);
		s.on("getGroupbuyOrderDetail.do", this::orderDetail);
		s.on("refundmentGroupbuyOrder.do", this::refund);
		s.on("addCommentToGroupbuy.do", this::addDealComment);
		s.on("addCommentToHairStyle.do", this::addStylistComment);
		s.on("addServiceCommentToHairStyle.do", this::addServiceComment);
	}

	// ---------------------------------------------------------------- deals

	/** Deals on sale, filtered by category (0 = all), city and area, sorted by sort_type 1-6. */
	private Object queryList(Request r) {
		final Store s = r.store();
		final long type = r.number("groupbuyBean.groupbuy_type", 0);
		final String city = r.text("groupbuyBean.cityid");
		final String area = r.text("groupbuyBean.areaid");
		final double lat = r.decimal("groupbuyBean.latitude", 0), lng = r.decimal("groupbuyBean.longitude", 0);
		List<Row> deals = s.where(DEAL, g -> !g.is("status", 0) && (type == 0 || g.is("groupbuy_type", type))
				&& (city.isEmpty() || city.equals("0") || g.is("cityid", city))
				&& (area.isEmpty() || area.equals("0") || g.is("areaid", area)
						|| s.count("shop", x -> x.is("tenant_id", g.get("tenant_id")) && x.is("areaid", area)) > 0));
		List<Row> out = new ArrayList<Row>();
		for (Row g : deals) {
			out.add(listView(s, g, lat, lng));
		}
		Comparator<Row> c;
		switch ((int) r.number("groupbuyBean.sort_type", 1)) {
		case 2:
			c = Comparator.comparingDouble((Row x) -> -x.dbl("_level"));
			break;
		case 3:
			c = Comparator.comparingLong((Row x) -> -x.id());
			break;
		case 4:
			c = Comparator.comparingLong((Row x) -> -x.lng("groupbuy_num"));
			break;
		case 5:
			c = Comparator.comparingDouble((Row x) -> x.dbl("groupbuy_price"));
			break;
		case 6:
			c = Comparator.comparingDouble((Row x) -> -x.dbl("groupbuy_price"));
			break;
		default:
			c = Comparator.comparingDouble((Row x) -> x.dbl("distance"));
		}
		Collections.sort(out, c.thenComparingLong(Row::id));
		for (Row x : out) {
			x.remove("_level");
		}
		return Reply.page(out, r, 15);
	}

	/** Deals an advert links to (its groupbuy_id, or deals carrying its advert_id). */
	private Object advertList(Request r) {
		Store s = r.store();
		final long advertId = r.number("groupbuyBean.advert_id", 0);
		Row advert = s.get("advert", advertId);
		final long linked = advert == null ? -1 : advert.lng("groupbuy_id");
		double lat = r.decimal("groupbuyBean.latitude", 0), lng = r.decimal("groupbuyBean.longitude", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row g : s.where(DEAL, g -> !g.is("status", 0) && (g.id() == linked || g.is("advert_id", advertId)))) {
			Row v = listView(s, g, lat, lng);
			v.remove("_level");
			out.add(v);
		}
		return Reply.page(out, r, 15);
	}

	private static Row listView(Store s, Row g, double lat, double lng) {
		Row shop = Util.nearestShop(s, g, lat, lng);
		return Row.of("id", g.id(), "is_without_reserve", g.lng("is_without_reserve"),
				"distance", shop == null ? 0 : Util.distanceKm(lat, lng, shop.get("latitude"), shop.get("longitude")),
				"cost_price", g.dbl("cost_price"), "groupbuy_name", g.str("groupbuy_name"),
				"groupbuy_num", g.lng("groupbuy_num"), "groupbuy_price", g.dbl("groupbuy_price"),
				"showpic", Util.firstImage(g), "shopname", shop == null ? "" : shop.str("shopname"),
				"mapShowShopname", shop == null ? "" : shop.str("shopname"),
				"longitude", shop == null ? "" : shop.str("longitude"), "latitude", shop == null ? "" : shop.str("latitude"),
				"_level", averageLevel(s, g.id()));
	}

	/** The deal, its nearest salon, review totals and up to four other deals. */
	private Object detail(Request r) {
		Store s = r.store();
		Row g = s.get(DEAL, r.get("groupbuyBean.id"));
		if (g == null) {
			return Reply.fail(1, "no such deal");
		}
		Row shop = Util.nearestShop(s, g, r.decimal("groupbuyBean.latitude", 0), r.decimal("groupbuyBean.longitude", 0));
		Row d = new Row();
		d.put("id", String.valueOf(g.id()));
		d.put("tenant_id", g.lng("tenant_id"));
		for (String k : new String[] { "groupbuy_name", "groupbuy_short_name", "groupbuy_max_num", "groupbuy_num",
				"is_common_use", "valid_date", "is_without_reserve", "is_recommend", "groupbuy_type", "groupbuy_sort",
				"package_type", "starttime", "endtime", "use_rule", "package_desc", "back_cash", "back_score" }) {
			d.put(k, g.str(k));
		}
		d.put("groupbuy_price", Util.moneyText(g.dbl("groupbuy_price")));
		d.put("cost_price", Util.moneyText(g.dbl("cost_price")));
		d.put("groupbuy_status", g.str("status"));
		d.put("total_comment_level", String.valueOf(Math.round(averageLevel(s, g.id()))));
		d.put("groupbuyCommentCount", String.valueOf(s.count(COMMENT, c -> c.is("groupbuy_id", g.id()))));
		d.put("showpicfile", Reply.showFiles(g.list("images")));
		d.put("package_info", Reply.asText(g.list("package_info")));
		d.put("shopCount", s.where("shop", "tenant_id", g.get("tenant_id")).size());
		d.put("tenant_name", tenantName(s, g.get("tenant_id")));
		d.put("shopid", shop == null ? "" : String.valueOf(shop.id()));
		for (String k : new String[] { "shopname", "telephone", "address", "longitude", "latitude" }) {
			d.put(k, shop == null ? "" : shop.str(k));
		}
		d.put("shop_total_comment_level", shop == null ? "0" : String.valueOf(shop.lng("total_comment_level")));
		d.put("distance", shop == null ? "" : String.valueOf(Util.distanceKm(r.get("groupbuyBean.latitude"),
				r.get("groupbuyBean.longitude"), shop.get("latitude"), shop.get("longitude"))));
		List<Row> others = new ArrayList<Row>();
		for (Row o : s.where(DEAL, x -> x.id() != g.id() && !x.is("status", 0))) {
			if (others.size() < 4) {
				others.add(Row.of("id", o.id(), "groupbuy_num", o.lng("groupbuy_num"), "groupbuy_name", o.str("groupbuy_name"),
						"cost_price", o.dbl("cost_price"), "groupbuy_price", o.dbl("groupbuy_price"), "showpic", Util.firstImage(o)));
			}
		}
		return Reply.ok("groupbuyDetail", d, "randList", others);
	}

	/** The deal's long description as an HTML page. */
	private Object detailHtml(Request r) {
		Row g = r.store().get(DEAL, r.get("groupbuyBean.id"));
		if (g == null) {
			return Raw.html("<html><body><p>团购不存在</p></body></html>");
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
				.append(esc(g.str("groupbuy_name"))).append("</title></head><body><h3>")
				.append(esc(g.str("groupbuy_name"))).append("</h3><p>").append(esc(g.str("package_desc")))
				.append("</p><table>");
		for (Object o : g.list("package_info")) {
			Row p = new Row(Json.parseObject(Json.write(o)));
			sb.append("<tr><td>").append(esc(p.str("package_name"))).append("</td><td>").append(p.str("package_num"))
					.append("次</td><td>").append(p.str("package_price")).append("元</td></tr>");
		}
		sb.append("</table><p>").append(esc(g.str("use_rule"))).append("</p></body></html>");
		return Raw.html(sb.toString());
	}

	private static String esc(String t) {
		return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The tenant's salons where the deal applies, nearest first. */
	private Object shops(Request r) {
		Store s = r.store();
		String tenant = r.text("tenant_id");
		Row g = s.get(DEAL, r.get("groupbuy_id"));
		if (g != null) {
			tenant = g.str("tenant_id");
		}
		final String lat = r.text("latitude"), lng = r.text("longitude");
		List<Row> out = new ArrayList<Row>();
		for (Row x : s.where("shop", "tenant_id", tenant)) {
			out.add(Row.of("shopid", x.id(), "shopname", x.str("shopname"), "total_comment", x.lng("total_comment"),
					"total_comment_level", x.lng("total_comment_level"), "address", x.str("address"),
					"telephone", x.str("telephone"), "showpic", Util.firstImage(x), "showpicfile", Reply.showFiles(x.list("images")),
					"longitude", x.str("longitude"), "latitude", x.str("latitude"), "is_auth", x.lng("is_auth"),
					"distance", Util.distanceKm(lat, lng, x.get("latitude"), x.get("longitude"))));
		}
		Collections.sort(out, Comparator.comparingDouble((Row x) -> x.dbl("distance")).thenComparingLong(x -> x.lng("shopid")));
		return Reply.page(out, r, 15);
	}

	/** Reviews of the deal, newest first. */
	private Object commentList(Request r) {
		Store s = r.store();
		List<Row> rows = s.where(COMMENT, "groupbuy_id", r.text("commentBean.groupbuy_id"));
		Collections.sort(rows, Comparator.comparingLong((Row c) -> -c.id()));
		List<Row> out = new ArrayList<Row>();
		for (Row c : rows) {
			Row u = Users.byId(s, c.get("user_id"));
			out.add(Row.of("comment_object_type", 1, "user_id", c.lng("user_id"),
					"user_name", u == null ? c.str("user_name") : u.str("nickname"), "head_img", u == null ? "" : u.str("head_img"),
					"content", c.str("content"), "createtime", c.str("createtime"), "is_fxs", u == null ? 0 : u.lng("is_fxs"),
					"envir_level", c.lng("envir_level"), "server_level", c.lng("server_level"), "comment_level", c.lng("comment_level")));
		}
		return Reply.ok("commentList", out);
	}

	// ---------------------------------------------------------------- orders

	/** A new unpaid order; all_price = the deal's price x groupbuy_num. */
	private Object saveOrder(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("orderBean.cuserid"), 1);
		Row g = s.get(DEAL, r.get("orderBean.groupbuy_id"));
		if (g == null || g.is("status", 0)) {
			return Reply.fail(1, "no such deal on sale");
		}
		long num = r.number("orderBean.groupbuy_num", 0);
		if (num < 1) {
			return Reply.fail(2, "count must be at least 1");
		}
		Row o = s.insert(ORDER, Row.of("order_sn", "T" + stamp() + (s.table(ORDER).size() + 1),
				"cuserid", u.id(), "tenant_id", g.lng("tenant_id"), "groupbuy_id", g.id(),
				"shop_id", r.number("orderBean.shop_id", 0), "shop_name", r.text("orderBean.shop_name"),
				"projec_name", g.str("groupbuy_name"), "order_mobile", r.text("orderBean.order_mobile"),
				"groupbuy_num", num, "all_price", Util.money(g.dbl("groupbuy_price") * num), "pay_status", 0,
				"comment_status", 0, "random_code", "", "createtime", Util.now()));
		return Reply.ok("groupbuyOrderId", o.id());
	}

	/** Changes count and phone of an unpaid order; the total follows the count. */
	private Object updateOrder(Request r) {
		Store s = r.store();
		Row o = needOrder(s, r.get("orderBean.id"));
		if (!o.is("pay_status", 0)) {
			return Reply.fail(2, "order already paid");
		}
		long num = r.number("orderBean.groupbuy_num", 0);
		if (num < 1) {
			return Reply.fail(2, "count must be at least 1");
		}
		Row g = s.get(DEAL, o.get("groupbuy_id"));
		o.put("groupbuy_num", num);
		o.put("all_price", Util.money((g == null ? 0 : g.dbl("groupbuy_price")) * num));
		if (!r.text("orderBean.order_mobile").isEmpty()) {
			o.put("order_mobile", r.text("orderBean.order_mobile"));
		}
		return Reply.ok();
	}

	/**
	 * Pays an unpaid order: de_score points (100 points = 1 yuan, at most half the total) and
	 * account_pay_money from the balance; paymethod 4 (balance) must cover the total with these,
	 * 1/3 (Alipay/WeChat) pay the rest outside. Then pay_status 1, a consume code, sold count up.
	 */
	private Object confirmOrder(Request r) {
		Store s = r.store();
		Row o = needOrder(s, r.get("orderBean.id"));
		if (!o.is("cuserid", r.text("orderBean.cuserid"))) {
			return Reply.fail(3, "not your order");
		}
		if (!o.is("pay_status", 0)) {
			return Reply.fail(2, "order already paid");
		}
		Row u = Users.need(s, o.get("cuserid"), 1);
		long points = r.number("orderBean.de_score", 0);
		double scoreMoney = points / 100.0;
		double total = o.dbl("all_price");
		if (points < 0 || points > u.lng("score") || scoreMoney > total / 2) {
			return Reply.fail(4, "points not usable");
		}
		double fromBalance = Util.money(r.decimal("orderBean.account_pay_money", 0));
		if (fromBalance < 0 || fromBalance > Util.money(u.dbl("balance"))) {
			return Reply.fail(5, "balance too low");
		}
		long method = r.number("orderBean.paymethod", 0);
		if (method == 4 && Util.money(fromBalance + scoreMoney) < Util.money(total)) {
			return Reply.fail(5, "balance too low");
		}
		if (method != 4 && r.text("orderBean.out_trade_no").isEmpty()) {
			return Reply.fail(5, "nothing paid");
		}
		u.put("balance", Util.money(u.dbl("balance") - fromBalance));
		if (points > 0) {
			Users.addScore(s, u, -points, "groupbuy de_score");
		}
		String code;
		do {
			code = String.valueOf(10000000 + ThreadLocalRandom.current().nextInt(90000000));
		} while (s.first(ORDER, "random_code", code) != null);
		o.put("pay_status", 1);
		o.put("paymethod", method);
		o.put("out_trade_no", r.text("orderBean.out_trade_no"));
		o.put("de_score", points);
		o.put("account_pay_money", fromBalance);
		o.put("random_code", code);
		o.put("pay_time", Util.now());
		Row g = s.get(DEAL, o.get("groupbuy_id"));
		if (g != null) {
			g.put("groupbuy_num", g.lng("groupbuy_num") + o.lng("groupbuy_num"));
		}
		return Reply.ok("orderInfo", Row.of("random_code", code, "id", o.id()));
	}

	/** The user's orders: pay_status 0 = unpaid, 1 = all paid ones (1, 2, 3, 5); newest first. */
	private Object myOrders(Request r) {
		Store s = r.store();
		final boolean unpaid = r.number("orderBean.pay_status", 0) == 0;
		final String user = r.text("orderBean.cuserid");
		List<Row> rows = s.where(ORDER, o -> o.is("cuserid", user) && (unpaid ? o.is("pay_status", 0) : !o.is("pay_status", 0)));
		Collections.sort(rows, Comparator.comparingLong((Row o) -> -o.id()));
		List<Row> out = new ArrayList<Row>();
		for (Row o : rows) {
			Row g = s.get(DEAL, o.get("groupbuy_id"));
			out.add(Row.of("id", o.id(), "tenant_id", o.lng("tenant_id"), "groupbuy_id", o.lng("groupbuy_id"),
					"groupbuy_name", g == null ? o.str("projec_name") : g.str("groupbuy_name"),
					"groupbuy_short_name", g == null ? "" : g.str("groupbuy_short_name"), "groupbuy_num", o.lng("groupbuy_num"),
					"all_price", o.dbl("all_price"), "pay_status", o.lng("pay_status"), "comment_status", o.lng("comment_status"),
					"shop_id", o.lng("shop_id"), "showpic", g == null ? "" : Util.firstImage(g)));
		}
		return Reply.page(out, r, 15);
	}

	/** Deletes the listed orders; only unpaid or refunded ones may go (else rc 2, none deleted). */
	private Object deleteOrders(Request r) {
		Store s = r.store();
		List<Row> rows = new ArrayList<Row>();
		for (String id : r.text("groupbuyBean.groupbuyOrderIds").split(",")) {
			if (id.trim().isEmpty()) {
				continue;
			}
			Row o = needOrder(s, id.trim());
			if (!o.is("pay_status", 0) && !o.is("pay_status", 3)) {
				return Reply.fail(2, "order " + o.id() + " is paid");
			}
			rows.add(o);
		}
		for (Row o : rows) {
			s.remove(ORDER, o.id());
		}
		return Reply.ok();
	}

	private Object orderDetail(Request r) {
		Store s = r.store();
		Row o = needOrder(s, r.get("orderBean.id"));
		Row g = s.get(DEAL, o.get("groupbuy_id"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("id", String.valueOf(o.id()));
		d.put("tenant_id", o.lng("tenant_id"));
		d.put("groupbuy_id", o.str("groupbuy_id"));
		d.put("showpic", g == null ? "" : Util.firstImage(g));
		d.put("groupbuy_name", g == null ? o.str("projec_name") : g.str("groupbuy_name"));
		d.put("groupbuy_price", g == null ? "" : Util.moneyText(g.dbl("groupbuy_price")));
		d.put("cost_price", g == null ? "" : Util.moneyText(g.dbl("cost_price")));
		d.put("all_price", Util.moneyText(o.dbl("all_price")));
		d.put("groupbuy_num", o.str("groupbuy_num"));
		d.put("random_code", o.str("random_code"));
		for (String k : new String[] { "starttime", "endtime", "package_desc" }) {
			d.put(k, g == null ? "" : g.str(k));
		}
		d.put("package_info", g == null ? "[]" : Reply.asText(g.list("package_info")));
		d.put("order_mobile", o.str("order_mobile"));
		d.put("order_sn", o.str("order_sn"));
		d.put("spenddate", o.str("spenddate"));
		d.put("tenant_name", tenantName(s, o.get("tenant_id")));
		d.put("total_comment_level", String.valueOf(Math.round(averageLevel(s, o.lng("groupbuy_id")))));
		d.put("groupbuyCommentCount", String.valueOf(s.count(COMMENT, c -> c.is("groupbuy_id", o.get("groupbuy_id")))));
		return Reply.ok("groupbuyOrderDetail", d);
	}

	/**
	 * Refund of a paid, unused order: the money paid goes back to the balance, the points back to
	 * the user; payStatus "3". A consumed order answers payStatus "2" and stays as it is.
	 */
	private Object refund(Request r) {
		Store s = r.store();
		Row o = needOrder(s, r.get("orderBean.id"));
		if (!o.is("cuserid", r.text("orderBean.cuserid"))) {
			return Reply.fail(3, "not your order");
		}
		if (o.is("pay_status", 0)) {
			return Reply.fail(2, "order not paid");
		}
		if (o.is("pay_status", 1)) {
			Row u = Users.need(s, o.get("cuserid"), 1);
			double money = Util.money(o.dbl("all_price") - o.lng("de_score") / 100.0);
			u.put("balance", Util.money(u.dbl("balance") + money));
			if (o.lng("de_score") > 0) {
				Users.addScore(s, u, o.lng("de_score"), "groupbuy refund");
			}
			o.put("pay_status", 3);
			o.put("refundment_type", r.text("orderBean.refundment_type"));
		}
		return Reply.ok("payStatus", o.str("pay_status"));
	}

	// ---------------------------------------------------------------- reviews

	/** Review of a consumed, not yet reviewed order of the user; then comment_status 1. */
	private Object addDealComment(Request r) {
		Store s = r.store();
		Row o = needOrder(s, r.get("commentBean.order_id"));
		if (!o.is("cuserid", r.text("commentBean.user_id"))) {
			return Reply.fail(3, "not your order");
		}
		if (!o.is("pay_status", 2) || o.is("comment_status", 1)) {
			return Reply.fail(2, "order is not awaiting a review");
		}
		String content = r.text("commentBean.content");
		if (content.isEmpty()) {
			return Reply.fail(5, "empty review");
		}
		s.insert(COMMENT, Row.of("groupbuy_id", o.lng("groupbuy_id"), "order_id", o.id(), "user_id", o.lng("cuserid"),
				"user_name", r.text("commentBean.user_name"), "shop_id", r.number("commentBean.shop_id", 0), "content", content,
				"server_level", level(r, "server_level"), "comment_level", level(r, "comment_level"),
				"envir_level", level(r, "envir_level"), "createtime", Util.now()));
		o.put("comment_status", 1);
		return Reply.ok();
	}

	/** Review of a stylist after an in-store (pre-buy) order, found by its random_code. */
	private Object addStylistComment(Request r) {
		Store s = r.store();
		Row stylist = Users.need(s, r.get("commentBean.hairstyle_id"), 1);
		if (!Users.isStylist(stylist)) {
			return Reply.fail(1, "not a stylist");
		}
		Users.need(s, r.get("commentBean.user_id"), 1);
		String content = r.text("commentBean.content");
		if (content.isEmpty()) {
			return Reply.fail(5, "empty review");
		}
		String code = r.text("commentBean.random_code");
		s.insert("hairstyle_comment", Row.of("user_id", r.number("commentBean.user_id", 0), "hairstyle_id", stylist.id(),
				"shop_id", r.number("commentBean.shop_id", 0), "content", content,
				"server_level", level(r, "server_level"), "comment_level", level(r, "comment_level"),
				"envir_level", level(r, "envir_level"), "random_code", code, "images", new ArrayList<Object>(),
				"is_effect", 1, "createtime", Util.now()));
		if (!code.isEmpty()) {
			for (Row o : s.where("prebuy_order", "random_code", code)) {
				o.put("comment_status", 1);
			}
		}
		return Reply.ok();
	}

	/** Review of a home-visit order: the same as VisitApi's addServiceCommentNew without photos. */
	private Object addServiceComment(Request r) {
		return r.server().call("addServiceCommentNew.do", r.params());
	}

	private static int level(Request r, String name) {
		return (int) Math.max(1, Math.min(5, r.number("commentBean." + name, 5)));
	}

	// ---------------------------------------------------------------- helpers

	private static String stamp() {
		return Util.nowTime().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
	}

	private static Row needOrder(Store s, Object id) {
		Row o = s.get(ORDER, id);
		if (o == null) {
			throw Reply.failure(1, "no such order " + Util.text(id));
		}
		return o;
	}

	private static double averageLevel(Store s, final long dealId) {
		List<Row> cs = s.where(COMMENT, c -> c.is("groupbuy_id", dealId));
		if (cs.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Row c : cs) {
			sum += c.dbl("comment_level");
		}
		return sum / cs.size();
	}

	private static String tenantName(Store s, Object tenantId) {
		Row t = s.get("tenant", tenantId);
		return t == null ? "" : t.str("tenant_name");
	}
}
