package com.lordenor.common.http;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: a url (relative to URLUtils.BASE_URL unless it starts with "http"), the text
 * parameters, the mode and the listener that reports on it.
 * Mode 0 (HttpMethod.GET) sends the text parameters as a form and reads a JSON text (HttpHelper),
 * mode 1 downloads a video into the cache (LoadVideo), mode 3 sends a multipart upload
 * (UpLoadVideo).
 */
public class RequestEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String url;

	private Map<String, Object> textFields;

	private int mode = HttpMethod.GET;

	private int method = HttpMethod.GET;

	/**
	 * Set by setOnHttpListener; the upload and download code report progress through it.
	 */
	public transient OnHttpListener mOnHttpListener;

	/**
	 * Cleared to stop a running download (LoadVideo checks it after every chunk).
	 */
	public boolean isLive = true;

	public RequestEntity() {
		this.textFields = new HashMap<String, Object>();
	}

	public RequestEntity(String url) {
		this();
		this.url = url;
	}

	public RequestEntity(String url, Map<String, Object> textFields) {
		this.url = url;
		setTextFields(textFields);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getTextFields() {
		return textFields;
	}

	public void setTextFields(Map<String, Object> textFields) {
		this.textFields = textFields != null ? textFields : new HashMap<String, Object>();
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMethod() {
		return method;
	}

	public void setMethod(int method) {
		this.method = method;
	}

	public OnHttpListener getOnHttpListener() {
		return mOnHttpListener;
	}

	public void setOnHttpListener(OnHttpListener onHttpListener) {
		this.mOnHttpListener = onHttpListener;
	}
}
