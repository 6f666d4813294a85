/*
 * Base class for simple web calls: a subclass supplies the context, endpoint URL and request
 * parameters through three abstract hooks. CommonPostRequest sends these with HttpUtils and
 * forwards the outcome to an ImpWebServiceCallBack. Unlike the blacklist managers, it makes one
 * attempt only and does not look at ErrorCode, leaving the JSON text for the caller to interpret.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.util.HttpUtils;

import cz.msebera.android.httpclient.Header;

/**
 * 公共的业务处理类
 */
public abstract class CommonManager {
    private final String TAG = "CommonManager";

    /**
     * 子类实现上下文的获取
     * @return
     */
    protected abstract Context initContext();
    /**
     * 请求的接口地址
     * @return
     */
    protected abstract String getWebApiUrl();
    /**
     * 请求的业务参数
     * @return
     */
    protected abstract RequestParams getRequestParams();

    /**
     * 公共的post请求
     */
    protected void CommonPostRequest(final ImpWebServiceCallBack callBack){
        // The hooks are called each time a request is made, so a subclass may return different
        // parameters per call.
        HttpUtils.postRequest(initContext(), getWebApiUrl(), getRequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG,"onFailure");
                if((null != responseBody)){
                    Logcat.i(TAG, "请求失败：" + new String(responseBody));
                }
                // A failed request reports false and null; no retry happens at this level.
                callBack.callBack(false, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try{
                    if ((null != responseBody)) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "请求成功：" + jsonData);
                        // Any non-null body counts as success, even one whose JSON carries an
                        // error code.
                        callBack.callBack(true, jsonData);
                    }else{
                        callBack.callBack(false, null);
                    }
                }catch(Exception e){
                    callBack.callBack(false, null);
                }
            }
        });
    }

    /**
     * 公共的get请求
     */
    protected void CommonGetRequest(final ImpWebServiceCallBack callBack){
        // Builds the GET from the same three hooks as the POST.
        HttpUtils.getRequest(initContext(), getWebApiUrl(), getRequestParams(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            }
        });

    }

}
