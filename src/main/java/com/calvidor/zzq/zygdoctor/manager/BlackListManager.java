/*
 * Adds or removes a doctor–patient blacklist relation by POSTing the two account names, with
 * blackListType choosing the endpoint. onBlackList resends the same request from its response
 * handler whenever the call fails at the network level, returns no body, returns a non-zero
 * ErrorCode or throws while parsing. The instance counter reTryCount stops this after three sends.
 * Success is reported as true with a null result, since the server's ReturnData is not read.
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
 * 功能：添加和删除黑名单
 */
public class BlackListManager {
    private final String TAG = "BlackListManager";

    private Context mContext;

    public BlackListManager(Context context){
        this.mContext = context;
    }

    //添加到黑名单
    public final int ADD_TO_BLACK_LIST = 1;
    //从黑名单中删除
    public final int DELETE_FROM_BLACK_LIST = 2;

    /**
     * Shared by all calls on this instance. Each send increments it, and it is reset only on
     * success or when attempts run out.
     */
    private int reTryCount = 0;  //重试次数
    //重试失败最大次数
    private final int RETRY_FAIL = 3;

    //添加和删除黑名单
    public void onBlackList(final int blackListType, final String webApiUrl, final String DoctorHxName, final String PatientHxName, final ImpWebServiceCallBack callBack){
        // With RETRY_FAIL at 3, the counter reaches 3 after the third send, so the fourth call
        // ends here.
        if(reTryCount >= RETRY_FAIL){
            //重试失败的最大次数
            callBack.callBack(false, null);
            resetCount();//重置次数
        }else{
            reTryCount++;
            String requestUrl = null;
            // The outer check rejects any type other than 1 or 2 before a request is built, so
            // requestUrl is never null when posted.
            if(blackListType == ADD_TO_BLACK_LIST || blackListType == DELETE_FROM_BLACK_LIST){
                if(blackListType == ADD_TO_BLACK_LIST){
                    requestUrl = webApiUrl+"/User/Hx/AddBlackRelation";
                }else if(blackListType == DELETE_FROM_BLACK_LIST){
                    requestUrl = webApiUrl+"/User/Hx/RemoveBlackRelation";
                }
                // Both names go in the POST as RequestParams fields, not in the URL.
                RequestParams requestParams = new RequestParams();
                requestParams.put("DoctorHxName", DoctorHxName);
                requestParams.put("PatientHxName", PatientHxName);
                HttpRequest request = new HttpRequest(mContext);
                request.postRequest(requestUrl, requestParams, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        Log.i(TAG, "onFailure");
                        if (null != responseBody) {
                            Log.i(TAG, "黑名单失败：" + new String(responseBody));
                        }
                        onBlackList(blackListType,webApiUrl,DoctorHxName,PatientHxName,callBack);//重新调用
                    }
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        Log.i(TAG, "onSuccess");
                        try {
                            if (null != responseBody) {
                                String jsonData = new String(responseBody);
                                Log.i(TAG, "调用黑名单成功：" + jsonData);
                                JSONObject json = JSONObject.parseObject(jsonData);
                                int ErrorCode = json.getInteger("ErrorCode");//返回错误码，0为正确
                                if(ErrorCode == 0) {
                                    // ReturnData is ignored; only ErrorCode 0 decides success.
                                    callBack.callBack(true, null);
                                    resetCount();//重置次数
                                }else{
                                    onBlackList(blackListType,webApiUrl,DoctorHxName,PatientHxName,callBack);//重新调用
                                }
                            } else {
                                onBlackList(blackListType,webApiUrl,DoctorHxName,PatientHxName,callBack);//重新调用
                            }
                        } catch (Exception e) {
                            onBlackList(blackListType,webApiUrl,DoctorHxName,PatientHxName,callBack);//重新调用
                        }
                    }
                });
            }else{
                // An unknown type fails at once without a retry, and the attempt counted above is
                // not reset here.
                Log.i(TAG, "请求类型参数有错");
                callBack.callBack(false, null);
            }
        }
    }

    /**
     * 重置次数
     */
    private void resetCount(){
        reTryCount = 0;
    }
}
