// Home visits, the stylist's orders: the 未点评 tab that reminds customers to review, the 查询
// tab's monthly count and takings, and verifying a customer's consumption code from the mine
// tab's 订单验证 (typed or scanned), with the rules they rest on: reminders go once per order,
// monthly sums count served orders only, codes match only the stylist's own paid orders.
package com.lordenor.visit;

import static com.lordenor.testutil.Views.findList;
import static com.lordenor.testutil.Views.fragment;
import static com.lordenor.testutil.Views.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.view.TextViewCircle;
import com.lordenor.scancode.ui.CaptureActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.min.MyOrderActivity;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.MyShared;
import com.lordenor.visit.fragment.MyVisitQueryFragment;
import com.lordenor.visit.fragment.MyVisitUnCommentFragment;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Row;

/**
 * Stylist-side tests for home-visit orders, run against the stub server's store. They rely on rows
 * that exist before each test starts: orders 1 and 2 of stylist 3, with order 1 carrying code
 * 51234567 and order 2 carrying 52345678. The two other visit test classes import the static
 * helpers below, so changing a helper's signature or waiting rule changes those tests too.
 */
public class VisitOrdersStylistTest extends AppTest {

	/**
	 * JUnit runs this before every test here; the sibling classes repeat the same reset, and any
	 * new class that loads projects needs it too.
	 */
	@Before
	public void freshCaches() {
		// the app keeps the project catalogue in a static cache; each test starts as a new app
		ContentUtils.serviceProjectList = null;
	}

	/** The home screen on its mine tab, after logging in with phone. */
	static HomeAcitivity mineTab() {
		// City id and name are stored before the activity is built, so anything that reads them
		// during setup finds a city.
		MyShared.saveData("city_id", "310100");
		MyShared.saveData("city_name", "上海市");
		// The lambda matches every row, so the app_version table is emptied before the home screen
		// starts.
		store().delete("app_version", row -> true);
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		// The third bottom button is the mine tab; idleFor gives the tab's posted work 200 ms to
		// run before callers look at it.
		home.findViewById(R.id.home_rdbt3).performClick();
		idleFor(200);
		return home;
	}

	/** Clicks an entry of the mine tab and builds the activity it starts. */
	static <T extends Activity> T open(Activity from, int entry, Class<T> expected) {
		from.findViewById(entry).performClick();
		// getNextStartedActivity takes the intent off Robolectric's queue, so a second call would
		// give a later start or null.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		// The activity is built from the captured intent so its extras arrive, and setup() takes
		// it through create, start and resume.
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Row i of a list as its adapter draws it (headers skipped). */
	static View row(ListView list, int i) {
		// Adapter positions count header views first; with one header, row(list, 0) asks the
		// adapter for position 1. The null convertView makes a fresh view on every call, so tests
		// fetch a row again to see its current state.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static int rows(ListView list) {
		// For example, an adapter count of 4 with one header and one footer gives 2 data rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String text(View v, int id) {
		View t = v.findViewById(id);
		if (t instanceof TextViewCircle) {
			// drawn text, no getter
			return ReflectionHelpers.getField(t, "text");
		}
		// Any other view is cast to TextView, so the id must name a text view or a TextViewCircle.
		return ((TextView) t).getText().toString();
	}

	/** Waits for the list dialog with that title and gives its list. */
	static ListView listDialog(String title) {
		// dialog() is read again on every poll, so a dialog shown later replaces an earlier one;
		// String.valueOf turns a null title into "null", which then never matches.
		waitUntil(() -> dialog() != null && dialog().isShowing() && title.equals(String.valueOf(shadowOf(dialog()).getTitle())));
		return findList(shadowOf(dialog()).getView());
	}

	static String toast() {
		// Only the latest toast is kept, so a check must run after the action that raises it and
		// before any other toast.
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		AlertDialog d = dialog();
		// Gives null when no alert dialog has been shown; otherwise the message as text.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	/** A served order (pay_status 2 unless given) of stylist 3. */
	static Row order(long customer, long status, String comeDate, double price, String code) {
		// Every order made here has hairstyle_id 3 and reminder_sent 0, so it belongs to stylist 3
		// and has not been reminded yet. The caller chooses the pay status. The row is returned so
		// a test can read back fields the server changes later.
		return store().insert("service_order", Row.of("customer_id", customer, "hairstyle_id", 3, "shop_id", 0,
				"come_date", comeDate, "start_time", "10:00", "come_address", "上海市长宁区延安西路300号",
				"detail_package", "1@" + price + "@60@洗剪吹@@1@0@0@null,0.0", "all_price", price, "pay_status", status,
				"consume_verify_code", code, "order_time", "2015-05-01 10:00:00", "reminder_sent", 0));
	}

	@Test
	public void unCommentedTabRemindsEachCustomerOnce() {
		// This order is for customer 2, dated yesterday, and it joins the seeded order on the
		// un-reviewed tab, giving two rows.
		Row second = order(2, 2, LocalDate.now().minusDays(1).toString(), 128.0, "61234567");
		login(STYLIST_PHONE, PASSWORD);
		MyOrderActivity orders = open(mineTab(), R.id.mine_1, MyOrderActivity.class);
		MyVisitUnCommentFragment tab = fragment(orders, MyVisitUnCommentFragment.class);
		ListView list = (ListView) tab.getView().findViewById(R.id.xlistview);
		waitUntil(() -> rows(list) == 2);
		View first = row(list, 0);
		assertEquals("阿强", text(first, R.id.visit_order_list_nameId));
		assertEquals("未点评", text(first, R.id.visit_order_list_orderStateId));
		assertEquals("小美", text(row(list, 1), R.id.visit_order_list_nameId));
		// Row 0 is the order inserted above: tapping its button sets that row's reminder_sent and
		// sends one message to customer 2.
		first.findViewById(R.id.visit_order_list_payBtnId).performClick();
		waitUntil(() -> "提醒成功".equals(toast()));
		assertEquals(1, second.integer("reminder_sent"));
		assertEquals(1, store().count("message", m -> m.is("touserid", 2) && m.str("content").contains("点评")));
		// a second tap on the same order is refused on the device, nothing more is sent
		row(list, 0).findViewById(R.id.visit_order_list_payBtnId).performClick();
		// The toast is checked without waiting, which shows the refusal needs no server reply.
		assertEquals("大师，您已提醒过了，不要重复提醒", toast());
		// After 200 ms of idling, no second message has reached the store.
		idleFor(200);
		assertEquals(1, store().count("message", m -> m.is("touserid", 2)));
	}

	@Test
	public void serverRemindsOnlyOnceEvenFromANewScreen() {
		// The flag is set straight in the store, so a fresh screen with no memory of earlier taps
		// must get the refusal from the server.
		Row o = store().get("service_order", 2);
		o.put("reminder_sent", 1);
		int messages = store().count("message", m -> true);
		login(STYLIST_PHONE, PASSWORD);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("mode", 1)).setup().get();
		ListView list = (ListView) fragment(orders, MyVisitUnCommentFragment.class).getView().findViewById(R.id.xlistview);
		// Only the seeded order 2 is un-reviewed here, so the tab holds one row.
		waitUntil(() -> rows(list) == 1);
		row(list, 0).findViewById(R.id.visit_order_list_payBtnId).performClick();
		waitUntil(() -> "大师，您已提醒过了，不要重复提醒".equals(toast()));
		// The total message count is unchanged, so the refused reminder wrote nothing.
		assertEquals(messages, store().count("message", m -> true));
	}

	@Test
	public void queryTabShowsTheMonthsCountAndTakings() {
		LocalDate now = LocalDate.now();
		LocalDate lastMonth = now.minusMonths(1).withDayOfMonth(1);
		// Order 2 is moved into 2015, so it leaves both this month's and this year's totals.
		store().get("service_order", 2).put("come_date", "2015-05-10");
		// Worked totals for this month: only statuses 2 and 5 count, giving 100.0 + 50.5 = 150.50
		// over 2 orders. The status 1 and 3 rows at 999.0 and stylist 4's row are left out.
		order(1, 2, now.withDayOfMonth(1).toString(), 100.0, "");
		order(2, 5, now.withDayOfMonth(1).toString(), 50.5, "");
		order(2, 1, now.withDayOfMonth(1).toString(), 999.0, "");   // paid, not yet served
		order(2, 3, now.withDayOfMonth(1).toString(), 999.0, "");   // refunded
		order(1, 5, lastMonth.toString(), 88.0, "");
		store().insert("service_order", Row.of("customer_id", 1, "hairstyle_id", 4, "come_date", now.toString(),
				"pay_status", 2, "all_price", 68.0));   // another stylist's
		login(STYLIST_PHONE, PASSWORD);
		MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("mode", 1)).setup().get();
		View tab = fragment(orders, MyVisitQueryFragment.class).getView();
		waitUntil(() -> text(tab, R.id.visit_order_query_monthTotalCountId).equals("2"));
		assertEquals("本月完成上门服务2次，收入¥150.50，继续加油！", text(tab, R.id.visit_order_query_desId));
		assertEquals(now.getYear() + "年总服务数", text(tab, R.id.visit_order_query_yearId));
		// Last month's order adds to the yearly count only when it falls in the same year. In
		// January, last month is December of the year before, so the total stays 2.
		int yearTotal = 2 + (lastMonth.getYear() == now.getYear() ? 1 : 0);
		assertEquals(String.valueOf(yearTotal), text(tab, R.id.visit_order_query_yearTotalCountId));
		// The label for moving forward is empty while the current month is shown.
		assertEquals("", text(tab, R.id.visit_order_query_rightDateId));
		// back one month
		tab.findViewById(R.id.visit_order_query_leftDateId).performClick();
		// One month back only the 88.0 order, which has status 5, counts.
		waitUntil(() -> text(tab, R.id.visit_order_query_desId).contains("¥88.00"));
		assertEquals("1", text(tab, R.id.visit_order_query_monthTotalCountId));
		// %02d pads the month, so March shows as 03.
		assertEquals(String.format("%d年%02d月", lastMonth.getYear(), lastMonth.getMonthValue()),
				text(tab, R.id.visit_order_query_currentDateId));
		// and one more: a month without served orders
		tab.findViewById(R.id.visit_order_query_leftDateId).performClick();
		// Two months back no seeded or inserted order remains, so the count is 0 and the message
		// for no served orders appears.
		waitUntil(() -> text(tab, R.id.visit_order_query_monthTotalCountId).equals("0"));
		assertEquals("本月还没有完成的上门服务，加油！", text(tab, R.id.visit_order_query_desId));
	}

	@Test
	public void verifiesATypedOrScannedCodeFromTheMineTab() {
		login(STYLIST_PHONE, PASSWORD);
		TestCodeActivity check = open(mineTab(), R.id.mine_2, TestCodeActivity.class);
		EditText code = (EditText) check.findViewById(R.id.testcode_edt);
		View button = check.findViewById(R.id.testcode_btn);
		// a mistyped code is refused
		code.setText("51234568");
		button.performClick();
		waitUntil(() -> "无此预约码,请核对后再验证".equals(toast()));
		// the scanner gives the right one
		check.findViewById(R.id.right_image).performClick();
		Intent scan = shadowOf(check).getNextStartedActivity();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		// The scanner screen is driven through its typed entry: the first EditText in its window,
		// and the button labelled 确定.
		findEdit(scanner.getWindow().getDecorView()).setText("51234567");
		findButton(scanner.getWindow().getDecorView(), "确定").performClick();
		// Robolectric does not route results between activities by itself, so the scanner's result
		// code and intent are handed to the code screen by hand.
		shadowOf(check).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("51234567", code.getText().toString());
		button.performClick();
		// Before anything is changed on the server, a 确认消费 list dialog shows row 0 as the customer
		// and row 2 as the project with its price.
		ListView rows = listDialog("确认消费");
		assertEquals("小美", text(row(rows, 0), R.id.item_test_code_text2));
		assertEquals("洗剪吹(￥88.0)", text(row(rows, 2), R.id.item_test_code_text2));
		ok(dialog());
		waitUntil(() -> "恭喜，验证成功！".equals(dialogMessage()));
		// Confirming moves order 1 to pay status 2, the served state.
		assertEquals(2, store().get("service_order", 1).integer("pay_status"));
		ok(dialog());
		// The OK on the success dialog ends the code screen.
		assertTrue(check.isFinishing());
	}

	@Test
	public void codesMatchOnlyTheStylistsOwnPaidOrders() {
		// order 2 (code 52345678) was served already
		login(STYLIST_PHONE, PASSWORD);
		// Type 3 is the value the older hub's confirm button sends when the screen is opened
		// without an order.
		TestCodeActivity check = Robolectric.buildActivity(TestCodeActivity.class, new Intent().putExtra("type", 3)).setup().get();
		((EditText) check.findViewById(R.id.testcode_edt)).setText("52345678");
		check.findViewById(R.id.testcode_btn).performClick();
		listDialog("确认消费");
		ok(dialog());
		// The confirmation list still opens for order 2; the refusal comes only once it is
		// confirmed.
		waitUntil(() -> "验证失败！\n订单已消费过了,无法再次验证".equals(dialogMessage()));
		// a refunded order
		Row refunded = order(2, 3, LocalDate.now().toString(), 88.0, "70000001");
		// Type 2 with an orderId and a project string matches what the older hub's pay button
		// sends for one order.
		TestCodeActivity fromList = Robolectric.buildActivity(TestCodeActivity.class, new Intent().putExtra("type", 2)
				.putExtra("orderId", (int) refunded.id()).putExtra("project", "1@88.0@60@洗剪吹")).setup().get();
		((EditText) fromList.findViewById(R.id.testcode_edt)).setText("70000001");
		fromList.findViewById(R.id.testcode_btn).performClick();
		ok(dialog());
		waitUntil(() -> "验证失败！\n此订单已退款,无法验证".equals(dialogMessage()));
		// another stylist cannot find or confirm stylist 3's order 1
		UserLoginState.cleanUserInfo();
		login("13900000002", PASSWORD);
		TestCodeActivity other = Robolectric.buildActivity(TestCodeActivity.class, new Intent().putExtra("type", 2)
				.putExtra("orderId", 1).putExtra("project", "1@88.0@60@洗剪吹")).setup().get();
		((EditText) other.findViewById(R.id.testcode_edt)).setText("51234567");
		other.findViewById(R.id.testcode_btn).performClick();
		ok(dialog());
		// The other stylist's attempt fails as a wrong code, and order 1 keeps pay status 1.
		waitUntil(() -> "验证失败！\n验证码错误！".equals(dialogMessage()));
		assertEquals(1, store().get("service_order", 1).integer("pay_status"));
	}

	/**
	 * Depth-first search in child order that returns the first EditText found, or null when the
	 * tree has none.
	 */
	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				EditText e = findEdit(g.getChildAt(i));
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}

	static View findButton(View v, String label) {
		// contentEquals compares the button's CharSequence label exactly, so a label with extra
		// spaces does not match; the first match depth-first wins.
		if (v instanceof android.widget.Button && label.contentEquals(((android.widget.Button) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View b = findButton(g.getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
