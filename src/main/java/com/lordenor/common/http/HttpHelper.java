package com.lordenor.common.http;

import android.util.Log;

import com.lordenor.utils.URLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs one text request synchronously (ApiCaller calls it off the main thread): the entity's text
 * parameters go out as a UTF-8 form POST body, the response body comes back as text. Any failure,
 * including a status other than 200, is thrown for the caller to report.
 */
public final class HttpHelper {

	private static final String TAG = "HttpHelper";

	/**
	 * Connect and read timeout in seconds. Callers raise it around slow requests (uploads,
	 * payments) and set it back to 15 afterwards.
	 */
	public static int MAX_CONNECT_TIME = 15;

	private HttpHelper() {
	}

	public static String execute(RequestEntity entity) throws Exception {
		String url = getFullUrl(entity.getUrl());
		byte[] body = encodeForm(entity.getTextFields()).getBytes("UTF-8");
		HttpURLConnection conn = openConnection(url);
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.flush();
			os.close();
			return readAnswer(conn, url);
		} finally {
			conn.disconnect();
		}
	}

	/** The response text of a request sent on conn; a status other than 200 is thrown. */
	static String readAnswer(HttpURLConnection conn, String url) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, url + " -> " + code);
			throw new IOException("HTTP " + code + " for " + url);
		}
		InputStream is = conn.getInputStream();
		try {
			return readText(is, charsetOf(conn.getContentType()));
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
	}

	/**
	 * BASE_URL + url, unless url is already absolute.
	 */
	static String getFullUrl(String url) {
		if (url == null) {
			url = "";
		}
		if (url.startsWith("http")) {
			return url;
		}
		return URLUtils.BASE_URL + url;
	}

	static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(MAX_CONNECT_TIME * 1000);
		conn.setReadTimeout(MAX_CONNECT_TIME * 1000);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * name=value pairs joined by '&', both URL-encoded as UTF-8. A null value is sent empty.
	 */
	static String encodeForm(Map<String, Object> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (fields == null) {
			return "";
		}
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (e.getKey() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8"));
			sb.append('=');
			sb.append(URLEncoder.encode(textOf(e.getValue()), "UTF-8"));
		}
		return sb.toString();
	}

	static String textOf(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}

	static String readText(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return new String(out.toByteArray(), charset);
	}
}
