/*
 * Feedback form with a content field and a phone field, submitted from the title bar's right
 * image. sumit rejects empty content and phone numbers that Utils.checkCallNumber refuses. It then
 * posts the user id, phone, content and "android" as systype to URLUtils.ADD_HFC_CONSULTATION, and
 * on success shows a toast and closes the screen.
 */
package com.lordenor.user.ui.more;

import android.os.Bundle;
import android.view.View;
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
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Description : 联系我们
 */
public class ContactUsActivity extends BaseActivity implements View.OnClickListener {
	
	private EditText contentEdit;
	private EditText telEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_contact_us);
		initView();
	}
	
	@Override
	public void initView() {
		super.initView();
		ImageView goHome = (ImageView) findViewById(R.id.go_home);
		goHome.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_name)).setText("意见反馈");
		// The title bar's right image, drawn with selector_hook, acts as the submit button, and
		// onClick routes it to sumit.
		ImageView rightBtn = (ImageView) findViewById(R.id.right_image);
		rightBtn.setBackgroundResource(R.drawable.selector_hook);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.contact_us_editTextId);
		telEdit = (EditText) findViewById(R.id.contact_us_telId);
	}
	
	private void sumit(){
		// Content is trimmed, so whitespace-only input counts as empty. The phone text is sent
		// untrimmed.
		String content = contentEdit.getText().toString().trim();
		if ("".equals(content)) {
			ToastUtil.showToast(context, "反馈的内容不能为空");
			return;
		} else {
			if (telEdit.getText().toString() != null && Utils.checkCallNumber(telEdit.getText().toString())) {
				// The user id stays 0 when nobody is signed in, so feedback can still be sent
				// without an account.
				int id = 0;
				if (UserLoginState.getUserInfo() != null) {
					id = UserLoginState.getUserInfo().userid;
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("consultationBean.userid", id);
				map.put("consultationBean.mobile", telEdit.getText().toString());
				map.put("consultationBean.content", content);
				map.put("systype", "android");
				RequestEntity HairStyleWorkDayInfo = new RequestEntity(
						URLUtils.ADD_HFC_CONSULTATION, map);
				ApiCaller apiCaller = new ApiCaller(
						new DefaultHttpCallback(this) {
							// Only the success path is overridden. After the toast the screen
							// finishes, so the same form is not sent twice.
							@Override
							public void onResponseSuccess(String result) {
								super.onResponseSuccess(result);
								ToastUtil.showToast(context,
										"提交成功");
								finish();
							}
						});
				apiCaller.call(HairStyleWorkDayInfo, this);
			} else {
				// A phone number that fails the check leaves the form open with its contents
				// intact.
				Utils.CenterToast(context, "请输入正确手机号码", 1);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			sumit();
			break;

		default:
			break;
		}
	}
}
