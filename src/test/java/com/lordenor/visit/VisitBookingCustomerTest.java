// Booking a home visit and paying it: time point, address, the order the server prices, payment
// from the balance, the result screen; then the rules underneath (too little balance, the pay
// stand-ins leaving it unpaid, server-side price and points, activity packages).
package com.lordenor.visit;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.shownWhole;
import static com.lordenor.testutil.Views.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.visit.ui.VisitAddressActivity;
import com.lordenor.visit.ui.VisitDefineOrderActivity;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;
import com.lordenor.visit.ui.VisitPayActivity;
import com.lordenor.visit.ui.VisitPaySuccessActivity;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Json;
import stubserver.Row;
import stubserver.Users;

/**
 * Tests for booking and paying a home visit, run in Robolectric. Requests go to server() and rows
 * are read back from store(). Screens are built from the intents the previous screen started, so
 * each step has to wait until that screen has loaded its data.
 */
public class VisitBookingCustomerTest extends AppTest {

	/**
	 * Customer 1's default address: the booking screen shows it first, and create() sends it as
	 * come_address.
	 */
	static final String HOME = "上海市徐汇区天钥桥路100号";
	/**
	 * Project entries in the form the visit page puts in its "project" extra: @-separated fields
	 * that begin with the project id, price, minutes and name. Several entries are joined with
	 * "->". CUT plus DYE gives 88 + 268 = 356 and 60 + 120 = 180 minutes, as the pricing test
	 * checks.
	 */
	static final String CUT = "1@88.0@60@洗剪吹@洗发、精剪、吹风造型@1@0@0@null,0.0";
	static final String DYE = "2@268.0@120@染发@进口染膏，含护色@1@0@0@null,0.0";
	/**
	 * The package entry: the server prices it at 158, and the pay screen shows a 20 reduction on
	 * it.
	 */
	static final String PACKAGE = "1@158.0@90@剪发护理套餐@精剪加深层护理@1@1@0@null,0.0";

	/** createServiceOrderV2 as the booking screen sends it, for customer 1 with Tony tomorrow. */
	static Map<String, Object> create(String detail, String points, String address) {
		// Skips the screens and calls the server directly for customer 1, stylist 3, tomorrow.
		// all_price is always 1, so any other stored price was computed by the server. points is
		// the comma list of hourly point ids to hold, e.g. "900,1000" for a 60-minute project
		// starting 09:00.
		return server().call("createServiceOrderV2.do", Json.obj("userServiceOrder.hairstyle_id", 3,
				"userServiceOrder.customer_id", 1, "userServiceOrder.come_date_str", LocalDate.now().plusDays(1).toString(),
				"userServiceOrder.come_address", address, "userServiceOrder.tel_code", CUSTOMER_PHONE,
				"userServiceOrder.all_price", 1, "userServiceOrder.detail_package", detail,
				"userServiceOrder.order_time_point_id", points, "userServiceOrder.is_to_shop", 0));
	}

	/**
	 * The id may be the String carried by an intent or the value the server answered with; both
	 * forms reach this lookup.
	 */
	static Row order(Object id) {
		return store().get("service_order", id);
	}

	/**
	 * User 1 is the customer who logs in with CUSTOMER_PHONE, so payments show up here.
	 */
	static double balance() {
		return Users.byId(store(), 1).dbl("balance");
	}

	/** The pay screen of an order, once it shows the balance. */
	static Activity openPay(Object orderId) {
		// The pay screen takes orderId as a String extra.
		Activity pay = Robolectric.buildActivity(VisitPayActivity.class,
				new Intent().putExtra("orderId", String.valueOf(orderId))).setup().get();
		ListView info = pay.findViewById(R.id.visit_pay_listViewId);
		// The rows are read only once the balance row is present and no amount renders as "null元",
		// so later row checks see real figures.
		waitUntil(() -> info.getAdapter() != null && String.join("", rows(info)).contains("账户余额")
				&& !String.join("", rows(info)).contains("null元"));
		return pay;
	}

	/** The booking screen of Tony's 洗剪吹, from his visit page, once it shows his time points. */
	static Activity openBooking() {
		// Stylist 3's page lists three rows: the package first, then the two projects.
		Activity detail = Robolectric.buildActivity(VisitDetailActivity.class, new Intent().putExtra("id", 3)).setup().get();
		ListView projects = detail.findViewById(R.id.visit_detail_project_list2id);
		waitUntil(() -> projects.getAdapter().getCount() == 3);
		// Row 1 is the first project after the package row.
		rowViews(projects).get(1).findViewById(R.id.item_visit_detail_project_addBtn).performClick(); // 洗剪吹
		// The first button opens the order panel. The second starts the booking screen, and
		// Robolectric only records that intent, so the test builds the activity from it.
		detail.findViewById(R.id.visit_detail_btn_yuyueId).performClick();
		detail.findViewById(R.id.visit_detail_btn_defineOrderBtnId).performClick();
		Activity d = Robolectric.buildActivity(VisitDefineOrderActivity.class, next(detail, VisitDefineOrderActivity.class)).setup().get();
		GridView times = d.findViewById(R.id.visit_reserve_visitTime_gridViewid);
		// Tony works 09:00-21:00: twelve hourly points
		waitUntil(() -> times.getAdapter().getCount() == 12);
		return d;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size: the service row must show them whole
	public void bookATimeAndAddressThenPayFromTheBalance() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity d = openBooking();
		GridView times = d.findViewById(R.id.visit_reserve_visitTime_gridViewid);
		TextView address = d.findViewById(R.id.visit_reserve_addressId);
		// the default address comes first
		waitUntil(() -> address.getText().toString().equals(HOME));
		// With an address but no time chosen, submitting is refused, and the toast names the
		// missing time.
		d.findViewById(R.id.visit_reserve_sumitBtnId).performClick();
		assertEquals("请选择上门时间", ShadowToast.getTextOfLatestToast());

		// The address picker is built from the intent the booking screen started. Its result is
		// then handed back with receiveResult, because Robolectric does not deliver results
		// between activities built this way.
		address.performClick();
		Intent pick = next(d, VisitAddressActivity.class);
		Activity book = Robolectric.buildActivity(VisitAddressActivity.class, pick).setup().get();
		ListView saved = book.findViewById(R.id.visit_address_listViewId);
		waitUntil(() -> rows(saved).size() == 2);
		// Row 1 is the second saved address, which replaces the default.
		tapRow(saved, 1);
		shadowOf(d).receiveResult(pick, shadowOf(book).getResultCode(), shadowOf(book).getResultIntent());
		assertEquals("上海市黄浦区南京东路200号", address.getText().toString());

		// 洗剪吹 takes two points: 19:00 (index 10) is the day's last start and can be picked
		View last = times.getAdapter().getView(10, null, times);
		assertEquals("可约", ((TextView) last.findViewById(R.id.item_visit_reserve_markId)).getText().toString());
		// A second pick replaces the first: the order below holds only the 09:00 points.
		times.performItemClick(last, 10, 0);
		assertTrue(((TextView) d.findViewById(R.id.visit_reserve_choseDateId)).getText().toString().endsWith("19:00"));
		times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
		assertTrue(((TextView) d.findViewById(R.id.visit_reserve_choseDateId)).getText().toString().endsWith("09:00"));
		d.findViewById(R.id.visit_reserve_sumitBtnId).performClick();
		// Submitting calls the server asynchronously; the pay screen is started only after it
		// answers.
		waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
		Intent payIntent = next(d, VisitPayActivity.class);
		Row o = order(payIntent.getStringExtra("orderId"));
		// The server priced the order itself: 88, not the 1 the client sent. "900,1000" is the
		// 09:00 point plus the next one for a 60-minute project. pay_status 0 means unpaid.
		assertEquals(88.0, o.dbl("all_price"), 0.001);
		assertEquals("900,1000", o.str("order_time_point_id"));
		assertEquals("上海市黄浦区南京东路200号", o.str("come_address"));
		assertEquals(0, o.lng("pay_status"));

		Activity pay = openPay(o.id());
		ListView info = pay.findViewById(R.id.visit_pay_listViewId);
		// Row 0 is the amount due, and row 1 is the balance before paying.
		assertTrue(rows(info).get(0).contains("88.00元"));
		assertTrue(rows(info).get(1).contains("200.0元"));
		assertTrue(rows(pay.findViewById(R.id.visit_pay_project_listViewId)).get(0).contains("洗剪吹"));
		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		Intent success = next(pay, VisitPaySuccessActivity.class);
		assertEquals(1, order(o.id()).lng("pay_status"));
		// 200 - 88 = 112.
		assertEquals(112.0, balance(), 0.001);
		String code = order(o.id()).str("consume_verify_code");
		// Paying sets an 8-character verify code, which the success screen must show.
		assertEquals(8, code.length());

		Activity s = Robolectric.buildActivity(VisitPaySuccessActivity.class, success).setup().get();
		assertEquals(code, ((TextView) s.findViewById(R.id.gropbuy_pay_success_ramdCodeId)).getText().toString());
		// Lets layout run so getChildAt returns measured rows.
		idleFor(0);
		View row = ((ListView) s.findViewById(R.id.visit_pay_success_projectListId)).getChildAt(1); // under the header row
		assertTrue(shownWhole(row.findViewById(R.id.item_visit_detail_project)) && shownWhole(row.findViewById(R.id.item_visit_detail_project_Price)));
		s.findViewById(R.id.gropbuy_pay_success_checkDetailBtnId).performClick();
		// The order detail gets the id as an int extra, while the pay screen got it as a String.
		assertEquals((int) o.id(), next(s, VisitOrderDetailActivity.class).getIntExtra("orderId", 0));
	}

	@Test
	public void aCustomerWithNoAddressCannotBook() {
		// This customer (customer_id 2) has no saved address, so the address field stays empty.
		login("13800000002", PASSWORD);
		Activity d = openBooking();
		idleFor(200); // the default address answer (none)
		GridView times = d.findViewById(R.id.visit_reserve_visitTime_gridViewid);
		// A time is picked first, so the address check is the one that refuses.
		times.performItemClick(times.getAdapter().getView(0, null, times), 0, 0);
		d.findViewById(R.id.visit_reserve_sumitBtnId).performClick();
		idleFor(200);
		assertEquals("请填写上门地址", ShadowToast.getTextOfLatestToast());
		// The refusal happens before any order reaches the server.
		assertEquals(0, store().count("service_order", r -> r.lng("customer_id") == 2));
	}

	@Test
	public void tooLittleBalanceIsRefusedAndThePayStandInsLeaveItUnpaid() {
		login(CUSTOMER_PHONE, PASSWORD);
		// Customer 1 starts with 200, enough for 88, so the pay screen opens offering the balance.
		Object id = create(CUT, "900,1000", HOME).get("order_id");
		Activity pay = openPay(id);
		// the balance shrinks after the screen read it: the server refuses the balance payment
		Users.byId(store(), 1).put("balance", 50.0);
		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		// The server refuses the balance payment, and neither the order nor the balance changes.
		waitUntil(() -> "未支付成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, order(id).lng("pay_status"));
		assertEquals(50.0, balance(), 0.001);

		// 50 < 88: the screen offers Alipay, then WeChat; both stand-ins answer unpaid
		Activity pay2 = openPay(id);
		// Row 3 shows the rest to pay by another way: 88 - 50 = 38.
		assertTrue(rows(pay2.findViewById(R.id.visit_pay_listViewId)).get(3).contains("38.00元"));
		// The first click pays by Alipay; the WeChat view then switches the way before the second
		// click.
		pay2.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		idleFor(200);
		pay2.findViewById(R.id.groupbuy_pay_weixinViewId).performClick();
		pay2.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		idleFor(300);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// An unfinished payment starts no success screen and changes no row.
		assertNull(shadowOf(pay2).peekNextStartedActivity());
		assertEquals(0, order(id).lng("pay_status"));
		assertEquals(50.0, balance(), 0.001);
	}

	@Test
	public void theServerPricesTheOrderAndHoldsItsTimePoints() {
		// the client's all_price (1) is ignored: 88 + 268, 180 minutes
		Map<String, Object> r = create(CUT + "->" + DYE, "1200,1300,1400,1500", HOME);
		// resultCode 0 means the order was created.
		assertEquals(0, ((Number) r.get("resultCode")).intValue());
		Row o = order(r.get("order_id"));
		// 88 + 268 = 356 and 60 + 120 = 180, taken from the project entries rather than the sent
		// all_price.
		assertEquals(356.0, o.dbl("all_price"), 0.001);
		assertEquals(180, o.lng("service_duration"));
		// Start and end come from the held points: 12:00 through 15:00 gives an end of 16:00.
		assertEquals("12:00", o.str("start_time"));
		assertEquals("16:00", o.str("end_time"));
		// the points are taken now; a second order on one of them is refused, as are a missing
		// address and an unknown project
		@SuppressWarnings("unchecked")
		List<Map<String, Object>> points = (List<Map<String, Object>>) server().call("getHairStyleTimePointV2.do",
				Json.obj("userServiceOrder.hairstyle_id", 3, "userServiceOrder.come_date_str", LocalDate.now().plusDays(1).toString()))
				.get("timePointlist");
		// The list starts at 09:00, so index 4 is 13:00, inside the held range; a held point
		// carries starttimeReserve. The free 09:00 point at index 0 has none.
		assertEquals("13:00", points.get(4).get("starttimeReserve"));
		assertNull(points.get(0).get("starttimeReserve"));
		// 1500 is already held, so the server answers code 6.
		assertEquals(6, ((Number) create(CUT, "1500,1600", HOME).get("resultCode")).intValue());
		// An empty address gives code 3.
		assertEquals(3, ((Number) create(CUT, "1700,1800", "").get("resultCode")).intValue());
		// Project id 9 is unknown, giving code 4, even though the points are free.
		assertEquals(4, ((Number) create("9@1.0@60@剪@x@1@0@0@null,0.0", "1700,1800", HOME).get("resultCode")).intValue());
		// cancelling frees them again
		server().call("cancelServiceOrder.do", Json.obj("userServiceOrder.order_id", o.id()));
		// After the cancel, the same 1500,1600 points are accepted.
		assertEquals(0, ((Number) create(CUT, "1500,1600", HOME).get("resultCode")).intValue());
	}

	@Test
	public void aPackageWithAReductionIsPaidAtTheActivityPrice() {
		login(CUSTOMER_PHONE, PASSWORD);
		Object id = create(PACKAGE, "900,1000,1100", HOME).get("order_id");
		// The server stores the package price, 158, as all_price.
		assertEquals(158.0, order(id).dbl("all_price"), 0.001);
		Activity pay = openPay(id);
		ListView info = pay.findViewById(R.id.visit_pay_listViewId);
		assertTrue(rows(info).get(1).contains("限时立减20元"));
		// Row 4 reads 0.00元 with the reduction applied.
		assertTrue(rows(info).get(4).contains("0.00元"));
		// no coupon on an activity price
		rowViews(info).get(3).performClick();
		assertEquals("活动价格，不能使用现金券", ShadowToast.getTextOfLatestToast());
		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// 158 - 20 = 138 is charged, so the balance of 200 drops to 62.
		assertEquals(62.0, balance(), 0.001);
		// The amount taken from the balance is recorded on the order.
		assertEquals(138.0, order(id).dbl("account_pay_money"), 0.001);
	}
}
