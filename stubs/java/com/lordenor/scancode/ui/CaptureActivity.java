// Stand-in for the QR code scanner screen (stubs/). There is no camera: the "scanned" text is what
// is typed into its field. "确定" finishes with result code 1012 and the text in String extra
// "data" (as TestCodeActivity reads it); an empty field gives a toast; back cancels.
package com.lordenor.scancode.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class CaptureActivity extends Activity {

	public static final int RESULT_SCANNED = 1012;

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int pad = (int) (16 * getResources().getDisplayMetrics().density);
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		column.setPadding(pad, pad, pad, pad);
		column.setBackgroundColor(Color.WHITE);
		TextView title = new TextView(this);
		title.setText("扫一扫");
		title.setTextSize(20);
		title.setTextColor(Color.BLACK);
		column.addView(title);
		codeText = new EditText(this);
		codeText.setHint("输入二维码内容");
		codeText.setSingleLine(true);
		column.addView(codeText);
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = codeText.getText().toString().trim();
				if (code.length() == 0) {
					Toast.makeText(CaptureActivity.this, "请输入二维码内容", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent data = new Intent();
				data.putExtra("data", code);
				setResult(RESULT_SCANNED, data);
				finish();
			}
		});
		column.addView(ok);
		setContentView(column);
	}
}
