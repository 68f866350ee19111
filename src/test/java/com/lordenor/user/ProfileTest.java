// Editing my profile (with the province/city/district wheel), a stylist's home page,
// a member's home page; the profile form's checks and the first-completion points.
package com.lordenor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.user.ui.HairStylistPageActivity;
import com.lordenor.user.ui.MemberPageActivity;
import com.lordenor.user.ui.min.EditUserInfoActivity;
import com.lordenor.user.ui.min.MyWatcherActivity;
import com.lordenor.utils.cityselector.WheelActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;
import stubserver.Users;

/**
 * Profile tests: the edit form writes through the server into the store, and the home pages of a
 * stylist and a member toggle follows and start other screens.
 */
public class ProfileTest extends PeopleTest {

	/**
	 * Text of a TextView found by id in the activity.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Same as the activity version, for a view such as a wheel row.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void editProfileWithTheRegionWheel() {
		mineTab(CUSTOMER_PHONE);
		// The form is filled from the logged-in customer: nickname 小美 and city 上海市.
		EditUserInfoActivity edit = start(clickMine(R.id.home_3_mine_editInfoId));
		assertEquals("小美", text(edit, R.id.register_info_nickname_edt));
		assertEquals("上海市", text(edit, R.id.register_info_wher_edt));
		((EditText) edit.findViewById(R.id.register_info_nickname_edt)).setText("小美美");
		((EditText) edit.findViewById(R.id.register_info_info_edt)).setText("新签名");
		edit.findViewById(R.id.register_info_city_layout).performClick();
		// The wheel is started for a result; its intent is kept so the result can be handed back
		// with receiveResult.
		Intent wheelIntent = shadowOf(edit).getNextStartedActivityForResult().intent;
		WheelActivity wheel = Robolectric.buildActivity(WheelActivity.class, wheelIntent).setup().get();
		// a tap on the province wheel's own item 广东省 turns it there
		ViewGroup provinces = (ViewGroup) ((ViewGroup) wheel.findViewById(R.id.country)).getChildAt(0);
		// Every province row is checked, and any row named 广东省 is clicked.
		for (int i = 0; i < provinces.getChildCount(); i++) {
			if (text(provinces.getChildAt(i), R.id.province_name).equals("广东省")) {
				provinces.getChildAt(i).performClick();
			}
		}
		// Confirming sets the wheel's result code and intent, which are passed back to the form by
		// hand because the two activities are built separately.
		wheel.findViewById(R.id.wheel_queding).performClick();
		shadowOf(edit).receiveResult(wheelIntent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		// The chosen province, city and district are joined with 、, and the test expects 广州市 and
		// 越秀区 to follow from 广东省.
		assertEquals("广东省、广州市、越秀区", text(edit, R.id.register_info_wher_edt));
		edit.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		Row u = Users.byPhone(store(), CUSTOMER_PHONE);
		// The store keeps the new name, the signature and the three region ids the test expects
		// for that choice.
		assertEquals("小美美|新签名|440000|440100|440104", u.str("nickname") + "|" + u.str("u_signa") + "|"
				+ u.str("provinceid") + "|" + u.str("cityid") + "|" + u.str("areaid"));
		// reopened, the form shows what was saved; the mine tab shows the new name
		EditUserInfoActivity again = Robolectric.buildActivity(EditUserInfoActivity.class, new Intent()).setup().get();
		assertEquals("小美美", text(again, R.id.register_info_nickname_edt));
		// Reopened, the region field shows only the city name.
		assertEquals("广州市", text(again, R.id.register_info_wher_edt));
		HomeAcitivity again2 = Robolectric.buildActivity(HomeAcitivity.class).setup().get();
		again2.findViewById(R.id.home_rdbt3).performClick();
		// A fresh home screen must show the new name on its mine tab.
		waitUntil(() -> "小美美".equals(text(again2, R.id.home_3_mine_nameId)));
	}

	@Test
	public void profileFormChecksAndFirstCompletionPoints() {
		login("13800000002", PASSWORD);
		// The score before the first completion, kept to check that the bonus is added once.
		long score = Users.byPhone(store(), "13800000002").lng("score");
		EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, new Intent()).setup().get();
		((EditText) edit.findViewById(R.id.register_info_nickname_edt)).setText(" ");
		// A nickname of one space brings up a dialog and leaves the stored name 阿强 unchanged.
		edit.findViewById(R.id.right_text).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("阿强", Users.byPhone(store(), "13800000002").str("nickname"));
		// Dismissed so the form can be sent again.
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) edit.findViewById(R.id.register_info_nickname_edt)).setText("强哥");
		edit.findViewById(R.id.right_text).performClick();
		// the first completion plays the points animation
		waitUntil(() -> edit.findViewById(R.id.sendcoins_textId) != null);
		assertEquals("强哥", Users.byPhone(store(), "13800000002").str("nickname"));
		// The first completed save adds 10 points.
		assertEquals(score + 10, Users.byPhone(store(), "13800000002").lng("score"));
		// A further update sent straight to the server reports isEditInfo 1 and leaves the score
		// unchanged, so the points come only once.
		assertEquals("1", server().call("updateUser.do", Map.of("id", "2", "nickname", "强")).get("isEditInfo"));
		assertEquals(score + 10, Users.byPhone(store(), "13800000002").lng("score"));
	}

	@Test
	public void stylistPageFollowMessageWorksCommentsSalonCall() {
		mineTab(CUSTOMER_PHONE);
		MyWatcherActivity watched = start(clickMine(R.id.home_3_mine_fragment_tab3));
		ListView list = watched.findViewById(R.id.xlistview);
		// The customer is expected to follow one stylist.
		waitUntil(() -> rows(list).size() == 1);
		// Position 1 is the first data row.
		list.performItemClick(null, 1, 0);
		HairStylistPageActivity page = start(next(watched));
		waitUntil(() -> "Tony老师".equals(text(page, R.id.hairstylist_page_nameId)));
		// The hairstylist_page_renqi counter reads 2 while the customer follows, and it moves with
		// each follow tap below.
		assertEquals("2", text(page, R.id.hairstylist_page_renqi));
		assertEquals("已关注", text(page, R.id.right_text));
		assertEquals("悦发沙龙（徐汇店）", text(page, R.id.hairStylist_detail_shopId));
		assertEquals("(1)", text(page, R.id.homepage_list_2_count));
		assertEquals("(2)", text(page, R.id.homepage_list_3_count));
		// The right text toggles between 已关注 and 加关注; each tap removes or adds the follow row from
		// user 1 to user 3.
		page.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "加关注".equals(text(page, R.id.right_text)));
		assertEquals("1", text(page, R.id.hairstylist_page_renqi));
		assertNull(store().first("follow", f -> f.is("user_id", 1) && f.is("to_user_id", 3)));
		page.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "已关注".equals(text(page, R.id.right_text)));
		assertEquals("2", text(page, R.id.hairstylist_page_renqi));

		page.findViewById(R.id.hairstylist_page_sendMessage_bt).performClick();
		assertEquals(3, ((MyFriend) next(page).getSerializableExtra("friendInfo")).userid);
		page.findViewById(R.id.homepage_list_2).performClick();
		// The works entry passes the stylist's id as a String, and the comments entry passes mode
		// 2.
		assertEquals("3", next(page).getStringExtra("id"));
		page.findViewById(R.id.homepage_list_3).performClick();
		assertEquals(2, next(page).getIntExtra("mode", 0));
		page.findViewById(R.id.homepage_list_4).performClick();
		// The salon entry is checked only by the end of its class name.
		assertTrue(next(page).getComponent().getClassName().endsWith("MerchantDetailActivity"));
		page.findViewById(R.id.hairStylist_detail_telId).performClick();
		// Calling asks for confirmation first; after the positive button the looper runs briefly
		// before a tel: intent is expected.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(50);
		assertEquals("tel:13900000001", next(page).getDataString());
	}

	@Test
	public void memberPageFollowAndMessage() {
		login(STYLIST_PHONE, PASSWORD);
		// The id extra is an int on this screen.
		MemberPageActivity page = Robolectric.buildActivity(MemberPageActivity.class, new Intent().putExtra("id", 1)).setup().get();
		waitUntil(() -> "小美".equals(text(page, R.id.hairstylist_page_nameId)));
		assertEquals("爱美发，爱生活", text(page, R.id.member_home_u_signaid));
		assertEquals("加关注", text(page, R.id.right_text));
		page.findViewById(R.id.right_text).performClick();
		waitUntil(() -> "已关注".equals(text(page, R.id.right_text)));
		assertEquals("1", text(page, R.id.hairstylist_page_renqi));
		// After one tap the store holds exactly one follow row from user 3 to user 1, and the
		// counter shows 1.
		assertEquals(1, store().count("follow", f -> f.is("user_id", 3) && f.is("to_user_id", 1)));
		page.findViewById(R.id.hairstylist_page_sendMessage_bt).performClick();
		assertEquals(1, ((MyFriend) next(page).getSerializableExtra("friendInfo")).userid);
	}
}
