/*
 * Fetches the logged-in user's current score from the server and writes it into the given TextView
 * when the asynchronous response arrives.
 */
package com.lordenor.common.util;

import android.content.Context;
import android.widget.TextView;

import com.lordenor.common.http.ApiCaller;
import com.lordenor.common.http.DefaultHttpCallback;
import com.lordenor.common.http.RequestEntity;
import com.lordenor.login.ui.UserLoginState;
import com.lordenor.utils.URLUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取我的积分
 */
public class GetMyScore {

	public static void getData(Context context, final TextView textView) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request carries only the user id taken from the current login state.
		map.put("id", UserLoginState.getUserInfo().userid);
		RequestEntity requestEntity = new RequestEntity(URLUtils.GET_USER_SCORE, map);
		ApiCaller apiCaller = new ApiCaller(new DefaultHttpCallback(context) {
			@Override
			public void onResponseSuccess(String result) {
				super.onResponseSuccess(result);
				String score = JsonUtil.getJsonValueByKey(result, "currentScore");
				// If the currentScore field is missing or empty, the view shows 0 instead of being
				// left blank.
				if (score == null || score.equals("")) {
					score = "0";
				}
				textView.setText(score);
			}
		});
		// The call returns at once, and the text is set later from the success callback.
		apiCaller.call(requestEntity, context);
	}

}
