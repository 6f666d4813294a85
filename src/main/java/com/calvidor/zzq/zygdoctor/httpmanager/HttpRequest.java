/*
 * Thin wrapper that keeps one Context and forwards every call to HttpUtils with it, turning a
 * plain string map into RequestParams for POST.
 */
package com.calvidor.zzq.zygdoctor.httpmanager;

import android.content.Context;

import com.calvidor.zzq.zygdoctor.util.HttpUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * WebAPI请求：GET的参数放在查询串中，POST以表单提交（带文件时为multipart），回调在发起请求的线程上执行
 */
public class HttpRequest {
    private final Context mContext;

    public HttpRequest(Context context) {
        mContext = context;
    }

    public void getRequest(String url, AsyncHttpResponseHandler handler) {
        // The cast selects the RequestParams overload of HttpUtils.getRequest, so the URL is sent
        // with no extra query parameters.
        HttpUtils.getRequest(mContext, url, (RequestParams) null, handler);
    }

    public void getRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        HttpUtils.getRequest(mContext, url, params, handler);
    }

    public void postRequest(String url, Map<String, String> params, AsyncHttpResponseHandler handler) {
        // Each map entry becomes one form field of the POST body.
        HttpUtils.postRequest(mContext, url, new RequestParams(params), handler);
    }

    public void postRequest(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        HttpUtils.postRequest(mContext, url, params, handler);
    }
}
