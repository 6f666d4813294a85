/*
 * Receives a failed request's code; StringRequest calls it on the main thread.
 */
package com.android.szxys.common.request;

/**
 * 请求失败的回调，errorCode为HTTP响应码，网络异常时为-1
 */
public interface ErrorListener {
    void onErrorResponse(long errorCode);
}
