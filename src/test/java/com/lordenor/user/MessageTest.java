// The message list (last message per user, unread counts) and the private chat (sent
// messages kept by the server and the app's chat database; both sides see them in order).
package com.lordenor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lordenor.chinahairshow.R;
import com.lordenor.hairfriendcircle.entity.MyFriend;
import com.lordenor.hairfriendcircle.ui.ChatDetailActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.user.ui.min.MyNewMessageActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Row;

/**
 * Each test seeds message rows into the stub store and reads what the list and the chat screens
 * show, switching between the customer and the stylist accounts in the chat test.
 */
public class MessageTest extends PeopleTest {

	/**
	 * Inserts one message row straight into the store; read is kept as is_read, which the tests
	 * pass as 0 for unread and 1 for read.
	 */
	private static void message(long from, long to, String content, String time, int read) {
		store().insert("message", Row.of("userid", from, "touserid", to, "content", content, "createtime", time, "is_read", read));
	}

	@Test
	public void messageListShowsLastMessagePerUserAndUnread() {
		// Two unread messages from user 2 and one read message the customer sent to user 4; with
		// the stored conversation with user 3, three people are expected in the list.
		message(2, 1, "在吗？", "2015-05-05 10:00:00", 0);
		message(2, 1, "明天一起去剪头发吧", "2015-05-05 10:01:00", 0);
		message(1, 4, "Kevin老师好", "2015-05-06 09:00:00", 1);
		mineTab(CUSTOMER_PHONE);
		ActivityController<MyNewMessageActivity> c = Robolectric.buildActivity(MyNewMessageActivity.class,
				clickMine(R.id.mine_customer_message)).setup();
		ListView list = c.get().findViewById(R.id.xlistview);
		waitUntil(() -> rows(list).size() == 3);
		List<String> shown = rowTexts(list);
		// Expected order is Kevin, 阿强, Tony老师; a row that starts with a number shows that many
		// unread messages (2 from 阿强, 1 from Tony老师), and Kevin's row has none because the
		// customer sent that message.
		assertTrue(shown.get(0), shown.get(0).startsWith("Kevin|") && shown.get(0).endsWith("|Kevin老师好|"));
		assertTrue(shown.get(1), shown.get(1).startsWith("2|阿强|") && shown.get(1).endsWith("|明天一起去剪头发吧|"));
		assertTrue(shown.get(2), shown.get(2).startsWith("1|Tony老师|") && shown.get(2).endsWith("|您好，明天上午可以上门服务。|"));
		// Item position 3 is expected to open Tony老师, the third data row, so positions here count
		// one view ahead of the data rows.
		list.performItemClick(null, 3, 0);
		MyFriend friend = (MyFriend) next(c.get()).getSerializableExtra("friendInfo");
		assertEquals(3, friend.userid);
		assertEquals("Tony老师", friend.nickname);
		// Walks the screen through pause, stop and destroy so its lifecycle ends inside this test.
		c.pause().stop().destroy();
	}

	/**
	 * Builds the chat screen with a MyFriend that holds only userid and nickname, passed as the
	 * friendInfo extra the message list also passes.
	 */
	private static ActivityController<ChatDetailActivity> chat(int userid, String nickname) {
		MyFriend f = new MyFriend();
		f.userid = userid;
		f.nickname = nickname;
		return Robolectric.buildActivity(ChatDetailActivity.class, new Intent().putExtra("friendInfo", f)).setup();
	}

	@Test
	public void chatSendsAndBothSidesSeeTheMessagesInOrder() {
		login(CUSTOMER_PHONE, PASSWORD);
		ActivityController<ChatDetailActivity> c = chat(3, "Tony老师");
		ChatDetailActivity a = c.get();
		ListView list = a.findViewById(R.id.xlistview);
		// The stored conversation starts with one message from Tony老师.
		waitUntil(() -> rows(list).size() == 1);
		assertTrue(rowTexts(list).get(0).contains("您好，明天上午可以上门服务。"));
		a.findViewById(R.id.comment_sendBtnId).performClick();
		// An empty send is refused with a toast, checked at once without waiting for the server.
		assertEquals("发送消息不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.comment_editTextId)).setText("好的，上午十点见");
		a.findViewById(R.id.comment_sendBtnId).performClick();
		// Waits until the server holds exactly one message from user 1 to user 3, the one just
		// sent.
		waitUntil(() -> store().count("message", m -> m.is("userid", 1) && m.is("touserid", 3)) == 1);
		// the poll brings the sent message back and keeps both in the app's chat database
		idleFor(3500);
		assertEquals(2, rows(list).size());
		assertTrue(rowTexts(list).get(1).contains("好的，上午十点见"));
		c.pause().stop().destroy();
		// Viewing the chat is expected to have marked message 1, the incoming one, as read on the
		// server.
		assertEquals(1, store().first("message", m -> m.id() == 1).lng("is_read"));

		// Clears the customer's stored login before the stylist logs in.
		UserLoginState.cleanUserInfo();
		login(STYLIST_PHONE, PASSWORD);
		ActivityController<ChatDetailActivity> first = chat(1, "小美");
		ListView l1 = first.get().findViewById(R.id.xlistview);
		// A longer timeout is passed because the reply reaches the stylist's screen only through
		// its poll.
		waitUntil(() -> rowTexts(l1).toString().contains("好的，上午十点见"), 8000);
		first.pause().stop().destroy();
		// reopened, the screen shows the stored conversation in order
		ActivityController<ChatDetailActivity> again = chat(1, "小美");
		// The texts are read right after setup with no wait, so both messages must already be on
		// screen when it is created.
		List<String> shown = rowTexts(again.get().findViewById(R.id.xlistview));
		again.pause().stop().destroy();
		assertEquals(2, shown.size());
		assertTrue(shown.get(0), shown.get(0).contains("您好，明天上午可以上门服务。"));
		assertTrue(shown.get(1), shown.get(1).contains("好的，上午十点见"));
	}
}
