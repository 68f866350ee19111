// The customer's orders under their tabs (cancel and delete unpaid ones), an order's
// detail and its refund, rating a finished visit.
package com.lordenor.visit;

import static com.lordenor.testutil.Views.next;
import static com.lordenor.testutil.Views.rowViews;
import static com.lordenor.testutil.Views.rows;
import static com.lordenor.testutil.Views.shownWhole;
import static com.lordenor.testutil.Views.tapRow;
import static com.lordenor.testutil.Views.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.testutil.PickedImages;
import com.lordenor.user.ui.MoreCommentActivity;
import com.lordenor.user.ui.min.MyOrderActivity;
import com.lordenor.visit.fragment.MyVisitHasPaidFragment;
import com.lordenor.visit.fragment.MyVisitPaidFragment;
import com.lordenor.visit.fragment.MyVisitRefundFragment;
import com.lordenor.visit.fragment.MyVisitUnpaidFragment;
import com.lordenor.visit.ui.VisitCommentActivity;
import com.lordenor.visit.ui.VisitOrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Tests for the customer's visit orders: the four order tabs, an order's detail with its refund,
 * and rating a finished visit. Seeded rows are checked through store() after each action.
 */
public class VisitOrdersCustomerTest extends AppTest {

	/** The order list of the tab whose fragment has class c, once it has loaded. */
	private static ListView tab(FragmentActivity a, Class<? extends Fragment> c) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f.getView().findViewById(R.id.xlistview);
			}
		}
		throw new AssertionError("no tab " + c.getSimpleName());
	}

	private static MyOrderActivity openOrders() {
		MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// Runs queued main-looper work once, so the tab fragments are in place before tab() looks
		// for them.
		idleFor(0);
		return m;
	}

	private static Activity openDetail(int orderId) {
		Activity d = Robolectric.buildActivity(VisitOrderDetailActivity.class, new Intent().putExtra("orderId", orderId)).setup().get();
		// The service time ends in "分钟" only once the order has loaded.
		waitUntil(() -> text(d, R.id.visit_order_detail_serviceTime).endsWith("分钟"));
		return d;
	}

	@Test
	public void ordersByTabThenCancelAndDeleteUnpaidOnes() {
		login(CUSTOMER_PHONE, PASSWORD);
		MyOrderActivity m = openOrders();
		ListView paid = tab(m, MyVisitPaidFragment.class);
		ListView unpaid = tab(m, MyVisitUnpaidFragment.class);
		ListView done = tab(m, MyVisitHasPaidFragment.class);
		ListView refunded = tab(m, MyVisitRefundFragment.class);
		// The seeded orders: two paid, two unpaid and one finished; the refund tab starts empty.
		waitUntil(() -> rows(paid).size() == 2 && rows(unpaid).size() == 2 && rows(done).size() == 1);
		assertTrue(rows(paid).get(0), rows(paid).get(0).contains("未点评"));
		assertTrue(rows(paid).get(1), rows(paid).get(1).contains("待消费"));
		assertTrue(rows(paid).get(1).contains("洗剪吹"));
		assertTrue(rows(done).get(0).contains("染发"));
		// The empty view sits beside the list under the same parent.
		View refundEmpty = ((View) refunded.getParent()).findViewById(R.id.empty_Layout);
		waitUntil(() -> refundEmpty.getVisibility() == View.VISIBLE);
		assertTrue(rows(unpaid).get(0), rows(unpaid).get(0).contains("订单-已取消"));
		assertTrue(rows(unpaid).get(1), rows(unpaid).get(1).contains("等待支付"));

		// 取消订单 on the unpaid order marks it cancelled
		rowViews(unpaid).get(1).findViewById(R.id.visit_order_list_cancelOrderId).performClick();
		waitUntil(() -> rows(unpaid).get(1).contains("订单-已取消"));
		assertEquals("订单取消成功", ShadowToast.getTextOfLatestToast());
		// A cancelled order has pay_status 4, and the row text changes in place.
		assertEquals(4, store().get("service_order", 3).lng("pay_status"));
		// 删除订单 on the cancelled one
		rowViews(unpaid).get(0).findViewById(R.id.visit_order_list_payBtnId).performClick();
		waitUntil(() -> rows(unpaid).size() == 1);
		assertNull(store().get("service_order", 4));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // texts take their real size: the service row must show them whole
	public void refundingAPaidOrderMovesItToTheRefundTab() {
		login(CUSTOMER_PHONE, PASSWORD);
		MyOrderActivity m = openOrders();
		ListView paid = tab(m, MyVisitPaidFragment.class);
		waitUntil(() -> rows(paid).size() == 2);
		// Row 1 of the paid tab is order 1, the one still to be consumed.
		tapRow(paid, 1);
		Intent open = next(m, VisitOrderDetailActivity.class);
		assertEquals(1, open.getIntExtra("orderId", 0));
		Activity d = Robolectric.buildActivity(VisitOrderDetailActivity.class, open).setup().get();
		waitUntil(() -> text(d, R.id.visit_order_detail_payState).equals("待消费"));
		assertEquals("验证码：51234567", text(d, R.id.visit_order_detail_scancode));
		d.findViewById(R.id.visit_order_detail_copyCode).performClick();
		// The copy button puts the bare code, without its label, on the clipboard.
		assertEquals("51234567", ((ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE))
				.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("Tony老师", text(d, R.id.visit_order_detail_hairStyleNickname));
		assertEquals("60分钟", text(d, R.id.visit_order_detail_serviceTime));
		assertTrue(rows(d.findViewById(R.id.visit_order_detail_projectsListView)).get(0).contains("洗剪吹"));
		// Lets layout run so getChildAt returns measured rows.
		idleFor(0);
		View row = ((ListView) d.findViewById(R.id.visit_order_detail_projectsListView)).getChildAt(0);
		assertTrue(shownWhole(row.findViewById(R.id.item_visit_detail_project)) && shownWhole(row.findViewById(R.id.item_visit_detail_project_Price)));

		// On an order still to be consumed, this button asks to refund; the dialog's positive
		// button confirms.
		d.findViewById(R.id.visit_order_detail_payBtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> text(d, R.id.visit_order_detail_payState).equals("已退款"));
		// pay_status 3 marks the refund, and the 88 returns to the balance: 200 + 88 = 288.
		assertEquals(3, store().get("service_order", 1).lng("pay_status"));
		assertEquals(288.0, stubserver.Users.byId(store(), 1).dbl("balance"), 0.001);

		// A new orders screen loads the tabs again, so the refunded order shows under its tab.
		MyOrderActivity again = openOrders();
		ListView refunded = tab(again, MyVisitRefundFragment.class);
		waitUntil(() -> rows(refunded).size() == 1);
		assertTrue(rows(refunded).get(0).contains("洗剪吹"));
	}

	@Test
	public void rateAFinishedVisitWithAPhotoThenItShowsInTheStylistsComments() throws Exception {
		login(CUSTOMER_PHONE, PASSWORD);
		// Order 2 is finished but not yet rated, so its button opens the rating screen.
		Activity d = openDetail(2);
		assertEquals("未点评", text(d, R.id.visit_order_detail_payState));
		d.findViewById(R.id.visit_order_detail_payBtn).performClick();
		Intent rate = next(d, VisitCommentActivity.class);
		Activity c = Robolectric.buildActivity(VisitCommentActivity.class, rate).setup().get();
		// Submitting is refused first without ratings, then without text.
		c.findViewById(R.id.evaluate_ta_sumitBtnId).performClick();
		assertEquals("请对发型师的技术做出评价", ShadowToast.getTextOfLatestToast());
		((RatingBar) c.findViewById(R.id.evaluate_ta_rating1)).setRating(5);
		((RatingBar) c.findViewById(R.id.evaluate_ta_rating2)).setRating(4);
		((RatingBar) c.findViewById(R.id.evaluate_ta_rating3)).setRating(3);
		c.findViewById(R.id.evaluate_ta_sumitBtnId).performClick();
		assertEquals("亲～ 留下点只言片语吧!", ShadowToast.getTextOfLatestToast());
		((EditText) c.findViewById(R.id.evaluate_ta_content_edt)).setText("染得很自然，准时上门");

		// one photo from the album
		Intent album = PickedImages.openAlbum(c, R.id.add_visitcomment_addImg);
		PickedImages.answerAlbum(c, album, PickedImages.copy("project.png", "visit.png"));
		assertEquals(1, ((LinearLayout) c.findViewById(R.id.add_visitcomment_imgView_layout)).getChildCount());

		c.findViewById(R.id.evaluate_ta_sumitBtnId).performClick();
		waitUntil(() -> c.isFinishing());
		// The rating screen finishes with result code 11, and the order moves to pay_status 5.
		assertEquals(11, shadowOf(c).getResultCode());
		assertEquals(5, store().get("service_order", 2).lng("pay_status"));
		Row review = store().first("service_comment", "order_id", 2);
		assertEquals(4, review.lng("comment_level")); // technique, as the other rating screens send it
		assertEquals(3, review.lng("envir_level"));
		assertEquals(5, review.lng("server_level"));
		assertEquals(1, review.list("images").size());

		Activity more = Robolectric.buildActivity(MoreCommentActivity.class,
				new Intent().putExtra("id", 3).putExtra("mode", 2)).setup().get();
		ListView comments = more.findViewById(R.id.xlistview);
		// The new comment lists first, with the customer's nickname, ahead of the seeded one.
		waitUntil(() -> rows(comments).size() == 2);
		assertTrue(rows(comments).get(0).contains("染得很自然，准时上门"));
		assertTrue(rows(comments).get(0).contains("小美"));
	}
}
