/*
 * Android log wrappers that add a fixed prefix. The one-argument form logs as error under the tag
 * testLog, and the two-argument form logs as info under the given tag.
 */
package com.lordenor.common.util;

import android.util.Log;

/**
 * log日志输出
 */
public class ShowLog {

	/**
	 * 打印log字符串
	 * 
	 * @param logString
	 *            log字符串
	 */
	public static void showLog(String logString) {
		Log.e("testLog", "~~~~~~~~||" + logString);
	}

	public static void showLog(String tag, String logString) {
		Log.i(tag, "~~~~~~~~||" + logString);
	}
}
