// Stand-in for the app's quick-login wrapper over a social login SDK (first of three) (stubs/).
// Constructing it starts the login, which the stand-in answers "cancelled": a "授权已取消" toast, and
// the AuthorizeCallBack is never called (it only has success).
package com.lordenor.login.ui;

import android.app.Activity;
import android.widget.Toast;

public class FastLoginQQ {

	public FastLoginQQ(Activity activity, AuthorizeCallBack callBack) {
		if (activity != null) {
			Toast.makeText(activity, "授权已取消", Toast.LENGTH_SHORT).show();
		}
	}
}
