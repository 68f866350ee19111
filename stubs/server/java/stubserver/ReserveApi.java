// Backend replacement (stubs/server): in-store booking ("到店预约"): a stylist's working days and
// free time slots for the next 7 days, his packages, booking a slot (an unpaid reservation that
// holds the slot), paying for it (the pre-buy order, from the balance; the third-party payments
// are stand-ins that answer unpaid), refunds, the customer's and the stylist's lists, and the
// stylist confirming consumption with the order's code. Also the trade numbers and the stylist's
// "open to bookings" switch.
//
// Tables owned here (fields beyond these are free):
//   reserve_slot     id (the slot id the client sends back as user_order_id), huserid, currdate
//                    (yyyy-MM-dd), starttime, endtime (HH:mm), status (0 free, 1 booked). A day with
//                    no slots is a rest day; a day whose slots are all booked is full.
//   prebuy_reserve   id (= reserve_id), user_order_id, userid (customer), huserid, name, phone, sex,
//                    reserve_project (package label "name  (price元)"), reserve_date, starttime,
//                    endtime, systype, order_id (0 = unpaid), createtime
//   prebuy_order     id, kind ("reserve" = a booking's, "quote" = QuoteApi's), reserve_id, order_sn,
//                    cuserid, huserid, shop_id, shop_name, shop_address, projec_name, order_mobile,
//                    order_name, all_price, balance (taken from the balance), paymethod (1 Alipay,
//                    2 cash, 3 WeChat, 4 balance), out_trade_no, pay_status (1 paid, 2 consumed,
//                    3 refunded, 4 refund pending), random_code, spenddate, comment_status (0/1),
//                    systype, createtime
//   trade_no         id, out_trade_no, userid, payType, createtime
// Read: user (Users; balance changed on payment and refund; is_open_prebuy, defaulting to
// is_reserve, is the "open to bookings" switch), shop (shopname, address), stylist_package (ShowApi's
// table: id, hairstyle_id, package_name, package_desc, package_price, valida_start_time,
// valida_end_time).
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class ReserveApi implements Api {

	static final String SLOTS = "reserve_slot";
	static final String RESERVES = "prebuy_reserve";
	static final String ORDERS = "prebuy_order";

	@Override
	public void register(Server s) {
		s.on("getHairStyleWorkDayInfo.do", this::workDays);
		s.on("getHairStyleReserveOrder.do", this::freeSlots);
		s.on("getHairStylePackageInfo.do", this::packages);
		s.on("saveReserve.do", this::saveReserve);
		s.on("savePreBuyOrder.do", this::saveOrder);
		s.on("getPreReserveListByCuserId.do", this::customerReserves);
		s.on("getPreBuyOrderListByCuserid.do", this::customerOrders);
		s.on("getPreBuyOrderByHuserid.do", this::stylistOrders);
		s.on("refundmentOrder.do", this::refund);
		s.on("getConfirmConsumeInfo.do", this::confirmInfo);
		s.on("hairStyleConfirmConsume.do", this::confirm);
		s.on("genOutTradNo.do", this::tradeNo);
		s.on("isOpenPreBuy.do", this::isOpen);
		s.on("setOpenPreBuy.do", this::setOpen);
	}

	// ---------------------------------------------------------------- days, slots, packages

	/** 7 days from today: reserveFlag 1 rest (no slots), 2 full (all booked), 3 bookable. */
	private Object workDays(Request r) {
		Store s = r.store();
		long huserid = r.number("userid", 0);
		List<Row> out = new ArrayList<Row>();
		LocalDate day = LocalDate.now();
		for (int i = 0; i < 7; i++, day = day.plusDays(1)) {
			final String date = day.toString();
			List<Row> slots = s.where(SLOTS, x -> x.is("huserid", huserid) && date.equals(x.str("currdate")));
			int flag = slots.isEmpty() ? 1 : 2;
			for (Row slot : slots) {
				if (slot.integer("status") == 0) {
					flag = 3;
				}
			}
			out.add(Row.of("currdate", date, "reserveFlag", flag));
		}
		return Reply.ok("reserveCaseList", out);
	}

	/** The stylist's free slots on currdate ("yyyy-MM-dd", trailing space allowed), by start time. */
	private Object freeSlots(Request r) {
		Store s = r.store();
		long huserid = r.number("userid", 0);
		String date = r.get("currdate", "").trim();
		List<Row> out = new ArrayList<Row>();
		for (Row slot : s.where(SLOTS, x -> x.is("huserid", huserid) && date.equals(x.str("currdate")) && x.integer("status") == 0)) {
			out.add(slot.pick("id", "starttime", "endtime", "status", "huserid"));
		}
		out.sort(Comparator.comparing((Row x) -> x.str("starttime")));
		return Reply.ok("list", out);
	}

	/** The stylist's packages, or JSON null when there are none (the clients check "null"). */
	private Object packages(Request r) {
		List<Row> out = new ArrayList<Row>();
		for (Row p : r.store().where(ShowApi.PACKAGES, Store.eq("hairstyle_id", r.number("userid", 0)))) {
			out.add(p.pick("id", "hairstyle_id", "package_name", "package_desc", "package_price", "valida_start_time",
					"valida_end_time"));
		}
		Row reply = Reply.ok();
		reply.put("packageInfo", out.isEmpty() ? null : out);
		return reply;
	}

	// ---------------------------------------------------------------- booking and paying

	/** Books a free slot of huserid: rc 1 = unknown user, 2 = slot not free (or not his). */
	private Object saveReserve(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userid"), 1);
		long huserid = r.number("huserid", 0);
		Row slot = s.get(SLOTS, r.number("user_order_id", 0));
		if (slot == null || !slot.is("huserid", huserid) || slot.integer("status") != 0) {
			return Reply.fail(2, "slot not free");
		}
		slot.set("status", 1);
		Row res = s.insert(RESERVES, Row.of("user_order_id", slot.id(), "userid", u.id(), "huserid", huserid, "name",
				r.get("name", ""), "phone", r.get("phone", ""), "sex", r.integer("sex", 1), "reserve_project",
				r.get("reserve_project", ""), "reserve_date", r.get("reserve_date", "").trim(), "starttime",
				r.get("starttime", slot.str("starttime")).trim(), "endtime", r.get("endtime", slot.str("endtime")).trim(),
				"systype", r.get("systype", ""), "order_id", 0, "createtime", Util.now()));
		return Reply.ok("reserve_id", res.id());
	}

	/**
	 * Pays a reservation: makes its order (pay_status 1, random_code, order_sn) and takes
	 * orderBean.balance off the balance. rc 1 = booking failed (no such unpaid reservation of
	 * this customer, or balance too low).
	 */
	private Object saveOrder(Request r) {
		Store s = r.store();
		Row res = s.get(RESERVES, r.number("orderBean.reserve_id", 0));
		if (res == null || !res.is("userid", r.number("orderBean.cuserid", -1)) || res.lng("order_id") != 0) {
			return Reply.fail(1, "no unpaid reservation");
		}
		Row u = Users.need(s, res.get("userid"), 1);
		double fromBalance = r.decimal("orderBean.balance", 0);
		if (fromBalance > 0) {
			if (u.dbl("balance") + 1e-9 < fromBalance) {
				return Reply.fail(1, "balance too low");
			}
			u.set("balance", Util.money(u.dbl("balance") - fromBalance));
		}
		Row order = newOrder(s, r, "reserve", res.id(), r.integer("orderBean.paymethod", 4), fromBalance);
		order.set("spenddate", r.get("orderBean.spenddateStr", res.str("reserve_date") + " " + res.str("starttime")).trim()
				.replaceAll("\\s+", " ")).set("order_name", res.str("name"));
		res.set("order_id", order.id());
		return Reply.ok("random_code", order.str("random_code"), "order_sn", order.str("order_sn"));
	}

	/** A paid order from the orderBean.* fields (shared with QuoteApi). */
	static Row newOrder(Store s, Request r, String kind, long reserveId, int paymethod, double fromBalance) {
		String code;
		do {
			code = String.valueOf(10000000 + ThreadLocalRandom.current().nextInt(90000000));
		} while (s.first(ORDERS, "random_code", code) != null);
		long id = s.nextId(ORDERS);
		return s.insert(ORDERS, Row.of("id", id, "kind", kind, "reserve_id", reserveId, "order_sn",
				"YY" + LocalDate.now().toString().replace("-", "") + id, "cuserid", r.number("orderBean.cuserid", 0), "huserid",
				r.number("orderBean.huserid", 0), "shop_id", r.number("orderBean.shop_id", 0), "shop_name",
				r.get("orderBean.shop_name", ""), "shop_address", r.get("orderBean.shop_address", ""), "projec_name",
				r.get("orderBean.projec_name", "").trim(), "order_mobile", r.get("orderBean.order_mobile", ""), "all_price",
				Util.money(r.decimal("orderBean.all_price", 0)), "balance", Util.money(fromBalance), "paymethod", paymethod,
				"out_trade_no", r.get("orderBean.out_trade_no", ""), "pay_status", 1, "random_code", code, "spenddate", "",
				"comment_status", 0, "systype", r.get("systype", ""), "createtime", Util.now()));
	}

	/** The customer's unpaid reservations (MyReserve), newest first. */
	private Object customerReserves(Request r) {
		Store s = r.store();
		long cuserid = r.number("cuserid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row res : newestFirst(s.where(RESERVES, x -> x.is("userid", cuserid) && x.lng("order_id") == 0))) {
			Row h = Users.byId(s, res.get("huserid"));
			Row shop = h == null ? null : s.get("shop", h.get("shop_id"));
			Row v = res.pick("user_order_id", "phone", "reserve_project", "huserid", "reserve_date", "starttime", "endtime");
			v.set("reserve_id", res.id()).set("nickname", h == null ? "" : h.str("nickname"))
					.set("head_img", h == null ? "" : h.str("head_img")).set("shopid", shop == null ? 0 : shop.id())
					.set("shopname", shop == null ? "" : shop.str("shopname")).set("address", shop == null ? "" : shop.str("address"));
			out.add(v);
		}
		return Reply.page(out, r, 15);
	}

	/** The customer's booking orders (MyOrder), newest first. */
	private Object customerOrders(Request r) {
		Store s = r.store();
		long cuserid = r.number("cuserid", 0);
		List<Row> out = new ArrayList<Row>();
		for (Row o : newestFirst(s.where(ORDERS, x -> x.is("cuserid", cuserid) && "reserve".equals(x.str("kind"))))) {
			Row h = Users.byId(s, o.get("huserid"));
			Row v = o.pick("id", "huserid", "shop_id", "shop_name", "all_price", "random_code", "projec_name", "order_sn",
					"order_mobile", "pay_status", "spenddate", "comment_status");
			v.set("shopid", o.lng("shop_id")).set("shopname", o.str("shop_name")).set("address", o.str("shop_address"))
					.set("nickname", h == null ? "" : h.str("nickname")).set("head_img", h == null ? "" : h.str("head_img"));
			out.add(v);
		}
		return Reply.page(out, r, 15);
	}

	/** The stylist's booking orders with pay_status (HiarOrderInfo), newest first. */
	private Object stylistOrders(Request r) {
		Store s = r.store();
		long huserid = r.number("userid", 0);
		int status = r.integer("pay_status", 1);
		List<Row> out = new ArrayList<Row>();
		for (Row o : newestFirst(s.where(ORDERS, x -> x.is("huserid", huserid) && "reserve".equals(x.str("kind"))
				&& x.integer("pay_status") == status))) {
			Row c = Users.byId(s, o.get("cuserid"));
			Row v = o.pick("id", "projec_name", "order_sn", "all_price", "order_mobile", "order_name", "random_code", "pay_status",
					"spenddate", "cuserid", "shop_name", "shop_id", "shop_address", "huserid");
			v.set("nickname", c == null ? "" : c.str("nickname")).set("realname", c == null ? "" : c.str("realname"))
					.set("head_img", c == null ? "" : c.str("head_img"));
			out.add(v);
		}
		return Reply.page(out, r, 15);
	}

	// ---------------------------------------------------------------- refund and consumption

	/**
	 * Refunds the customer's order with that code: payStatus "2" consumed (refused), "7" already
	 * refunded, "1" refunded now (pay_status 3, the balance part goes back). rc 1 = no such order.
	 */
	private Object refund(Request r) {
		Store s = r.store();
		Row o = s.first(ORDERS, x -> x.is("cuserid", r.number("cuserid", -1)) && x.is("huserid", r.number("huserid", -1))
				&& x.str("random_code").equals(r.get("random_code", "")));
		if (o == null) {
			return Reply.fail(1, "no such order");
		}
		int status = o.integer("pay_status");
		if (status == 2) {
			return Reply.ok("payStatus", "2");
		}
		if (status == 3 || status == 4) {
			return Reply.ok("payStatus", "7");
		}
		o.set("pay_status", 3);
		Row u = Users.byId(s, o.get("cuserid"));
		if (u != null && o.dbl("balance") > 0) {
			u.set("balance", Util.money(u.dbl("balance") + o.dbl("balance")));
		}
		return Reply.ok("payStatus", "1");
	}

	/** The stylist's order with that code (ConfirmOrderInfo under "confirmOrder"); rc 1 = none. */
	private Object confirmInfo(Request r) {
		Store s = r.store();
		Row o = byCode(s, r);
		if (o == null) {
			return Reply.fail(1, "no such code");
		}
		Row c = Users.byId(s, o.get("cuserid"));
		Row v = o.pick("id", "cuserid", "projec_name", "spenddate", "order_mobile", "random_code", "pay_status");
		v.set("all_price", Util.moneyText(o.dbl("all_price"))).set("address", o.str("shop_address"))
				.set("nickname", c == null ? "" : c.str("nickname")).set("head_img", c == null ? "" : c.str("head_img"))
				.set("username", c == null ? "" : c.str("username")).set("realname", c == null ? "" : c.str("realname"));
		return Reply.ok("confirmOrder", v);
	}

	/** verifyFlag 0 wrong code, 1 consumed now, 2 already consumed, 3 refunded, 4 refund pending. */
	private Object confirm(Request r) {
		Store s = r.store();
		Row o = byCode(s, r);
		int flag = 0;
		if (o != null) {
			int status = o.integer("pay_status");
			flag = status == 1 ? 1 : status;
			if (status == 1) {
				consume(s, o);
			}
		}
		return Reply.ok("verifyFlag", flag);
	}

	static void consume(Store s, Row order) {
		order.set("pay_status", 2).set("consumetime", Util.now());
		if ("quote".equals(order.str("kind"))) {
			QuoteApi.consumed(s, order);
		}
	}

	private static Row byCode(Store s, Request r) {
		long huserid = r.number("huserid", -1);
		String code = r.get("random_code", "").trim();
		return s.first(ORDERS, x -> x.is("huserid", huserid) && x.str("random_code").equals(code));
	}

	// ---------------------------------------------------------------- trade numbers, switch

	/** A unique trade number for userid's payment of payType ("YE" = balance). */
	private Object tradeNo(Request r) {
		Store s = r.store();
		Users.need(s, r.get("userid"), 1);
		String payType = r.get("payType", "YE");
		String no = payType + Util.now().replaceAll("[^0-9]", "") + s.nextId("trade_no");
		s.insert("trade_no", Row.of("out_trade_no", no, "userid", r.number("userid", 0), "payType", payType, "createtime",
				Util.now()));
		return Reply.ok("out_trade_no", no);
	}

	/** is_open_prebuy "1"/"0" of the stylist userid (default: his is_reserve). */
	private Object isOpen(Request r) {
		Row u = Users.need(r.store(), r.get("userid"), 1);
		Object v = u.containsKey("is_open_prebuy") ? u.get("is_open_prebuy") : u.get("is_reserve");
		return Reply.ok("is_open_prebuy", Util.toLong(v, 0) == 1 ? "1" : "0");
	}

	private Object setOpen(Request r) {
		Row u = Users.need(r.store(), r.get("userid"), 1);
		u.set("is_open_prebuy", r.integer("is_open_prebuy", 0) == 1 ? 1 : 0);
		return Reply.ok("is_open_prebuy", u.str("is_open_prebuy"));
	}

	private static List<Row> newestFirst(List<Row> rows) {
		rows.sort(Comparator.comparingLong((Row x) -> x.id()).reversed());
		return rows;
	}
}
