// Backend replacement (stubs/server): home visits, the customer's side: the list of
// home-visit stylists, a stylist's service page, time points, addresses, creating and paying a
// service order, coupons, the customer's orders by status, cancel / delete / refund, and reviews.
//
// Tables owned here (the stylist's side, VisitStylistApi, shares them; fields beyond these are free):
//   service_order    one home-visit order. id (= the client's order_id), order_sn (text, unique),
//                    customer_id, hairstyle_id (stylist user id), tenant_id, shop_id,
//                    come_date (yyyy-MM-dd), start_time, end_time (HH:mm, end = start + duration),
//                    order_time_point_id (csv of point ids, see below), order_time_point (csv HH:mm),
//                    come_address, tel_code (customer's contact phone), detail_package (the client's
//                    text as sent: entries joined by "->", each "id@price@minutes@name@desc@count@
//                    isPackage@is_materialCost@materialName,materialPrice"; id = service_project id,
//                    or its catalogue project_id from a project's page, or the package id when
//                    isPackage is 1), project_ids (the service_project / package ids the server
//                    matched), service_duration (minutes, summed by the server), all_price (yuan,
//                    summed by the server from the matched rows' project_price),
//                    package_id, is_to_shop (0 visit, 1 in shop),
//                    pay_status 0 unpaid, 1 paid awaiting service, 2 consumed awaiting review,
//                               3 refunded, 4 cancelled, 5 reviewed, 6 refund pending,
//                    pay_way (1 Alipay, 2 WeChat, 3 balance), account_pay_money (balance part),
//                    third_pay_money (the payment SDK's part), coupon_id (0 none), coupon_pay_money,
//                    consume_verify_code (8 digits, unique, set on
//                    payment; the stylist's serviceConsumeConfirm sets pay_status 2 and
//                    consume_time), order_time (yyyy-MM-dd HH:mm:ss, creation), pay_time,
//                    refundment_type, refund_time, is_activity (1 when a chosen package has a
//                    reduction_price), reduction_price (their sum; paid = all_price - this),
//                    activity_desc (their activity_desc joined by "->"), reminder_sent (0/1, the
//                    stylist side's CommentPushBusiness)
//   time points      not stored: a stylist's points for a date are one-hour steps from
//                    service_base_info come_start_time while they end by come_end_time; a point's
//                    id is its start as the number HHmm (900 = 09:00-10:00); a point is booked when
//                    an order of that stylist and date with pay_status 0, 1, 2 or 5 lists the id
//                    in order_time_point_id (VisitApi.bookedPoints).
//   comuse_address   id (= comuse_id), customer_id, comuse_address, is_default_address (0/1), createtime
//   service_coupon   id (= coupon_id), customer_id, par_value (yuan), end_time (yyyy-MM-dd),
//                    consume_status (0 unused, 1 used), order_id (the order it paid), createtime
//   service_comment  a review of a home-visit order: id, order_id, customer_id, hairstyle_id,
//                    nick_name, content, server_level, comment_level, envir_level (1-5), shop_id,
//                    images[] (absolute URLs), createtime. Writing one sets the order's pay_status 5.
//   balance_log      userid, delta (yuan, + credit / - debit), reason, order_id, createtime;
//                    the balance itself is user.balance (see Users).
//   service_catalogue  read: id, project_name (the platform's project types)
//   service_base_info, service_project  read (see StartApi's header); a service_project with
//                    is_display 0 is left out of the customer's pages (absent = shown).
//   service_package, service_package_link  read; written by the stylist side: platform packages
//                    (id, project_name, project_price, shop_price, reduction_price,
//                    service_duration, project_desc, activity_desc, images[]) and the stylist's
//                    joins (id = link_id, huserid, package_id); a package with status 0 is left out.
//   settings         shopPriceTitle (label before a project's shop price, default "门店价：")
//
// Endpoints registered here: queryServiceProject, queryServiceHairStyleUserV2,
// getHairStyleUserServiceV2, getHairStyleTimePointV2, getDefaultComuseAddress, createServiceOrderV2,
// getServiceOrderDetailV2, getPayedServiceOrder, getUserServiceCoupon,
// queryCustomerComuseAddress, saveCustomerComuseAddress, setDefaultComuseAddress,
// delCustomerComuseAddress, queryCustomerUserServiceOrderV2, cancelServiceOrder, deleteServiceOrder,
// refundmentSerivceOrder, addServiceCommentNew, getServicCommentList. (getUserCurrentBalance, which
// the pay screen reads, is UserApi's.)
// Helpers other groups may call: VisitApi.orderView(store, order, forStylist) (the VisitOrder /
// OrderDetail fields of an order; user_id/nickname/head_img are the other party's),
// VisitApi.statusGroup(payStatusParam) (0 -> {0,4}, 1 -> {1,2,5}, 2 -> {2,5}, 3 -> {3,6}),
// VisitApi.bookedPoints(store, huserid, "yyyy-MM-dd").
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public final class VisitApi implements Api {

	public static final String ORDER = "service_order";
	public static final String ADDRESS = "comuse_address";
	public static final String COUPON = "service_coupon";
	public static final String COMMENT = "service_comment";

	/** Statuses whose orders hold their time points. */
	private static final Set<Long> HOLDING = new HashSet<Long>(Arrays.asList(0L, 1L, 2L, 5L));

	private final Random random = new Random();

	@Override
	public void register(Server s) {
		s.on("queryServiceProject.do", this::queryServiceProject);
		s.on("queryServiceHairStyleUserV2.do", this::queryServiceHairStyleUser);
		s.on("getHairStyleUserServiceV2.do", this::getHairStyleUserService);
		s.on("getHairStyleTimePointV2.do", this::getHairStyleTimePoint);
		s.on("getDefaultComuseAddress.do", this::getDefaultAddress);
		s.on("queryCustomerComuseAddress.do", this::queryAddress);
		s.on("saveCustomerComuseAddress.do", this::saveAddress);
		s.on("setDefaultComuseAddress.do", this::setDefaultAddress);
		s.on("delCustomerComuseAddress.do", this::delAddress);
		s.on("createServiceOrderV2.do", this::createOrder);
		s.on("getServiceOrderDetailV2.do", this::orderDetail);
		s.on("getPayedServiceOrder.do", this::payOrder);
		s.on("getUserServiceCoupon.do", this::coupons);
		s.on("queryCustomerUserServiceOrderV2.do", this::customerOrders);
		s.on("cancelServiceOrder.do", this::cancelOrder);
		s.on("deleteServiceOrder.do", this::deleteOrder);
		s.on("refundmentSerivceOrder.do", this::refundOrder);
		s.on("addServiceCommentNew.do", this::addComment);
		s.on("getServicCommentList.do", this::commentList);
	}

	// ---------------------------------------------------------------- stylists

	/** The platform's project types: projectList [{id, project_name}], by id. */
	private Object queryServiceProject(Request r) {
		List<Row> list = new ArrayList<Row>();
		for (Row c : r.store().table("service_catalogue")) {
			list.add(new Row(c));
		}
		Collections.sort(list, Comparator.comparingLong(Row::id));
		return Reply.ok("projectList", list);
	}

	/** The stylist's open home-visit record, or null. */
	private static Row openInfo(Store s, Row u) {
		if (!Users.isStylist(u) || u.is("is_effect", 0)) {
			return null;
		}
		Row info = s.first("service_base_info", "huserid", u.id());
		if (info == null || !info.is("is_apply_come_service", 2) || !info.is("is_open_come_service", 1)) {
			return null;
		}
		return info;
	}

	/** The stylist's projects shown to customers (is_display 0 hides one). */
	static List<Row> projects(Store s, long huserid) {
		List<Row> list = s.where("service_project", p -> p.is("huserid", huserid) && !p.is("is_display", 0));
		Collections.sort(list, Comparator.comparingLong(Row::id));
		return list;
	}

	/** Name shown for a stylist's project: the custom name for custom projects (project_id 0). */
	static String projectName(Store s, Row p) {
		if (!p.str("custom_project_name").isEmpty() && (p.lng("project_id") == 0 || p.str("project_name").isEmpty())) {
			return p.str("custom_project_name");
		}
		if (!p.str("project_name").isEmpty()) {
			return p.str("project_name");
		}
		Row c = s.get("service_catalogue", p.get("project_id"));
		return c == null ? p.str("custom_project_name") : c.str("project_name");
	}

	private static double lowPrice(Store s, long huserid) {
		double low = -1;
		for (Row p : projects(s, huserid)) {
			if (low < 0 || p.dbl("project_price") < low) {
				low = p.dbl("project_price");
			}
		}
		return low < 0 ? 0 : Util.money(low);
	}

	/** Orders the stylist has served (consumed or reviewed). */
	private static int served(Store s, long huserid) {
		return s.count(ORDER, o -> o.is("hairstyle_id", huserid) && (o.is("pay_status", 2) || o.is("pay_status", 5)));
	}

	/** Average overall level (comment_level) of the stylist's reviews, 0-5, rounded. */
	private static int averageLevel(Store s, long huserid) {
		List<Row> cs = s.where(COMMENT, "hairstyle_id", huserid);
		if (cs.isEmpty()) {
			return 0;
		}
		double sum = 0;
		for (Row c : cs) {
			sum += c.dbl("comment_level");
		}
		return (int) Math.max(0, Math.min(5, Math.round(sum / cs.size())));
	}

	private static boolean csvHas(String csv, String value) {
		for (String x : csv.split(",")) {
			if (x.trim().equals(value.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stylists with the home-visit service approved and open; filtered by city (cityid, "0" = any),
	 * project type (service_scope, 0 = any: in the stylist's service_scope or one of their projects)
	 * and area (come_area, "0" = any); sorted by queryType: 1 nearest, 2 cheapest, 3 most visits,
	 * 4 best rated (ties by user id).
	 */
	private Object queryServiceHairStyleUser(Request r) {
		final Store s = r.store();
		final String city = r.get("userServiceBaseInfo.cityid", "0");
		final String scope = r.get("userServiceBaseInfo.service_scope", "0");
		final String area = r.get("userServiceBaseInfo.come_area", "0");
		final String lat = r.get("userServiceBaseInfo.latitude", "0");
		final String lng = r.get("userServiceBaseInfo.longitude", "0");
		int queryType = r.integer("userServiceBaseInfo.queryType", 1);
		List<Row> list = new ArrayList<Row>();
		for (Row u : s.table(Users.TABLE)) {
			Row info = openInfo(s, u);
			if (info == null) {
				continue;
			}
			if (!city.isEmpty() && !city.equals("0") && !u.str("cityid").equals(city)) {
				continue;
			}
			if (!scope.isEmpty() && !scope.equals("0") && !csvHas(info.str("service_scope"), scope)
					&& s.first("service_project", p -> p.is("huserid", u.id()) && p.is("project_id", scope)) == null) {
				continue;
			}
			if (!area.isEmpty() && !area.equals("0") && !csvHas(info.str("come_area"), area)) {
				continue;
			}
			List<String> names = new ArrayList<String>();
			for (Row p : projects(s, u.id())) {
				names.add(projectName(s, p));
			}
			list.add(Row.of("user_id", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
					"latitude", u.str("latitude"), "longitude", u.str("longitude"),
					"project_name_arr", String.join(",", names), "is_reserve", u.lng("is_reserve"),
					"haird_number", served(s, u.id()), "rate_number", s.count(COMMENT, c -> c.is("hairstyle_id", u.id())),
					"wait", s.count(ORDER, o -> o.is("hairstyle_id", u.id()) && o.is("pay_status", 1)),
					"distance", Util.distanceKm(lat, lng, u.get("latitude"), u.get("longitude")),
					"service_scope", info.str("service_scope"), "fxs_verify", u.lng("fxs_verify"),
					"low_price", lowPrice(s, u.id()), "come_area", info.str("come_area"),
					"level", averageLevel(s, u.id())));
		}
		Comparator<Row> order;
		switch (queryType) {
		case 2:
			order = Comparator.comparingDouble((Row x) -> x.dbl("low_price"));
			break;
		case 3:
			order = Comparator.comparingLong((Row x) -> -x.lng("haird_number"));
			break;
		case 4:
			order = Comparator.comparingLong((Row x) -> -x.lng("level")).thenComparingLong(x -> -x.lng("rate_number"));
			break;
		default:
			order = Comparator.comparingDouble((Row x) -> x.dbl("distance"));
			break;
		}
		Collections.sort(list, order.thenComparingLong(x -> x.lng("user_id")));
		for (Row x : list) {
			x.remove("level");
		}
		return Reply.page(list, r, 15);
	}

	/** A stylist's project (or package) as the client's DetailProject. */
	private static Row detailProject(Store s, Row p, boolean pkg) {
		List<Object> images = p.list("images");
		List<Object> files = new ArrayList<Object>();
		for (Object url : images) {
			files.add(Json.obj("showpic", url));
		}
		Row d = Row.of("id", p.id(), "package_id", p.id(), "project_id", pkg ? 0 : p.lng("project_id"),
				"project_name", pkg ? p.str("project_name") : projectName(s, p),
				"custom_project_name", p.str("custom_project_name"), "project_price", Util.money(p.dbl("project_price")),
				"shop_price", Util.money(p.dbl("shop_price")), "service_duration", p.lng("service_duration"),
				"project_desc", p.str("project_desc"), "activity_desc", p.str("activity_desc"),
				"image_addr", Reply.asText(files), "showImageAddr", images.isEmpty() ? "" : Util.text(images.get(0)),
				"compshowpic", images.isEmpty() ? "" : Util.text(images.get(0)), "count", 0,
				"is_materialCost", p.lng("is_materialCost"), "materialName", p.str("materialName"),
				"materialPrice", Util.money(p.dbl("materialPrice")), "materialDesc", p.str("materialDesc"),
				"materialShowpic", p.str("materialShowpic"), "title", s.setting("shopPriceTitle", "门店价："));
		return d;
	}

	/** The packages a stylist joined (service_package_link -> service_package). */
	static List<Row> packages(Store s, long huserid) {
		List<Row> out = new ArrayList<Row>();
		for (Row link : s.where("service_package_link", "huserid", huserid)) {
			Row p = s.get("service_package", link.get("package_id"));
			if (p != null && !p.is("status", 0)) {
				out.add(p);
			}
		}
		return out;
	}

	/** The stylist's home-visit page: hairStyleInfo, projectList, packageList, commentTotal. */
	private Object getHairStyleUserService(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceBaseInfo.huserid"), 1);
		Row info = s.first("service_base_info", "huserid", u.id());
		if (info == null) {
			info = new Row();
		}
		boolean open = openInfo(s, u) != null;
		Row h = Row.of("user_id", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"),
				"qual_honour", info.str("qual_honour"), "is_open_come_service", open ? 1 : 0,
				"low_price", lowPrice(s, u.id()), "rate_number", s.count(COMMENT, c -> c.is("hairstyle_id", u.id())),
				"total_comment_level", averageLevel(s, u.id()), "age_desc", info.str("age_desc"), "sex", u.lng("sex"),
				"distance", Util.distanceKm(r.get("userServiceBaseInfo.latitude"), r.get("userServiceBaseInfo.longitude"),
						u.get("latitude"), u.get("longitude")),
				"fxs_verify", u.lng("fxs_verify"), "come_start_time", info.str("come_start_time"),
				"come_end_time", info.str("come_end_time"), "come_area", info.str("come_area"),
				"org_info", info.str("org_info"), "service_scope", info.str("service_scope"),
				"come_server_status", open ? 1 : 0, "haird_number", served(s, u.id()),
				"employ_number", info.lng("employ_number"), "service_base_info_id", info.id(),
				"is_reserve", u.lng("is_reserve"));
		List<Row> projectList = new ArrayList<Row>();
		for (Row p : projects(s, u.id())) {
			projectList.add(detailProject(s, p, false));
		}
		List<Row> packageList = new ArrayList<Row>();
		for (Row p : packages(s, u.id())) {
			packageList.add(detailProject(s, p, true));
		}
		return Reply.ok("hairStyleInfo", h, "projectList", projectList, "packageList", packageList,
				"commentTotal", s.count(COMMENT, c -> c.is("hairstyle_id", u.id())));
	}

	// ---------------------------------------------------------------- time points

	private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");

	/** Point ids booked by the stylist's holding orders on that date. */
	public static Set<Long> bookedPoints(Store s, Object huserid, String date) {
		Set<Long> ids = new HashSet<Long>();
		for (Row o : s.where(ORDER, x -> x.is("hairstyle_id", huserid) && x.str("come_date").equals(date)
				&& HOLDING.contains(x.lng("pay_status")))) {
			for (String id : o.str("order_time_point_id").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(Util.toLong(id, -1));
				}
			}
		}
		return ids;
	}

	/** The stylist's points of a date (empty when not open, the date is past or unreadable). */
	private static List<Row> points(Store s, Object huserid, String date) {
		List<Row> out = new ArrayList<Row>();
		Row u = Users.byId(s, huserid);
		Row info = u == null ? null : openInfo(s, u);
		java.time.LocalDateTime day = Util.parseTime(date);
		if (info == null || day == null || day.toLocalDate().isBefore(LocalDate.now())) {
			return out;
		}
		LocalTime start = Util.parseHourMinute(info.get("come_start_time"));
		LocalTime end = Util.parseHourMinute(info.get("come_end_time"));
		if (start == null || end == null) {
			return out;
		}
		Set<Long> booked = bookedPoints(s, u.id(), day.toLocalDate().toString());
		for (LocalTime t = start; !t.plusHours(1).isAfter(end) && !t.plusHours(1).isBefore(t); t = t.plusHours(1)) {
			long id = t.getHour() * 100 + t.getMinute();
			Row p = Row.of("id", id, "huserid", u.id(), "starttime", t.format(HM), "endtime", t.plusHours(1).format(HM));
			if (booked.contains(id)) {
				p.put("starttimeReserve", t.format(HM));
				p.put("endtimeReserve", t.plusHours(1).format(HM));
			}
			out.add(p);
			if (t.plusHours(1).equals(LocalTime.MIDNIGHT)) {
				break;
			}
		}
		return out;
	}

	/** timePointlist: the day's hourly points; booked ones carry starttimeReserve (free ones lack it). */
	private Object getHairStyleTimePoint(Request r) {
		return Reply.ok("timePointlist", points(r.store(), r.get("userServiceOrder.hairstyle_id"),
				r.text("userServiceOrder.come_date_str").trim()));
	}

	// ---------------------------------------------------------------- addresses

	private static Row addressView(Row a) {
		return Row.of("comuse_id", a.id(), "customer_id", a.lng("customer_id"), "name", "",
				"address", a.str("comuse_address"), "comuse_address", a.str("comuse_address"),
				"is_default_address", a.is("is_default_address", 1) ? 1 : 0);
	}

	private Object queryAddress(Request r) {
		List<Row> out = new ArrayList<Row>();
		List<Row> rows = r.store().where(ADDRESS, "customer_id", r.text("userServiceBaseInfo.customer_id"));
		Collections.sort(rows, Comparator.comparingLong(Row::id));
		for (Row a : rows) {
			out.add(addressView(a));
		}
		return Reply.ok("addressList", out);
	}

	/** addressInfo {comuse_address}: the default address, "-1" when there is none. */
	private Object getDefaultAddress(Request r) {
		Row a = r.store().first(ADDRESS, x -> x.is("customer_id", r.text("userServiceBaseInfo.customer_id"))
				&& x.is("is_default_address", 1));
		return Reply.ok("addressInfo", Row.of("comuse_address", a == null ? "-1" : a.str("comuse_address"),
				"comuse_id", a == null ? 0 : a.id()));
	}

	/** comuse_id 0 adds an address (the first one becomes the default); another id edits it. */
	private Object saveAddress(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceBaseInfo.customer_id"), 1);
		String text = r.text("userServiceBaseInfo.comuse_address");
		if (text.isEmpty()) {
			throw Reply.failure(2, "empty address");
		}
		long id = r.number("userServiceBaseInfo.comuse_id", 0);
		if (id == 0) {
			boolean first = s.where(ADDRESS, "customer_id", u.id()).isEmpty();
			Row a = s.insert(ADDRESS, Row.of("customer_id", u.id(), "comuse_address", text,
					"is_default_address", first ? 1 : 0, "createtime", Util.now()));
			return Reply.ok("comuse_id", a.id());
		}
		Row a = s.get(ADDRESS, id);
		if (a == null || !a.is("customer_id", u.id())) {
			throw Reply.failure(3, "no such address");
		}
		a.put("comuse_address", text);
		return Reply.ok("comuse_id", a.id());
	}

	private Object setDefaultAddress(Request r) {
		Store s = r.store();
		String customer = r.text("userServiceBaseInfo.customer_id");
		Row a = s.get(ADDRESS, r.get("userServiceBaseInfo.comuse_id"));
		if (a == null || !a.is("customer_id", customer)) {
			throw Reply.failure(3, "no such address");
		}
		for (Row x : s.where(ADDRESS, "customer_id", customer)) {
			x.put("is_default_address", x.id() == a.id() ? 1 : 0);
		}
		return Reply.ok();
	}

	private Object delAddress(Request r) {
		if (!r.store().remove(ADDRESS, r.get("userServiceBaseInfo.comuse_id"))) {
			throw Reply.failure(3, "no such address");
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- orders

	/** One entry of the client's detail_package text: "id@price@minutes@name@desc@count@isPackage@material..." */
	private static Row matchEntry(Store s, long huserid, String entry) {
		String[] f = entry.split("@", -1);
		if (f.length < 4) {
			return null;
		}
		long id = Util.toLong(f[0], -1);
		String name = f[3].trim();
		boolean pkg = f.length > 6 && Util.toLong(f[6], 0) == 1;
		if (pkg) {
			for (Row p : packages(s, huserid)) {
				if (p.id() == id) {
					return p;
				}
			}
			return null;
		}
		List<Row> mine = projects(s, huserid);
		// by the project's own id (the stylist's page), else by catalogue id (a project's page)
		for (Row p : mine) {
			if (p.id() == id && projectName(s, p).equals(name)) {
				return p;
			}
		}
		for (Row p : mine) {
			if (p.lng("project_id") == id && p.lng("project_id") != 0 && projectName(s, p).equals(name)) {
				return p;
			}
		}
		for (Row p : mine) {
			if (p.id() == id) {
				return p;
			}
		}
		return null;
	}

	/**
	 * Creates an unpaid order from the chosen projects: the server sums the price (project_price,
	 * plus materialPrice where is_materialCost is 1) and the duration, and books the chosen points.
	 * Packages with a reduction_price make it an activity order (is_activity 1, reduction_price,
	 * activity_desc), paid at all_price - reduction_price. Refusals: 1 no customer, 2 stylist not open, 3 no
	 * address, 4 no known project, 5 bad date or no points, 6 a point is taken or not offered.
	 */
	private Object createOrder(Request r) {
		Store s = r.store();
		Row customer = Users.need(s, r.get("userServiceOrder.customer_id"), 1);
		Row stylist = Users.byId(s, r.get("userServiceOrder.hairstyle_id"));
		if (stylist == null || openInfo(s, stylist) == null) {
			throw Reply.failure(2, "stylist does not offer home visits");
		}
		String address = r.text("userServiceOrder.come_address");
		if (address.isEmpty()) {
			throw Reply.failure(3, "no address");
		}
		String detail = r.text("userServiceOrder.detail_package");
		double price = 0;
		double reduction = 0;
		List<String> activities = new ArrayList<String>();
		long minutes = 0;
		List<Object> projectIds = new ArrayList<Object>();
		for (String entry : detail.split("->")) {
			Row p = matchEntry(s, stylist.id(), entry);
			if (p == null) {
				throw Reply.failure(4, "unknown project: " + entry);
			}
			price += p.dbl("project_price");
			if (p.dbl("reduction_price") > 0) {
				reduction += p.dbl("reduction_price");
				activities.add(p.str("activity_desc"));
			}
			if (p.is("is_materialCost", 1)) {
				price += p.dbl("materialPrice");
			}
			minutes += p.lng("service_duration");
			projectIds.add(p.id());
		}
		java.time.LocalDateTime day = Util.parseTime(r.text("userServiceOrder.come_date_str"));
		String ids = r.text("userServiceOrder.order_time_point_id");
		if (day == null || ids.isEmpty()) {
			throw Reply.failure(5, "no date or time point");
		}
		String date = day.toLocalDate().toString();
		List<Row> offered = points(s, stylist.id(), date);
		List<String> starts = new ArrayList<String>();
		String end = "";
		for (String id : ids.split(",")) {
			Row point = null;
			for (Row p : offered) {
				if (p.is("id", id.trim())) {
					point = p;
				}
			}
			if (point == null || point.containsKey("starttimeReserve")) {
				throw Reply.failure(6, "time point " + id + " is not free");
			}
			starts.add(point.str("starttime"));
			end = point.str("endtime");
		}
		Row o = s.insert(ORDER, Row.of("customer_id", customer.id(), "hairstyle_id", stylist.id(),
				"tenant_id", r.number("userServiceOrder.tenant_id", 0), "shop_id", r.number("userServiceOrder.shop_id", 0),
				"come_date", date, "start_time", starts.get(0), "end_time", end,
				"order_time_point_id", ids.replace(" ", ""), "order_time_point", String.join(",", starts),
				"come_address", address, "tel_code", r.text("userServiceOrder.tel_code"), "detail_package", detail,
				"project_ids", projectIds, "service_duration", minutes, "all_price", Util.money(price),
				"package_id", r.number("userServiceOrder.package_id", 0), "is_to_shop", r.number("userServiceOrder.is_to_shop", 0),
				"pay_status", 0, "pay_way", 0, "account_pay_money", 0.0, "coupon_id", 0, "coupon_pay_money", 0.0,
				"third_pay_money", 0.0, "consume_verify_code", "", "order_time", Util.now(), "pay_time", "",
				"refundment_type", "", "refund_time", "", "is_activity", reduction > 0 ? 1 : 0,
				"reduction_price", Util.money(reduction), "activity_desc", String.join("->", activities), "reminder_sent", 0));
		o.put("order_sn", Util.nowTime().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%04d", o.id()));
		return Reply.ok("order_id", o.id(), "order_sn", o.str("order_sn"));
	}

	/** The order, or Failure 1 (none) / 3 (customer_id given and not the order's). */
	private static Row needOrder(Request r, boolean checkCustomer) {
		Row o = r.store().get(ORDER, r.get("userServiceOrder.order_id"));
		if (o == null) {
			throw Reply.failure(1, "no such order");
		}
		String customer = r.text("userServiceOrder.customer_id");
		if (checkCustomer && !customer.isEmpty() && !o.is("customer_id", customer)) {
			throw Reply.failure(3, "not your order");
		}
		return o;
	}

	/**
	 * An order's fields for the clients (VisitOrder and OrderDetail): the other party's user_id,
	 * nickname and head_img (the stylist for the customer, the customer for the stylist).
	 */
	public static Row orderView(Store s, Row o, boolean forStylist) {
		Row stylist = Users.byId(s, o.get("hairstyle_id"));
		Row customer = Users.byId(s, o.get("customer_id"));
		Row other = forStylist ? customer : stylist;
		Row v = Row.of("order_id", o.id(), "user_id", other == null ? 0 : other.id(),
				"hairstyle_id", o.lng("hairstyle_id"), "customer_id", o.lng("customer_id"),
				"nickname", other == null ? "" : other.str("nickname"), "head_img", other == null ? "" : other.str("head_img"),
				"order_sn", o.str("order_sn"), "order_time", o.str("order_time"), "order_date", o.str("order_time"),
				"pay_status", o.lng("pay_status"), "come_address", o.str("come_address"), "come_date", o.str("come_date"),
				"start_time", o.str("start_time"), "end_time", o.str("end_time"), "tel_code", o.str("tel_code"),
				"hairstyleMobile", stylist == null ? "" : (stylist.str("tel").isEmpty() ? stylist.str("username") : stylist.str("tel")),
				"detail_package", o.str("detail_package"), "all_price", Util.money(o.dbl("all_price")),
				"consume_verify_code", o.str("consume_verify_code"),
				"customer_nickname", customer == null ? "" : customer.str("nickname"), "shop_id", o.lng("shop_id"),
				"is_activity", o.lng("is_activity"), "reduction_price", Util.money(o.dbl("reduction_price")),
				"activity_desc", o.str("activity_desc"), "service_duration", o.lng("service_duration"),
				"pay_way", o.lng("pay_way"), "account_pay_money", Util.money(o.dbl("account_pay_money")),
				"coupon_pay_money", Util.money(o.dbl("coupon_pay_money")));
		return v;
	}

	private Object orderDetail(Request r) {
		Row o = needOrder(r, true);
		Row customer = Users.byId(r.store(), r.get("userServiceOrder.customer_id"));
		boolean forStylist = customer != null ? o.is("hairstyle_id", customer.id()) : false;
		return Reply.ok("orderDetail", orderView(r.store(), o, forStylist));
	}

	private static void logBalance(Store s, Row u, double delta, String reason, long orderId) {
		u.put("balance", Util.money(u.dbl("balance") + delta));
		s.insert("balance_log", Row.of("userid", u.id(), "delta", Util.money(delta), "reason", reason,
				"order_id", orderId, "createtime", Util.now()));
	}

	private static boolean expired(Row coupon) {
		java.time.LocalDateTime end = Util.parseTime(coupon.get("end_time"));
		return end != null && end.toLocalDate().isBefore(LocalDate.now());
	}

	/**
	 * Settles an unpaid order. Due = all_price - reduction_price - the coupon's value (not below 0).
	 * pay_way 3 (balance): paid when the balance covers the due amount, which it loses; else
	 * paySuccess "0" and nothing changes. pay_way 1/2: only after the payment SDK succeeded
	 * (isSuccessCallback 1) - the balance part (account_pay_money, at most the due amount) is
	 * deducted, the rest is the third party's; otherwise paySuccess "0". Paid: pay_status 1, a new
	 * consume_verify_code, the coupon used. Refusals: 1 no order, 2 not awaiting payment, 3 not the
	 * customer's, 4 the coupon is not the customer's, used or expired (or the order is an activity).
	 */
	private Object payOrder(Request r) {
		Store s = r.store();
		Row o = needOrder(r, true);
		if (!o.is("pay_status", 0)) {
			throw Reply.failure(2, "order is not awaiting payment");
		}
		Row customer = Users.need(s, o.get("customer_id"), 1);
		double due = Util.money(o.dbl("all_price") - o.dbl("reduction_price"));
		Row coupon = null;
		String couponId = r.get("userServiceOrder.coupon_id", "0");
		if (!couponId.isEmpty() && !couponId.equals("0")) {
			coupon = s.get(COUPON, couponId);
			if (coupon == null || !coupon.is("customer_id", customer.id()) || !coupon.is("consume_status", 0) || expired(coupon)
					|| o.is("is_activity", 1)) {
				throw Reply.failure(4, "coupon cannot be used");
			}
		}
		double couponValue = coupon == null ? 0 : Math.min(due, coupon.dbl("par_value"));
		due = Util.money(Math.max(0, due - couponValue));
		int payWay = r.integer("userServiceOrder.pay_way", 3);
		double fromBalance;
		if (payWay == 3) {
			fromBalance = due;
		} else {
			if (r.integer("userServiceOrder.isSuccessCallback", 0) != 1) {
				return Reply.ok("paySuccess", "0", "orderInfo", Row.of("order_id", o.id(), "consume_verify_code", ""));
			}
			fromBalance = Util.money(Math.max(0, Math.min(due, r.decimal("userServiceOrder.account_pay_money", 0))));
		}
		if (customer.dbl("balance") + 1e-9 < fromBalance) {
			return Reply.ok("paySuccess", "0", "orderInfo", Row.of("order_id", o.id(), "consume_verify_code", ""));
		}
		if (fromBalance > 0) {
			logBalance(s, customer, -fromBalance, "service order " + o.str("order_sn"), o.id());
		}
		if (coupon != null) {
			coupon.put("consume_status", 1);
			coupon.put("order_id", o.id());
		}
		String code;
		do {
			code = String.format("%08d", random.nextInt(100000000));
		} while (s.first(ORDER, "consume_verify_code", code) != null);
		o.put("pay_status", 1);
		o.put("pay_way", payWay);
		o.put("account_pay_money", fromBalance);
		o.put("coupon_id", coupon == null ? 0 : coupon.id());
		o.put("coupon_pay_money", Util.money(couponValue));
		o.put("third_pay_money", Util.money(due - fromBalance));
		o.put("consume_verify_code", code);
		o.put("pay_time", Util.now());
		return Reply.ok("paySuccess", "1", "orderInfo", Row.of("order_id", o.id(), "consume_verify_code", code));
	}

	/** couponList: the customer's coupons with outOfDate "1" once end_time is past. */
	private Object coupons(Request r) {
		List<Row> out = new ArrayList<Row>();
		List<Row> rows = r.store().where(COUPON, "customer_id", r.text("userServiceBaseInfo.customer_id"));
		Collections.sort(rows, Comparator.comparingLong(Row::id));
		for (Row c : rows) {
			out.add(Row.of("coupon_id", Util.text(c.id()), "end_time", c.str("end_time"), "outOfDate", expired(c) ? "1" : "0",
					"consume_status", c.is("consume_status", 1) ? "1" : "0", "par_value", Util.text((long) c.dbl("par_value"))));
		}
		return Reply.ok("couponList", out);
	}

	/** The statuses of a list tab: 0 -> {0,4}, 1 -> {1,2,5}, 2 -> {2,5}, 3 -> {3,6}. */
	public static Set<Long> statusGroup(long tab) {
		switch ((int) tab) {
		case 0:
			return new HashSet<Long>(Arrays.asList(0L, 4L));
		case 1:
			return new HashSet<Long>(Arrays.asList(1L, 2L, 5L));
		case 2:
			return new HashSet<Long>(Arrays.asList(2L, 5L));
		case 3:
			return new HashSet<Long>(Arrays.asList(3L, 6L));
		default:
			return new HashSet<Long>(Arrays.asList(tab));
		}
	}

	/** The customer's orders of a tab (pay_status as in statusGroup), newest first, paged. */
	private Object customerOrders(Request r) {
		final Store s = r.store();
		final String customer = r.text("userServiceOrder.customer_id");
		final Set<Long> group = statusGroup(r.number("userServiceOrder.pay_status", 0));
		List<Row> rows = s.where(ORDER, o -> o.is("customer_id", customer) && group.contains(o.lng("pay_status")));
		Collections.sort(rows, Comparator.comparingLong((Row o) -> -o.id()));
		List<Row> out = new ArrayList<Row>();
		for (Row o : rows) {
			out.add(orderView(s, o, false));
		}
		return Reply.page(out, r, 15);
	}

	/** An unpaid order becomes cancelled (4) and frees its points; 2 = not unpaid. */
	private Object cancelOrder(Request r) {
		Row o = needOrder(r, true);
		if (!o.is("pay_status", 0)) {
			throw Reply.failure(2, "only an unpaid order can be cancelled");
		}
		o.put("pay_status", 4);
		return Reply.ok();
	}

	/** Removes an unpaid or cancelled order; 2 = it was paid. */
	private Object deleteOrder(Request r) {
		Row o = needOrder(r, true);
		if (!o.is("pay_status", 0) && !o.is("pay_status", 4)) {
			throw Reply.failure(2, "a paid order cannot be deleted");
		}
		r.store().remove(ORDER, o.id());
		return Reply.ok();
	}

	/**
	 * Refunds a paid order: payStatus 3 (refunded: the balance part, and with refundment_type 0 the
	 * third-party part too, goes back to the balance; the coupon is unused again) or 6 (type 1
	 * with a third-party part: that part goes back the original way, pending); 2 when it was
	 * consumed (refused), 7 when already refunded. Failure 2 when it was never paid.
	 */
	private Object refundOrder(Request r) {
		Store s = r.store();
		Row o = needOrder(r, true);
		long st = o.lng("pay_status");
		if (st == 2 || st == 5) {
			return Reply.ok("payStatus", 2);
		}
		if (st == 3 || st == 6) {
			return Reply.ok("payStatus", 7);
		}
		if (st != 1) {
			throw Reply.failure(2, "order was not paid");
		}
		int type = r.integer("userServiceOrder.refundment_type", 0);
		Row customer = Users.need(s, o.get("customer_id"), 1);
		double back = o.dbl("account_pay_money");
		double third = o.dbl("third_pay_money");
		if (type == 0) {
			back += third;
		}
		if (back > 0) {
			logBalance(s, customer, back, "refund " + o.str("order_sn"), o.id());
		}
		Row coupon = s.get(COUPON, o.get("coupon_id"));
		if (coupon != null) {
			coupon.put("consume_status", 0);
			coupon.put("order_id", 0);
		}
		long status = type == 1 && third > 0 ? 6 : 3;
		o.put("pay_status", status);
		o.put("refundment_type", type);
		o.put("refund_time", Util.now());
		return Reply.ok("payStatus", status);
	}

	// ---------------------------------------------------------------- reviews

	/**
	 * Reviews a consumed order (pay_status 2) with levels 1-5 and photos commentImageFile1..N; the
	 * order becomes reviewed (5). Refusals: 1 no order, 2 not awaiting review, 3 not the
	 * customer's, 5 no text.
	 */
	private Object addComment(Request r) {
		Store s = r.store();
		Row o = needOrder(r, true);
		if (!o.is("pay_status", 2)) {
			throw Reply.failure(2, "order is not awaiting a review");
		}
		String content = r.text("userServiceOrder.commentContent");
		if (content.isEmpty()) {
			throw Reply.failure(5, "empty review");
		}
		List<Object> images = new ArrayList<Object>();
		for (int i = 1; r.file("commentImageFile" + i) != null; i++) {
			images.add(r.file("commentImageFile" + i).url);
		}
		s.insert(COMMENT, Row.of("order_id", o.id(), "customer_id", o.lng("customer_id"),
				"hairstyle_id", o.lng("hairstyle_id"), "nick_name", r.text("userServiceOrder.nick_name"), "content", content,
				"server_level", level(r, "server_level"), "comment_level", level(r, "comment_level"),
				"envir_level", level(r, "envir_level"), "shop_id", r.number("userServiceOrder.shop_id", 0),
				"images", images, "createtime", Util.now()));
		o.put("pay_status", 5);
		return Reply.ok();
	}

	private static int level(Request r, String name) {
		return (int) Math.max(1, Math.min(5, r.number("userServiceOrder." + name, 5)));
	}

	/** The stylist's home-visit reviews (userid = stylist), newest first, paged, with "total". */
	private Object commentList(Request r) {
		Store s = r.store();
		List<Row> rows = s.where(COMMENT, "hairstyle_id", r.text("userid"));
		Collections.sort(rows, Comparator.comparingLong((Row c) -> -c.id()));
		List<Row> out = new ArrayList<Row>();
		for (Row c : rows) {
			Row u = Users.byId(s, c.get("customer_id"));
			List<Object> files = new ArrayList<Object>();
			for (Object url : c.list("images")) {
				files.add(Json.obj("showpic", url));
			}
			out.add(Row.of("id", c.id(), "image_addr", Reply.asText(files), "compshowpic", Reply.asText(files),
					"hairstyle_id", c.lng("hairstyle_id"), "nickname", u == null ? c.str("nick_name") : u.str("nickname"),
					"shop_id", c.lng("shop_id"), "user_id", c.lng("customer_id"), "head_img", u == null ? "" : u.str("head_img"),
					"content", c.str("content"), "timeSpaceDesc", Util.timeSpaceDesc(c.get("createtime")),
					"createtime", c.str("createtime"), "is_effect", 1, "is_fxs", u == null ? 0 : u.lng("is_fxs"),
					"comment_level", (int) Math.max(0, Math.min(5, c.lng("comment_level")))));
		}
		return Reply.page(out, r, 15);
	}
}
