/*
 * JSON keys read from server responses, plus the two failure strings ApiCaller hands to
 * onResponseFailed, which callers compare with equals.
 */
package com.lordenor.common.http;

public interface Constant {
    public static final String STATUS_KEY = "resultCode";
    public static final String MESSAGE_KEY = "message";
    public static final String DATA_KEY = "data";

    public static final int STATUS_SUCCESS = 200;
    public static final String HTTP_NOT_CONN = "网络未开启";
    public static final String HTTP_SERVER_ERROR = "网络有点不给力哦~";
}
