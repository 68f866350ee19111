// The wallet (balance and score), recharging score (the payment stand-ins answer unpaid),
// my score, a score product's detail.
package com.lordenor.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;
import com.lordenor.starshow.ui.SendGifActivity;
import com.lordenor.user.ui.MyIntegrationDetailActivity;
import com.lordenor.user.ui.RechargeActivity;
import com.lordenor.user.ui.min.MoneyPackageActivity;
import com.lordenor.user.ui.min.MyIntegrationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Users;

/**
 * Each test drives one wallet or score screen through helpers inherited from PeopleTest and checks
 * what the screen shows against rows read back from the store, so expectations follow the seeded
 * data.
 */
public class WalletTest extends PeopleTest {

	/**
	 * Casts the found view to TextView, so an id that is missing or belongs to a non-text view
	 * fails the test with an exception rather than a false comparison.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the user's "score" column fresh from the store on every call, so a test can compare
	 * the screen with the stored value before and after an action.
	 */
	private static long score(String phone) {
		return Users.byPhone(store(), phone).lng("score");
	}

	@Test
	public void walletShowsBalanceAndScore() {
		mineTab(CUSTOMER_PHONE);
		// clickMine returns the intent the mine-tab entry started, and start turns it into the
		// running wallet screen.
		MoneyPackageActivity a = start(clickMine(R.id.mine_2));
		assertEquals("我的钱包", text(a, R.id.title_name));
		assertEquals("¥200", text(a, R.id.moneyPackage_balanceId));
		// The score is compared as its decimal string, e.g. a stored score of 1500 must show
		// exactly "1500" with no prefix, unlike the balance's "¥".
		assertEquals(String.valueOf(score(CUSTOMER_PHONE)), text(a, R.id.moneyPackage_scoreId));
	}

	@Test
	public void myScoreAndItsRechargeButton() {
		login(CUSTOMER_PHONE, PASSWORD);
		String score = String.valueOf(score(CUSTOMER_PHONE));
		MyIntegrationActivity a = Robolectric.buildActivity(MyIntegrationActivity.class, new Intent()).setup().get();
		// The score label is filled after an asynchronous load, so the test polls until it matches
		// instead of asserting right after setup.
		waitUntil(() -> score.equals(text(a, R.id.myintegration_jifen_tv)));
		a.findViewById(R.id.myintegration_go_rechargeId).performClick();
		// Only the target class of the intent the button started is checked; the recharge screen
		// itself is not built here.
		assertEquals(RechargeActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void unpaidRechargeLeavesTheScore() {
		login(CUSTOMER_PHONE, PASSWORD);
		// Captured before any recharge attempt so the closing asserts prove that two unpaid
		// attempts changed nothing.
		long before = score(CUSTOMER_PHONE);
		// The gift screen needs a receiving user id and an item id; its recharge button is the
		// route into RechargeActivity used here.
		Intent gift = new Intent().putExtra("userid", 3).putExtra("id", 1);
		SendGifActivity g = Robolectric.buildActivity(SendGifActivity.class, gift).setup().get();
		g.findViewById(R.id.start_show_send_gif_rechargeBtn).performClick();
		RechargeActivity r = start(next(g));
		// The recharge screen shows the current score in its balance label once loaded, which is
		// why it is compared with the score captured above.
		waitUntil(() -> String.valueOf(before).equals(text(r, R.id.user_recharge_balanceId)));
		GridView grid = r.findViewById(R.id.user_recharge_gridViewId);
		// The expected string lists the texts of the first package row, each followed by "|", so
		// the first package must read 500 score for 5 yuan.
		assertEquals("500积分|5元|", texts(grid.getAdapter().getView(0, null, grid)));
		// A null view is enough because the grid's click handling is driven by the position;
		// idleFor gives the payment attempt time to report its result.
		grid.performItemClick(null, 0, 0);
		idleFor(200);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		// The same unpaid outcome is checked again after switching to the other pay button and
		// picking the second package.
		r.findViewById(R.id.groupbuy_pay_weiXinBtnId).performClick();
		grid.performItemClick(null, 1, 0);
		idleFor(200);
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertEquals(before, score(CUSTOMER_PHONE));
		// No recharge_log row may exist, so an unfinished payment must not be recorded at all, not
		// merely left uncredited.
		assertEquals(0, store().count("recharge_log", x -> true));
		assertEquals(String.valueOf(before), text(r, R.id.user_recharge_balanceId));
	}

	@Test
	public void scoreProductDetailPagesItsPictures() {
		// Started with an empty intent, so the picture pager runs without any extras.
		MyIntegrationDetailActivity a = Robolectric.buildActivity(MyIntegrationDetailActivity.class, new Intent()).setup().get();
		assertEquals("积分商品详情", text(a, R.id.title_name));
		ViewPager pager = a.findViewById(R.id.fragment_image_viewpager);
		LinearLayout dots = a.findViewById(R.id.fragment_image_ck_layout);
		// The pager's page count and the number of indicator dots must agree, three each.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Moving to the last page must keep three dots, so the indicator changes its existing dots
		// rather than adding new ones.
		pager.setCurrentItem(2);
		assertEquals(3, dots.getChildCount());
	}
}
