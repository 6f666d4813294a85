/*
 * Asks the server whether a doctor and a patient are in a blacklist relation, and passes the
 * answer to the callback as the text "true" or "false". getBlackList builds a GET URL from the two
 * account names. The response handler calls getBlackList again on a network failure, an empty
 * body, a non-zero ErrorCode or a parse exception. reTryCount on the instance caps this at three
 * requests, after which the callback gets false and null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 功能：获取医生和患者是否处于黑名单中
 */
public class BlackListGetInfoManager {
    private final String TAG = "BlackListGetInfoManager";
    private Context mContext;
    /**
     * These are query-string keys. The second carries the leading ampersand, so both can be
     * concatenated directly after the question mark.
     */
    private final String URL_DOC_ID = "DoctorHxName=";
    private final String URL_PAT_ID = "&PatientHxName=";
    private int reTryCount = 0;  //重试次数
    //重试失败最大次数
    private final int RETRY_FAIL = 3;

    public BlackListGetInfoManager(Context context){
        this.mContext = context;
    }

    public void getBlackList(final String api,final String DoctorHxName, final String PatientHxName, final ImpWebServiceCallBack callBack){
        // Failure is reported to the callback first, and the counter is cleared afterwards.
        if(reTryCount >= RETRY_FAIL){
            //重试失败的最大次数
            callBack.callBack(false, null);
            resetCount();//重置次数
        }else{
            reTryCount++;
            String requestUrl = api + "/User/Hx/IsBlackRelation?"
                    + URL_DOC_ID + DoctorHxName
                    + URL_PAT_ID + PatientHxName;
            HttpRequest request = new HttpRequest(mContext);
            request.getRequest(requestUrl,new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i(TAG, "onFailure");
                    if (null != responseBody) {
                        Log.i(TAG, "黑名单失败：" + new String(responseBody));
                    }
                    getBlackList(api,DoctorHxName , PatientHxName, callBack);//重新调用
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
                                // getBoolean gives a Boolean that is unboxed here, so a missing
                                // ReturnData throws and is retried like any other parse error.
                                boolean ReturnData = json.getBoolean("ReturnData");//返回数据
                                // The success flag only says the call worked; the relation itself
                                // is in the string, for example true becomes "true".
                                String result =String.valueOf(ReturnData);
                                callBack.callBack(true, result);
                                resetCount();//重置次数
                            }else{
                                getBlackList(api,DoctorHxName, PatientHxName, callBack);//重新调用
                            }
                        } else {
                            getBlackList(api,DoctorHxName, PatientHxName, callBack);//重新调用
                        }
                    } catch (Exception e) {
                        getBlackList(api,DoctorHxName, PatientHxName, callBack);//重新调用
                    }
                }
            });
        }
    }

    /**
     * 重置次数
     */
    private void resetCount(){
        reTryCount = 0;
    }
}
