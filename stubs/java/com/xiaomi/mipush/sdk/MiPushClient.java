// Stand-in for the push SDK's MiPushClient (stubs/). There is no push server: the app's own
// receivers (every manifest <receiver> that extends PushMessageReceiver) are called directly, on
// the main looper, with the intents PushMessageReceiver.onReceive understands.
//  - registerPush(context, appId, appKey): keeps a generated registration id (32 hex chars, kept in
//    the app's SharedPreferences "mipush_stand_in", so it stays the same for the app's data) and
//    delivers the command result ("register", ErrorCode.SUCCESS, [regId]) to the receivers.
//  - deliverMessage(context, content): THE ENTRY POINT for a push message. The message reaches
//    the receivers' onReceiveMessage unless push is paused or registerPush was never called;
//    returns whether it will be delivered.
//  - pausePush / resumePush: stop and restart delivery (kept in the same preferences); they send
//    no command result.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SET_ALIAS = "set-alias";

	private static final String TAG = "MiPushClient";
	private static final String PREFS = "mipush_stand_in";
	private static final String KEY_REG_ID = "reg_id";
	private static final String KEY_PAUSED = "paused";

	private MiPushClient() {
	}

	public static void registerPush(Context context, String appId, String appKey) {
		SharedPreferences prefs = prefs(context);
		String regId = prefs.getString(KEY_REG_ID, null);
		if (regId == null) {
			regId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_REG_ID, regId).commit();
		}
		MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS,
				Collections.singletonList(regId));
		dispatch(context, PushMessageReceiver.ACTION_COMMAND_RESULT, result);
	}

	/**
	 * Hands a pass-through message to the app's receivers (posted on the main looper). Returns
	 * false, delivering nothing, while push is paused or before registerPush.
	 */
	public static boolean deliverMessage(Context context, String content) {
		SharedPreferences prefs = prefs(context);
		if (prefs.getString(KEY_REG_ID, null) == null) {
			Log.w(TAG, "message dropped: registerPush was not called");
			return false;
		}
		if (prefs.getBoolean(KEY_PAUSED, false)) {
			Log.i(TAG, "message dropped: push is paused");
			return false;
		}
		dispatch(context, PushMessageReceiver.ACTION_RECEIVE_MESSAGE, new MiPushMessage(content));
		return true;
	}

	public static void pausePush(Context context, String category) {
		prefs(context).edit().putBoolean(KEY_PAUSED, true).commit();
	}

	public static void resumePush(Context context, String category) {
		prefs(context).edit().putBoolean(KEY_PAUSED, false).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return appContext(context).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static Context appContext(Context context) {
		return context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	private static void dispatch(Context context, String action, Serializable payload) {
		final Context app = appContext(context);
		final Intent intent = new Intent(action);
		intent.setPackage(app.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_PAYLOAD, payload);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (PushMessageReceiver receiver : receivers(app)) {
					receiver.onReceive(app, intent);
				}
			}
		});
	}

	/** A new instance of each PushMessageReceiver the manifest declares. */
	private static List<PushMessageReceiver> receivers(Context app) {
		List<PushMessageReceiver> found = new ArrayList<PushMessageReceiver>();
		PackageInfo info;
		try {
			info = app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return found;
		}
		if (info.receivers == null) {
			return found;
		}
		for (ActivityInfo r : info.receivers) {
			String name = r.name.startsWith(".") ? app.getPackageName() + r.name : r.name;
			try {
				Class<?> c = Class.forName(name, true, app.getClassLoader());
				if (PushMessageReceiver.class.isAssignableFrom(c)) {
					found.add((PushMessageReceiver) c.newInstance());
				}
			} catch (Exception e) {
				Log.w(TAG, "cannot use receiver " + name, e);
			}
		}
		if (found.isEmpty()) {
			Log.w(TAG, "no PushMessageReceiver declared in the manifest");
		}
		return found;
	}
}
