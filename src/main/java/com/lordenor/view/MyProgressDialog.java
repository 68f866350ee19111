/*
 * An AlertDialog that shows progress_layout with one message line, taken from a string resource or
 * passed in by the caller.
 */
package com.lordenor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;

public class MyProgressDialog extends AlertDialog {

	private TextView message;
	private String msg = "拼命加载中...";

	public MyProgressDialog(Context context) {
		super(context);
		// This constructor and the theme constructor replace the field's initial text with the
		// xml_loading_01 string.
		this.msg = context.getResources().getString(R.string.xml_loading_01);
	}

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
		this.msg = context.getResources().getString(R.string.xml_loading_01);
	}
	
	public MyProgressDialog(Context context, String msg) {
		super(context);
		this.msg = msg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.progress_layout);
		message = (TextView) findViewById(R.id.progress_messageId);
		// The text is set only here, when the dialog is created, so setMsg has no visible effect
		// once the dialog has been created.
		message.setText(msg);
	}	
	
	public void setMsg(String msg){
		this.msg = msg;
	}
}
