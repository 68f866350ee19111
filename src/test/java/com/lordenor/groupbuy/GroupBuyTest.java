// Group buying: the group-buy home, the deal list (category, sort, map), a deal's detail
// with its HTML page, branch salons and reviews, buying and paying, my orders (delete, refund) and
// rating a finished order.
package com.lordenor.groupbuy;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.tapInWindow;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.text;
import static com.lordenor.testutil.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.common.ui.EvaluateTaActivity;
import com.lordenor.groupBuy.GroupBuyActivity;
import com.lordenor.groupBuy.GroupBuyCommentActivity;
import com.lordenor.groupBuy.GroupBuyDetailActivity;
import com.lordenor.groupBuy.GroupBuyListActivity;
import com.lordenor.groupBuy.GroupBuyMyOrderDetailActivity;
import com.lordenor.groupBuy.GroupBuyPayActivity;
import com.lordenor.groupBuy.GroupBuyPaySuccessActivity;
import com.lordenor.groupBuy.GroupBuySumitOrderActivity;
import com.lordenor.groupBuy.MyGroupBuyListActivity;
import com.lordenor.groupBuy.StoreListActivity;
import com.lordenor.groupBuy.entity.MyGroupBuyOrder;
import com.lordenor.testutil.AppTest;
import com.lordenor.utils.MyShared;
import com.lordenor.view.DampView;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Tests read and change server rows through store() and wait for screen data with waitUntil before
 * asserting on it. Screens opened by a click are rebuilt from the intent that click started, so
 * they get the same extras.
 */
public class GroupBuyTest extends AppTest {

	@Before
	public void position() {
		// a known position near salon 1, so the lists need no location fix
		MyShared.saveData("latitude", "31.19");
		MyShared.saveData("longitude", "121.44");
		// The static flag keeps its value between tests in the same process, so it is reset before
		// every test.
		MyGroupBuyListActivity.isRefresh = false;
	}

	/** Adverts, categories and recommended deals; a category and a deal open their screens. */
	@Test
	public void homeShowsDealsAndOpensCategoryAndDeal() {
		Activity a = Robolectric.buildActivity(GroupBuyActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.groupbuy_home_fragment_recommendListId);
		// The recommended deals load after setup, so the test waits until both rows exist before
		// reading their texts.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		String rows = texts(row(list, 0)) + texts(row(list, 1));
		assertTrue(rows, rows.contains("悦发沙龙 洗剪吹单人套餐") && rows.contains("悦发沙龙 日系烫发套餐"));
		GridView categories = find(a.findViewById(R.id.groupbuy_home_fragment_viewPager1Id), GridView.class);
		assertEquals(8, categories.getAdapter().getCount());
		// A fresh view for grid position 2 is built and passed to the click, as the grid's own
		// children are not laid out in the test.
		categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2); // 烫发
		Intent i = next(a, GroupBuyListActivity.class);
		// Grid position 2 must start the list with type 3, the value the list test below passes
		// directly.
		assertEquals(3, i.getIntExtra("groupbuy_type", -1));
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals(1, next(a, GroupBuyDetailActivity.class).getIntExtra("id", 0));
	}

	/** A category's deals, all categories sorted by price, and the map of their salons. */
	@Test
	public void listFiltersSortsAndShowsMap() {
		Activity a = Robolectric.buildActivity(GroupBuyListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupBuyListActivity.class).putExtra("groupbuy_type", 3)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xlistview);
		// Only one deal has type 3, so a single row marks the filtered load as done.
		waitUntil(() -> rows(list).size() == 1);
		assertTrue(rows(list).get(0).contains("悦发沙龙 日系烫发套餐"));
		a.findViewById(R.id.search_midlBtn).performClick();
		pickFromPopup(0); // 全部分类
		waitUntil(() -> rows(list).size() == 2);
		a.findViewById(R.id.search_rightBtn).performClick();
		// Position 5 of the sort popup reorders the list. The wait ends only when the dearer deal
		// is first, since the row count alone is already 2 before the new order arrives.
		pickFromPopup(5); // 价格_降序
		waitUntil(() -> rows(list).size() == 2 && rows(list).get(0).contains("日系烫发"));
		assertTrue(rows(list).get(1).contains("洗剪吹"));
		a.findViewById(R.id.right_image).performClick();
		Intent map = next(a, com.lordenor.laction.PoiMapActivity.class);
		// The map receives one point per listed deal, so both deals of all categories arrive.
		assertEquals(2, map.getParcelableArrayListExtra("data").size());
	}

	/** The detail, its HTML description, its branch salons and its reviews. */
	@Test
	public void detailWithHtmlSalonsAndReviews() throws Exception {
		Activity a = detail(1);
		assertEquals("¥59.00", text(a, R.id.search_group_detail_priceId));
		assertEquals("1条评论", text(a, R.id.search_gropu_detail_commentCountId));
		assertEquals(2, ((ListView) a.findViewById(R.id.groupbuy_detail_project_listViewId)).getAdapter().getCount());
		assertEquals("支持2家分店", text(a, R.id.search_gropu_detail_allStoreId));
		// a fling from the top scrolls the page (each frame's draw calls computeScroll)
		DampView scroll = a.findViewById(R.id.dampview);
		// A fling from rest at the top must move the page within three 16 ms frames. Only a
		// positive scrollY is checked, not an exact distance.
		scroll.fling(3000);
		for (int frame = 0; frame < 3; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			scroll.computeScroll();
		}
		assertTrue(scroll.getScrollY() > 0);

		a.findViewById(R.id.search_gropu_detail_htmlDetailBtnId).performClick();
		String url = next(a, com.lordenor.home.HtmlActivity.class).getStringExtra("url");
		// The page is fetched over the URL handed to HtmlActivity, so the check covers the HTML
		// the server serves for this deal and not only the link.
		try (InputStream in = new URL(url).openStream()) {
			String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(page, page.contains("洗发、精剪、吹风造型") && page.contains("精剪"));
		}

		a.findViewById(R.id.search_gropu_detail_allStoreId).performClick();
		Activity stores = Robolectric.buildActivity(StoreListActivity.class, next(a, StoreListActivity.class)).setup().get();
		ListView storeList = find(stores.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> rows(storeList).size() == 2);
		// The nearer salon comes first because distances are taken from the position that detail()
		// passes in its extras.
		assertTrue(rows(storeList).get(0), rows(storeList).get(0).contains("悦发沙龙（徐汇店）")); // the nearer one

		a.findViewById(R.id.search_gropu_detail_commentCountViewId).performClick();
		Activity reviews = Robolectric.buildActivity(GroupBuyCommentActivity.class, next(a, GroupBuyCommentActivity.class)).setup().get();
		ListView reviewList = find(reviews.getWindow().getDecorView(), ListView.class);
		// Reviews load asynchronously, so the test waits for the single seeded review before
		// reading it.
		waitUntil(() -> rows(reviewList).size() == 1);
		assertTrue(rows(reviewList).get(0), rows(reviewList).get(0).contains("性价比很高"));
	}

	/** Two of a deal, paid from the balance; the success screen shows the consume code. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size: the confirmation must fit its window
	public void buyTwoAndPayFromBalance() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity d = detail(1);
		d.findViewById(R.id.search_group_detail_buyBtn).performClick();
		Activity submit = Robolectric.buildActivity(GroupBuySumitOrderActivity.class, next(d, GroupBuySumitOrderActivity.class)).setup().get();
		submit.findViewById(R.id.groupbuy_sumit_order_layout_addBtn).performClick();
		// One tap of add raises the count from 1 to 2, and the total is 2 × 59.00 = 118.0.
		assertEquals("118.0元", text(submit, R.id.groupbuy_sumit_order_layout_totalPrice));
		submit.findViewById(R.id.groupbuy_sumit_order_layout_sumitBtn).performClick();
		// The submit screen finishes once the order is created. Only then is order 4, the new row,
		// read from the store.
		waitUntil(submit::isFinishing);
		Row order = store().get("groupbuy_order", 4);
		assertEquals(118.0, order.dbl("all_price"), 0.001);
		assertEquals(2, order.lng("groupbuy_num"));

		Activity pay = payScreen(next(submit, GroupBuyPayActivity.class));
		// The balance covers the whole total, so the amount left to pay by other means is 0.0.
		assertEquals("0.0元", text(pay, R.id.groupbuy_pay_payPriceId));
		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		// idleFor(0) runs the pending main-looper work so the confirmation dialog exists before
		// its button is tapped. tapInWindow reaches the button through the dialog's window, which
		// is why this test uses native graphics.
		idleFor(0);
		tapInWindow(ShadowDialog.getLatestDialog(), R.id.dialog_groupbuy_pay_defineBtn);
		waitUntil(pay::isFinishing);
		Activity done = Robolectric.buildActivity(GroupBuyPaySuccessActivity.class, next(pay, GroupBuyPaySuccessActivity.class)).setup().get();
		order = store().get("groupbuy_order", 4);
		assertEquals(1, order.lng("pay_status"));
		assertEquals(order.str("random_code"), text(done, R.id.gropbuy_pay_success_ramdCodeId));
		// A balance of 82 after paying 118 means it stood at 200 before the purchase.
		assertEquals(82.0, store().get("user", 1).dbl("balance"), 0.001);
		assertEquals(14, store().get("groupbuy", 1).lng("groupbuy_num"));
	}

	/** Points lower the price; a balance that fell meanwhile is refused; Alipay answers unpaid. */
	@Test
	public void payWithPointsRefusedBalanceAndUnpaidAlipay() {
		login(CUSTOMER_PHONE, PASSWORD);
		// The score is recorded first, so the final check can expect exactly 100 fewer points.
		long points = store().get("user", 1).lng("score");
		Activity pay = payScreen(payIntent(1));
		pay.findViewById(R.id.groupbuy_pay_isDeductBtnId).performClick();
		// Turning on the deduction shows the 100 points that will be spent.
		assertEquals("将扣除100积分", text(pay, R.id.groupbuy_pay_scoreId));
		store().get("user", 1).put("balance", 10.0); // spent elsewhere while the screen was open
		pay.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_groupbuy_pay_defineBtn).performClick();
		// The server refuses the payment because the balance no longer covers the total. The
		// order's pay_status stays 0.
		waitUntil(() -> "出错啦:resultCode=5".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, store().get("groupbuy_order", 1).lng("pay_status"));

		// with 10 yuan the rest goes to Alipay, whose stand-in answers unpaid
		Activity again = payScreen(payIntent(1));
		again.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_groupbuy_pay_defineBtn).performClick();
		// Nothing changes on this path, so there is no condition to wait for. Half a second gives
		// a wrong update time to appear before the checks.
		idleFor(500);
		assertEquals(0, store().get("groupbuy_order", 1).lng("pay_status"));
		assertEquals(10.0, store().get("user", 1).dbl("balance"), 0.001);

		// With 200 restored, the balance covers the total after points, so this third attempt
		// succeeds and the screen finishes.
		store().get("user", 1).put("balance", 200.0);
		Activity third = payScreen(payIntent(1));
		third.findViewById(R.id.groupbuy_pay_isDeductBtnId).performClick();
		third.findViewById(R.id.groupbuy_pay_payBtnId).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_groupbuy_pay_defineBtn).performClick();
		waitUntil(third::isFinishing);
		assertEquals(83.0, store().get("user", 1).dbl("balance"), 0.001); // 118 - 1 yuan of points
		assertEquals(points - 100, store().get("user", 1).lng("score"));
	}

	/** Unpaid and paid tabs; delete the unpaid order; a paid order's detail and refund. */
	@Test
	public void myOrdersDeleteUnpaidAndRefundPaid() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity a = Robolectric.buildActivity(MyGroupBuyListActivity.class).setup().get();
		// Both order lists load separately. orderLists waits until both exist with 1 unpaid row
		// and 2 paid rows.
		List<ListView> lists = orderLists(a, l -> rows(l.get(0)).size() == 1 && rows(l.get(1)).size() == 2);
		ListView unpaid = lists.get(0), paid = lists.get(1);
		assertTrue(rows(unpaid).get(0), rows(unpaid).get(0).contains("购买数量：2") && rows(unpaid).get(0).contains("去付款"));
		assertTrue(rows(paid).get(0).contains("评\t论") && rows(paid).get(1).contains("退\t款"));

		a.findViewById(R.id.right_image).performClick(); // delete with nothing chosen
		assertEquals("请选择要删除的订单", ShadowToast.getTextOfLatestToast());
		View r0 = row(unpaid, 0);
		// The positions passed count one leading header (data row 0 is position 1). The long click
		// comes before the click so that the click chooses the row, and the delete button then has
		// an order to remove.
		unpaid.getOnItemLongClickListener().onItemLongClick(unpaid, r0, 1, 1);
		unpaid.performItemClick(r0, 1, 1);
		a.findViewById(R.id.right_image).performClick();
		waitUntil(() -> rows(unpaid).isEmpty());
		// Deletion removes order 1 from the server as well as from the list.
		assertNull(store().get("groupbuy_order", 1));

		paid.performItemClick(row(paid, 1), 2, 2);
		Intent i = next(a, GroupBuyMyOrderDetailActivity.class);
		Activity d = Robolectric.buildActivity(GroupBuyMyOrderDetailActivity.class, i).setup().get();
		// The detail fills in the consume code after its request returns, so the test waits for
		// the seeded code.
		waitUntil(() -> "12345678".equals(text(d, R.id.groupbuy_myorder_detail_randomCodeId)));
		d.findViewById(R.id.groupbuy_myorder_detail_payBtnId).performClick();
		// The neutral button of the refund dialog confirms the refund. The order then has
		// pay_status 3 and the refund is added back to the balance.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitUntil(() -> "退款成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, store().get("groupbuy_order", 2).lng("pay_status"));
		assertEquals(398.0, store().get("user", 1).dbl("balance"), 0.001);
	}

	/** Rate a consumed order from the paid tab; unrated is refused; the review shows. */
	@Test
	public void rateConsumedOrderAndReviewShows() {
		login(CUSTOMER_PHONE, PASSWORD);
		Activity a = Robolectric.buildActivity(MyGroupBuyListActivity.class).setup().get();
		List<ListView> lists = orderLists(a, l -> rows(l.get(1)).size() == 2);
		row(lists.get(1), 0).findViewById(R.id.item_group_buy_fragment1_list_payBtnId).performClick();
		Activity e = Robolectric.buildActivity(EvaluateTaActivity.class, next(a, EvaluateTaActivity.class)).setup().get();
		e.findViewById(R.id.evaluate_ta_sumitBtnId).performClick();
		// Submitting with no stylist rating is refused with a toast, and the screen stays open.
		assertEquals("请对发型师的服务做出评价", ShadowToast.getTextOfLatestToast());
		((RatingBar) e.findViewById(R.id.evaluate_ta_rating1)).setRating(3);
		((RatingBar) e.findViewById(R.id.evaluate_ta_rating1)).setRating(0); // dragged back to none
		// Setting 3 and then 0 must show a score of 0.0, so a rating dragged back counts as none.
		assertEquals("0.0", text(e, R.id.evaluate_ta_score1));
		((RatingBar) e.findViewById(R.id.evaluate_ta_rating1)).setRating(5);
		((RatingBar) e.findViewById(R.id.evaluate_ta_rating2)).setRating(4);
		((RatingBar) e.findViewById(R.id.evaluate_ta_rating3)).setRating(4);
		((EditText) e.findViewById(R.id.evaluate_ta_content_edt)).setText("剪得很好");
		e.findViewById(R.id.evaluate_ta_sumitBtnId).performClick();
		waitUntil(e::isFinishing);
		// Only after the review is accepted does order 3's comment_status become 1.
		assertEquals(1, store().get("groupbuy_order", 3).lng("comment_status"));

		Activity reviews = Robolectric.buildActivity(GroupBuyCommentActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GroupBuyCommentActivity.class).putExtra("id", "1")).setup().get();
		ListView list = find(reviews.getWindow().getDecorView(), ListView.class);
		waitUntil(() -> rows(list).size() == 2);
		// The new review lists first, ahead of the seeded one, with its 4-point score.
		assertTrue(rows(list).get(0), rows(list).get(0).contains("剪得很好") && rows(list).get(0).contains("4分"));
		assertEquals("满意", ((TextView) row(list, 0).findViewById(R.id.comment_list_item_envir_level)).getText().toString()); // rated 4
	}

	// ---------------------------------------------------------------- helpers

	private Activity detail(int id) {
		// The ln and lat extras repeat the position saved in position(), so distances to branch
		// salons are computed from it.
		Activity a = Robolectric.buildActivity(GroupBuyDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GroupBuyDetailActivity.class).putExtra("id", id).putExtra("ln", "121.44").putExtra("lat", "31.19")).setup().get();
		// The name text stays empty until the detail request returns, so a non-empty name means
		// the screen is filled.
		waitUntil(() -> !text(a, R.id.search_gropu_detail_groupbuy_nameId).isEmpty());
		return a;
	}

	/** The pay screen of the seed's unpaid order as the unpaid tab starts it. */
	private static Intent payIntent(int orderId) {
		// The intent carries a MyGroupBuyOrder filled from the order's store row, so its count and
		// total match what the server holds. Only the name is a fixed string.
		Row o = store().get("groupbuy_order", orderId);
		MyGroupBuyOrder order = new MyGroupBuyOrder();
		order.id = orderId;
		order.groupbuy_id = (int) o.lng("groupbuy_id");
		order.groupbuy_name = "悦发沙龙 洗剪吹单人套餐";
		order.groupbuy_num = (int) o.lng("groupbuy_num");
		order.all_price = o.dbl("all_price");
		return new Intent(RuntimeEnvironment.getApplication(), GroupBuyPayActivity.class).putExtra("data", order);
	}

	private static Activity payScreen(Intent i) {
		Activity pay = Robolectric.buildActivity(GroupBuyPayActivity.class, i).setup().get();
		// The account balance and remaining points load after setup. Both texts must be in their
		// final form before a test taps pay or deduct.
		waitUntil(() -> text(pay, R.id.groupbuy_pay_accountId).endsWith("元") && text(pay, R.id.groupbuy_pay_scoreId).startsWith("剩余积分"));
		return pay;
	}

	private static void pickFromPopup(int position) {
		// The latest popup window is expected to hold a ListView as its whole content. The click
		// uses a freshly built row view at the chosen position.
		ListView l = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
	}

	/** Data row i of a list (header views skipped). */
	private static View row(ListView l, int i) {
		// getView on the adapter counts header views first, so the header count is added. For
		// example, with one header, data row 0 is adapter position 1.
		return l.getAdapter().getView(i + l.getHeaderViewsCount(), null, l);
	}

	/**
	 * Returns the first match in depth-first order, with the root checked before its children.
	 * Returns null when nothing matches.
	 */
	private static <T extends View> T find(View root, Class<T> c) {
		List<T> out = new ArrayList<T>();
		collect(root, c, out);
		return out.isEmpty() ? null : out.get(0);
	}

	/**
	 * Views are visited parent before children, and children in index order, so out keeps that
	 * order.
	 */
	private static <T extends View> void collect(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v)) {
			out.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), c, out);
			}
		}
	}

	/** The unpaid and paid lists of MyGroupBuyListActivity, once ready holds for them. */
	private static List<ListView> orderLists(Activity a, java.util.function.Predicate<List<ListView>> ready) {
		List<ListView> lists = new ArrayList<ListView>();
		waitUntil(() -> {
			// The list is cleared on every poll so repeated collects do not pile up duplicates.
			// Only the two lists of the latest layout remain.
			lists.clear();
			collect(a.getWindow().getDecorView(), ListView.class, lists);
			return lists.size() == 2 && ready.test(lists);
		});
		return lists;
	}
}
