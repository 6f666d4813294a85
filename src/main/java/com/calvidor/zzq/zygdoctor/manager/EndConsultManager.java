/*
 * Ends a consultation by POSTing ConsultID and DoctorID to the URL passed in, then reduces the
 * reply to a true or false flag plus a short fixed message for the callback. Success needs two
 * checks to pass: a top-level ErrorCode of 0, and a ReturnData object whose Code is 1. Each
 * request is sent once, with no retry.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 功能：初始化获结束问诊接口
 */
public class EndConsultManager {
    private final String TAG = "EndConsultManager";

    private Context mContext;

    public EndConsultManager(Context context){
        this.mContext = context;
    }

    /**
     * webApiUrl is the full endpoint, not a base address; no path is appended here.
     */
    public void end(String webApiUrl, int ConsultID, int DoctorID, final ImpWebServiceCallBack callBack){
        RequestParams requestParams = new RequestParams();
        requestParams.put("ConsultID", ConsultID);
        requestParams.put("DoctorID", DoctorID);
        HttpRequest request = new HttpRequest(mContext);
        request.postRequest(webApiUrl, requestParams, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //调用结束问诊接口失败
                if (null != responseBody) {
                    Log.i(TAG, "黑名单失败：" + new String(responseBody));
                }
                callBack.callBack(false, "请求出错");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    if (null != responseBody) {
                        String jsonData = new String(responseBody);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        int ErrorCode = json.getInteger("ErrorCode");//返回错误码，0为正确
                        // Example: ErrorCode 0 with ReturnData {Code:1} succeeds. ErrorCode 0 with
                        // Code 2 fails with the operation-failed message. Any non-zero ErrorCode
                        // fails with the request-error message.
                        if(ErrorCode == 0){
                            JSONObject ReturnData = json.getJSONObject("ReturnData");
                            // getJSONObject yields null when ReturnData is absent, and that case
                            // gets its own message instead of an exception.
                            if(ReturnData != null){
                                int Code  = ReturnData.getInteger("Code");
                                if(Code == 1){
                                    callBack.callBack(true, "请求成功");
                                }else{
                                    callBack.callBack(false, "操作失败");
                                }
                            }else{
                                callBack.callBack(false, "ReturnData为null");
                            }

                        }else{
                            callBack.callBack(false, "请求出错");
                        }
                    } else {
                        callBack.callBack(false, "返回数据为null");
                    }
                } catch (Exception e) {
                    // Parse errors end here, including a missing Code or ErrorCode unboxed to int.
                    callBack.callBack(false, "异常");
                }
            }
        });
    }
}
