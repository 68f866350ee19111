// The older profile screens the host starts: the stylist's (HairStylistDetail: book in store,
// add friend), the member's (CustomerDetailActivity, MemberInfoActivity1: add friend, chat),
// sending a friend request (AddFriendActivity) that the server keeps, and asking twice; the
// stylist page fragment (HairliststyleHomeFragment) with its package list.
package com.lordenor.user;

import static com.lordenor.testutil.Views.host;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lordenor.activity.fragment.HairliststyleHomeFragment;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.AddFriendActivity;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.user.entity.UserDetail;
import com.lordenor.user.ui.CustomerDetailActivity;
import com.lordenor.user.ui.HairStylistDetail;
import com.lordenor.user.ui.MemberInfoActivity1;
import com.lordenor.view.DCListview;
import com.lordenor.yuyue.ui.GoYuyueActivity;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Each test opens an older profile screen directly with its extras, waits for the server's answer
 * to show, then checks the texts and the intent its button starts.
 */
public class OldProfilesTest extends PeopleTest {

	/**
	 * Text of a TextView found by id in the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Works like PeopleTest.next but also checks which activity class the intent names, then
	 * returns the intent for its extras.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = next(a);
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Opens the stylist profile for a String id and an isSearch flag, then waits until the name
	 * leaves its placeholder 昵称, so the server's data is on screen when it returns.
	 */
	private static HairStylistDetail stylist(String id, int isSearch) {
		HairStylistDetail a = Robolectric.buildActivity(HairStylistDetail.class,
				new Intent().putExtra("id", id).putExtra("isSearch", isSearch)).setup().get();
		waitUntil(() -> !text(a, R.id.hairStylist_detail_nameId).equals("昵称"));
		return a;
	}

	@Test
	public void oldStylistProfileBookInStoreOrAddFriend() {
		// a show without pictures is in the grid of shows too
		store().insert("star_show", Row.of("user_id", 3, "fxs", "3", "hairstyle", 2, "content", "新作品", "images", List.of(),
				"compshowpic", "", "is_effect", 1, "createtime", "2015-06-01 10:00:00"));
		login(CUSTOMER_PHONE, PASSWORD);
		HairStylistDetail a = stylist("3", 0);
		assertEquals("Tony老师|悦发沙龙（徐汇店）|13900000001", text(a, R.id.hairStylist_detail_nameId) + "|"
				+ text(a, R.id.hairStylist_detail_shopId) + "|" + text(a, R.id.hairStylist_detail_telId));
		GridView shows = a.findViewById(R.id.hairStylist_detail_gridViewId);
		// The stored show plus the one without pictures make two grid items.
		assertEquals(2, shows.getAdapter().getCount());
		a.findViewById(R.id.hairStylist_detail_yuyueBtnId).performClick();
		// Booking in store passes the stylist's id as the int extra data.
		assertEquals(3, next(a, GoYuyueActivity.class).getIntExtra("data", 0));

		// With isSearch 1 for stylist 4, the same button reads 加Ta为好友 and leads to a friend
		// request instead of a booking.
		HairStylistDetail b = stylist("4", 1);
		assertEquals("加Ta为好友", text(b, R.id.hairStylist_detail_yuyueBtnId));
		b.findViewById(R.id.hairStylist_detail_yuyueBtnId).performClick();
		// The add-friend screen starts only after a server answer, so the test polls until an
		// activity has been started.
		waitUntil(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(4, next(b, AddFriendActivity.class).getIntExtra("id", -1));
	}

	@Test
	public void oldStylistPageFragmentHoldsItsPackageList() {
		HairliststyleHomeFragment f = new HairliststyleHomeFragment();
		// host attaches the bare fragment to an activity so its view is inflated; only the type of
		// the package list is checked.
		host(f);
		assertTrue(f.getView().findViewById(R.id.hairstylist_page_item1_dclist_project) instanceof DCListview);
	}

	@Test
	public void oldMemberPagesAddFriendAndChat() {
		// Logs in as a third account, so user 1's page belongs to someone else.
		login("13800000002", PASSWORD);
		MemberInfoActivity1 m = Robolectric.buildActivity(MemberInfoActivity1.class,
				new Intent().putExtra("id", "1").putExtra("name", "小美")).setup().get();
		waitUntil(() -> "小美".equals(text(m, R.id.member_info_nameId)));
		assertEquals("爱美发，爱生活|1995-06-18", text(m, R.id.memberInfo_signId) + "|" + text(m, R.id.memberInfo_birthDayId));
		m.findViewById(R.id.mine_user_messageId).performClick();
		// The chat entry starts its screen at once, with user 1 in the friendInfo extra.
		assertEquals(1, ((MyFriend) next(m, ChatDetailActivity.class).getSerializableExtra("friendInfo")).userid);
		m.findViewById(R.id.mine_user_addFriendId).performClick();
		waitUntil(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals(1, next(m, AddFriendActivity.class).getIntExtra("id", -1));

		// the host hands the member's record to the other old page
		Map<String, Object> home = server().call("customerHomePage.do", Map.of("id", "1"));
		// The server's map is turned into JSON and then into UserDetail, the object
		// CustomerDetailActivity reads from its userDetail extra.
		UserDetail u = JsonUtil.toObject(org.json.JSONObject.wrap(home).toString(), UserDetail.class);
		CustomerDetailActivity c = Robolectric.buildActivity(CustomerDetailActivity.class,
				new Intent().putExtra("userDetail", u)).setup().get();
		// This screen shows name and signature in views with the stylist-detail ids, and its main
		// button has the booking button's id.
		assertEquals("小美|爱美发，爱生活", text(c, R.id.hairStylist_detail_nameId) + "|" + text(c, R.id.hairStylist_detail_SignatureId));
		c.findViewById(R.id.hairStylist_detail_yuyueBtnId).performClick();
		waitUntil(() -> shadowOf(c).peekNextStartedActivity() != null);
		assertEquals(1, next(c, AddFriendActivity.class).getIntExtra("id", -1));
	}

	@Test
	public void friendRequestIsKeptAndNotSentTwice() {
		login(CUSTOMER_PHONE, PASSWORD);
		// The id extra is an int on this screen.
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class, new Intent().putExtra("id", 4)).setup().get();
		EditText message = a.findViewById(R.id.add_friend_editTextId);
		// The request text starts as a greeting that names the logged-in user, 小美.
		assertEquals("我是小美，请求你加为好友！", message.getText().toString());
		message.setText("想约你剪发");
		a.findViewById(R.id.right_image).performClick();
		waitUntil(() -> "申请成功，等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		// A successful request closes the screen.
		assertTrue(a.isFinishing());
		Row r = store().first("friend_request", f -> f.is("userid", 1) && f.is("touserid", 4));
		// The stored request keeps the edited text and status 0.
		assertEquals("想约你剪发|0", r.str("send_valida_info") + "|" + r.lng("status"));

		// Asking again from the stylist profile is refused with a toast and starts no screen, and
		// the store still holds a single request from user 1.
		HairStylistDetail again = stylist("4", 1);
		again.findViewById(R.id.hairStylist_detail_yuyueBtnId).performClick();
		waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("你已经申请过了"));
		assertEquals(null, shadowOf(again).getNextStartedActivity());
		assertEquals(1, store().count("friend_request", f -> f.is("userid", 1)));
	}
}
