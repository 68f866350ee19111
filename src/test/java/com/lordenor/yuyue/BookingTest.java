// Booking a stylist's free slot in the salon (GoYuyueActivity, as the stylist's detail page
// starts it), the appointment detail (pay from the balance, refund, rate), the customer's
// and the stylist's appointments and the stylist's code check, the stylist's working-day
// calendar.
package com.lordenor.yuyue;

import static com.lordenor.testutil.Views.dialog;
import static com.lordenor.testutil.Views.dialogList;
import static com.lordenor.testutil.Views.fragment;
import static com.lordenor.testutil.Views.list;
import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.ok;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.showing;
import static com.lordenor.testutil.Views.tapRow;
import static com.lordenor.testutil.Views.text;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.activity.fragment.HairPeopleYuyueListFragment3;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.common.ui.TestCodeActivity;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.HairStylistDetail;
import com.lordenor.yuyue.entity.ReserveInfo;
import com.lordenor.yuyue.ui.FxsYuyueDateCalendarActivity;
import com.lordenor.yuyue.ui.GoYuyueActivity;
import com.lordenor.yuyue.ui.MyYuyueActivity;
import com.lordenor.yuyue.ui.YuyueCustomerFragment;
import com.lordenor.yuyue.ui.YuyueHairstylelistFragment;
import com.lordenor.yuyue.ui.YuyueOrderDetailActivity;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import kankan.wheel.widget.TimeWheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/**
 * Screens are built one at a time with Robolectric, and intents and results are handed between
 * them by hand (next, receiveResult), because separately built activities are not linked. Server
 * calls are asynchronous, so each read of loaded data goes through waitUntil. The expectations
 * rest on the stub server's seeded rows: stylist 3 (Tony老师) with two packages, stylist 4 with
 * none, the customer's one unpaid and two paid appointments, and the stylist's open and finished
 * ones.
 */
public class BookingTest extends AppTest {

	/** GoYuyueActivity as the stylist's detail page starts it. */
	private static GoYuyueActivity book(int stylist, String name) {
		// These are the extras the detail page sets: the stylist id as an int under "data", the
		// shown name, and an empty head image.
		Intent in = new Intent().putExtra("data", stylist).putExtra("fxsName", name).putExtra("headImge", "");
		return Robolectric.buildActivity(GoYuyueActivity.class, in).setup().get();
	}

	/** Opens a dialog of the booking screen whose list has rows once the screen's calls are back. */
	private static AlertDialog openListDialog(Activity a, int id, int rowCount) {
		// The one-element array lets the lambda hand the dialog out of waitUntil.
		AlertDialog[] shown = new AlertDialog[1];
		// The field is clicked again on each round because a dialog built before the server
		// answered has no list or a short one. The stale dialog is dismissed before retrying so
		// that only one stays open.
		waitUntil(() -> {
			a.findViewById(id).performClick();
			shown[0] = (AlertDialog) dialog();
			ListView l = dialogList(shown[0]);
			// The row count must match exactly, so a half-filled list is not taken.
			if (l.getAdapter() != null && l.getAdapter().getCount() == rowCount) {
				return true;
			}
			shown[0].dismiss();
			return false;
		});
		return shown[0];
	}

	// ---------------------------------------------------------------- booking a free slot

	@Test
	public void customerBooksAFreeSlotWithAPackageAndPaysIt() {
		login(CUSTOMER_PHONE, PASSWORD);
		HairStylistDetail profile = Robolectric.buildActivity(HairStylistDetail.class,
				new Intent().putExtra("id", "3").putExtra("isSearch", 0)).setup().get();
		// Waiting for the name means the profile has loaded before its booking button is used.
		waitUntil(() -> text(profile, R.id.hairStylist_detail_nameId).equals("Tony老师"));
		profile.findViewById(R.id.hairStylist_detail_yuyueBtnId).performClick();
		// Reusing the intent the profile really started checks that GoYuyueActivity works with the
		// detail page's extras.
		GoYuyueActivity a = Robolectric.buildActivity(GoYuyueActivity.class, next(profile, GoYuyueActivity.class)).setup().get();
		assertEquals("Tony老师", text(a, R.id.goyuyue_name));
		// a harmless slip: the time before a date
		a.findViewById(R.id.goyuyue_time_tv).performClick();
		assertEquals("请选择预约日期", ShadowToast.getTextOfLatestToast());

		// The day list holds seven rows. Row 0 is a rest day, row 1 is bookable and row 2 is full.
		AlertDialog days = openListDialog(a, R.id.goyuyue_date_tv, 7);
		ListView dayList = dialogList(days);
		assertTrue(rows(dayList).get(0).contains("休息"));
		assertTrue(rows(dayList).get(1).contains("预约"));
		assertTrue(rows(dayList).get(2).contains("已满"));
		tapRow(dayList, 3);
		tapRow(dayList, 2); // full: stays on the 4th day
		tapRow(dayList, 1);
		ok(days);
		// Row 1 resolves to tomorrow, so row 0 is today. The field shows the date with a Chinese
		// weekday name, for example "2025-03-02 星期日" style text from the yyyy-MM-dd EEEE pattern.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(c.getTime()), text(a, R.id.goyuyue_date_tv));

		a.findViewById(R.id.goyuyue_time_tv).performClick();
		waitUntil(() -> showing(R.id.dialog_wheelId) != null);
		Dialog times = showing(R.id.dialog_wheelId);
		TimeWheelView wheel = times.findViewById(R.id.dialog_wheelId);
		// The wheel lists the free slots of that day, joined by "|". Child 1 of the wheel's first
		// child is the second slot, 14:00-15:00.
		assertTrue(texts(wheel), texts(wheel).startsWith("10:00-11:00|14:00-15:00"));
		((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(1).performClick();
		times.findViewById(R.id.dialog_pcikTime_defineId).performClick();
		assertEquals("14:00-15:00", text(a, R.id.goyuyue_time_tv));

		AlertDialog packages = openListDialog(a, R.id.goyuyue_project_relayout, 2);
		tapRow(dialogList(packages), 0);
		ok(packages);
		// The field joins the package name and price with two spaces.
		assertEquals("精剪套餐  (88.0元)", text(a, R.id.goyuyue_project_tv));

		((EditText) a.findViewById(R.id.goyuyue_myname_edt)).setText("李美");
		a.findViewById(R.id.goyuyue_submit).performClick();
		// The screen finishes only after the server accepts the booking, then it opens the order
		// detail.
		waitUntil(a::isFinishing);
		assertEquals("提交成功,请支付", ShadowToast.getTextOfLatestToast());
		Intent detail = next(a, YuyueOrderDetailActivity.class);
		ReserveInfo info = (ReserveInfo) detail.getSerializableExtra("data");
		// Reserve 2 is the new row next to the seeded reserve 1. Its start time is the first half
		// of the "14:00-15:00" slot, and slot 2 is marked taken with status 1.
		assertEquals(2, info.reserve_id);
		Row r = store().get("prebuy_reserve", 2);
		assertEquals(LocalDate.now().plusDays(1).toString(), r.str("reserve_date"));
		assertEquals("14:00", r.str("starttime"));
		assertEquals("李美", r.str("name"));
		assertEquals(1, store().get("reserve_slot", 2).lng("status"));

		// paid from the balance, it is listed among the paid appointments
		YuyueOrderDetailActivity d = Robolectric.buildActivity(YuyueOrderDetailActivity.class, detail).setup().get();
		// On an unpaid appointment the submit button opens the balance-pay dialog. Its confirm
		// button is found by the same id the test waits for.
		d.findViewById(R.id.yuyue_order_detail_submit).performClick();
		waitUntil(() -> showing(R.id.dialog_pay_point_defineId) != null);
		showing(R.id.dialog_pay_point_defineId).findViewById(R.id.dialog_pay_point_defineId).performClick();
		waitUntil(d::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// The order is reached through the reserve's order_id.
		assertEquals(1, store().get("prebuy_order", store().get("prebuy_reserve", 2).get("order_id")).lng("pay_status"));
		MyYuyueActivity mine = Robolectric.buildActivity(MyYuyueActivity.class).setup().get();
		// idleFor(0) runs the pending main-looper work so the pager's fragments exist before they
		// are searched.
		idleFor(0);
		((ViewPager) mine.findViewById(R.id.base_viewpager)).setCurrentItem(1);
		// The paid tab is the fragment whose "type" argument is 2.
		ListView paid = list(mine.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f.getArguments().getInt("type") == 2).findFirst().get());
		// The new appointment joins the two seeded paid ones at the top of the list.
		waitUntil(() -> rows(paid).size() == 3 && rows(paid).get(0).contains("精剪套餐") && rows(paid).get(0).contains("待消费"));

		// the booked slot is no longer offered
		GoYuyueActivity again = book(3, "Tony老师");
		// Confirming the day dialog without a tap keeps the screen's default day. The wheel must
		// then lack the 14:00 slot booked above.
		AlertDialog d2 = openListDialog(again, R.id.goyuyue_date_tv, 7);
		ok(d2);
		again.findViewById(R.id.goyuyue_time_tv).performClick();
		waitUntil(() -> showing(R.id.dialog_wheelId) != null);
		assertEquals("10:00-11:00|", texts(showing(R.id.dialog_wheelId).findViewById(R.id.dialog_wheelId)));

		// a package index past the stylist's packages selects none: confirming keeps the first
		GoYuyueActivity past = Robolectric.buildActivity(GoYuyueActivity.class, new Intent().putExtra("data", 3)
				.putExtra("fxsName", "Tony老师").putExtra("headImge", "").putExtra("projectIndex", 5)).setup().get();
		// The previous wheel dialog would still be the latest one, so it is closed before the loop
		// looks for the package dialog.
		showing(R.id.dialog_wheelId).dismiss();
		// The loop keeps tapping the project field until the latest dialog carries a list. While
		// the packages have not arrived, a tap shows only a toast.
		waitUntil(() -> {
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest.isShowing() && dialogList(latest) != null) {
				return true;
			}
			past.findViewById(R.id.goyuyue_project_relayout).performClick(); // a toast until the packages are in
			return false;
		});
		ok((AlertDialog) dialog());
		// With projectIndex 5 and only two packages, no row is preselected, and confirming falls
		// back to package 0.
		assertEquals("精剪套餐  (88.0元)", text(past, R.id.goyuyue_project_tv));
	}

	@Test
	public void aStylistWithoutPackagesCannotBeBookedForAProject() {
		login(CUSTOMER_PHONE, PASSWORD);
		GoYuyueActivity a = book(4, "Kevin");
		AlertDialog days = openListDialog(a, R.id.goyuyue_date_tv, 7);
		// Kevin has no slots: every day is a rest day
		for (String row : rows(dialogList(days))) {
			assertTrue(row, row.contains("休息"));
		}
		days.dismiss();
		a.findViewById(R.id.goyuyue_project_relayout).performClick();
		// The project field refuses at once when the stylist has no packages.
		assertEquals("该发型师还没有套餐信息！", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- appointments + their detail

	@Test
	public void customerSeesHerAppointmentsAndPaysAnUnpaidOneFromTheBalance() {
		login(CUSTOMER_PHONE, PASSWORD);
		MyYuyueActivity m = Robolectric.buildActivity(MyYuyueActivity.class).setup().get();
		idleFor(0);
		YuyueCustomerFragment unpaidTab = null;
		YuyueCustomerFragment paidTab = null;
		// A customer's pager holds only the two YuyueCustomerFragments, so every fragment whose
		// type is not 1 is taken as the paid tab.
		for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("type") == 1) {
				unpaidTab = (YuyueCustomerFragment) f;
			} else {
				paidTab = (YuyueCustomerFragment) f;
			}
		}
		ListView unpaid = list(unpaidTab);
		ListView paid = list(paidTab);
		// The unpaid tab loads at once, but the paid tab loads only after the pager moves to it,
		// hence the wait after setCurrentItem.
		waitUntil(() -> rows(unpaid).size() == 1);
		assertTrue(rows(unpaid).get(0), rows(unpaid).get(0).contains("发型师：Tony老师") && rows(unpaid).get(0).contains("去付款")
				&& rows(unpaid).get(0).contains("合计：88.0元"));
		((ViewPager) m.findViewById(R.id.base_viewpager)).setCurrentItem(1);
		waitUntil(() -> rows(paid).size() == 2);
		// newest first
		assertTrue(rows(paid).get(0), rows(paid).get(0).contains("未评价") && rows(paid).get(0).contains("烫染套餐"));
		assertTrue(rows(paid).get(1), rows(paid).get(1).contains("待消费") && rows(paid).get(1).contains("精剪套餐"));

		tapRow(unpaid, 0);
		// The list starts the detail for a result. The intent is kept so the same request can be
		// answered at the end.
		Intent open = shadowOf(m).getNextStartedActivityForResult().intent;
		YuyueOrderDetailActivity d = Robolectric.buildActivity(YuyueOrderDetailActivity.class, open).setup().get();
		assertEquals("88.0元", text(d, R.id.yuyue_order_detail_pay_total));
		// a harmless slip: a wrong phone number
		d.findViewById(R.id.yuyue_order_detail_change).performClick();
		((EditText) d.findViewById(R.id.yuyue_order_detail_pnum)).setText("123");
		// The phone check runs before any dialog, so "123" stops at a toast.
		d.findViewById(R.id.yuyue_order_detail_submit).performClick();
		assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.yuyue_order_detail_pnum)).setText("13800000009");
		d.findViewById(R.id.yuyue_order_detail_submit).performClick();
		waitUntil(() -> showing(R.id.dialog_pay_point_defineId) != null);
		showing(R.id.dialog_pay_point_defineId).findViewById(R.id.dialog_pay_point_defineId).performClick();
		waitUntil(d::isFinishing);
		assertEquals("预约成功", ShadowToast.getTextOfLatestToast());
		// The 112 here and the 288 after the refund in the next test both fit a seeded balance of
		// 200, with 88 taken off here (200 − 88 = 112) and 88 given back there (200 + 88 = 288).
		assertEquals(112.0, Users.byId(store(), 1).dbl("balance"), 0.001);
		Row order = store().get("prebuy_order", store().get("prebuy_reserve", 1).get("order_id"));
		assertEquals("13800000009", order.str("order_mobile"));
		assertEquals(88.0, order.dbl("all_price"), 0.001);
		assertEquals(1, order.lng("pay_status"));

		// Result code 11 makes the list screen reload both tabs. The paid appointment leaves the
		// unpaid tab and the paid tab grows to 3.
		shadowOf(m).receiveResult(open, 11, new Intent());
		waitUntil(() -> rows(unpaid).isEmpty() && rows(paid).size() == 3);
	}

	@Test
	public void refundAPaidAppointmentOnceAndRateAConsumedOne() {
		login(CUSTOMER_PHONE, PASSWORD);
		// The ReserveInfo is built by hand, so only the fields set here reach the detail screen.
		ReserveInfo info = new ReserveInfo();
		info.fxsid = 3;
		info.fxsName = "Tony老师";
		info.project = "精剪套餐(88.0元)";
		info.date = "2026-01-01 10:00";
		// Type 2 opens the paid view. It shows the verification code and offers a refund, and the
		// refund is found by that code on order 1.
		Intent paid = new Intent().putExtra("type", 2).putExtra("data", info).putExtra("random_code", "11112222");
		YuyueOrderDetailActivity d = Robolectric.buildActivity(YuyueOrderDetailActivity.class, paid).setup().get();
		assertEquals("验证码：11112222", text(d, R.id.yuyue_order_ramdomCodeId));
		assertEquals("退款", text(d, R.id.yuyue_order_detail_submit));
		d.findViewById(R.id.yuyue_order_detail_submit).performClick();
		waitUntil(d::isFinishing);
		assertEquals("退款成功", ShadowToast.getTextOfLatestToast());
		// A refunded order has pay_status 3.
		assertEquals(3, store().get("prebuy_order", 1).lng("pay_status"));
		assertEquals(288.0, Users.byId(store(), 1).dbl("balance"), 0.001);

		// The same intent again: the server refuses a second refund, the screen still finishes,
		// and the balance stays at 288.
		YuyueOrderDetailActivity twice = Robolectric.buildActivity(YuyueOrderDetailActivity.class, paid).setup().get();
		twice.findViewById(R.id.yuyue_order_detail_submit).performClick();
		waitUntil(twice::isFinishing);
		assertEquals("已退款，不能重复退款", ShadowToast.getTextOfLatestToast());
		assertEquals(288.0, Users.byId(store(), 1).dbl("balance"), 0.001);

		// Type 3 opens the consumed view, whose button opens the rating screen. That screen is
		// given the stylist id and the code.
		Intent consumed = new Intent().putExtra("type", 3).putExtra("data", info).putExtra("random_code", "33334444");
		YuyueOrderDetailActivity r = Robolectric.buildActivity(YuyueOrderDetailActivity.class, consumed).setup().get();
		assertEquals("去评价", text(r, R.id.yuyue_order_detail_submit));
		r.findViewById(R.id.yuyue_order_detail_submit).performClick();
		Intent rate = next(r, EvaluateTaActivity.class);
		assertEquals(3, rate.getIntExtra("fxsid", 0));
		assertEquals("33334444", rate.getStringExtra("randomCode"));
	}

	@Test
	public void stylistSeesHisAppointmentsAndConfirmsOneByItsCode() {
		login(STYLIST_PHONE, PASSWORD);
		MyYuyueActivity m = Robolectric.buildActivity(MyYuyueActivity.class).setup().get();
		idleFor(0);
		YuyueHairstylelistFragment toServe = null;
		YuyueHairstylelistFragment served = null;
		// The stylist's pager also holds other fragments (the settings tab), so only
		// YuyueHairstylelistFragment instances are sorted by type.
		for (android.support.v4.app.Fragment f : m.getSupportFragmentManager().getFragments()) {
			if (f instanceof YuyueHairstylelistFragment) {
				if (f.getArguments().getInt("type") == 1) {
					toServe = (YuyueHairstylelistFragment) f;
				} else {
					served = (YuyueHairstylelistFragment) f;
				}
			}
		}
		ListView open = list(toServe);
		ListView done = list(served);
		waitUntil(() -> rows(open).size() == 1);
		assertTrue(rows(open).get(0), rows(open).get(0).contains("顾客：小美") && rows(open).get(0).contains("去验证"));
		((ViewPager) m.findViewById(R.id.base_viewpager)).setCurrentItem(1);
		waitUntil(() -> rows(done).size() == 1);
		assertTrue(rows(done).get(0), rows(done).get(0).contains("交易完成"));

		// The confirm button starts the code check for a result, with type 4.
		m.findViewById(R.id.myreservation_confirm_bt).performClick();
		Intent check = shadowOf(m).getNextStartedActivityForResult().intent;
		assertEquals(4, check.getIntExtra("type", 0));
		TestCodeActivity t = Robolectric.buildActivity(TestCodeActivity.class, check).setup().get();
		// a harmless slip: a code that is no order's
		((EditText) t.findViewById(R.id.testcode_edt)).setText("00000000");
		// An unknown code gets a toast after the server call.
		t.findViewById(R.id.testcode_btn).performClick();
		waitUntil(() -> "无此预约码,请核对后再验证".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) t.findViewById(R.id.testcode_edt)).setText("11112222");
		t.findViewById(R.id.testcode_btn).performClick();
		// A valid code leads to a confirm dialog naming the customer. Accepting it leads to a
		// success dialog, and accepting that one ends the code screen.
		waitUntil(() -> dialog() instanceof AlertDialog && texts(dialog().getWindow().getDecorView()).contains("确认消费"));
		AlertDialog confirm = (AlertDialog) dialog();
		assertTrue(texts(confirm.getWindow().getDecorView()).contains("小美"));
		ok(confirm);
		waitUntil(() -> texts(dialog().getWindow().getDecorView()).contains("恭喜，验证成功！"));
		ok(((AlertDialog) dialog()));
		assertTrue(t.isFinishing());
		// Confirming consumption moves order 1 to pay_status 2.
		assertEquals(2, store().get("prebuy_order", 1).lng("pay_status"));

		shadowOf(m).receiveResult(check, 11, new Intent());
		// After result 11 the open tab empties and the finished tab shows 2 rows.
		waitUntil(() -> rows(open).isEmpty() && rows(done).size() == 2);
	}

	@Test
	public void stylistTurnsBookingsOffOnTheSettingsTab() {
		login(STYLIST_PHONE, PASSWORD);
		MyYuyueActivity m = Robolectric.buildActivity(MyYuyueActivity.class).setup().get();
		idleFor(0);
		// The settings fragment is fetched by class, and its page is the third in the pager.
		HairPeopleYuyueListFragment3 settings = fragment(m, HairPeopleYuyueListFragment3.class);
		((ViewPager) m.findViewById(R.id.base_viewpager)).setCurrentItem(2);
		TextView tips = settings.getView().findViewById(R.id.yuyue_setting_tipsId);
		waitUntil(() -> "预约服务已开启".equals(tips.getText().toString()));
		// The switch flips the tip text at once. Nothing is sent until the title bar's right
		// button saves.
		settings.getView().findViewById(R.id.yuyue_setting_switchId).performClick();
		assertEquals("预约服务已关闭", tips.getText().toString());
		m.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		// Saving stores 0 in user 3's is_open_prebuy.
		assertEquals(0, Users.byId(store(), 3).lng("is_open_prebuy"));
	}

	// ---------------------------------------------------------------- working-day calendar

	@Test
	public void stylistPicksWorkingDaysOnTheCalendar() {
		// No login is needed. "resDay" preticks days 3 and 15 of the current month.
		FxsYuyueDateCalendarActivity a = Robolectric
				.buildActivity(FxsYuyueDateCalendarActivity.class, new Intent().putExtra("resDay", "3,15")).setup().get();
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月", text(a, R.id.Top_Date));
		GridView grid = a.findViewById(R.id.calendar_grdv);
		Calendar first = (Calendar) now.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Calendar.SUNDAY is 1 and MONDAY is 2, so a month starting on a Monday gives offset 0. A
		// month starting on a Wednesday (4) gives offset 2, which puts day 20 in cell 22.
		int offset = first.get(Calendar.DAY_OF_WEEK) - 2;
		// day d sits in cell d + offset: tick 20, untick 3
		grid.getAdapter().getView(20 + offset, null, grid).findViewById(R.id.calendar_item_text).performClick();
		grid.getAdapter().getView(3 + offset, null, grid).findViewById(R.id.calendar_item_text).performClick();
		// A fresh view of day 15 must still show it ticked, so the ticks live in the adapter and
		// not in old views.
		assertTrue(((android.widget.RadioButton) grid.getAdapter().getView(15 + offset, null, grid)
				.findViewById(R.id.calendar_item_text)).isChecked());
		a.findViewById(R.id.calendar_queding).performClick();
		assertEquals(1010, shadowOf(a).getResultCode());
		// Day 3 was unticked and day 20 ticked. The result returns the remaining days in ascending
		// order under code 1010.
		assertEquals("15,20", shadowOf(a).getResultIntent().getStringExtra("date"));
	}

	// ---------------------------------------------------------------- rules
}
