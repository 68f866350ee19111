package com.lordenor.yuyue.ui;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Month helpers for the booking calendars.
 */
public final class CalendarUtils {

	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };

	private CalendarUtils() {
	}

	/**
	 * Number of days in the current month.
	 */
	public static int getDefaultDay() {
		Calendar calendar = Calendar.getInstance();
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Weekday of the 1st of the current month as Calendar.DAY_OF_WEEK (1 = Sunday ... 7 = Saturday).
	 */
	public static int getFirstDayOfWeek() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Weekday name ("星期一" ...) of a date written "yyyy/M/d"; "" if the text is not such a date.
	 */
	public static String getDateForWeek(String date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy/M/d", Locale.CHINA);
		format.setLenient(false);
		try {
			Date d = format.parse(date);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(d);
			return WEEK_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		} catch (ParseException e) {
			return "";
		} catch (NullPointerException e) {
			return "";
		}
	}
}
