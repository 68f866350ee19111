/*
 * Reads and writes user account values in the private preferences file named userInfo. One shared
 * instance from newInstance works on a preferences object bound on the first newInstance call. The
 * static helpers instead open the same file from the given context on each call. Missing string
 * values come back as the text "null", not a Java null.
 */
package com.lordenor.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.HashMap;
import java.util.Map;

public class PreferenceUtil
{

	public static final String PHONE_NUM = "phoneNum";
	public static final String USER_ID = "user_id";
	public static final String TOKEN = "token";
	public static final String USER_INFO = "userInfo"; // 存用户账户信息

	public static final String PASSWORD = "password";
	public static final String NULL = "null";

	/**
	 * Created eagerly. newInstance only binds sp and never creates a second instance.
	 */
	private static PreferenceUtil util = new PreferenceUtil();
	private static SharedPreferences sp;

	public static PreferenceUtil newInstance(Context context)
	{
		// sp is bound from the first context passed in, and later contexts are ignored. saveString
		// and getString need newInstance to have run first; otherwise sp is still null.
		if (sp == null)
		{
			sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		}
		return util;
	}

	public void saveString(String key, String value)
	{
		Editor editor = sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is saved by the time saveString returns.
		editor.commit();
	}

	public String getString(String key)
	{
		// A missing key returns the string "null", so results should be checked against NULL
		// rather than a Java null.
		return sp.getString(key, NULL);
	}


	/**
	 * 取出userId和token组合成一个Map。
	 * 
	 * @param context
	 * @return
	 */
	public static Map<String, Object> getUserMap(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString(USER_ID, NULL);
		String token = sharedPreferences.getString(TOKEN, NULL);
		Map<String, Object> connMap = new HashMap<String, Object>();
		// The map keys are userId and token, while the stored id key is user_id. Either value is
		// the text "null" if it has not been saved yet.
		connMap.put("userId", userId);
		connMap.put("token", token);
		return connMap;

	}

	/**
	 * 保存是否接收推送
	 * @param context
	 * @param boo
	 */
	public static void saveWhetherReceivePushNotification(Context context, boolean boo)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("receiveNotification", boo);
		editor.commit();

	}
	
	
	/**保存图片显示模式
	 * @param context
	 * @param mode
	 */
	public static void saveImageShowMode(Context context, int mode)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt("showMode", mode);
		editor.commit();

	}

	public static String getPhoneNum(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		String phoneNum = sharedPreferences.getString(PHONE_NUM, NULL);

		return phoneNum;
	}

	public static String getPassWord(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
		String passWord = sharedPreferences.getString(PASSWORD, NULL);
		return passWord;
	}
}
