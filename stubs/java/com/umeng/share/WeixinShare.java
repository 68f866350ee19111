// Stand-in for the share SDK's social share helper (stubs/): instead of handing the text to the
// sharing app it opens ShareActivity, which shows what would be shared (extra "message").
package com.umeng.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeixinShare {

	private final Context context;

	public WeixinShare(Context context) {
		this.context = context;
	}

	/** iconRes is the picture the share would carry; the stand-in shows only the text. */
	public void shareCircleUrl(int iconRes, String text) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("message", text);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
