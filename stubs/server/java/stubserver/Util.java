// Backend replacement (stubs/server): small shared helpers for endpoint groups: loose number
// reading, text comparison of record values, times ("yyyy-MM-dd HH:mm:ss", relative "3分钟前"),
// distances, Base64 images. Times come from java.time (real clock), never System.currentTimeMillis:
// under Robolectric that call is redirected to the test's fake clock in sandboxed classes.
package stubserver;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;

public final class Util {

	public static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	public static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	public static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");

	private Util() {
	}

	// ---------------------------------------------------------------- values

	/** Value as text: null -> "", 12.0 -> "12", other numbers and strings as written. */
	public static String text(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double || v instanceof Float) {
			double d = ((Number) v).doubleValue();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			return Double.toString(d);
		}
		return v.toString().trim();
	}

	/** Loose equality by text: 3, 3.0, "3" and " 3 " are all the same. */
	public static boolean same(Object a, Object b) {
		return text(a).equals(text(b));
	}

	/** Whole number from any value; null, "", "null" or bad text gives def; "12.7" gives 12. */
	public static long toLong(Object v, long def) {
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		String s = text(v);
		if (s.isEmpty() || s.equals("null")) {
			return def;
		}
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				return def;
			}
		}
	}

	public static double toDouble(Object v, double def) {
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		String s = text(v);
		if (s.isEmpty() || s.equals("null")) {
			return def;
		}
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Money rounded to cents, as a double. */
	public static double money(double v) {
		return Math.round(v * 100.0) / 100.0;
	}

	/** Money as text with two decimals, e.g. "200.00". */
	public static String moneyText(double v) {
		return String.format(java.util.Locale.ROOT, "%.2f", money(v));
	}

	// ---------------------------------------------------------------- time

	public static LocalDateTime nowTime() {
		return LocalDateTime.now().withNano(0);
	}

	/** Now as "yyyy-MM-dd HH:mm:ss". */
	public static String now() {
		return nowTime().format(DATE_TIME);
	}

	/** Today as "yyyy-MM-dd". */
	public static String today() {
		return LocalDate.now().format(DATE);
	}

	/**
	 * Parses "yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss" after trimming (clients send
	 * trailing or double spaces); null when it is none of these.
	 */
	public static LocalDateTime parseTime(Object v) {
		String s = text(v).replaceAll("\\s+", " ");
		if (s.isEmpty()) {
			return null;
		}
		try {
			if (s.length() <= 10) {
				return LocalDate.parse(s, DATE).atStartOfDay();
			}
			if (s.length() <= 16) {
				return LocalDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
			}
			return LocalDateTime.parse(s.substring(0, 19), DATE_TIME);
		} catch (Exception e) {
			return null;
		}
	}

	/** Parses "HH:mm" (or "H:mm"); null when bad. */
	public static LocalTime parseHourMinute(Object v) {
		String s = text(v);
		try {
			if (s.length() == 4) {
				s = "0" + s;
			}
			return LocalTime.parse(s.length() > 5 ? s.substring(0, 5) : s, HOUR_MINUTE);
		} catch (Exception e) {
			return null;
		}
	}

	/** Relative time text for a "yyyy-MM-dd HH:mm:ss" value: 刚刚, 5分钟前, 3小时前, 2天前, or the date. */
	public static String timeSpaceDesc(Object createtime) {
		LocalDateTime t = parseTime(createtime);
		if (t == null) {
			return "";
		}
		long s = Duration.between(t, nowTime()).getSeconds();
		if (s < 60) {
			return "刚刚";
		}
		if (s < 3600) {
			return (s / 60) + "分钟前";
		}
		if (s < 86400) {
			return (s / 3600) + "小时前";
		}
		if (s < 86400L * 30) {
			return (s / 86400) + "天前";
		}
		return t.format(DATE);
	}

	// ---------------------------------------------------------------- geography

	/** Great-circle distance in kilometres; 0 when a coordinate is missing or 0. */
	public static double distanceKm(Object lat1, Object lng1, Object lat2, Object lng2) {
		double a1 = toDouble(lat1, 0), o1 = toDouble(lng1, 0), a2 = toDouble(lat2, 0), o2 = toDouble(lng2, 0);
		if ((a1 == 0 && o1 == 0) || (a2 == 0 && o2 == 0)) {
			return 0;
		}
		double r = 6371.0;
		double dLat = Math.toRadians(a2 - a1);
		double dLng = Math.toRadians(o2 - o1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a1)) * Math.cos(Math.toRadians(a2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(h))) * 100.0) / 100.0;
	}

	/** The shop of the deal's tenant ("shop" rows by tenant_id) nearest to lat/lng; null if none. */
	public static Row nearestShop(Store s, Row deal, double lat, double lng) {
		Row best = null;
		double bestD = Double.MAX_VALUE;
		for (Row shop : s.where("shop", "tenant_id", deal.get("tenant_id"))) {
			double d = distanceKm(lat, lng, shop.get("latitude"), shop.get("longitude"));
			if (best == null || d < bestD) {
				best = shop;
				bestD = d;
			}
		}
		return best;
	}

	/** A record's picture: its "showpic", else the first of its "images", else "". */
	public static String firstImage(Row row) {
		if (!row.str("showpic").isEmpty()) {
			return row.str("showpic");
		}
		List<Object> images = row.list("images");
		return images.isEmpty() ? "" : text(images.get(0));
	}

	// ---------------------------------------------------------------- Base64

	/**
	 * Decodes Base64 text as clients send it: whitespace and line breaks dropped, a space (a '+'
	 * that lost its escaping) read as '+', URL-safe letters accepted, a data: prefix skipped.
	 * Returns null for blank or undecodable text.
	 */
	public static byte[] decodeBase64(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim();
		int comma = t.indexOf(',');
		if (t.startsWith("data:") && comma > 0) {
			t = t.substring(comma + 1);
		}
		t = t.replace(' ', '+').replaceAll("[\\r\\n\\t]", "").replace('-', '+').replace('_', '/');
		if (t.isEmpty()) {
			return null;
		}
		while (t.length() % 4 != 0) {
			t = t + "=";
		}
		try {
			return Base64.getDecoder().decode(t);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** File name extension for image bytes: ".png", ".gif", ".webp" or ".jpg". */
	public static String imageExtension(byte[] b) {
		if (b != null && b.length > 4) {
			if ((b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
				return ".png";
			}
			if (b[0] == 'G' && b[1] == 'I' && b[2] == 'F') {
				return ".gif";
			}
			if (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[8] == 'W' && b[9] == 'E') {
				return ".webp";
			}
		}
		return ".jpg";
	}
}
