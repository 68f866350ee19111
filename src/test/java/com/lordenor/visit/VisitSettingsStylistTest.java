// Home visits, the stylist's settings: MyVisitSettingActivity (hours, area, scope, age group,
// honours; packages joined and left; the open switch; saved values shown again and on the
// customer's VisitDetailActivity) and the project display flag.
package com.lordenor.visit;

import static com.lordenor.testutil.Views.ok;
import static com.lordenor.visit.VisitOrdersStylistTest.dialog;
import static com.lordenor.visit.VisitOrdersStylistTest.mineTab;
import static com.lordenor.visit.VisitOrdersStylistTest.open;
import static com.lordenor.visit.VisitOrdersStylistTest.row;
import static com.lordenor.visit.VisitOrdersStylistTest.rows;
import static com.lordenor.visit.VisitOrdersStylistTest.text;
import static com.lordenor.visit.VisitOrdersStylistTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.ContentUtils;
import com.lordenor.visit.ui.MyVisitSettingActivity;
import com.lordenor.visit.ui.VisitDetailActivity;

import kankan.wheel.widget.TimeWheelView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Row;

/**
 * Stylist-side tests for the home-visit settings screen: hours, area, scope, age, honours,
 * packages, the open switch and the project display flag. Each test logs in as stylist 3, whose
 * saved hours start as 09:00 - 21:00 with the service open.
 */
public class VisitSettingsStylistTest extends AppTest {

	/**
	 * Runs before every test, because reopen() waits for this static cache to be filled again.
	 */
	@Before
	public void freshCaches() {
		ContentUtils.serviceProjectList = null;
	}

	static String shown(MyVisitSettingActivity a, int id) {
		// The id must name a TextView on the activity; any other view type fails the cast.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Ticks the rows of the open list dialog whose name is given, then confirms. */
	static void tick(String title, String... names) {
		ListView list = VisitOrdersStylistTest.listDialog(title);
		for (String name : names) {
			// Every row is scanned for every name, and a click toggles a row. In the scope step of
			// the first test, the saved 洗剪吹 and 染发 are unticked and 烫发 and 护理 ticked, which leaves
			// scope "1,4".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (name.equals(text(row, R.id.visit_project_projectNameId))) {
					list.performItemClick(row, i, 0);
				}
			}
		}
		// The dialog's OK confirms the ticks; without it nothing is applied.
		ok(dialog());
	}

	static void pickHours(MyVisitSettingActivity a, int h1, int m1, int h2, int m2) {
		a.findViewById(R.id.visit_setting_chooseVisitTime).performClick();
		// The time dialog is the latest one shown after the tap.
		Dialog d = ShadowDialog.getLatestDialog();
		((TimeWheelView) d.findViewById(R.id.dialog_wheel1Id)).setCurrentItem(h1);
		((TimeWheelView) d.findViewById(R.id.dialog_wheel2Id)).setCurrentItem(m1);
		((TimeWheelView) d.findViewById(R.id.dialog_wheel3Id)).setCurrentItem(h2);
		((TimeWheelView) d.findViewById(R.id.dialog_wheel4Id)).setCurrentItem(m2);
		d.findViewById(R.id.dialog_pcikTime_defineId).performClick();
	}

	static MyVisitSettingActivity reopen() {
		// The flag extra 1 is passed as the older hub does not; waiting on the ':' in the hours,
		// the filled cache and the open tips means the saved data has been drawn.
		MyVisitSettingActivity a = Robolectric.buildActivity(MyVisitSettingActivity.class, new Intent().putExtra("flag", 1)).setup().get();
		waitUntil(() -> shown(a, R.id.visit_setting_chooseVisitTime).contains(":")
				&& ContentUtils.serviceProjectList != null
				&& "上门服务已开启".equals(shown(a, R.id.visit_setting_openVisit_tips)));
		return a;
	}

	@Test
	public void savedSettingsShowAgainAndOnTheCustomersPage() {
		login(STYLIST_PHONE, PASSWORD);
		MyVisitSettingActivity a = open(mineTab(), R.id.mine_hairstylist_projectManage, MyVisitSettingActivity.class);
		// The screen loads its data twice, so the test also waits for the loading dialog to close
		// before reading the labels.
		waitUntil(() -> "09:00 - 21:00".equals(shown(a, R.id.visit_setting_chooseVisitTime))
				&& "上门服务已开启".equals(shown(a, R.id.visit_setting_openVisit_tips))
				&& !ShadowDialog.getLatestDialog().isShowing()); // the open service loads them once more
		assertEquals("徐汇", shown(a, R.id.visit_setting_visitArea));
		ListView projects = (ListView) a.findViewById(R.id.visit_setting_projectList);
		assertEquals(2, rows(projects));
		assertEquals("洗剪吹", text(row(projects, 0), R.id.item_visit_detail_project));
		// an end before the start is refused
		pickHours(a, 20, 0, 9, 0);
		assertEquals("结束时间必须大于开始时间！", toast());
		pickHours(a, 10, 0, 19, 1);
		assertEquals("10:00 - 19:30", shown(a, R.id.visit_setting_chooseVisitTime));
		// the saved area and scope open ticked: one area added, the two saved projects swapped
		a.findViewById(R.id.visit_setting_visitArea).performClick();
		tick("上门区域", "浦东新区");
		// The scope dialog is built from the cached catalogue, so it is opened only after the
		// cache is filled.
		waitUntil(() -> ContentUtils.serviceProjectList != null);
		a.findViewById(R.id.visit_setting_VisitProject).performClick();
		tick("服务范围", "洗剪吹", "染发", "烫发", "护理");
		a.findViewById(R.id.visit_setting_age).performClick();
		ListView ages = VisitOrdersStylistTest.listDialog("年龄段");
		// Age position 2 is saved as 80后.
		ages.performItemClick(ages.getAdapter().getView(2, null, ages), 2, 0);
		((EditText) a.findViewById(R.id.visit_setting_workAge)).setText("8");
		((EditText) a.findViewById(R.id.visit_setting_honor)).setText("金剪刀奖");
		// The title bar's right text saves all the fields in one request.
		a.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "保存成功".equals(toast()));
		Row info = store().first("service_base_info", "huserid", 3);
		assertEquals("10:00", info.str("come_start_time"));
		assertEquals("19:30", info.str("come_end_time"));
		// The two areas are saved as a comma-joined list of codes, in the order they are shown.
		assertEquals("310104,310115", info.str("come_area"));
		assertEquals("1,4", info.str("service_scope"));
		assertEquals("80后", info.str("age_desc"));
		assertEquals(8, info.integer("employ_number"));

		MyVisitSettingActivity again = reopen();
		assertEquals("10:00 - 19:30", shown(again, R.id.visit_setting_chooseVisitTime));
		// The reopened label shows the areas as 徐汇 and 浦东, not as the dialog names.
		assertEquals("徐汇,浦东", shown(again, R.id.visit_setting_visitArea));
		assertEquals("护理,烫发", shown(again, R.id.visit_setting_VisitProject));
		assertEquals("80后", shown(again, R.id.visit_setting_age));
		assertEquals("金剪刀奖", shown(again, R.id.visit_setting_honor));

		UserLoginState.cleanUserInfo();
		login(CUSTOMER_PHONE, PASSWORD);
		// The customer's page for stylist 3 joins the hours with no spaces around the dash.
		VisitDetailActivity page = Robolectric.buildActivity(VisitDetailActivity.class, new Intent().putExtra("id", 3)).setup().get();
		TextView hours = (TextView) page.findViewById(R.id.visit_detail_visit_time);
		waitUntil(() -> "10:00-19:30".equals(hours.getText().toString()));
		assertEquals("金剪刀奖", ((TextView) page.findViewById(R.id.visit_detail_visit_honer)).getText().toString());
	}

	@Test
	public void packagesJoinAndLeaveAndTheSwitchClosesTheService() {
		login(STYLIST_PHONE, PASSWORD);
		MyVisitSettingActivity a = reopen();
		ListView packages = (ListView) a.findViewById(R.id.visit_setting_ProjectlistId);
		waitUntil(() -> rows(packages) == 2);
		// Package 1 starts joined and package 2 not.
		assertTrue(row(packages, 0).findViewById(R.id.item_visit_setting_project_radioBtnId).isSelected());
		assertFalse(row(packages, 1).findViewById(R.id.item_visit_setting_project_radioBtnId).isSelected());
		// join package 2, leave it again at once, and leave package 1
		row(packages, 1).findViewById(R.id.item_visit_setting_select_layout).performClick();
		waitUntil(() -> row(packages, 1).findViewById(R.id.item_visit_setting_project_radioBtnId).isSelected());
		// Joining writes one link row for stylist 3 and package 2; leaving both packages removes
		// every link row for stylist 3.
		assertEquals(1, store().count("service_package_link", l -> l.is("huserid", 3) && l.is("package_id", 2)));
		row(packages, 1).findViewById(R.id.item_visit_setting_select_layout).performClick();
		waitUntil(() -> !row(packages, 1).findViewById(R.id.item_visit_setting_project_radioBtnId).isSelected());
		row(packages, 0).findViewById(R.id.item_visit_setting_select_layout).performClick();
		waitUntil(() -> !row(packages, 0).findViewById(R.id.item_visit_setting_project_radioBtnId).isSelected());
		assertEquals(0, store().count("service_package_link", l -> l.is("huserid", 3)));
		// the switch closes the service
		a.findViewById(R.id.visit_setting_openBtn).performClick();
		waitUntil(() -> "上门服务未开启".equals(shown(a, R.id.visit_setting_openVisit_tips)));
		assertEquals(0, store().first("service_base_info", "huserid", 3).integer("is_open_come_service"));
		// and opens it again (the application was approved)
		a.findViewById(R.id.visit_setting_openBtn).performClick();
		waitUntil(() -> "上门服务已开启".equals(shown(a, R.id.visit_setting_openVisit_tips)));
		assertEquals(1, store().first("service_base_info", "huserid", 3).integer("is_open_come_service"));
	}

	@Test
	public void myProjectsShowOnlyWhenThePlatformDisplaysThem() {
		login(STYLIST_PHONE, PASSWORD);
		MyVisitSettingActivity shown = reopen();
		waitUntil(() -> shown.findViewById(R.id.visit_setting_myProjectLayoutId).getVisibility() == View.VISIBLE);
		// With the platform flag set to 0, a newly opened settings screen hides the my-projects
		// section.
		store().settings().put("hairStyleProjectIsDisplay", 0);
		MyVisitSettingActivity hidden = reopen();
		waitUntil(() -> hidden.findViewById(R.id.visit_setting_myProjectLayoutId).getVisibility() == View.GONE);
	}
}
