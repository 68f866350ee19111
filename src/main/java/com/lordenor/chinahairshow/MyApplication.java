package com.lordenor.chinahairshow;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

/**
 * The Application: keeps the instance and its Context for the static helpers (MyShared, the
 * cache paths, Skin, the push receiver) and registers the app with the push service. The push
 * registration id arrives later in DemoMessageReceiver, which stores it in REG_ID; login and
 * register send it as "pushRegId".
 */
public class MyApplication extends Application {

	/**
	 * Identity of this app at the push service.
	 */
	public static final String PUSH_APP_ID = "chinahairshow";
	public static final String PUSH_APP_KEY = "chinahairshow";

	/**
	 * Push registration id; null until the push service has answered the registration.
	 */
	public static String REG_ID;

	private static MyApplication application;
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		context = getApplicationContext();
		// only the app's own process registers, not a separate service process
		if (isMainProcess()) {
			MiPushClient.registerPush(this, PUSH_APP_ID, PUSH_APP_KEY);
		}
	}

	public static Context getContext() {
		return context;
	}

	public static MyApplication getApplication() {
		return application;
	}

	private boolean isMainProcess() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return true;
		}
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return true;
		}
		int pid = Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.pid == pid) {
				return getPackageName().equals(info.processName);
			}
		}
		return true;
	}
}
