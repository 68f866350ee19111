// Stand-in for the app's quick-login wrapper over a social login SDK (third of three) (stubs/). One
// instance; getInstance keeps the latest context and callback. authorize() starts the login, which
// the stand-in answers "cancelled": a "授权已取消" toast, and the AuthorizeCallBack is never called (it
// only has success).
package com.lordenor.login.ui;

import android.content.Context;
import android.widget.Toast;

public class FastLoginWX {

	private static FastLoginWX instance;

	private Context context;
	private AuthorizeCallBack callBack;

	private FastLoginWX() {
	}

	public static synchronized FastLoginWX getInstance(Context context, AuthorizeCallBack callBack) {
		if (instance == null) {
			instance = new FastLoginWX();
		}
		instance.context = context;
		instance.callBack = callBack;
		return instance;
	}

	public void authorize() {
		if (context != null) {
			Toast.makeText(context, "授权已取消", Toast.LENGTH_SHORT).show();
		}
	}
}
