/*
 * Keeps the logged-in user's JSON in MyShared under USER_INFO along with a parsed User cache,
 * which is cleared whenever the JSON is saved or removed.
 */
package com.lordenor.login.ui;

import com.lordenor.common.util.JsonUtil;
import com.lordenor.user.entity.User;
import com.lordenor.utils.MyShared;

public class UserLoginState {
	
	private static User user;

	public static String USER_INFO = "user_info"; //用户信息的存储键
	
	//保存登录信息
	public static void saveLoginInfo(String userInfo){
		MyShared.saveData(UserLoginState.USER_INFO, userInfo);
		user = null;
	}
	
	//获取登录信息
	public static User getUserInfo(){
		// Parses lazily on the first call after a change, and stays null while nothing is stored,
		// so callers see null before any login.
		if(user == null){
			String res = MyShared.getString(UserLoginState.USER_INFO, "");
			if(!res.equals("")){
				user = JsonUtil.toObject(res, User.class);
			}
		}
		return user;
	}
	
	public static void cleanUserInfo(){
		MyShared.removeData(UserLoginState.USER_INFO);
		user = null;
	}

}
