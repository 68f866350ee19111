/*
 * Collects text typed by the user and returns it to the activity that started this screen. A tap
 * on the button trims the text and puts it under the "data" extra. It then sets result code
 * ContentUtils.COMMENT and finishes, so an empty box comes back as an empty string.
 */
package com.lordenor.starshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.utils.ContentUtils;

public class CommentActivity extends BaseActivity{
	private EditText mEditText;
	private Button mButton;
	private Activity context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		initView();
		event();
	}
	
	@Override
	public void initView() {
		super.initView();
		// The field holds this activity so that the anonymous click listener in event can set the
		// result on it and finish it.
		context=this;
		mButton=(Button)findViewById(R.id.comment_btn);
		mEditText=(EditText)findViewById(R.id.comment_tv);
	}
	
	@Override
	public void event() {
		super.event();
		mButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content=mEditText.getText().toString().trim();
				Intent intent=new Intent();
				intent.putExtra("data", content);
				context.setResult(ContentUtils.COMMENT, intent);
				context.finish();
			}
		});
	}
}
