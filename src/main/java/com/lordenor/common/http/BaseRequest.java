/*
 * Holds a connection, a URL and timeouts in milliseconds for request subclasses, and run() does
 * nothing here. The timeouts are static, so the setters change them for every instance at once.
 */
package com.lordenor.common.http;

import java.io.Serializable;
import java.net.HttpURLConnection;

public class BaseRequest implements Runnable, Serializable {

	private static final long serialVersionUID = 1L;
	protected static int connectTimeout = 80000;
	protected static int readTimeout = 150000;
	HttpURLConnection conn = null;
	protected String url = null;

	@Override
	public void run() {

	}

	protected void setConnectTimeout(int timeout) {
		this.connectTimeout = timeout;
	}

	protected void setReadTimeout(int timeout) {
		this.readTimeout = timeout;
	}

	public HttpURLConnection getRequest() {
		return conn;
	}

}
