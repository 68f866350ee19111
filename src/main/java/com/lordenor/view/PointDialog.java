/*
 * Shows a confirm dialog with a given message and hands the confirmed case to a subclass.
 * showPayDialog inflates dialog_point, sets the text and shows it in an AlertDialog. The confirm
 * button dismisses the dialog, then calls success(), while cancel only dismisses it.
 */
package com.lordenor.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordenor.chinahairshow.R;

public abstract class PointDialog {

	private Context context;

	public PointDialog(Context context) {// 上下文参数
		this.context = context;
	}

	public void showPayDialog(String str) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.dialog_point, null);
		final TextView content = (TextView) view
				.findViewById(R.id.dialog_point_contentId);

		final Button define = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_defineBtn);
		final Button cancel = (Button) view
				.findViewById(R.id.dialog_groupbuy_pay_cancelId);
		content.setText(str);
		/** ************************ Dialog外容器 ******************************** */
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.setView(view).create();
		dialog.show();
		define.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				success();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	/**
	 * Runs after the dialog is dismissed, and only when confirm is pressed.
	 */
	public abstract void success();
}
