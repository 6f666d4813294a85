/*
 * Posts a doctor's on/off setting for the message prompt tone to a web API and reports the outcome
 * as a boolean plus a message through ImpWebServiceCallBack. Unlike the other managers here, it
 * reads ErrorCode from the top level of the reply rather than from a nested ReturnMsg. Every
 * callback, success or failure, carries a non-null message string.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 更新接收留言提示音状态
 */
public class UpdateRingStateManager {
    private final String TAG = "UpdateRingStateManager";
    private Context mContext;
    public UpdateRingStateManager(Context context) {
        mContext = context;
    }

    /**
     * IsOn is sent as the int it is given, and the method does not limit it to 0 or 1.
     */
    public void updateState(String webUrl, int DoctorID, int IsOn, final ImpWebServiceCallBack callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("DoctorID",DoctorID);
        requestParams.put("IsOn",IsOn);
        HttpRequest request = new HttpRequest(mContext);
        request.postRequest(webUrl,requestParams,new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG,"onFailure");
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    // The server's error body is appended after a fixed prefix, so the callback
                    // receives that text verbatim.
                    callback.callBack(false,"更新失败："+msg);
                }else {
                    callback.callBack(false,"更新失败：onFailure错误");
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try {
                    if (responseBody != null) {
                        String receivePushString = new String(responseBody);
                        JSONObject customContentJsonObject = JSONObject.parseObject(receivePushString);
                        // If ErrorCode is absent, unboxing the null Integer throws and the catch
                        // reports failure with a fixed message.
                        int ErrorCode = customContentJsonObject.getInteger("ErrorCode");
                        if(ErrorCode == 0){
                            String ErrorMsg = customContentJsonObject.getString("ErrorMsg");
                            // On success the server's ErrorMsg is used as the message when
                            // present. An empty or missing one falls back to a fixed text, so
                            // success never passes null.
                            if (!TextUtils.isEmpty(ErrorMsg)) {
                                callback.callBack(true,ErrorMsg);
                            }else {
                                callback.callBack(true,"更新成功，ErrorMsg没东西");
                            }
                        }else {
                            // The server's ErrorMsg is not forwarded for a non-zero code, only a
                            // fixed text.
                            callback.callBack(false,"更新失败:code不为0");
                        }
                    } else {
                        callback.callBack(false,"更新失败:返回数据为空");
                    }
                } catch (Exception e) {
                    callback.callBack(false,"更新失败:异常");
                }

            }
        });
    }
}
