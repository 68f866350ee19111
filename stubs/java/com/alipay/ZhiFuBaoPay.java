// Stand-in for the app's wrapper of a payment SDK (first of two) (stubs/). No payment is made:
// every pay(...) answers "unpaid" - the callback is kept in the static paidCallBack (as the real
// wrapper does, so a screen can drop it by setting the field to null) and its paidFailed() is
// called from there, posted on the main looper, after a short "支付未完成" toast.
package com.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lordenor.user.ui.RechargeActivity;

public class ZhiFuBaoPay {

	public static RechargeActivity.PaidCallBack paidCallBack;

	private final Context context;

	public ZhiFuBaoPay(Context context) {
		this.context = context;
	}

	public void pay(Activity activity, String subject, String price, String body,
			RechargeActivity.PaidCallBack callBack) {
		pay(activity, subject, price, body, null, callBack);
	}

	/** attach: the order number or tag the real order would carry. */
	public void pay(Activity activity, String subject, String price, String body, String attach,
			RechargeActivity.PaidCallBack callBack) {
		paidCallBack = callBack;
		Context c = activity != null ? activity : context;
		if (c != null) {
			Toast.makeText(c, "支付未完成", Toast.LENGTH_SHORT).show();
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				RechargeActivity.PaidCallBack cb = paidCallBack;
				paidCallBack = null;
				if (cb != null) {
					cb.paidFailed();
				}
			}
		});
	}
}
