// The custom-order home (no host: shown in a plain FragmentActivity), a customer
// publishes a hair request, a stylist quotes on open requests and sees his orders, the
// customer picks a quote, pays in cash and rates a served one; then the rules the
// server keeps for requests, quotes and payments.
package com.lordenor.order;

import static com.lordenor.testutil.Views.dialog;
import static com.lordenor.testutil.Views.dialogList;
import static com.lordenor.testutil.Views.fragment;
import static com.lordenor.testutil.Views.host;
import static com.lordenor.testutil.Views.list;
import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.ok;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.showing;
import static com.lordenor.testutil.Views.tapInWindow;
import static com.lordenor.testutil.Views.text;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.groupBuy.GroupBuyListActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.yuyue.ui.YuyueDateCalendarActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/**
 * Each test logs in through the inherited login with a phone and PASSWORD, drives real activities
 * with Robolectric, waits for asynchronous server replies with waitUntil or idleFor, and then
 * checks both the screen texts and the rows left in the server's store.
 */
public class QuoteOrderTest extends AppTest {

	/**
	 * Phone of the account the stylist-side tests log in with; the quote rows it creates carry
	 * huserid 4, and rating one of its served requests passes fxsid 4.
	 */
	private static final String KEVIN_PHONE = "13900000002";

	// ---------------------------------------------------------------- the custom-order home

	@Test
	public void orderHomeInAPlainActivityOffersPublishingToACustomer() {
		// Login comes before hosting, so the fragment reads the customer role when its view is
		// built; with a stylist login the same fragment shows 抢单 instead of 定制.
		login(CUSTOMER_PHONE, PASSWORD);
		FragmentActivity host = host(new OrderFragmentHomePage());
		assertEquals("定制", text(host, R.id.title_name));
		assertEquals("私人定制", text(host, R.id.fragment_graborder_enterBtnId));
		assertEquals("找发型师", text(host, R.id.myfrd_findFxs_text));
		host.findViewById(R.id.fragment_graborder_enterBtnId).performClick();
		// next returns the intent of the activity the click started, so each click is checked
		// before the following click starts another screen.
		next(host, ReleaseOrderViewPagerFragment.class);
		host.findViewById(R.id.my_frd_add_group_buy_layout).performClick();
		next(host, GroupBuyListActivity.class);
	}

	@Test
	public void orderHomeLeadsAStylistToGrabbing() {
		// The same fragment under a stylist login: its title and button text change, and the enter
		// button leads to GrabOrderViewPagerFragment instead of the publishing pager.
		login(KEVIN_PHONE, PASSWORD);
		FragmentActivity host = host(new OrderFragmentHomePage());
		assertEquals("抢单", text(host, R.id.title_name));
		assertEquals("找顾客", text(host, R.id.myfrd_findFxs_text));
		host.findViewById(R.id.fragment_graborder_enterBtnId).performClick();
		next(host, GrabOrderViewPagerFragment.class);
	}

	// ---------------------------------------------------------------- publishing a request

	@Test
	public void customerPublishesARequestWithDateTimeProjectAndUse() {
		login(CUSTOMER_PHONE, PASSWORD);
		ReleaseOrderViewPagerFragment home = Robolectric.buildActivity(ReleaseOrderViewPagerFragment.class).setup().get();
		// Lets the work posted during setup run before the release button is clicked.
		idleFor(0);
		home.findViewById(R.id.graborder_base_releaseBtn).performClick();
		Intent open = next(home, ReleaseOrderActivity.class);
		// The intent returned by next is reused, so ReleaseOrderActivity is built with exactly the
		// extras the pager sent.
		ReleaseOrderActivity a = Robolectric.buildActivity(ReleaseOrderActivity.class, open).setup().get();
		// The phone field is prefilled with the number of the customer who logged in.
		assertEquals("13800000001", text(a, R.id.goyuyue_tel_edt));

		// a harmless slip: submitting before a date is chosen
		a.findViewById(R.id.goyuyue_submit).performClick();
		// Submit checks the date before anything else, so with no date only this toast appears and
		// no request is stored.
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());

		// the date from the release calendar: today's cell, then 确定
		a.findViewById(R.id.goyuyue_date_tv).performClick();
		Intent calIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		// isRelease 1 puts the calendar in release mode, where today's cell is already chosen; see
		// theReleaseCalendarPresetsTodayOnlyInTodaysMonth.
		assertEquals(1, calIntent.getIntExtra("isRelease", 0));
		YuyueDateCalendarActivity cal = Robolectric.buildActivity(YuyueDateCalendarActivity.class, calIntent).setup().get();
		cal.findViewById(R.id.calendar_queding).performClick();
		// The calendar answers with result code 1010.
		assertEquals(1010, shadowOf(cal).getResultCode());
		Intent picked = shadowOf(cal).getResultIntent();
		Calendar now = Calendar.getInstance();
		// The day is built without zero padding and with the zero-based MONTH plus one; for the
		// fifth of March this gives year-3-5.
		String day = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
		// startsWith, because the picked string continues after 星期 with a weekday.
		assertTrue(picked.getStringExtra("date"), picked.getStringExtra("date").startsWith(day + "星期"));
		// Hands the calendar's intent back, so the release screen's result handling fills in the
		// date exactly as after a real return.
		shadowOf(a).receiveResult(calIntent, 1010, picked);

		// the time wheel: 确定 takes the default 9:00
		a.findViewById(R.id.goyuyue_time_tv).performClick();
		// Confirms the time dialog without turning the wheel, so the default time is taken.
		dialog().findViewById(R.id.dialog_pcikTime_defineId).performClick();
		assertEquals("9:00", text(a, R.id.goyuyue_time_tv));

		// projects: two ticked; use: one ticked
		a.findViewById(R.id.goyuyue_project_relayout).performClick();
		AlertDialog projects = (AlertDialog) dialog();
		// Rows are built from the dialog's list; ticking items 1 and 3 gives 剪发 and 染发, joined
		// with a comma in list order.
		List<View> items = rowViews(dialogList(projects));
		((CheckBox) items.get(1).findViewById(R.id.release_order_usertype_dialog_item_radioBtn)).setChecked(true);
		((CheckBox) items.get(3).findViewById(R.id.release_order_usertype_dialog_item_radioBtn)).setChecked(true);
		ok(projects);
		assertEquals("剪发,染发", text(a, R.id.goyuyue_project_tv));
		a.findViewById(R.id.grab_order_release_useType).performClick();
		AlertDialog uses = (AlertDialog) dialog();
		((CheckBox) rowViews(dialogList(uses)).get(3).findViewById(R.id.release_order_usertype_dialog_item_radioBtn)).setChecked(true);
		ok(uses);
		assertEquals("结婚", text(a, R.id.grab_order_release_useTypeTextId));

		a.findViewById(R.id.goyuyue_submit).performClick();
		// The submit posts to the server asynchronously; the activity finishes only after the
		// reply.
		waitUntil(a::isFinishing);
		assertEquals("发布成功，等待发型师抢单！", ShadowToast.getTextOfLatestToast());
		assertEquals(99, shadowOf(a).getResultCode());
		// The new request is read back from the store as quote_reserve row 5.
		Row q = store().get("quote_reserve", 5);
		assertEquals("剪发,染发", q.str("reserve_project"));
		assertEquals("结婚", q.str("hairStyleUse"));
		// reserve_date keeps the unpadded date without its weekday, then a space and the chosen
		// time.
		assertEquals(String.format("%d-%d-%d 9:00", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE)),
				q.str("reserve_date"));
		// userid 1 is the customer account; the payment tests read its balance through the same
		// id.
		assertEquals(1, q.lng("userid"));
	}

	// ---------------------------------------------------------------- stylist quotes and orders

	@Test
	public void stylistQuotesOnAnOpenRequestThenSeesHisUnconsumedAndConsumedOrders() {
		login(KEVIN_PHONE, PASSWORD);
		GrabOrderViewPagerFragment a = Robolectric.buildActivity(GrabOrderViewPagerFragment.class).setup().get();
		idleFor(0);
		ListView open = list(fragment(a, GrabOrderFragment.class));
		// Both open requests must load before rows are compared; their order is by distance from
		// the stylist.
		waitUntil(() -> rows(open).size() == 2);
		// nearest first: 小美 in Shanghai (already quoted by him), then 阿强 in Beijing
		assertTrue(rows(open).get(0), rows(open).get(0).startsWith("小美") && rows(open).get(0).contains("已抢单"));
		assertTrue(rows(open).get(1), rows(open).get(1).contains("阿强") && rows(open).get(1).contains("发型用途:商务"));

		rowViews(open).get(0).findViewById(R.id.grab_order_fragment_item_btnId).performClick();
		assertEquals("此订单您已经抢过了", ShadowToast.getTextOfLatestToast());

		rowViews(open).get(1).findViewById(R.id.grab_order_fragment_item_btnId).performClick();
		Dialog d = dialog();
		((EditText) d.findViewById(R.id.grab_order_dialog_editTextId)).setText("0");
		d.findViewById(R.id.grab_order_dialog_defineId).performClick();
		assertEquals("报价必须大于0元", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.grab_order_dialog_editTextId)).setText("."); // not a number: refused, nothing sent
		d.findViewById(R.id.grab_order_dialog_defineId).performClick();
		// No quote row exists for request 1 from stylist 4, which proves the refused inputs sent
		// nothing.
		assertNull(store().first("quote", x -> x.is("reserve_id", 1) && x.is("huserid", 4)));
		((EditText) d.findViewById(R.id.grab_order_dialog_editTextId)).setText("88");
		d.findViewById(R.id.grab_order_dialog_defineId).performClick();
		// After the accepted quote of 88 the list reloads; the wait holds until 阿强's row shows
		// 已抢单.
		waitUntil(() -> rows(open).size() == 2 && rows(open).get(1).contains("已抢单"));
		assertEquals("抢单成功,等待顾客选择", ShadowToast.getTextOfLatestToast());
		assertEquals(88.0, store().first("quote", x -> x.is("reserve_id", 1) && x.is("huserid", 4)).dbl("quotePrice"), 0.001);

		// The pager's other two tabs hold the stylist's orders; each loads on its own, so both are
		// waited for together.
		ListView spending = list(fragment(a, SpendingOrderFragment.class));
		ListView history = list(fragment(a, HistoryOrderFragment.class));
		waitUntil(() -> rows(spending).size() == 1 && rows(history).size() == 1);
		assertTrue(rows(spending).get(0), rows(spending).get(0).contains("阿强") && rows(spending).get(0).contains("验证"));
		assertTrue(rows(history).get(0), rows(history).get(0).contains("小美") && rows(history).get(0).contains("护理"));
		rowViews(spending).get(0).findViewById(R.id.grab_order_fragment_item_btnId).performClick();
		// The button on an unconsumed order opens the verification screen, which gets the order as
		// a bundle carrying its randomCode.
		Intent verify = next(a, TestCodeActivity.class);
		assertEquals("55556666", verify.getBundleExtra("order").getString("randomCode"));
	}

	// ---------------------------------------------------------------- picking, paying and rating

	/** The customer's own requests (我的发布) once the one request is listed. */
	private static ExpandableListView myRequests(ReleaseOrderViewPagerFragment a) {
		idleFor(0);
		ExpandableListView groups = fragment(a, MyReleaseOrderFragment.class).getView().findViewById(R.id.grab_order_myrelsase_expandableId);
		waitUntil(() -> groups.getExpandableListAdapter().getGroupCount() == 1);
		return groups;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size: the confirmation must fit its window
	public void customerPicksAQuotePaysInCashAndRatesAServedOne() {
		login(CUSTOMER_PHONE, PASSWORD);
		ReleaseOrderViewPagerFragment a = Robolectric.buildActivity(ReleaseOrderViewPagerFragment.class).setup().get();
		ExpandableListView groups = myRequests(a);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		// The group row states how many stylists have quoted on the request.
		assertTrue(texts(adapter.getGroupView(0, false, null, groups)).contains("已有2位发型师抢单"));

		// The child view of group 0 is itself a ListView of quotes; it fills asynchronously, so
		// its rows are waited for.
		ListView quotes = (ListView) adapter.getChildView(0, 0, true, null, groups);
		waitUntil(() -> rows(quotes).size() == 2);
		assertTrue(rows(quotes).get(0), rows(quotes).get(0).contains("Kevin") && rows(quotes).get(0).contains("报价:150.00元"));
		assertTrue(rows(quotes).get(1), rows(quotes).get(1).contains("Tony老师") && rows(quotes).get(1).contains("选Ta"));
		// 查看更多 lists the same quotes with their prices
		MoreGrabHairStylelist more = Robolectric.buildActivity(MoreGrabHairStylelist.class, new Intent().putExtra("reserveid", 2)).setup().get();
		ListView all = more.findViewById(R.id.xlistview);
		waitUntil(() -> rows(all).size() == 2);
		assertTrue(rows(all).toString(), rows(all).toString().contains("报价:150.00元"));
		// Taps 选Ta on the second quote, which is Tony老师's.
		rowViews(quotes).get(1).findViewById(R.id.grab_order_release_list_item2_btnId).performClick();
		waitUntil(() -> "选择成功".equals(ShadowToast.getTextOfLatestToast()) && adapter.getGroupCount() == 1);
		// Choosing writes the chosen stylist's id, 3, onto request 2.
		assertEquals(3, store().get("quote_reserve", 2).lng("huserid"));
		assertTrue(texts(adapter.getGroupView(0, false, null, groups)).contains("您已选择发型师:Tony老师"));

		// The child view is built again after choosing; it now holds one row, and that row offers
		// 消费支付.
		ListView chosen = (ListView) adapter.getChildView(0, 0, true, null, groups);
		waitUntil(() -> rows(chosen).size() == 1 && rows(chosen).get(0).contains("消费支付"));
		rowViews(chosen).get(0).findViewById(R.id.grab_order_release_list_item2_btnId).performClick();
		Dialog pay = dialog();
		// The payment dialog is prefilled with the chosen quote's amount, 180.00.
		assertEquals("180.00", ((EditText) pay.findViewById(R.id.grab_order_dialog_editTextId)).getText().toString());
		pay.findViewById(R.id.grab_order_pay_cashPayId).performClick();
		pay.findViewById(R.id.grab_order_dialog_defineId).performClick();
		idleFor(0);
		// The summary dialog opens asynchronously after the payment dialog; showing finds it by
		// its confirm button.
		Dialog confirm = showing(R.id.dialog_groupbuy_pay_defineBtn);
		assertEquals("现金支付", ((TextView) confirm.findViewById(R.id.dialog_groupbuy_pay_payType)).getText().toString());
		// Tapped through the dialog's window rather than with performClick; the native graphics
		// mode gives texts their real size for this.
		tapInWindow(confirm, R.id.dialog_groupbuy_pay_defineBtn);
		waitUntil(() -> "1".equals(store().get("quote_reserve", 2).str("pay_status")));
		waitUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()));
		// Paying in cash leaves the customer's balance at 200, while paying from the balance in
		// aChosenQuotePaidOnlineComesFromTheBalance leaves 20.
		assertEquals(200.0, Users.byId(store(), 1).dbl("balance"), 0.001);
		// Paying links the request to a prebuy_order row through order_id; the order records
		// paymethod 2 and the full 180.
		Row order = store().get("prebuy_order", store().get("quote_reserve", 2).get("order_id"));
		assertEquals(2, order.lng("paymethod"));
		assertEquals(180.0, order.dbl("all_price"), 0.001);

		// the served request under 历史订单, rated from there
		CustomerHistoryOrderFragment past = fragment(a, CustomerHistoryOrderFragment.class);
		ListView history = list(past);
		waitUntil(() -> rows(history).size() == 1);
		assertTrue(rows(history).get(0), rows(history).get(0).contains("Kevin") && rows(history).get(0).contains("去点评"));
		// The history row's button opens rating for Kevin, with his id 4 and the served order's
		// randomCode.
		rowViews(history).get(0).findViewById(R.id.grab_order_release_list_history_item_btnId).performClick();
		Intent rate = next(a, EvaluateTaActivity.class);
		assertEquals(4, rate.getIntExtra("fxsid", 0));
		assertEquals("77778888", rate.getStringExtra("randomCode"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void theReleaseCalendarPresetsTodayOnlyInTodaysMonth() {
		YuyueDateCalendarActivity cal = Robolectric.buildActivity(YuyueDateCalendarActivity.class,
				new Intent().putExtra("isRelease", 1)).setup().get();
		// the same month a year ahead: no day is chosen yet
		for (int k = 0; k < 12; k++) {
			cal.findViewById(R.id.btn_next_month).performClick();
		}
		cal.findViewById(R.id.calendar_queding).performClick();
		assertFalse(cal.isFinishing());
		// back to the month before today's, then forward into today's: today is chosen
		for (int k = 0; k < 13; k++) {
			cal.findViewById(R.id.btn_pre_month).performClick();
		}
		cal.findViewById(R.id.btn_next_month).performClick();
		cal.findViewById(R.id.calendar_queding).performClick();
		Calendar now = Calendar.getInstance();
		String day = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE);
		assertTrue(shadowOf(cal).getResultIntent().getStringExtra("date").startsWith(day + "星期"));
	}

	@Test
	public void aChosenQuotePaidOnlineComesFromTheBalance() {
		// Chooses Tony老师 (huserid 3) on request 2 through the server directly, so the test starts
		// from a chosen quote.
		server().call("selectHairStyleByReserve.do", java.util.Map.of("reserveid", 2, "huserid", 3));
		login(CUSTOMER_PHONE, PASSWORD);
		ReleaseOrderViewPagerFragment a = Robolectric.buildActivity(ReleaseOrderViewPagerFragment.class).setup().get();
		ExpandableListView groups = myRequests(a);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		ListView chosen = (ListView) adapter.getChildView(0, 0, true, null, groups);
		waitUntil(() -> rows(chosen).size() == 1 && rows(chosen).get(0).contains("消费支付"));
		rowViews(chosen).get(0).findViewById(R.id.grab_order_release_list_item2_btnId).performClick();
		// Confirms the payment dialog without choosing cash.
		dialog().findViewById(R.id.grab_order_dialog_defineId).performClick();
		// balance 200 covers 180: the summary offers the account balance
		waitUntil(() -> showing(R.id.dialog_groupbuy_pay_defineBtn) != null);
		Dialog confirm = showing(R.id.dialog_groupbuy_pay_defineBtn);
		assertEquals("账户余额", ((TextView) confirm.findViewById(R.id.dialog_groupbuy_pay_payType)).getText().toString());
		confirm.findViewById(R.id.dialog_groupbuy_pay_defineBtn).performClick();
		waitUntil(() -> "1".equals(store().get("quote_reserve", 2).str("pay_status")));
		// The balance pays the order: 200 − 180 leaves 20.
		assertEquals(20.0, Users.byId(store(), 1).dbl("balance"), 0.001);
		// Paid from the balance, the order records paymethod 4, where the cash payment records 2.
		assertEquals(4, store().get("prebuy_order", store().get("quote_reserve", 2).get("order_id")).lng("paymethod"));
	}

	@Test
	public void aRequestWithoutStylistsCanBeDeletedButNotOnceChosenAndPaid() {
		login(CUSTOMER_PHONE, PASSWORD);
		// With every quote deleted, the request has no stylists, and its group row offers
		// deletion.
		store().delete("quote", x -> true);
		ReleaseOrderViewPagerFragment a = Robolectric.buildActivity(ReleaseOrderViewPagerFragment.class).setup().get();
		ExpandableListView groups = myRequests(a);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		View g = adapter.getGroupView(0, false, null, groups);
		g.findViewById(R.id.grab_order_release_list_item_deleBtnId).performClick();
		waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(store().get("quote_reserve", 2));
		// with nothing left to show, the list opens the publish screen
		waitUntil(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		assertEquals(ReleaseOrderActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// the server refuses deleting a paid request and paying twice
		assertEquals(2, post("deleteQuoteReserve.do", "reserveid", "3"));
		assertEquals(2, post("consumPaymentForCash.do", "orderBean.reserve_id", "3", "orderBean.huserid", "4",
				"orderBean.cuserid", "2"));
		// a quote of another stylist than the chosen one cannot be paid
		assertEquals(1, post("consumPaymentForCash.do", "orderBean.reserve_id", "3", "orderBean.huserid", "3",
				"orderBean.cuserid", "2"));
	}

	/** resultCode of a call to the server (in process, as the app's form POST would be). */
	static int post(String endpoint, String... kv) {
		// A LinkedHashMap keeps the keys in the order the pairs were given; every value is a
		// String, as a form POST would send it.
		java.util.Map<String, Object> params = new java.util.LinkedHashMap<String, Object>();
		// kv alternates key, value; an odd count throws at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// resultCode is read through Number, so it works whether the server returns an Integer or
		// a Long.
		return ((Number) server().call(endpoint, params).get("resultCode")).intValue();
	}
}
