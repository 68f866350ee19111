/*
 * Lets a user name a referrer by phone number. initView has to run before event because event
 * attaches listeners to the fields that initView fills. A tap on the submit button ignores empty
 * input and shows a toast for a number that fails Utils.checkCallNumber. Otherwise it calls
 * addInvateUser, which sends the request only when IsLogin.isLogin allows it. On a successful
 * response the screen shows a toast and finishes.
 */
package com.lordenor.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置邀请人
 * @包名： com.lordenor.user.ui
 */
public class AddInviteActivity extends BaseActivity implements View.OnClickListener {
	
	private Button sumitBtn;
	private EditText edit;
	private ImageView editBg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_invate_layout);
		initView();
		// event dereferences edit and sumitBtn, which stay null until initView has assigned them.
		event();
	}

	@Override
	public void initView() {
		((ImageView) findViewById(R.id.go_home)).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("设置邀请人");
		
		edit = (EditText)findViewById(R.id.add_invate_edt);
		editBg = (ImageView)findViewById(R.id.add_invate_bg);
		sumitBtn = (Button)findViewById(R.id.add_invate__bt);
	}
	
	
	@Override
	public void event() {
		// The background image view is handed to JixianListener, so the field's focus changes are
		// tied to that image.
		edit.setOnFocusChangeListener(new JixianListener(editBg));
		sumitBtn.setOnClickListener(this);
	}
	

	private void addInvateUser(String phone) {
		// If the login check returns false, no request is built and nothing is sent.
		if(IsLogin.isLogin(context)){
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("refer_user",phone);
			// The referrer is submitted together with the current user's id from the cached login
			// state.
			map.put("userid", UserLoginState.getUserInfo().userid);
			RequestEntity requestEntity = new RequestEntity("setInviteUser.do", map);
			ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
				
				@Override
				public void onResponseSuccess(String result) {
					super.onResponseSuccess(result);
					ToastUtil.showToast(AddInviteActivity.this.context, "提交成功");
					// The activity closes only on success, so after a failure the typed number
					// stays in the field.
					AddInviteActivity.this.finish();
				}
				 
			});
			apiCaller.call(requestEntity, this);	
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (
				v.getId()) {
				case R.id.add_invate__bt:
					// Empty input is dropped without any message, and only non-empty invalid input
					// gets the "enter a correct phone number" toast.
					if (!edit.getText().toString().equals("")) {
						if(Utils.checkCallNumber(edit.getText().toString())){								
							addInvateUser(edit.getText().toString());
						}else {
							Utils.CenterToast(context, "请输入正确手机号码", 1);
						}
					}					
					break;
			 
		}
	}
}
