/*
 * Callbacks for request preparation, success, failure and progress.
 */
package com.lordenor.common.http;

/**
 * 网络请求接口回调监听器
 */
public interface OnHttpListener {
    public void onResponseSuccess(String response);// 请求连接成功的操作

    public void onResponseFailed(String Error);// 请求连接失败的操作

    /**
     * LoadVideo passes one rounded percent each time a buffer is written.
     */
    public void onProgressUpdate(Integer... progress);

    public void onRequestPrepared();

    public void onRequestPrepared(String name);
}
