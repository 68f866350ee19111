/*
 * Turns MiPush callbacks into app behaviour. A pass-through message either becomes a status-bar
 * notification that opens HomeAcitivity, or pauses push for the app when the stored push_state is
 * not 1. Results of the register and set-alias commands are logged according to their result code.
 * Each notification takes the next value of a static counter as both its notification id and its
 * PendingIntent request code, so a new notification does not replace earlier ones.
 */
package com.lordenor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lin.umeng.ui.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.lordenor.base.ui.HomeAcitivity;
import com.lordenor.chinahairshow.MyApplication;
import com.lordenor.common.util.ShowLog;
import com.lordenor.utils.MyShared;

/**
 * Receives MiPush callbacks. A pass-through message is shown as a notification while the stored
 * push setting is on, and pauses push when it is off. Command results are logged and also
 * overwrite MyApplication.REG_ID.
 */
public class DemoMessageReceiver extends PushMessageReceiver {

	/**
	 * Static, so all receiver instances share it; it is incremented before each notification, so
	 * the first one gets id 1.
	 */
	private static int NOTIFTCAION_ID = 0;

	private Notification mNotification;

	private NotificationManager mNotificationManager;

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		// A missing push_state counts as on, because the default is 1; any other stored value,
		// such as 0, takes the pause branch and the message is not shown.
		int push = MyShared.getInt("push_state", 1);
		// 推送已关闭时暂停推送
		if (push != 1) {
			MiPushClient.pausePush(MyApplication.getContext(), null);
		} else {
			Notify(message.getContent());
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		// Null when the argument list is null or empty; for set-alias it is the value printed as
		// the alias.
		String cmdArg1 = ((message.getCommandArguments() != null && message
				.getCommandArguments().size() > 0) ? message
				.getCommandArguments().get(0) : null);
		MyApplication.REG_ID = cmdArg1;
		String command = message.getCommand();
		if ("register".equals(command)) {
			// Only result code 0 counts as success; commands other than register and set-alias are
			// not logged.
			if (message.getResultCode() == 0L) {
				ShowLog.showLog("推送服务注册成功！");
			} else {
				ShowLog.showLog("推送服务注册失败！！！");
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				ShowLog.showLog("别名" + cmdArg1 + "设置成功！");
			} else {
				ShowLog.showLog("别名" + cmdArg1 + "设置失败！");
			}
		}

	}

	private void Notify(String notitication_content) {
		NOTIFTCAION_ID++;
		mNotificationManager = (NotificationManager) MyApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotification = new Notification(R.drawable.ic_launcher, "", 0L);
		// 此处是实例化一个Intent 跳转显示的界面
		Intent mIntent = new Intent(MyApplication.getContext(),
				HomeAcitivity.class);
		mNotification = new Notification(
				R.drawable.ic_launcher,
				MyApplication.getContext().getResources()
						.getString(com.lordenor.chinahairshow.R.string.app_name), System.currentTimeMillis());
		// 配置 Pending Intent
		PendingIntent mPendingIntent = PendingIntent.getActivity(MyApplication.getContext(), NOTIFTCAION_ID,
				mIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		// 配置通知的信息
		mNotification
				.setLatestEventInfo(MyApplication.getContext(), MyApplication
						.getContext().getResources()
						.getString(com.lordenor.chinahairshow.R.string.app_name),
						notitication_content + NOTIFTCAION_ID, mPendingIntent); // 显示消息标签
		mNotification.defaults = Notification.DEFAULT_SOUND;
		// Plain assignment, so FLAG_AUTO_CANCEL is the only flag set; the notification is removed
		// once tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		// 通过通知管理器发送通知，让手机状态栏显示通知
		mNotificationManager = (NotificationManager) MyApplication
				.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFTCAION_ID, mNotification);
	}
}
