package com.lordenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordenor.chinahairshow.MyApplication;

/**
 * The app's settings and cached values (city, location, login, skin, tips...) in one private
 * preferences file, through the application Context. Every value is kept as text, so a value
 * saved as int or double can be read back with getString and parsed, and getInt reads a number
 * saved as text.
 */
public final class MyShared {

	public static final String FILE_NAME = "chinahairshow_shared";

	private MyShared() {
	}

	private static SharedPreferences prefs() {
		return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public static void saveData(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}

	public static void saveData(String key, int value) {
		saveData(key, String.valueOf(value));
	}

	public static void saveData(String key, long value) {
		saveData(key, String.valueOf(value));
	}

	public static void saveData(String key, double value) {
		saveData(key, String.valueOf(value));
	}

	public static void saveData(String key, boolean value) {
		saveData(key, String.valueOf(value));
	}

	/**
	 * The stored text, or def when the key is absent.
	 */
	public static String getString(String key, String def) {
		Object value = prefs().getAll().get(key);
		return value == null ? def : String.valueOf(value);
	}

	/**
	 * The stored number, or def when the key is absent or not a whole number.
	 */
	public static int getInt(String key, int def) {
		Object value = prefs().getAll().get(key);
		if (value == null) {
			return def;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public static void removeData(String key) {
		prefs().edit().remove(key).commit();
	}
}
