/*
 * A comment entry bar that joins an EditText, clear and send buttons, a face toggle and a
 * FaceLayout. The faces the FaceLayout picks are appended to the edit box as image spans, and
 * getText turns the box back into text with "<-name->" markers. One OnClick listener switches
 * between the keyboard and the face panel.
 */
package com.lordenor.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lordenor.chinahairshow.R;

public class InputBox extends LinearLayout {

	private EditText commentEdit;
	/**
	 * The shared listener has no case for this button, so its clicks do nothing unless another
	 * listener replaces that one.
	 */
	public Button sendCommentBtn;
	private Button cleanTextBtn;
	private ImageView faceBtn;
	public FaceLayout faceLayout;
	private Context context;
	private InputMethodManager imm;

	public InputBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public InputBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public InputBox(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		View parentView = LayoutInflater.from(context).inflate(
				R.layout.popuwindow_comment, this, true);
		commentEdit = (EditText) parentView
				.findViewById(R.id.comment_editTextId);
		sendCommentBtn = (Button) parentView
				.findViewById(R.id.comment_sendBtnId);
		cleanTextBtn = (Button) parentView
				.findViewById(R.id.comment_cleanTextBtnId);
		faceBtn = (ImageView) parentView.findViewById(R.id.comment_face_imgBtnId);
		// The layout must hold a FaceLayout with this id; event() then sets the callback that
		// feeds it into the edit box.
		faceLayout = (FaceLayout) parentView
				.findViewById(R.id.comment_face_layout);
		imm  = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		event();
	}

	public void setHint(String text) {
		if (commentEdit != null) {
			commentEdit.setHint(text);
		}
	}

	private class OnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.comment_face_imgBtnId:
				// Opening the panel hides the keyboard first, so the two are not shown at the same
				// time.
				if (faceLayout.getVisibility() == View.GONE) {
					imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
					faceLayout.setVisibility(View.VISIBLE);
				} else {
					faceLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.comment_editTextId:
				// Tapping the text field closes an open face panel so the keyboard can take its
				// place.
				if (faceLayout.getVisibility() == View.VISIBLE) {
					faceLayout.setVisibility(View.GONE);
				}
				break;
			case R.id.comment_cleanTextBtnId:
				commentEdit.setText("");
				break;
			}
		}	
	}
	
	private void event() {
		OnClick onClick = new OnClick();
		sendCommentBtn.setOnClickListener(onClick);
		faceBtn.setOnClickListener(onClick);
		commentEdit.setOnClickListener(onClick);
		cleanTextBtn.setOnClickListener(onClick);
		faceLayout.setFaceCallBack(new FaceLayout.FaceCallBack() {
			
			@Override
			public void EditCallBack(CharSequence charSequence) {
				// Appends at the end of the text, not at the cursor.
				commentEdit.getText().append(charSequence);
			}
		});
	}

	/**
	 * Whitespace-only input returns "". Otherwise the same conversion as FaceLayout.getText; on a
	 * conversion error the filtered HTML is returned as is.
	 */
	public String getText() {
		String temp = "";
		if(commentEdit!=null){
			if(commentEdit.getText().toString().trim().equals("")){
				return temp;
			}else{
				// After filtering only br and img tags remain, with decimal entities decoded to
				// characters.
				temp = faceLayout.FilterHtml(Html.toHtml(commentEdit.getText()));
				String html = temp;
				try {
				String[] split = temp.split("<img");
				temp = "";
				//遍历
				for (int i = 0; i < split.length; i++) {
					String string = split[i];
					//筛选表情
					if(string.contains("src=")) {
						// ' src="7">ok' becomes the pieces " 7" and "ok"; the first becomes a
						// "<-name->" marker found from the resource entry name.
						String[] split2 = string.replace("src=\"", "").split("\">");
						//遍历表情
						for (int j = 0; j < split2.length; j++) {
							//生成表情字符串
							if(j==0)temp+="<-"+getResources().getResourceEntryName(Integer.parseInt(split2[0].trim()))+"->";
							else 	temp+=split2[j];
						}
					}
					else {
						temp+=string;
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
					// If any step fails, for example a src that is not a number, the filtered HTML
					// is returned instead of partial text.
					temp = html;
				}
			}
		}
		return temp;
	}
	
	public void setEditFocus() {
		// Both focus flags are set before requestFocus so that the request can succeed on a touch
		// screen.
		commentEdit.setFocusable(true);
		commentEdit.setFocusableInTouchMode(true);
		commentEdit.requestFocus();
	}
	
	public void cleanEditText() {
		commentEdit.setText("");
	}
	
	public void hideOrShowSoftInput() {
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void hideSoftInput() {
		imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
	}
	
	public CharSequence getHtmlContent(String str) {
		return faceLayout.getHtmlContent(str);
	}
	
	public CharSequence getContentNotFace(String str) {
		if(str!=null){
			// Replaces every face marker with "#": "hi<-smile->!" becomes "hi#!", and null gives
			// "".
			while (str.contains("<-")) {
				int start = str.indexOf("<-") + 2;
				int end = str.indexOf("->", start);
				// A "<-" with no "->" after it ends the loop, and the rest is left as it is.
				if (end < 0) {
					break;
				}
				String faceNmae = str.substring(start, end);
				str = str.replace("<-"+faceNmae+"->", "#");
			}
			return str;
		}else {
			return "";
		}
	}
}
