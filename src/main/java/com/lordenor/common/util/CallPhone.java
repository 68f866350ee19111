/*
 * Confirms a call, then hands the number to the system dialer. dial checks and trims the number
 * and shows it in a dialog whose confirm button dismisses the dialog and calls startDialer.
 * startDialer can also be called directly to skip the question.
 */
package com.lordenor.common.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks before calling: a dialog shows the number, and its confirm button opens the dialer with
 * the number filled in.
 */
public final class CallPhone {

	private CallPhone() {
	}

	public static void dial(final Context context, final String number) {
		// A null context, or a null, empty or whitespace-only number such as "  ", shows no dialog
		// and does nothing.
		if (context == null || number == null || number.trim().length() == 0) {
			return;
		}
		// The trimmed text is both shown in the dialog and put into the tel: URI.
		final String tel = number.trim();
		new AlertDialog.Builder(context)
				.setTitle("拨打电话")
				.setMessage(tel)
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDialer(context, tel);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Opens the dialer with the number, without asking.
	 */
	public static void startDialer(Context context, String number) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		// Starting an activity from a context that is not an Activity, such as the application
		// context, needs FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Without an app that handles ACTION_DIAL, the number is shown in a toast instead.
			ToastUtil.showToast(context, number);
		}
	}
}
