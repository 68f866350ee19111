// Push messages: the registration id from the push stand-in is kept and sent with the login;
// a message handed to the stand-in shows the receiver's notification, which opens HomeAcitivity;
// the settings switch pauses and resumes delivery. Then the receiver's command-result rules.
package com.lordenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.chinahairshow.R;
import com.lordenor.testutil.AppTest;
import com.lordenor.user.ui.more.MoreActivity;
import com.lordenor.utils.MyShared;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Users;

/**
 * Each test reads and writes the static MyApplication.REG_ID and the push_state setting directly,
 * so what each assert sees depends on the order of calls within that test.
 */
public class PushMessageTest extends AppTest {

	/**
	 * Lists the notifications posted to the app's NotificationManager, through Robolectric's
	 * shadow; the size checks below count what has been posted so far.
	 */
	private static List<Notification> notifications() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/**
	 * Passes the text to MiPushClient.deliverMessage, then runs the main looper without moving its
	 * clock, so a notification posted from queued work is in place before the caller asserts. The
	 * return value is what deliverMessage reported: true when the message was taken, false while
	 * push is paused.
	 */
	private static boolean deliver(String text) {
		boolean sent = MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), text);
		idleFor(0);
		return sent;
	}

	@Test
	public void registrationIdGoesWithLoginAndMessageNotificationOpensHome() {
		idleFor(0); // the registration answer reaches the receiver
		// The assert message is REG_ID itself, so a failure prints the value that is not 32
		// lowercase hex characters.
		assertTrue(MyApplication.REG_ID, MyApplication.REG_ID.matches("[0-9a-f]{32}"));
		login(CUSTOMER_PHONE, PASSWORD);
		// Logging in sends REG_ID along, and the server keeps it on the user's row as pushRegId.
		assertEquals(MyApplication.REG_ID, Users.byPhone(store(), CUSTOMER_PHONE).str("pushRegId"));

		assertTrue(deliver("您的预约已确认"));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		// The check uses startsWith, so the notification text may carry more after the message.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("您的预约已确认"));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(HomeAcitivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void settingsSwitchPausesAndResumesDelivery() {
		idleFor(0);
		// setup() runs create, start and resume, so the switch's view and click listener exist
		// before it is tapped.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_open_pushMessageBtnId).performClick();
		// Because 1 is passed as the default, a 0 here can only have been written by the tap.
		assertEquals(0, MyShared.getInt("push_state", 1));
		assertFalse(deliver("暂停时的消息"));
		assertEquals(0, notifications().size());
		more.findViewById(R.id.more_open_pushMessageBtnId).performClick();
		// Here the default is 0, so the 1 must have been written by the second tap.
		assertEquals(1, MyShared.getInt("push_state", 0));
		assertTrue(deliver("恢复后的消息"));
		assertEquals(1, notifications().size());
	}

	@Test
	public void messageWhilePushIsOffPausesPushInsteadOfNotifying() {
		idleFor(0);
		// Sets push_state to 0 directly, without the switch, so the client has not been paused
		// when the next message arrives.
		MyShared.saveData("push_state", 0);
		// The first message is still taken but shows no notification; the refusal of the second
		// shows that handling the first one paused push.
		assertTrue(deliver("不该显示"));
		assertEquals(0, notifications().size());
		assertFalse(deliver("之后被暂停"));
	}

	@Test
	public void everyCommandResultOverwritesTheRegistrationId() throws Exception {
		// The constructor is not public, so reflection builds command messages from a command
		// name, a result code and an argument list.
		Constructor<MiPushCommandMessage> c = MiPushCommandMessage.class.getDeclaredConstructor(String.class, long.class, List.class);
		c.setAccessible(true);
		DemoMessageReceiver receiver = new DemoMessageReceiver();
		Context app = RuntimeEnvironment.getApplication();
		// With result code 0, the first argument becomes REG_ID whatever the command is, even an
		// alias.
		receiver.onCommandResult(app, c.newInstance("set-alias", 0L, Arrays.asList("alias-1")));
		assertEquals("alias-1", MyApplication.REG_ID);
		// A nonzero result code with no arguments sets REG_ID to null and drops the earlier value.
		receiver.onCommandResult(app, c.newInstance("register", 70000001L, Collections.emptyList()));
		assertNull(MyApplication.REG_ID);
	}
}
