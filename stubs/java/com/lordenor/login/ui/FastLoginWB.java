// Stand-in for the app's quick-login wrapper over a social login SDK (second of three) (stubs/).
// soHandler() starts the login, which the stand-in answers "cancelled": a "授权已取消" toast, and the
// AuthorizeCallBack is never called (it only has success). No screen is started, so
// onActivityResult has nothing to finish.
package com.lordenor.login.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class FastLoginWB {

	private final Context context;

	public FastLoginWB(Context context, AuthorizeCallBack callBack) {
		this.context = context;
	}

	public void soHandler() {
		if (context != null) {
			Toast.makeText(context, "授权已取消", Toast.LENGTH_SHORT).show();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
