/*
 * Sends a friend request from the logged-in user to the user whose id arrives in the launching
 * intent. The screen fills in a greeting that uses the user's nickname. Tapping the hook button in
 * the title bar posts that text and both ids to the add-friend endpoint. On success it shows a
 * toast and closes.
 */
package com.lordenor.hairfriendcircle.ui;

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
import com.lordenor.user.ui.IsLogin;
import com.lordenor.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加好友  验证
 * 
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{

	private ImageView rightBtn;
	
	private EditText messageEditText;
	
	/**添加好友id*/
	private int friendId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);
		// Falls back to -1 when the intent carries no "id" extra.
		friendId = getIntent().getIntExtra("id", -1);
		initView();
		event();
	}

	@Override
	public void initView() {
		super.initView();
		((TextView)findViewById(R.id.title_name)).setText("验  证");
		ImageView leftImage = (ImageView) findViewById(R.id.go_home);
		leftImage.setVisibility(View.VISIBLE);
		rightBtn = (ImageView) findViewById(R.id.right_image);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.top_rt_hook_selector);
		messageEditText = (EditText) findViewById(R.id.add_friend_editTextId);
		// Without user info the greeting is not filled in, and the field keeps its layout text.
		if(UserLoginState.getUserInfo() != null){
			messageEditText.setText("我是" + UserLoginState.getUserInfo().nickname + "，请求你加为好友！");
		}
	}

	public void event(){
		super.event();
		rightBtn.setOnClickListener(this);
	}
	
	
	/**
	 * 添加好友
	 * @param addUserid
	 * @param text
	 */
	public void addFriend(int addUserid,String text){
		// When isLogin returns false, nothing is sent from here.
		if(IsLogin.isLogin(context)){
			// Comparing the ids blocks a request to oneself before any network call is made.
			if(UserLoginState.getUserInfo().userid == addUserid){
				ToastUtil.showToast(context, "不能添加自己为好友");
			}else{
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userid", UserLoginState.getUserInfo().userid);
				map.put("systype", "android");
				map.put("send_valida_info", text);
				map.put("touserid", addUserid);
				RequestEntity requestEntity = new RequestEntity(URLUtils.ADD_FRIEND, map);
				// Only the success path is overridden; every other outcome is left to
				// DefaultHttpCallback.
				ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context){
					
					@Override
					public void onResponseSuccess(String result) {
						super.onResponseSuccess(result);
						ToastUtil.showToast(AddFriendActivity.this.context, "申请成功，等待对方验证");
						AddFriendActivity.this.finish();
						AddFriendActivity.this.outActivityAnimation();
					}
					
				});
				apiCaller.call(requestEntity,context);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_image:
			// Sends whatever the box holds at tap time, so an edit by the user replaces the
			// filled-in greeting.
			addFriend(friendId,messageEditText.getText().toString());
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Closes the screen directly, without calling super.
		finish();
	}
}
