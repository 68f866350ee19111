// Backend replacement (stubs/server): custom hair requests ("定制" / "抢单"). A customer publishes
// a request, stylists near it quote a price, the customer picks one quote and pays for it (cash at
// the shop, or online: from the balance; the third-party payments are stand-ins that answer
// unpaid), the stylist serves it and confirms it with the order's code.
//
// Tables owned here (fields beyond these are free):
//   quote_reserve  id (= reserve_id), userid (customer), name, sex (1/2), phone, reserve_project,
//                  hairStyleUse, reserve_date ("yyyy-MM-dd H:mm" as sent), reserve_status (0 active,
//                  1 history: served), isSelected (0/1), huserid (the chosen stylist, 0 = none),
//                  quotePrice (the chosen quote), pay_status ("0" unpaid, "1" ordered/paid,
//                  "2" consumed), order_id (the prebuy_order made for it), comment_status (0/1),
//                  systype, createtime
//   quote          id, reserve_id, huserid (stylist), quotePrice, isSelected (0/1), createtime
// Also written: prebuy_order (ReserveApi's: the order a paid quote makes, kind "quote"), user
// balance. Read: user (Users), shop (shopname, address). The stylist confirms a quote order with
// ReserveApi's getConfirmConsumeInfo / hairStyleConfirmConsume, which move the request to history.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class QuoteApi implements Api {

	static final String REQUESTS = "quote_reserve";
	static final String QUOTES = "quote";

	@Override
	public void register(Server s) {
		s.on("addQuoteReserve.do", this::add);
		s.on("updateQuoteReserve.do", this::update);
		s.on("deleteQuoteReserve.do", this::delete);
		s.on("quoteReserveList.do", this::openList);
		s.on("hairStyleQuoteReserve.do", this::quote);
		s.on("quoteReserveByHuserid.do", this::byStylist);
		s.on("getQuoteReserveByCuserId.do", this::byCustomer);
		s.on("getHairStyleListByReserveId.do", this::quotesOf);
		s.on("selectHairStyleByReserve.do", this::select);
		s.on("consumPaymentForCash.do", this::payCash);
		s.on("consumPaymentForOnline.do", this::payOnline);
		s.on("hairStyleConfirmConsumeForQuote.do", this::confirmForQuote);
	}

	// ---------------------------------------------------------------- the customer's request

	/** Publishes a request. rc 1 = unknown user, 2 = a required field is empty. */
	private Object add(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("preBuyBean.userid"), 1);
		Row q = fill(r, new Row());
		q.set("userid", u.id()).set("reserve_status", 0).set("isSelected", 0).set("huserid", 0).set("quotePrice", 0)
				.set("pay_status", "0").set("order_id", 0).set("comment_status", 0).set("createtime", Util.now());
		s.insert(REQUESTS, q);
		return Reply.ok("reserve_id", q.id());
	}

	/** Edits a request of its owner that no stylist has been chosen for. rc 1 none, 2 empty field, 3 chosen. */
	private Object update(Request r) {
		Store s = r.store();
		Row q = s.get(REQUESTS, r.number("preBuyBean.id", 0));
		if (q == null || !q.is("userid", r.number("preBuyBean.userid", -1))) {
			return Reply.fail(1, "no such request");
		}
		if (q.integer("isSelected") == 1) {
			return Reply.fail(3, "a stylist was already chosen");
		}
		fill(r, q);
		return Reply.ok("reserve_id", q.id());
	}

	private static Row fill(Request r, Row q) {
		String phone = r.get("preBuyBean.phone", "").trim();
		String project = r.get("preBuyBean.reserve_project", "").trim();
		String date = r.get("preBuyBean.reserve_date_str", "").trim().replaceAll("\\s+", " ");
		if (phone.isEmpty() || project.isEmpty() || date.isEmpty()) {
			throw Reply.failure(2, "phone, project and date are required");
		}
		return q.set("name", r.get("preBuyBean.name", "")).set("sex", r.integer("preBuyBean.sex", 1)).set("phone", phone)
				.set("reserve_project", project).set("hairStyleUse", r.get("preBuyBean.hairStyleUse", ""))
				.set("reserve_date", date).set("systype", r.get("preBuyBean.systype", ""));
	}

	/** Deletes a request and its quotes; rc 1 none, 2 already paid. */
	private Object delete(Request r) {
		Store s = r.store();
		final long id = r.number("reserveid", 0);
		Row q = s.get(REQUESTS, id);
		if (q == null) {
			return Reply.fail(1, "no such request");
		}
		if (!"0".equals(q.str("pay_status"))) {
			return Reply.fail(2, "already paid");
		}
		s.remove(REQUESTS, id);
		s.delete(QUOTES, Store.eq("reserve_id", id));
		return Reply.ok();
	}

	/** The customer's requests: reserve_status 0 active (MyReleaseOrder), 1 history (SpendOrder). */
	private Object byCustomer(Request r) {
		Store s = r.store();
		long cuserid = r.number("cuserid", 0);
		int status = r.integer("reserve_status", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row q : newestFirst(s.where(REQUESTS, x -> x.is("userid", cuserid) && x.integer("reserve_status") == status))) {
			if (status == 0) {
				// the nickname shown: the chosen stylist's once one is chosen, else the customer's own
				Row u = Users.byId(s, q.get(q.integer("isSelected") == 1 ? "huserid" : "userid"));
				out.add(Row.of("reserve_id", q.id(), "userid", q.lng("userid"), "phone", q.str("phone"), "hairStyleUse",
						q.str("hairStyleUse"), "pay_status", q.str("pay_status"), "isSelected", q.integer("isSelected"), "huserid",
						q.lng("huserid"), "quoteCount", s.count(QUOTES, Store.eq("reserve_id", q.id())), "reserve_date",
						q.str("reserve_date"), "reserve_project", q.str("reserve_project"), "nickname",
						u == null ? q.str("name") : u.str("nickname")));
			} else {
				out.add(spendOrder(s, q, Users.byId(s, q.get("huserid")), null));
			}
		}
		return Reply.page(out, r, 15);
	}

	// ---------------------------------------------------------------- the stylist's side

	/** Open requests (active, no stylist chosen) nearest first, with whether huserid already quoted. */
	private Object openList(Request r) {
		Store s = r.store();
		long huserid = r.number("huserid", 0);
		Row me = Users.byId(s, huserid);
		String lat = r.get("latitude", "");
		String lng = r.get("longitude", "");
		if ((lat.isEmpty() || "0".equals(lat)) && me != null) {
			lat = me.str("latitude");
			lng = me.str("longitude");
		}
		List<Row> out = new ArrayList<Row>();
		for (Row q : s.where(REQUESTS, x -> x.integer("reserve_status") == 0 && x.integer("isSelected") == 0)) {
			Row c = Users.byId(s, q.get("userid"));
			if (c == null || c.id() == huserid) {
				continue;
			}
			boolean quoted = s.first(QUOTES, x -> x.is("reserve_id", q.id()) && x.is("huserid", huserid)) != null;
			out.add(Row.of("reserve_id", q.id(), "userid", c.id(), "nickname", c.str("nickname"), "head_img", c.str("head_img"),
					"sex", q.integer("sex"), "hairStyleUse", q.str("hairStyleUse"), "reserve_date", q.str("reserve_date"),
					"reserve_project", q.str("reserve_project"), "hairStyleId", quoted ? huserid : 0, "to_reserve_num",
					s.count(REQUESTS, x -> x.is("userid", c.id()) && x.integer("reserve_status") == 1), "distance",
					Util.distanceKm(lat, lng, c.get("latitude"), c.get("longitude"))));
		}
		out.sort(Comparator.comparingDouble((Row x) -> x.dbl("distance")));
		return Reply.page(out, r, 15);
	}

	/** A stylist quotes a price. rc 1 = no open request / not a stylist / bad price, 2 = already quoted. */
	private Object quote(Request r) {
		Store s = r.store();
		long id = r.number("reserveid", 0);
		long huserid = r.number("huserid", 0);
		Row q = s.get(REQUESTS, id);
		Row h = Users.byId(s, huserid);
		if (q == null || q.integer("reserve_status") != 0 || q.integer("isSelected") == 1 || h == null || !Users.isStylist(h)) {
			return Reply.fail(1, "request closed or not a stylist");
		}
		if (s.first(QUOTES, x -> x.is("reserve_id", id) && x.is("huserid", huserid)) != null) {
			return Reply.fail(2, "already quoted");
		}
		double price = r.decimal("quotePrice", 0);
		if (price <= 0) {
			return Reply.fail(1, "price must be positive");
		}
		s.insert(QUOTES, Row.of("reserve_id", id, "huserid", huserid, "quotePrice", Util.money(price), "isSelected", 0,
				"createtime", Util.now()));
		return Reply.ok();
	}

	/** Requests where huserid was chosen: reserve_status 0 to serve, 1 served (SpendOrder). */
	private Object byStylist(Request r) {
		Store s = r.store();
		long huserid = r.number("huserid", 0);
		int status = r.integer("reserve_status", 0);
		Row me = Users.byId(s, huserid);
		List<Row> out = new ArrayList<Row>();
		for (Row q : newestFirst(s.where(REQUESTS, x -> x.is("huserid", huserid) && x.integer("isSelected") == 1
				&& x.integer("reserve_status") == status))) {
			out.add(spendOrder(s, q, Users.byId(s, q.get("userid")), me));
		}
		return Reply.page(out, r, 15);
	}

	/** The client's SpendOrder: who = the other party shown (nickname, head_img, sex). */
	private static Row spendOrder(Store s, Row q, Row who, Row me) {
		Row order = s.get(ReserveApi.ORDERS, q.get("order_id"));
		Row c = Users.byId(s, q.get("userid"));
		double distance = me == null || c == null ? 0
				: Util.distanceKm(me.get("latitude"), me.get("longitude"), c.get("latitude"), c.get("longitude"));
		return Row.of("reserve_id", q.id(), "userid", q.lng("userid"), "huserid", q.lng("huserid"), "comment_status",
				q.integer("comment_status"), "pay_status", q.str("pay_status"), "distance", distance, "hairStyleUse",
				q.str("hairStyleUse"), "reserve_date", q.str("reserve_date"), "random_code",
				order == null ? "" : order.str("random_code"), "reserve_project", q.str("reserve_project"), "nickname",
				who == null ? "" : who.str("nickname"), "sex", who == null ? 1 : who.integer("sex"), "head_img",
				who == null ? "" : who.str("head_img"), "quotePrice", q.dbl("quotePrice"));
	}

	// ---------------------------------------------------------------- quotes and the choice

	/** Quotes of a request, cheapest first (isSelected 1: only the chosen one), as QuoteHairStyle. */
	private Object quotesOf(Request r) {
		Store s = r.store();
		long id = r.number("reserveid", 0);
		int onlyChosen = r.integer("isSelected", 0);
		Row q = s.get(REQUESTS, id);
		List<Row> out = new ArrayList<Row>();
		if (q != null) {
			List<Row> quotes = s.where(QUOTES, x -> x.is("reserve_id", id) && (onlyChosen != 1 || x.integer("isSelected") == 1));
			quotes.sort(Comparator.comparingDouble((Row x) -> x.dbl("quotePrice")));
			for (Row o : quotes) {
				Row h = Users.byId(s, o.get("huserid"));
				if (h == null) {
					continue;
				}
				Row shop = s.get("shop", h.get("shop_id"));
				out.add(Row.of("reserve_id", id, "huserid", h.id(), "nickname", h.str("nickname"), "head_img", h.str("head_img"),
						"sex", h.integer("sex"), "userjob", h.integer("userjob"), "fxs_verify", h.str("fxs_verify"), "is_reserve",
						h.str("is_reserve"), "quotePrice", Util.moneyText(o.dbl("quotePrice")), "isSelected",
						o.integer("isSelected"), "shopid", shop == null ? 0 : shop.id(), "shopname",
						shop == null ? "" : shop.str("shopname"), "shopAddress", shop == null ? "" : shop.str("address"),
						"hairStyleUse", q.str("hairStyleUse"), "reserve_date", q.str("reserve_date"), "reserve_project",
						q.str("reserve_project"), "to_order_num", s.count(QUOTES, x -> x.is("huserid", h.id())),
						"comment_level", commentLevel(s, h.id())));
			}
		}
		return Reply.page(out, r, 5);
	}

	private static double commentLevel(Store s, long huserid) {
		List<Row> cs = s.where("hairstyle_comment", "hairstyle_id", huserid);
		double sum = 0;
		for (Row c : cs) {
			sum += c.dbl("comment_level");
		}
		return cs.isEmpty() ? 0 : Math.round(sum / cs.size() * 10) / 10.0;
	}

	/** The customer chooses a quote. rc 1 = no such quote, 2 = already paid. */
	private Object select(Request r) {
		Store s = r.store();
		long id = r.number("reserveid", 0);
		long huserid = r.number("huserid", 0);
		Row q = s.get(REQUESTS, id);
		Row chosen = s.first(QUOTES, x -> x.is("reserve_id", id) && x.is("huserid", huserid));
		if (q == null || chosen == null) {
			return Reply.fail(1, "no such quote");
		}
		if (!"0".equals(q.str("pay_status"))) {
			return Reply.fail(2, "already paid");
		}
		for (Row o : s.where(QUOTES, "reserve_id", id)) {
			o.set("isSelected", o == chosen ? 1 : 0);
		}
		q.set("isSelected", 1).set("huserid", huserid).set("quotePrice", chosen.dbl("quotePrice"));
		return Reply.ok();
	}

	// ---------------------------------------------------------------- payment

	private Object payCash(Request r) {
		return pay(r, 2, 0);
	}

	/** paymethod 1 Alipay, 3 WeChat, 4 balance; orderBean.balance is the part taken from the balance. */
	private Object payOnline(Request r) {
		return pay(r, r.integer("orderBean.paymethod", 4), r.decimal("orderBean.balance", 0));
	}

	/**
	 * Makes the order for the chosen quote (ReserveApi's prebuy_order, kind "quote") with a
	 * random_code, and takes fromBalance off the customer's balance. rc 1 = no chosen quote of
	 * this stylist for this customer, 2 = already paid, 3 = balance too low.
	 */
	private Object pay(Request r, int paymethod, double fromBalance) {
		Store s = r.store();
		Row q = s.get(REQUESTS, r.number("orderBean.reserve_id", 0));
		if (q == null || q.integer("isSelected") != 1 || !q.is("huserid", r.number("orderBean.huserid", -1))
				|| !q.is("userid", r.number("orderBean.cuserid", -1))) {
			return Reply.fail(1, "no chosen quote");
		}
		if (!"0".equals(q.str("pay_status"))) {
			return Reply.fail(2, "already paid");
		}
		Row u = Users.need(s, q.get("userid"), 1);
		if (fromBalance > 0) {
			if (u.dbl("balance") + 1e-9 < fromBalance) {
				return Reply.fail(3, "balance too low");
			}
			u.set("balance", Util.money(u.dbl("balance") - fromBalance));
		}
		Row order = ReserveApi.newOrder(s, r, "quote", q.id(), paymethod, fromBalance);
		order.set("spenddate", q.str("reserve_date")).set("order_name", q.str("name"));
		q.set("pay_status", "1").set("order_id", order.id());
		return Reply.ok("random_code", order.str("random_code"), "order_sn", order.str("order_sn"));
	}

	/** Confirms a quote order with its code. rc 2 = wrong code, 1 = no such order or not payable. */
	private Object confirmForQuote(Request r) {
		Store s = r.store();
		Row q = s.get(REQUESTS, r.number("reserveid", 0));
		if (q == null || !q.is("huserid", r.number("huserid", -1)) || !q.is("userid", r.number("cuserid", -1))) {
			return Reply.fail(1, "no such order");
		}
		Row order = s.get(ReserveApi.ORDERS, q.get("order_id"));
		if (order == null || order.integer("pay_status") != 1) {
			return Reply.fail(1, "not payable");
		}
		if (!order.str("random_code").equals(r.get("random_code", "").trim())) {
			return Reply.fail(2, "wrong code");
		}
		ReserveApi.consume(s, order);
		return Reply.ok();
	}

	/** Called when a quote order is consumed: the request moves to history. */
	static void consumed(Store s, Row order) {
		Row q = s.get(REQUESTS, order.get("reserve_id"));
		if (q != null) {
			q.set("reserve_status", 1).set("pay_status", "2");
		}
	}

	private static List<Row> newestFirst(List<Row> rows) {
		rows.sort(Comparator.comparingLong((Row x) -> x.id()).reversed());
		return rows;
	}
}
