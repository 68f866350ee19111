// Stand-in for the share SDK's share panel (stubs/): an Activity, built in code, that shows what
// would be shared - the "message", "url" and "imageUrl" String extras as text - and a button that
// closes it. Nothing is sent anywhere.
package com.umeng.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);
		column.setBackgroundColor(Color.WHITE);

		TextView title = text("分享");
		title.setTextSize(20);
		column.addView(title);
		column.addView(text("内容：" + valueOf("message")));
		column.addView(text("链接：" + valueOf("url")));
		column.addView(text("图片：" + valueOf("imageUrl")));

		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		column.addView(close);

		ScrollView scroll = new ScrollView(this);
		scroll.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(scroll);
	}

	private String valueOf(String extra) {
		String v = getIntent().getStringExtra(extra);
		return v == null || v.length() == 0 ? "（无）" : v;
	}

	private TextView text(String s) {
		TextView t = new TextView(this);
		t.setText(s);
		t.setTextColor(Color.BLACK);
		t.setPadding(0, 8, 0, 8);
		return t;
	}
}
