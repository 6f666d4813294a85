/*
 * Receives a successful request's result; StringRequest delivers it on the main thread.
 */
package com.android.szxys.common.request;

/**
 * 请求成功的回调
 */
public interface Listener<T> {
    void onResponse(T response);
}
