// My fans (follow one back), the people I follow (unfollow one), recommended users
// to follow.
package com.lordenor.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lordenor.chinahairshow.R;
import com.lordenor.user.ui.RecommendActivity;
import com.lordenor.user.ui.min.MyFansActivity;
import com.lordenor.user.ui.min.MyWatcherActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Follow screens checked against the stub server's store: each test taps a row's button and then
 * reads the follow table directly instead of trusting the screen.
 */
public class FollowTest extends PeopleTest {

	/**
	 * Returns the first data row whose joined texts contain name anywhere, so a name that is part
	 * of another row's text would match that row; when no row matches, the error lists every row's
	 * texts.
	 */
	private static View rowOf(ListView list, String name) {
		for (View r : rows(list)) {
			if (texts(r).contains(name)) {
				return r;
			}
		}
		throw new AssertionError(name + " not in " + rowTexts(list));
	}

	/**
	 * True when the store holds a follow row from user from to user to; both ids must match, so
	 * the direction of the follow counts.
	 */
	private static boolean follows(long from, long to) {
		return store().first("follow", f -> f.is("user_id", from) && f.is("to_user_id", to)) != null;
	}

	@Test
	public void myFansFollowOneBack() {
		mineTab(STYLIST_PHONE);
		MyFansActivity a = start(clickMine(R.id.home_3_mine_fragment_tab2));
		ListView list = a.findViewById(R.id.xlistview);
		// Two fans are expected: 阿强 first, then 小美 with no fans of her own.
		waitUntil(() -> rows(list).size() == 2);
		List<String> shown = rowTexts(list);
		assertTrue(shown.get(0), shown.get(0).startsWith("阿强|"));
		assertTrue(shown.get(1), shown.get(1).contains("小美|爱美发，爱生活|粉丝:0"));
		rowOf(list, "小美").findViewById(R.id.recommend_item_btnId).performClick();
		waitUntil(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// The tap on 小美's row must add the follow of user 1 by the stylist, who is user 3, and
		// must not also follow back the other fan, user 2.
		assertTrue(follows(3, 1));
		assertFalse(follows(3, 2));
	}

	@Test
	public void peopleIFollowUnfollowOne() {
		// A second followee, user 5, so that unfollowing one person can be seen to leave the other
		// follow row in the store.
		store().insert("follow", Row.of("user_id", 3, "to_user_id", 5, "createtime", "2015-06-01 10:00:00"));
		mineTab(STYLIST_PHONE);
		MyWatcherActivity a = start(clickMine(R.id.home_3_mine_fragment_tab3));
		ListView list = a.findViewById(R.id.xlistview);
		waitUntil(() -> rows(list).size() == 2);
		assertTrue(rowTexts(list).toString(), rowTexts(list).get(0).startsWith("Lily|新娘造型|"));
		// pull to refresh empties the list until the answer comes; a touch meanwhile (the window
		// entering touch mode) lays the list's rows out again
		a.onRefresh();
		list.onTouchModeChanged(true);
		waitUntil(() -> rows(list).size() == 2);
		rowOf(list, "Kevin").findViewById(R.id.recommend_item_btnId).performClick();
		waitUntil(() -> "取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// Unfollowing Kevin removes only the row to user 4, and the inserted follow of user 5
		// stays.
		assertFalse(follows(3, 4));
		assertTrue(follows(3, 5));
	}

	@Test
	public void recommendedUsersLeaveOutMeAndThoseIFollow() {
		login(CUSTOMER_PHONE, PASSWORD);
		RecommendActivity a = Robolectric.buildActivity(RecommendActivity.class, new Intent()).setup().get();
		ListView list = a.findViewById(R.id.xlistview);
		// Three users are expected; the customer herself (小美) and Tony, whom she follows, are left
		// out.
		waitUntil(() -> rows(list).size() == 3);
		String shown = rowTexts(list).toString();
		assertTrue(shown, shown.contains("Kevin") && shown.contains("Lily") && shown.contains("阿强"));
		assertFalse(shown, shown.contains("小美") || shown.contains("Tony"));
		rowOf(list, "Kevin").findViewById(R.id.recommend_item_btnId).performClick();
		// Only the store is checked here, so the test waits for the follow row from user 1 to user
		// 4 rather than for a toast.
		waitUntil(() -> follows(1, 4));
	}
}
