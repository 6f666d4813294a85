/*
 * Requests a verification code for a mobile number and returns the code from the server's reply
 * through an ImpWebServiceCallBack. The number is posted as a plain Map through HttpRequest. When
 * the reply's ReturnMsg.ErrorCode is 0, the code is read from the "Verification" field of the
 * "ReturaData" object and passed back with true. Every other outcome gives false with null, so the
 * caller cannot tell them apart: a transport failure, an empty body, a non-zero code, a missing
 * object or a parse error.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 获取验证码Manager
 */
public class VerificationManager {
    private final String TAG = "VerificationManager";
    private Context mContext;
    public VerificationManager(Context context) {
        mContext = context;
    }
    /**
     * Mobile is sent as given, without format checks. HashMap accepts null, so a null Mobile is
     * passed on to HttpRequest.
     */
    public void OnInitVerification(String webApiUrl, String Mobile, final ImpWebServiceCallBack callBack) {
        Logcat.i(TAG,"webApiUrl："+webApiUrl);
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("Mobile", Mobile);
        HttpRequest request = new HttpRequest(mContext);
        // Uses the Map overload of postRequest rather than RequestParams, and how that map is
        // encoded is decided inside HttpRequest.
        request.postRequest(webApiUrl, requestParamsMap, new AsyncHttpResponseHandler() {
            /**
             * On success.
             *
             * @param statusCode
             *            the status code
             * @param headers
             *            the headers
             * @param responseBody
             *            the response body
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try {
                    if (responseBody != null) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG,"获取验证码成功：" + jsonData);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                        if(ReturnMsg!=null){
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");
                            if(ErrorCode == 0){
                                // Reads the key exactly as "ReturaData". If that object is absent,
                                // getJSONObject returns null, the chained getString throws, and
                                // the catch turns it into false.
                                String Verification = json.getJSONObject("ReturaData").getString("Verification");
                                callBack.callBack(true,Verification);
                            }else {
                                // Any non-zero ErrorCode is reported the same way, and the
                                // server's error text is not forwarded.
                                callBack.callBack(false,null);
                            }
                        }else {
                            callBack.callBack(false,null);
                        }
                    } else {
                        callBack.callBack(false,null);
                    }
                } catch (Exception e) {
                    callBack.callBack(false,null);
                }
            }

            /**
             * On failure.
             *
             * @param statusCode
             *            the status code
             * @param headers
             *            the headers
             * @param responseBody
             *            the response body
             * @param error
             *            the error
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only the status code is logged here, and the Throwable is neither logged nor
                // passed on.
                Log.i(TAG, "onFailure:"+statusCode);
                if (responseBody != null) {
                    Logcat.i(TAG, "onFailure获取验证码失败：" + new String(responseBody));
                }
                callBack.callBack(false,null);
            }
        });
    }
}
