package com.lordenor.video;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Coloured, not underlined span (a nickname in comment text). A tap starts the given Intent; with
 * a null Intent the span is only coloured.
 */
public class MyClickableSpan extends ClickableSpan {

	private final int color;
	private final Context context;
	private final Intent intent;

	public MyClickableSpan(int color, Context context, Intent intent) {
		this.color = color;
		this.context = context;
		this.intent = intent;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(color);
		ds.setUnderlineText(false);
	}

	@Override
	public void onClick(View widget) {
		if (intent != null && context != null) {
			context.startActivity(intent);
		}
	}
}
