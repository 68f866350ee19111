// Backend replacement (stubs/server): home visits, the stylist's side: the
// stylist's orders by tab, the comment reminder, the monthly count and takings, the service
// settings (hours, area, scope, age group, honours), the stylist's own projects (with images) and
// the platform packages a stylist joins, finding an order by its consumption code and confirming
// it consumed; and the v1 order lists of the older hub (visit.ui.MyVisitActivity).
//
// Tables (shared with VisitApi, which owns service_order; see its header and StartApi's):
//   service_order    read; written here: pay_status 1 -> 2 and consume_time (serviceConsumeConfirm),
//                    reminder_sent 0 -> 1 (CommentPushBusiness)
//   service_base_info  written by newHairStyleSetServiceInfo (come_start_time, come_end_time
//                    "HH:mm", come_area csv of area ids, service_scope csv of catalogue ids,
//                    employ_number, age_desc, qual_honour, org_info)
//   service_project  id, huserid, project_id (catalogue id, 0 = custom), project_name (catalogue
//                    name, or the custom name), custom_project_name, project_price, shop_price,
//                    service_duration (minutes), project_desc, images[] (absolute URLs), createtime
//   service_package  the platform's packages: id, project_name, project_price, shop_price,
//                    reduction_price, service_duration, project_desc, activity_desc, images[],
//                    status (0 = withdrawn, else offered)
//   service_package_link  a stylist's join: id (= the client's link_id), huserid, package_id, createtime
//   message          CommentPushBusiness writes the reminder: userid (stylist), touserid (customer),
//                    content, createtime, is_read 0
//   settings         hairStyleProjectIsDisplay ("1" default: the settings screen shows "my
//                    projects"), shopPriceTitle (label of a project's in-shop price; "" hides it)
//
// Tabs (userServiceOrder.pay_status) of the stylist's lists: V2 (user.ui.min.MyOrderActivity)
// 0 待服务 -> {1}, 1 已服务 -> {1,2,5} (its rows offer 去验证 for 1), 2 未点评 -> {2}; v1 (the
// older hub) 0 -> {0,4}, 1 -> {1,2,3,5,6}, for the customer's v1 list as well. Newest first.
// Monthly sums (getHairStyleOrderBymonth): orders served (pay_status 2 or 5) by their come_date.
//
// Endpoints: queryHairStyleUserServiceOrderV2, queryHairStyleUserServiceOrder,
// queryCustomerUserServiceOrder, CommentPushBusiness, getHairStyleOrderBymonth, getSetServiceInfoV2,
// getSetServiceInfo, newHairStyleSetServiceInfo, HairStyleProjectIsDisplay,
// hairStyleSetServiceProject, deleteServiceProject, setServicePackage, cancelServicePackage,
// getServiceOrderDetailByCode, serviceConsumeConfirm.
package stubserver;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class VisitStylistApi implements Api {

	private static final String ORDER = "service_order";
	private static final String PROJECT = "service_project";
	private static final String PACKAGE = "service_package";
	private static final String LINK = "service_package_link";

	@Override
	public void register(Server s) {
		s.on("queryHairStyleUserServiceOrderV2.do", this::stylistOrdersV2);
		s.on("queryHairStyleUserServiceOrder.do", this::stylistOrdersV1);
		s.on("queryCustomerUserServiceOrder.do", this::customerOrdersV1);
		s.on("CommentPushBusiness.do", this::commentPush);
		s.on("getHairStyleOrderBymonth.do", this::orderByMonth);
		s.on("getSetServiceInfoV2.do", r -> serviceInfo(r, true));
		s.on("getSetServiceInfo.do", r -> serviceInfo(r, false));
		s.on("newHairStyleSetServiceInfo.do", this::saveServiceInfo);
		s.on("HairStyleProjectIsDisplay.do", this::projectIsDisplay);
		s.on("hairStyleSetServiceProject.do", this::saveProject);
		s.on("deleteServiceProject.do", this::deleteProject);
		s.on("setServicePackage.do", this::setPackage);
		s.on("cancelServicePackage.do", this::cancelPackage);
		s.on("getServiceOrderDetailByCode.do", this::orderByCode);
		s.on("serviceConsumeConfirm.do", this::consumeConfirm);
	}

	// ---------------------------------------------------------------- order lists

	private static Set<Long> set(Long... v) {
		return new HashSet<Long>(Arrays.asList(v));
	}

	static Set<Long> stylistTabV2(long tab) {
		switch ((int) tab) {
		case 0:
			return set(1L);
		case 1:
			return set(1L, 2L, 5L);
		case 2:
			return set(2L);
		default:
			return set(tab);
		}
	}

	static Set<Long> tabV1(long tab) {
		switch ((int) tab) {
		case 0:
			return set(0L, 4L);
		case 1:
			return set(1L, 2L, 3L, 5L, 6L);
		default:
			return set(tab);
		}
	}

	/** One page of the orders whose key ("hairstyle_id" / "customer_id") is the user, newest first. */
	private static Row orders(Request r, String key, Set<Long> statuses) {
		final Store s = r.store();
		String who = key.equals("hairstyle_id") ? "userServiceOrder.hairstyle_id" : "userServiceOrder.customer_id";
		final Row u = Users.need(s, r.get(who), 1);
		List<Row> list = s.where(ORDER, o -> o.is(key, u.id()) && statuses.contains(o.lng("pay_status")));
		Collections.sort(list, Comparator.comparingLong((Row o) -> -o.id()));
		List<Row> views = new ArrayList<Row>();
		for (Row o : list) {
			views.add(VisitApi.orderView(s, o, key.equals("hairstyle_id")));
		}
		return Reply.page(views, r, 15);
	}

	private Object stylistOrdersV2(Request r) {
		return orders(r, "hairstyle_id", stylistTabV2(r.number("userServiceOrder.pay_status", 0)));
	}

	private Object stylistOrdersV1(Request r) {
		return orders(r, "hairstyle_id", tabV1(r.number("userServiceOrder.pay_status", 0)));
	}

	private Object customerOrdersV1(Request r) {
		return orders(r, "customer_id", tabV1(r.number("userServiceOrder.pay_status", 0)));
	}

	/**
	 * The stylist reminds the customer of a served order to review it: the first time a message
	 * goes to the customer and isComment is "0"; later ones send nothing and answer "1". rc 1 = no
	 * such order of this stylist and customer, rc 2 = the order is not awaiting a review.
	 */
	private Object commentPush(Request r) {
		Store s = r.store();
		Row o = s.get(ORDER, r.get("userServiceOrder.order_id"));
		if (o == null || !o.is("hairstyle_id", r.text("userServiceOrder.hairstyle_id"))
				|| !o.is("customer_id", r.text("userServiceOrder.customer_id"))) {
			return Reply.fail(1, "no such order");
		}
		if (!o.is("pay_status", 2)) {
			return Reply.fail(2, "the order is not awaiting a review");
		}
		if (o.is("reminder_sent", 1)) {
			return Reply.ok("isComment", "1");
		}
		o.put("reminder_sent", 1);
		Row stylist = Users.byId(s, o.get("hairstyle_id"));
		s.insert("message", Row.of("userid", o.lng("hairstyle_id"), "touserid", o.lng("customer_id"),
				"content", "您好，" + (stylist == null ? "" : stylist.str("nickname")) + "已为您完成上门服务（" + o.str("come_date")
						+ "），请给本次服务点评。",
				"createtime", Util.now(), "is_read", 0));
		return Reply.ok("isComment", "0");
	}

	/**
	 * The stylist's served orders (pay_status 2 or 5) of a year and of one of its months, by
	 * come_date; encouraging tells the month's count and takings (sum of all_price).
	 */
	private Object orderByMonth(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceOrder.hairstyle_id"), 1);
		long year = r.number("userServiceOrder.year", 0);
		long month = r.number("userServiceOrder.month", 0);
		if (month < 1 || month > 12) {
			return Reply.fail(2, "month must be 1-12");
		}
		int yearTotal = 0;
		int monthTotal = 0;
		double takings = 0;
		for (Row o : s.where(ORDER, "hairstyle_id", u.id())) {
			if (!o.is("pay_status", 2) && !o.is("pay_status", 5)) {
				continue;
			}
			LocalDate d = date(o.str("come_date"));
			if (d == null || d.getYear() != year) {
				continue;
			}
			yearTotal++;
			if (d.getMonthValue() == month) {
				monthTotal++;
				takings += o.dbl("all_price");
			}
		}
		String encouraging = monthTotal == 0 ? "本月还没有完成的上门服务，加油！"
				: "本月完成上门服务" + monthTotal + "次，收入¥" + Util.moneyText(takings) + "，继续加油！";
		return Reply.ok("yeartotal", yearTotal, "monthtotal", monthTotal, "encouraging", encouraging,
				"takings", Util.money(takings));
	}

	private static LocalDate date(String text) {
		try {
			return LocalDate.parse(text.length() > 10 ? text.substring(0, 10) : text);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- settings

	/**
	 * The stylist's settings (serviceInfo, the client's HairStyleInfo; empty fields before any
	 * setting), own projects, and for V2 the shop-price title and the platform packages with
	 * check "1" and link_id when joined.
	 */
	private Object serviceInfo(Request r, boolean v2) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceBaseInfo.huserid"), 1);
		Row info = s.first("service_base_info", "huserid", u.id());
		Row h = Row.of("user_id", u.id(), "nickname", u.str("nickname"), "head_img", u.str("head_img"), "sex", u.lng("sex"),
				"service_base_info_id", info == null ? 0 : info.id(),
				"is_open_come_service", info == null ? 0 : info.lng("is_open_come_service"));
		for (String k : new String[] { "come_start_time", "come_end_time", "come_area", "service_scope", "age_desc", "qual_honour",
				"org_info" }) {
			h.put(k, info == null ? "" : info.str(k));
		}
		h.put("employ_number", info == null ? 0 : info.lng("employ_number"));
		List<Row> projects = new ArrayList<Row>();
		for (Row p : s.where(PROJECT, "huserid", u.id())) {
			projects.add(projectView(s, p));
		}
		Row out = Reply.ok("serviceInfo", h, "projectList", projects);
		if (v2) {
			out.put("title", s.setting("shopPriceTitle", "到店价"));
			List<Row> packages = new ArrayList<Row>();
			for (Row p : s.where(PACKAGE, p -> !p.is("status", 0))) {
				Row link = s.first(LINK, l -> l.is("huserid", u.id()) && l.is("package_id", p.id()));
				packages.add(packageView(p, link));
			}
			out.put("packageList", packages);
		}
		return out;
	}

	static Row projectView(Store s, Row p) {
		return Row.of("id", p.id(), "project_id", p.lng("project_id"), "project_name", VisitApi.projectName(s, p),
				"project_price", Util.money(p.dbl("project_price")), "shop_price", Util.text(Util.money(p.dbl("shop_price"))),
				"project_desc", p.str("project_desc"), "service_duration", p.lng("service_duration"),
				"image_addr", Reply.showFiles(p.list("images")), "title", "");
	}

	private static Row packageView(Row p, Row link) {
		List<Object> images = p.list("images");
		return Row.of("id", p.id(), "project_name", p.str("project_name"), "project_price", Util.money(p.dbl("project_price")),
				"shop_price", Util.money(p.dbl("shop_price")), "reduction_price", Util.money(p.dbl("reduction_price")),
				"activity_desc", p.str("activity_desc"), "project_desc", p.str("project_desc"),
				"service_duration", p.lng("service_duration"), "compshowpic", images.isEmpty() ? "" : Util.text(images.get(0)),
				"image_addr", Reply.showFiles(images), "check", link == null ? "0" : "1", "link_id", link == null ? 0 : link.id());
	}

	/**
	 * Saves the stylist's settings (a new record when there is none yet). rc 2 = hours missing
	 * or not "HH:mm" with the start before the end; rc 3 = no area or no scope.
	 */
	private Object saveServiceInfo(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceBaseInfo.huserid"), 1);
		LocalTime start = Util.parseHourMinute(r.text("userServiceBaseInfo.come_start_time_str"));
		LocalTime end = Util.parseHourMinute(r.text("userServiceBaseInfo.come_end_time_str"));
		if (start == null || end == null || !start.isBefore(end)) {
			return Reply.fail(2, "come_start_time_str/come_end_time_str must be HH:mm, start before end");
		}
		if (r.text("userServiceBaseInfo.come_area").isEmpty() || r.text("userServiceBaseInfo.service_scope").isEmpty()) {
			return Reply.fail(3, "come_area and service_scope are required");
		}
		Row info = s.first("service_base_info", "huserid", u.id());
		if (info == null) {
			info = s.insert("service_base_info", Row.of("huserid", u.id(), "is_apply_come_service", 0, "check_result", "",
					"is_open_come_service", 0));
		}
		info.put("come_start_time", start.format(Util.HOUR_MINUTE));
		info.put("come_end_time", end.format(Util.HOUR_MINUTE));
		info.put("come_area", r.text("userServiceBaseInfo.come_area"));
		info.put("service_scope", r.text("userServiceBaseInfo.service_scope"));
		info.put("employ_number", r.number("userServiceBaseInfo.employ_number", 0));
		info.put("age_desc", r.text("userServiceBaseInfo.age_desc"));
		info.put("qual_honour", r.text("userServiceBaseInfo.qual_honour"));
		info.put("org_info", r.text("userServiceBaseInfo.org_info"));
		return Reply.ok();
	}

	private Object projectIsDisplay(Request r) {
		return Reply.ok("isDisplay", Util.text(r.store().setting("hairStyleProjectIsDisplay", "1")));
	}

	/**
	 * Adds (id 0) or edits the stylist's project. Images: the kept ones (updateImageArr,
	 * "url@url@") followed by the uploaded projectImageFile1..N. rc 2 = no name, price below 0.01,
	 * no duration or no image; rc 3 = the project is not the stylist's.
	 */
	private Object saveProject(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceProjectInfo.huserid"), 1);
		long projectId = r.number("userServiceProjectInfo.project_id", 0);
		Row catalogue = projectId == 0 ? null : s.get("service_catalogue", projectId);
		String custom = r.text("userServiceProjectInfo.custom_project_name");
		String name = catalogue != null ? catalogue.str("project_name") : custom;
		double price = r.decimal("userServiceProjectInfo.project_price", 0);
		long duration = r.number("userServiceProjectInfo.service_duration", 0);
		List<Object> images = new ArrayList<Object>();
		for (String url : r.text("userServiceProjectInfo.updateImageArr").split("@")) {
			if (!url.trim().isEmpty()) {
				images.add(url.trim());
			}
		}
		Map<String, Request.Upload> files = new TreeMap<String, Request.Upload>(Comparator
				.comparingInt((String k) -> (int) Util.toLong(k.replaceAll("\\D", ""), 0)).thenComparing(k -> k));
		for (Map.Entry<String, Request.Upload> e : r.files().entrySet()) {
			if (e.getKey().startsWith("projectImageFile")) {
				files.put(e.getKey(), e.getValue());
			}
		}
		for (Request.Upload f : files.values()) {
			images.add(f.url);
		}
		if (name.isEmpty() || price < 0.01 || duration <= 0 || images.isEmpty()) {
			return Reply.fail(2, "name, price (at least 0.01), duration and one image are required");
		}
		long id = r.number("userServiceProjectInfo.id", 0);
		Row p;
		if (id == 0) {
			p = s.insert(PROJECT, Row.of("huserid", u.id(), "createtime", Util.now(), "activity_desc", ""));
		} else {
			p = s.get(PROJECT, id);
			if (p == null || !p.is("huserid", u.id())) {
				return Reply.fail(3, "not the stylist's project");
			}
		}
		p.put("project_id", catalogue == null ? 0 : catalogue.id());
		p.put("project_name", name);
		p.put("custom_project_name", catalogue == null ? custom : "");
		p.put("project_price", Util.money(price));
		p.put("shop_price", Util.money(r.decimal("userServiceProjectInfo.shop_price", 0)));
		p.put("service_duration", duration);
		p.put("project_desc", r.text("userServiceProjectInfo.project_desc"));
		p.put("images", images);
		return Reply.ok("id", p.id());
	}

	private Object deleteProject(Request r) {
		if (!r.store().remove(PROJECT, r.number("userServiceProjectInfo.id", 0))) {
			return Reply.fail(1, "no such project");
		}
		return Reply.ok();
	}

	/** The stylist joins a platform package (once); link_id names the join. rc 2 = no such package. */
	private Object setPackage(Request r) {
		Store s = r.store();
		Row u = Users.need(s, r.get("userServiceProjectInfo.huserid"), 1);
		Row p = s.get(PACKAGE, r.number("userServiceProjectInfo.id", 0));
		if (p == null || p.is("status", 0)) {
			return Reply.fail(2, "no such package");
		}
		Row link = s.first(LINK, l -> l.is("huserid", u.id()) && l.is("package_id", p.id()));
		if (link == null) {
			link = s.insert(LINK, Row.of("huserid", u.id(), "package_id", p.id(), "createtime", Util.now()));
		}
		return Reply.ok("link_id", link.id());
	}

	private Object cancelPackage(Request r) {
		if (!r.store().remove(LINK, r.number("userServiceProjectInfo.link_id", 0))) {
			return Reply.fail(1, "no such package link");
		}
		return Reply.ok();
	}

	// ---------------------------------------------------------------- consumption code

	private static Row orderOfCode(Store s, String huserid, String code) {
		if (code.isEmpty()) {
			return null;
		}
		return s.first(ORDER, o -> o.is("hairstyle_id", huserid) && o.is("consume_verify_code", code));
	}

	/** The stylist's order with that code: orderDetail and isCorrectCode "0", or isCorrectCode "1". */
	private Object orderByCode(Request r) {
		Store s = r.store();
		Row o = orderOfCode(s, r.text("userServiceOrder.hairstyle_id"), r.text("userServiceOrder.consume_verify_code"));
		if (o == null) {
			return Reply.ok("isCorrectCode", "1");
		}
		return Reply.ok("isCorrectCode", "0", "orderDetail", VisitApi.orderView(s, o, true));
	}

	/**
	 * The stylist confirms the service of the order with that code: verifyFlag 1 and pay_status 2
	 * for a paid order; 0 wrong code (no such order of the stylist, or not paid), 2 already
	 * consumed, 3 refunded, 4 refund pending.
	 */
	private Object consumeConfirm(Request r) {
		Row o = orderOfCode(r.store(), r.text("userServiceOrder.hairstyle_id"), r.text("userServiceOrder.consume_verify_code"));
		if (o == null || !o.is("id", r.text("userServiceOrder.order_id"))) {
			return Reply.ok("verifyFlag", 0);
		}
		switch (o.integer("pay_status")) {
		case 1:
			o.put("pay_status", 2);
			o.put("consume_time", Util.now());
			return Reply.ok("verifyFlag", 1);
		case 2:
		case 5:
			return Reply.ok("verifyFlag", 2);
		case 3:
			return Reply.ok("verifyFlag", 3);
		case 6:
			return Reply.ok("verifyFlag", 4);
		default:
			return Reply.ok("verifyFlag", 0);
		}
	}
}
