/*
 * Asks a web API for a patient's consult status and passes the ReturnData object, as JSON text,
 * back to the caller. OnInitConsultStatus sends the given URL through HttpRequest.getRequest
 * without extra parameters, and the anonymous handler's onSuccess or onFailure reports through
 * ImpWebServiceCallBack. Nothing is stored locally.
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
 * 获取病人状态信息接口管理类
 */
public class GetConsultStatusManager {

    private final String TAG = "GetConsultStatusManager";
    private Context mContext;

    public GetConsultStatusManager(Context context) {
        mContext = context;
    }

    /**
     * The URL must already carry whatever query the server needs, since no RequestParams are added
     * here.
     */
    public void OnInitConsultStatus(String WebApiUrl, ImpWebServiceCallBack callBack) {
        Log.i(TAG, "请求的URL是:" + WebApiUrl);
        final ImpWebServiceCallBack mCallBack = callBack;
        HttpRequest httpRequest = new HttpRequest(mContext);
        httpRequest.getRequest(WebApiUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "onFailure");
                if(responseBody != null){
                    String response = new String(responseBody);
                    Logcat.i(TAG, "onFailure获取病人状态信息失败：" + response);
                }
                // Failed requests only log any body and report false with null.
                mCallBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                if (responseBody != null) {
                    String response = new String(responseBody);
                    Logcat.i(TAG, "onSuccess获取病人状态信息成功：" + response);
                    try {
                        JSONObject json = JSONObject.parseObject(response);
                        // getInteger gives a boxed Integer; unboxing it into int throws when the
                        // key is absent, which is how a missing code reaches the catch.
                        int ErrorCode = json.getInteger("ErrorCode");
                        // Only ErrorCode 0 with a ReturnData object counts as success; any other code,
                        // a missing code, a body that is not JSON, or a ReturnData that is absent or
                        // not an object, gives false and null.
                        if (ErrorCode == 0) {
                            JSONObject ReturnData = json.getJSONObject("ReturnData");
                            if (ReturnData != null) {
                                // Example: {"ErrorCode":0,"ReturnData":{"Status":1}} passes the
                                // string {"Status":1}, while {"ErrorCode":2,...} goes to the else
                                // branch below.
                                mCallBack.callBack(true, ReturnData.toString());
                            } else {
                                mCallBack.callBack(false, null);
                            }
                        } else {
                            mCallBack.callBack(false, null);
                        }
                    } catch (Exception e) {
                        mCallBack.callBack(false, null);
                    }
                } else {
                    // Unlike every other false result here, an empty body passes the text "fail"
                    // rather than null, so a caller that checks the string can tell the two apart.
                    mCallBack.callBack(false, "fail");
                    Logcat.i(TAG, "onSuccess获取病人状态信息失败");
                }
            }
        });
    }
}
