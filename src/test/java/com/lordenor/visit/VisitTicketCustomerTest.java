// Cash coupons: the three tabs, the help screen, and a coupon chosen for a payment.
package com.lordenor.visit;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.tapRow;
import static com.lordenor.visit.VisitBookingCustomerTest.CUT;
import static com.lordenor.visit.VisitBookingCustomerTest.HOME;
import static com.lordenor.visit.VisitBookingCustomerTest.balance;
import static com.lordenor.visit.VisitBookingCustomerTest.create;
import static com.lordenor.visit.VisitBookingCustomerTest.openPay;
import static com.lordenor.visit.VisitBookingCustomerTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.visit.ui.TicketActivity;
import com.lordenor.visit.ui.TicketHelpActivity;
import com.lordenor.visit.ui.VisitPaySuccessActivity;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test logs in as the seeded customer, and both depend on the stub server's coupon rows for
 * her: one unused 20 coupon, one used coupon and an expired 50 coupon. The order helpers come from
 * VisitBookingCustomerTest.
 */
public class VisitTicketCustomerTest extends AppTest {

	@Test
	public void couponsByTabAndTheirHelp() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity t = Robolectric.buildActivity(TicketActivity.class).setup().get();
		ListView list = t.findViewById(R.id.ticket_listId);
		// The empty-list placeholder turning GONE marks the first load as done. Reading rows
		// before that would see an empty list.
		waitUntil(() -> t.findViewById(R.id.ticket_null).getVisibility() == View.GONE);
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0), rows(list).get(0).startsWith("20|"));
		// The unused coupon's row shows a validity end exactly 30 days after today.
		assertTrue(rows(list).get(0).contains("有效期至：" + LocalDate.now().plusDays(30)));
		// The three tab titles refill the same ListView, and the test reads it right after each
		// click without waiting.
		t.findViewById(R.id.base_viewpager_title2_layout).performClick();
		assertEquals(1, rows(list).size());
		assertTrue(rows(list).get(0).contains("(已使用)"));
		t.findViewById(R.id.base_viewpager_title3_layout).performClick();
		assertTrue(rows(list).get(0).startsWith("50|"));
		assertTrue(rows(list).get(0).contains("(已过期)"));

		t.findViewById(R.id.ticket_helpId).performClick();
		// The help screen is built from the intent the ticket screen started, so it gets the
		// extras the ticket screen really sets.
		Activity help = Robolectric.buildActivity(TicketHelpActivity.class, next(t, TicketHelpActivity.class)).setup().get();
		ListView questions = help.findViewById(R.id.ticket_listId);
		assertEquals(4, rows(questions).size());
		assertTrue(rows(questions).get(0).contains("1.什么是现金券？"));
	}

	@Test
	public void aCouponChosenOnThePayScreenLowersWhatThBalancePays() {
		login(CUSTOMER_PHONE, PASSWORD);
		Object id = create(CUT, "900,1000", HOME).get("order_id");
		Activity pay = openPay(id);
		ListView info = pay.findViewById(R.id.visit_pay_listViewId);
		// The pay screen's third info row (index 2) opens the coupon chooser.
		rowViews(info).get(2).performClick();
		Intent choose = next(pay, TicketActivity.class);
		Activity t = Robolectric.buildActivity(TicketActivity.class, choose).setup().get();
		ListView list = t.findViewById(R.id.ticket_listId);
		// This waits for the first tab's single coupon before switching tabs. Otherwise the late
		// first load could overwrite the expired tab.
		waitUntil(() -> rows(list).size() == 1);
		t.findViewById(R.id.base_viewpager_title3_layout).performClick();
		tapRow(list, 0);
		// Tapping an expired coupon only shows a toast and returns nothing.
		assertEquals("此现金券已过期，不能使用", ShadowToast.getTextOfLatestToast());
		t.findViewById(R.id.base_viewpager_title1_layout).performClick();
		tapRow(list, 0);
		assertEquals(11, shadowOf(t).getResultCode());
		// Separately built Robolectric activities are not linked, so the chooser's result (code
		// 11) is handed to the pay screen by hand.
		shadowOf(pay).receiveResult(choose, 11, shadowOf(t).getResultIntent());
		assertTrue(rows(info).get(2).contains("现金券20元"));

		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		// Paying is asynchronous. The success screen starts only when the server answers.
		waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, VisitPaySuccessActivity.class);
		assertEquals(132.0, balance(), 0.001);
		// The order stores the 20 the coupon covered, and the balance pays only what is left.
		// Afterwards coupon 1 is marked consumed.
		assertEquals(20.0, order(id).dbl("coupon_pay_money"), 0.001);
		assertEquals(1, store().get("service_coupon", 1).lng("consume_status"));
	}
}
