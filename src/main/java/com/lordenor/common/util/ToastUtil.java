/*
 * Shows short, centered messages through one shared Toast, so a new message replaces the text of
 * the one on screen instead of queuing another.
 */
package com.lordenor.common.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {
	private static Toast mToast;

	public static void showToast(Context context, String text) {
		try {
			// Only the first call creates the toast, which fixes its context, gravity and duration
			// at that point. Later calls only swap the text.
			if (mToast == null) {
				mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(text);
			}

			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void canleToast() {
		// The reference is kept after cancel, so the next showToast reuses the same toast.
		if (mToast != null) {
			mToast.cancel();
		}
		
	}
	
	public static void showToast(Context context, int resId) {
		try {
			if (mToast == null) {
				mToast = Toast.makeText(context, resId, Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(resId);
			}
			
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void showToast(Context context, int resId, int time) {
		try {
			if (mToast == null) {
				// time takes effect only when this call creates the toast. Otherwise the existing
				// toast keeps its duration.
				mToast = Toast.makeText(context, resId, time);
				mToast.setGravity(Gravity.CENTER, 0, 0);
			} else {
				mToast.setText(resId);
			}
			
			mToast.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
