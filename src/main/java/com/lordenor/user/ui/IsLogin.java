/*
 * Gates actions that need a signed-in user: when no user info is stored, it opens the login screen
 * with a mode extra and returns false.
 */
package com.lordenor.user.ui;

import android.content.Context;
import android.content.Intent;

import com.lordenor.login.ui.LoginActivity;
import com.lordenor.login.ui.UserLoginState;

/**
 * 是否 登录了， 没登录弹出登录界面
 */
public class IsLogin {
    // 判断用户是否登录
    public static boolean isLogin(Context context, int mode) {
        if (UserLoginState.getUserInfo() == null) {
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            intent.putExtra("data", mode);
            context.startActivity(intent);
            return false;
        }
        else return true;
    }

    // 判断用户是否登录
    public static boolean isLogin(Context context) {
        // -1 is the mode sent when the caller supplies none.
        return isLogin(context, -1);
    }
}
