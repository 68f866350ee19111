// Home-visit stylists list (filter by project, sort), a stylist's service page (chosen
// projects add up, booking panel, more comments) and a project's page (host-started).
package com.lordenor.visit;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.tapRow;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.MoreCommentActivity;
import com.lordenor.utils.MyShared;
import com.lordenor.visit.entity.DetailProject;
import com.lordenor.visit.ui.VisitDefineOrderActivity;
import com.lordenor.visit.ui.VisitDetailActivity;
import com.lordenor.visit.ui.VisitListActivity;
import com.lordenor.visit.ui.VisitProjectDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests for the home-visit stylist list, a stylist's service page and a single project's page.
 * They read the shown rows and the intents each screen starts.
 */
public class VisitBrowseCustomerTest extends AppTest {

	/**
	 * Reads the name view of each row that rowViews returns.
	 */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<String>();
		for (View v : rowViews(list)) {
			out.add(((TextView) v.findViewById(R.id.merchant_detail_item_name)).getText().toString());
		}
		return out;
	}

	/** Picks entry i of the popup list the screen shows. */
	private static void choosePopup(int i) {
		// Takes the popup the screen showed most recently, so it must be called right after the
		// button that opens it.
		ListView pop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pop.performItemClick(pop.getAdapter().getView(i, null, pop), i, i);
	}

	@Test
	public void listFromHomeSortsAndFiltersByProject() {
		// City and location are saved before the home screen is built, so the list screen finds
		// them.
		MyShared.saveData("city_id", "310100");
		MyShared.saveData("city_name", "上海市");
		// the customer stands at Tony's door (徐汇), far from Kevin (浦东)
		MyShared.saveData("latitude", "31.1890");
		MyShared.saveData("longitude", "121.4370");
		store().delete("app_version", row -> true);
		HomeAcitivity home = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		// find_4 on the home screen starts the visit list, which is built from that intent.
		home.findViewById(R.id.find_4).performClick();
		Activity a = Robolectric.buildActivity(VisitListActivity.class, next(home, VisitListActivity.class)).setup().get();
		ListView list = a.findViewById(R.id.xlistview);
		// Both open stylists must be loaded before the order is checked.
		waitUntil(() -> names(list).size() == 2);
		// With the customer placed next to stylist 3, that stylist is listed first.
		assertEquals(List.of("Tony老师", "Kevin"), names(list));
		assertTrue(rows(list).get(0).contains("¥88.0"));
		// the service badges name each stylist's services: Tony 洗剪吹 and 染发, Kevin 洗剪吹 and 烫发
		assertTrue(rows(list).get(0).startsWith("Tony老师|剪|染|"));
		assertTrue(rows(list).get(1).startsWith("Kevin|剪|烫|"));

		// The right button opens the sort popup; entry 1 sorts by price.
		a.findViewById(R.id.search_rightBtn).performClick();
		choosePopup(1); // 最便宜
		// The list reloads from the server, so the test waits for the new first row.
		waitUntil(() -> names(list).get(0).equals("Kevin"));
		assertEquals("最便宜", ((TextView) a.findViewById(R.id.search_result_bt3)).getText().toString());
		assertEquals(List.of("Kevin", "Tony老师"), names(list));
		// each row shown again for another stylist shows only that stylist's badges
		assertTrue(rows(list).get(0).startsWith("Kevin|剪|烫|"));
		assertTrue(rows(list).get(1).startsWith("Tony老师|剪|染|"));

		// The middle button opens the project filter; only the matching stylist stays.
		a.findViewById(R.id.search_middleBtn).performClick();
		choosePopup(4); // 烫发: only Kevin offers it
		waitUntil(() -> names(list).size() == 1);
		assertEquals(List.of("Kevin"), names(list));
		assertEquals("烫发", ((TextView) a.findViewById(R.id.search_result_bt2)).getText().toString());

		tapRow(list, 0);
		// Tapping the row starts that stylist's page with the stylist id 4.
		assertEquals(4, next(a, VisitDetailActivity.class).getIntExtra("id", 0));
	}

	@Test
	public void noStylistOpenShowsTheEmptyView() {
		// Closing the visit service for every stylist leaves nothing to list, and the empty view
		// shows instead.
		store().table("service_base_info").forEach(r -> r.put("is_open_come_service", 0));
		Activity a = Robolectric.buildActivity(VisitListActivity.class).setup().get();
		waitUntil(() -> a.findViewById(R.id.empty_Layout).getVisibility() == View.VISIBLE);
		assertEquals(0, names(a.findViewById(R.id.xlistview)).size());
	}

	private static Activity openDetail(int stylist) {
		// The name extra is the same whatever stylist id is passed.
		Intent i = new Intent().putExtra("id", stylist).putExtra("name", "Tony老师");
		Activity a = Robolectric.buildActivity(VisitDetailActivity.class, i).setup().get();
		ListView projects = a.findViewById(R.id.visit_detail_project_list2id);
		// The three rows are the package and two projects; toggling needs them loaded.
		waitUntil(() -> projects.getAdapter().getCount() == 3);
		return a;
	}

	private static void toggle(ListView projects, int i) {
		// The add button toggles a row in and out of the chosen set.
		rowViews(projects).get(i).findViewById(R.id.item_visit_detail_project_addBtn).performClick();
	}

	@Test
	public void chosenProjectsAddUpAndOpenTheBooking() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity a = openDetail(3);
		assertEquals("Tony老师", ((TextView) a.findViewById(R.id.visit_detail_visit_hairstyleName)).getText().toString());
		assertEquals("09:00-21:00", ((TextView) a.findViewById(R.id.visit_detail_visit_time)).getText().toString());
		// One comment exists for stylist 3, matching the single row on the more-comments screen.
		assertEquals("1", ((TextView) a.findViewById(R.id.visit_detail_commentTotalCount)).getText().toString());
		ListView projects = a.findViewById(R.id.visit_detail_project_list2id);
		// the package the stylist joined comes first, then the projects
		assertTrue(rows(projects).get(0).contains("剪发护理套餐"));
		assertTrue(rows(projects).get(1).contains("洗剪吹"));
		assertTrue(rows(projects).get(2).contains("染发"));

		// booking without a project is refused
		a.findViewById(R.id.visit_detail_btn_yuyueId).performClick();
		assertEquals("请至少选择一项服务！", ShadowToast.getTextOfLatestToast());

		// 88 + 268 = 356. Toggling row 2 off leaves 88, and toggling it back restores 356 for the
		// booking.
		toggle(projects, 1);
		toggle(projects, 2);
		TextView total = a.findViewById(R.id.visit_detail_totalPriceid);
		assertEquals("¥356.0", total.getText().toString());
		toggle(projects, 2);
		assertEquals("¥88.0", total.getText().toString());
		toggle(projects, 2);

		a.findViewById(R.id.visit_detail_btn_yuyueId).performClick();
		// The first button opens the order panel, which lists both chosen projects.
		assertEquals(View.VISIBLE, a.findViewById(R.id.visit_detail_orderLayoutId).getVisibility());
		assertEquals("¥356.0", ((TextView) a.findViewById(R.id.visit_detail_totalPayId)).getText().toString());
		assertEquals(2, ((ListView) a.findViewById(R.id.visit_detail_orderlistId)).getAdapter().getCount());
		a.findViewById(R.id.visit_detail_btn_defineOrderBtnId).performClick();
		Intent order = next(a, VisitDefineOrderActivity.class);
		// The booking screen receives the sum, 180 minutes in total, the stylist id and the "->"
		// joined project entries.
		assertEquals(356.0, order.getDoubleExtra("totalPrice", 0), 0.001);
		assertEquals(180, order.getIntExtra("totalServiceTime", 0));
		assertEquals(3, order.getIntExtra("id", 0));
		String[] entries = order.getStringExtra("project").split("->");
		assertEquals(2, entries.length);
		assertTrue(entries[0], entries[0].startsWith("1@88.0@60@洗剪吹@"));
		assertTrue(entries[1], entries[1].startsWith("2@268.0@120@染发@"));

		a.findViewById(R.id.visit_detail_more_comment).performClick();
		Intent more = next(a, MoreCommentActivity.class);
		// Mode 2 with the stylist id lists that stylist's visit comments.
		assertEquals(2, more.getIntExtra("mode", 0));
		Activity m = Robolectric.buildActivity(MoreCommentActivity.class, more).setup().get();
		ListView comments = m.findViewById(R.id.xlistview);
		waitUntil(() -> rows(comments).size() == 1);
		assertTrue(rows(comments).get(0).contains("Tony老师手艺很好，准时上门"));
	}

	@Test
	public void projectPageShowsItsProjectAndComments() {
		// the host starts it with a project of the stylist's page and its comments
		Map<String, Object> page = server().call("getHairStyleUserServiceV2.do", Map.of("userServiceBaseInfo.huserid", 3));
		List<DetailProject> projects = JsonUtil.toObjectList(JsonUtil.getJsonValueByKey(
				org.json.JSONObject.wrap(page).toString(), "projectList"), DetailProject.class);
		Map<String, Object> comments = server().call("getServicCommentList.do", Map.of("userid", 3));
		Intent i = new Intent().putExtra("id", 3).putExtra("is_open_come_service", 1)
				.putExtra("commentTotal", String.valueOf(page.get("commentTotal")))
				.putExtra("commentStr", org.json.JSONObject.wrap(comments.get("list")).toString())
				.putExtra("projectDetail", projects.get(1));
		Activity a = Robolectric.buildActivity(VisitProjectDetailActivity.class, i).setup().get();
		String shown = texts(a.getWindow().getDecorView());
		assertTrue(shown, shown.contains("染发|"));
		assertTrue(shown, shown.contains("进口染膏，含护色"));
		assertTrue(shown, shown.contains("用时：120分钟"));
		assertTrue(shown, shown.contains("顾客评价（1）"));
		assertTrue(shown, shown.contains("Tony老师手艺很好，准时上门"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.start_show_detail_myViewPagerId).getVisibility());

		// booking needs a logged-in customer; then it carries the project on
		login(CUSTOMER_PHONE, PASSWORD);
		a.findViewById(R.id.visit_detail_btn_yuyueId).performClick();
		Intent order = next(a, VisitDefineOrderActivity.class);
		// Booking from a project page carries only that project, so the total is its own 268.
		assertEquals(268.0, order.getDoubleExtra("totalPrice", 0), 0.001);
		assertTrue(order.getStringExtra("project").startsWith("5@268.0@120@染发@"));
	}

	@Test
	public void aCommentWithPicturesIsDrawnWithoutRedrawingTheList() {
		// Comment 1 gets one image before the list is fetched, so the row has a picture to draw.
		store().get("service_comment", 1).set("images", List.of("upload/c1.jpg"));
		Map<String, Object> comments = server().call("getServicCommentList.do", Map.of("userid", 3));
		Intent i = new Intent().putExtra("id", 3).putExtra("commentTotal", "1")
				.putExtra("commentStr", org.json.JSONObject.wrap(comments.get("list")).toString());
		Activity a = Robolectric.buildActivity(VisitProjectDetailActivity.class, i).setup().get();
		ListView list = a.findViewById(R.id.visit_detail_comment_listid);
		// An array holds the count because the anonymous observer can only change state through a
		// final reference.
		int[] changed = { 0 };
		list.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
			@Override
			public void onChanged() {
				changed[0]++;
			}
		});
		// getView is called directly on the adapter, the way the list would draw the row.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(1, ((android.view.ViewGroup) row.findViewById(R.id.comment_item_contentImage_layout1Id)).getChildCount());
		// Drawing a row with pictures must not notify a data change, which would redraw the list
		// again.
		assertEquals(0, changed[0]);
	}
}
