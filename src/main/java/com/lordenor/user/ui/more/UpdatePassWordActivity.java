/*
 * Drives one screen that either changes the logged-in user's password or resets a forgotten one
 * with an SMS code; the integer "forget" extra picks the mode, and -1 (also the default) means
 * change. initView adapts the shared layout to the mode, event wires focus listeners and the save
 * button, and onClick sends save to doUpdate, which validates the fields and then calls getData
 * (change) or testRandomCode (reset). In reset mode, getRandomCode asks the server for an SMS code
 * and starts the 60-second TimeCount that locks the code button. doUpdate stores the field values
 * in the String fields that the request methods read, so those methods must only run after it.
 */
package com.lordenor.user.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordenor.base.ui.BaseActivity;
import com.lordenor.chinahairshow.R;
import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.common.util.JsonUtil;
import com.lordenor.common.util.ToastUtil;
import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.ContentUtils;
import com.lordenor.utils.JixianListener;
import com.lordenor.utils.URLUtils;
import com.lordenor.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码，忘记密码
 *
 */
public class UpdatePassWordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView goHome, jx1ImageView, jx2ImageView, jx3ImageView, jx4ImageView;

    private TextView titleTv;

    /**
     * Read once in onCreate; every later branch compares only against -1, so any other value
     * selects reset mode.
     */
    private int forget;			// forget == -1 修改密码，否则重置密码
    /**
     * userNameEdit is only looked up in reset mode and stays null in change mode, so any code
     * touching it must first check that forget != -1.
     */
    private EditText oldEditText, newEditText, confirmEditText,userNameEdit;

    /**
     * oldpassword holds the old password in change mode and the SMS code in reset mode; password1
     * is the new password and password its confirmation.
     */
    private String oldpassword, password, password1, userName, telnumber;

    protected int resultCode = -1;

    private Button getCodeBtn;

    private TextView rightImageView;

    /**
     * Created only in reset mode, so it is null in change mode; onDestroy checks for that.
     */
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_update_password);

        // initView must run before event, because event attaches listeners to the views that
        // initView looks up.
        forget = getIntent().getIntExtra("forget", -1);
        initView();
        event();
    }

    @Override
    public void initView() {
        super.initView();
        goHome = (ImageView) findViewById(R.id.go_home);
        goHome.setVisibility(View.VISIBLE);
        titleTv = (TextView) findViewById(R.id.title_name);
        TextView old = (TextView) findViewById(R.id.register_info_oldId);

        rightImageView = (TextView) findViewById(R.id.right_text);
        rightImageView.setVisibility(View.VISIBLE);
        rightImageView.setTextSize(18);
        rightImageView.setText("保存");

        jx1ImageView = (ImageView) findViewById(R.id.register_info_jixian1);
        jx2ImageView = (ImageView) findViewById(R.id.register_info_jixian2);
        jx3ImageView = (ImageView) findViewById(R.id.register_info_jixian3);
        jx4ImageView = (ImageView) findViewById(R.id.register_info_jixian4);

        oldEditText = (EditText) findViewById(R.id.register_info_pswd_edt);
        newEditText = (EditText) findViewById(R.id.register_info_pswd2_edt);
        confirmEditText = (EditText) findViewById(R.id.register_info_pswd3_edt);

        // One layout serves both modes; in reset mode the first password field is relabelled as
        // the SMS code field, limited to numeric input, and the user-name row and code button are
        // shown.
        if (forget == -1) {
            titleTv.setText("修改密码");
            old.setText("旧密码:");
            oldEditText.setHint(getResources().getString(R.string.password_hint));

        }else {
            View userNameView = findViewById(R.id.register_info_userNameViewId);
            TextView userNametext = (TextView) findViewById(R.id.register_info_userNameId);
            userNameEdit = (EditText) findViewById(R.id.register_info_userNameEdt);
            userNameView.setVisibility(View.VISIBLE);
            userNametext.setVisibility(View.VISIBLE);
            getCodeBtn = (Button) findViewById(R.id.updata_password_getCodeBtn);
            getCodeBtn.setVisibility(View.VISIBLE);
            getCodeBtn.setOnClickListener(this);
            titleTv.setText("重置密码");
            old.setText("验证码:");
            oldEditText.setHint("请输入收到短信的验证码");
            oldEditText.setInputType(InputType.TYPE_CLASS_NUMBER);

            // 60000 ms in total with a tick every 1000 ms, so the button counts down in whole
            // seconds; for example, 45000 ms remaining displays "45秒".
            time = new TimeCount(60000, 1000);
        }
    }

    @Override
    public void event() {
        super.event();
        oldEditText.setOnFocusChangeListener(new JixianListener(jx1ImageView));
        newEditText.setOnFocusChangeListener(new JixianListener(jx2ImageView));
        confirmEditText.setOnFocusChangeListener(new JixianListener(jx3ImageView));

        // jx4ImageView is tied to the user-name field, which exists only in reset mode.
        if (forget != -1) {
            userNameEdit.setOnFocusChangeListener(new JixianListener(jx4ImageView));
        }

        rightImageView.setOnClickListener(this);
    }

    /**
     * Sends the logged-in user's id and name with the old password and the confirmation value;
     * doUpdate has already made sure that value equals the new password. On success, the stored
     * login is cleared and LoginActivity opens with data=1, so the user must sign in again with
     * the new password.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserLoginState.getUserInfo().userid);
        map.put("username", UserLoginState.getUserInfo().username);
        map.put("oldpassword", oldpassword);
        map.put("password", password);

        RequestEntity requestEntity = new RequestEntity(URLUtils.UPDATE_PASSWORD, map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(UpdatePassWordActivity.this.context, "修改成功,重新登录");
                UpdatePassWordActivity.this.setResult(ContentUtils.EDIT_INFO);
                UserLoginState.cleanUserInfo();
                Intent intent2 = new Intent(UpdatePassWordActivity.this.context, LoginActivity.class);
                intent2.putExtra("data", 1);
                UpdatePassWordActivity.this.startActivity(intent2);
                UpdatePassWordActivity.this.finish();
            }

            @Override
            public void onResponseFailed(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // If the failure body has no numeric resultCode, the value stays -1 and the
                // default branch shows the raw response. Code 1 means the change failed, 2 a wrong
                // old password, and 3 a request-processing error.
                int resultCode = -1;
                try {
                    resultCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
                } catch (Exception e) {
                    Log.e("UpdatePassWordActivity", e.getMessage());
                }

                switch (resultCode) {
                    case 1:
                        Utils.showDialogs(UpdatePassWordActivity.this.context, "修改失败");
                        break;

                    case 2:
                        Utils.showDialogs(UpdatePassWordActivity.this.context, "原始密码错误");
                        break;

                    case 3:
                        Utils.showDialogs(UpdatePassWordActivity.this.context, "请求处理异常");
                        break;

                    default:
                        ToastUtil.showToast(UpdatePassWordActivity.this.context, "出错啦：" + result);
                        break;
                }

            }
        });
        apiCaller.call(requestEntity, this);

    }

    private void getRandomCode () {
        // trim never returns null, so whether a code is requested depends on Utils.checkCallNumber
        // accepting the number.
        telnumber = userNameEdit.getText().toString().trim();
        if (telnumber != null && Utils.checkCallNumber(telnumber)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("mobile", telnumber);

            RequestEntity requestEntity = new RequestEntity(URLUtils.GET_CODE_FORRESET_PWD, map);
            ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {

                @Override
                public void onResponseSuccess(String result) {
                    super.onResponseSuccess(result);
                    Utils.CenterToast(UpdatePassWordActivity.this.context, "短信已发送，请注意接收", Toast.LENGTH_LONG);
                    // The countdown starts only after the server confirms the SMS was sent, so a
                    // failed send leaves the button enabled for another try.
                    UpdatePassWordActivity.this.time.start();
                }

                @Override
                public void onResponseFailed (String result) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    ToastUtil.showToast(UpdatePassWordActivity.this.context, "短信发送失败,请重新获取验证码");
                }
            });

            apiCaller.call(requestEntity, this);
        }else {
            Utils.CenterToast(context, "请输入正确手机号码", Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the user-name field as the mobile number, the confirmed new password, and the SMS code
     * as randomCodeParams. On success it only finishes the screen; login state is not touched.
     */
    private void testRandomCode () {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mobile", userName);
        map.put("password", password);
        map.put("randomCodeParams", oldpassword);

        RequestEntity requestEntity = new RequestEntity("userResetPwd.do", map);
        ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(this) {
            @Override
            public void onResponseSuccess(String result) {
                super.onResponseSuccess(result);
                ToastUtil.showToast(UpdatePassWordActivity.this.context, "密码重置成功");
                UpdatePassWordActivity.this.finish();
            }

            @Override
            public void onResponseFailed(String result) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Only NumberFormatException falls back to -1 here. Code 1 means the reset failed,
                // 2 a wrong code, and 3 an expired code.
                int resCode;
                try {
                    resCode = Integer.parseInt(JsonUtil.getJsonValueByKey(result, "resultCode"));
                } catch (NumberFormatException e) {
                    resCode = -1;
                }
                switch (resCode) {
                    case 1:
                        Utils.CenterToast(UpdatePassWordActivity.this.context, "密碼重置失敗", Toast.LENGTH_LONG);
                        break;

                    case 2:
                        Utils.CenterToast(UpdatePassWordActivity.this.context, "验证码错误", Toast.LENGTH_LONG);
                        break;

                    case 3:
                        Utils.CenterToast(UpdatePassWordActivity.this.context, "验证码过期", Toast.LENGTH_LONG);
                        break;
                    default:
                        ToastUtil.showToast(UpdatePassWordActivity.this.context, "出错啦：" + result);
                        break;
                }
            }

        });
        apiCaller.call(requestEntity, this);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows a dialog: user name
     * (reset only), old password or code, a non-empty new password, at least 6 characters, then a
     * match with the confirmation. For example, a new password of "abc12" (5 characters) stops at
     * the length check.
     */
    private void doUpdate() {
        oldpassword = oldEditText.getText().toString().trim();
        password1 = newEditText.getText().toString().trim();
        password = confirmEditText.getText().toString().trim();
        if (forget != -1) {
            userName = userNameEdit.getText().toString().trim();
        }

        if (forget != -1 && (userName == null || userName.equals(""))) {
            Utils.showDialogs(context, "用户名不能为空");
        } else if (null == oldpassword || oldpassword.equals("")) {
            if (forget == -1) {
                Utils.showDialogs(context, context.getResources().getString(R.string.password_yuans_test));
            }else {
                Utils.showDialogs(context, "验证码不能为空");
            }

        } else if (null == password1 || password1.equals("")) {
            Utils.showDialogs(context, context.getResources().getString(R.string.password_new_test));
        } else if (password1.length() < 6) {
            Utils.showDialogs(context, context.getResources().getString(R.string.password_test2));
        }else if (!password1.equals(password)) {
            Utils.showDialogs(context, context.getResources().getString(R.string.password_test));
        } else {
            // The request is sent only when every check has passed, and which request depends on
            // the mode.
            if (forget == -1) {
                getData();
            }else {
                testRandomCode();
            }

        }
    }

    @Override
    public void goHome(View v) {
        super.goHome(v);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer keeps onTick and onFinish from updating the button after the screen
        // is destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_text:
                doUpdate();
                break;

            // Only the reset mode registers this button as a click target, so this case can only
            // fire in that mode.
            case R.id.updata_password_getCodeBtn:
                getRandomCode();
                break;
        }
    }

    /**
     * An inner class, so it updates the activity's getCodeBtn directly; it assumes that button was
     * looked up, which happens only in reset mode.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,一次的时间间隔
        }

        @Override
        public void onFinish() {
            getCodeBtn.setText("获取验证码");
            getCodeBtn.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Keeps the button disabled for the whole countdown so no second SMS can be requested;
            // onFinish re-enables it.
            getCodeBtn.setEnabled(false);
            getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        }

    }

}
