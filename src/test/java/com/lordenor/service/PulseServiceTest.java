// Socket service: the host starts the declared PluseService with its address pointed at the
// backend replacement's push socket; each line sent becomes a notification opening HomeAcitivity;
// after the socket closes the service connects again.
package com.lordenor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.testutil.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.PushApi;

public class PulseServiceTest extends AppTest {

	private PushApi.PushSocket push;
	private ServiceController<PluseService> service;

	@Before
	public void startService() throws Exception {
		push = PushApi.socket(server());
		push.closeClients();
		PluseService.address = "127.0.0.1";
		PluseService.post = push.port();
		service = Robolectric.buildService(PluseService.class).create();
		assertTrue("service did not connect", push.awaitClients(1, 5000));
	}

	@After
	public void stopService() {
		service.destroy();
		push.closeClients();
	}

	private static List<String> shown() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> out = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			out.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		return out;
	}

	@Test
	public void eachLineBecomesANotificationOpeningHome() {
		push.send("新订单：小美预约了洗剪吹\n订单已取消");
		waitUntil(() -> shown().size() == 2);
		assertEquals(List.of("新订单：小美预约了洗剪吹", "订单已取消"), shown());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(HomeAcitivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void serviceReconnectsAfterTheSocketCloses() throws Exception {
		push.closeClients();
		// lines sent while the service is away are lost; it comes back on its 5 s timer
		java.time.Instant end = java.time.Instant.now().plusSeconds(12);
		while (!shown().contains("重连后的消息") && java.time.Instant.now().isBefore(end)) {
			push.send("重连后的消息");
			idleFor(500);
		}
		assertTrue(shown().contains("重连后的消息"));
	}
}
