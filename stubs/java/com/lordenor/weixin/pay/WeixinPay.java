// Stand-in for the app's wrapper of a payment SDK (second of two) (stubs/). No payment is made:
// every pay(...) answers "unpaid" - the callback is kept in the static paidCallBack (where the real
// wrapper's result screen would find it; a screen may drop it by setting the field to null) and its
// paidFailed() is called from there, posted on the main looper, after a "支付未完成" toast.
package com.lordenor.weixin.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lordenor.user.ui.RechargeActivity;

public class WeixinPay {

	public static RechargeActivity.PaidCallBack paidCallBack;

	private final Context context;

	public WeixinPay(Context context) {
		this.context = context;
	}

	/** priceFen: the amount in fen (yuan * 100). */
	public void pay(int priceFen, String body, RechargeActivity.PaidCallBack callBack) {
		pay(priceFen, body, null, callBack);
	}

	/** attach: the order number or tag the real order would carry. */
	public void pay(int priceFen, String body, String attach,
			RechargeActivity.PaidCallBack callBack) {
		paidCallBack = callBack;
		if (context != null) {
			Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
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
