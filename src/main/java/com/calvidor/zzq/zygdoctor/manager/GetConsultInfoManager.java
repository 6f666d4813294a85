/*
 * Loads consultation details with a GET to a caller-supplied URL and hands the raw JSON text to
 * the callback when the server reports success. Success is decided by the ErrorCode inside the
 * ReturnMsg object. A non-zero code forwards the server's ErrorMsg, and other failures give null
 * or a fixed marker. Each call sends one request and never retries.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 功能：问诊的详细信息
 */
public class GetConsultInfoManager {
    private final String TAG = "GetConsultInfoManager";

    private Context mContext;

    public GetConsultInfoManager(Context context){
        this.mContext = context;
    }

    public void OnInitConsult(String webApiUrl, final ImpWebServiceCallBack callBack){
        // The caller builds the full URL, query string included.
        Log.i(TAG, "请求的URL是:"+webApiUrl);
        HttpRequest request = new HttpRequest(mContext);
        request.getRequest(webApiUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "onFailure");
                if (null != responseBody) {
                    Logcat.i(TAG, "onFailure获取问诊用户信息失败：" + new String(responseBody));
                }
                callBack.callBack(false, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                try {
                    if ((null != responseBody)) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "onSuccess获取问诊用户信息成功：" + jsonData);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                        if (ReturnMsg != null) {
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");
                            if (ErrorCode == 0) {//ErrorCode值=0，表示请求成功
                                // The whole response text is passed on, not just ReturnData, so
                                // the caller parses it again.
                                callBack.callBack(true, jsonData);
                            } else {
                                String ErrorMsg = ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false, ErrorMsg);
                            }
                        } else {
                            callBack.callBack(false, null);
                        }
                    } else {
                        // An empty body on a success status is the one case that returns the fixed
                        // "fail" text instead of null.
                        callBack.callBack(false, "fail");
                        Logcat.i(TAG, "onSuccess获取问诊用户信息失败");
                    }
                } catch (Exception e) {
                    // Any parse error, or a missing ErrorCode unboxed to int, reports false with
                    // null.
                    callBack.callBack(false, null);
                }
            }
        });
    }
}
