/*
 * Loads the current doctor's profile with an HTTP GET, replaces the stored UserInfo with it, and
 * reports the result through ImpWebServiceCallBack. Success needs a ReturnMsg object whose
 * ErrorCode is 0 and a ReturaData object that maps onto UserInfo. Every other outcome reports
 * false, and no retry is made.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import org.litepal.crud.DataSupport;

public class GetDoctorInfoManager {
    private Context mContext;
    private final String TAG = "GetDoctorInfoManager";

    public GetDoctorInfoManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The message passed to the callback is null in most failure cases. It is the server's
     * ErrorMsg when ErrorCode is nonzero, and "fail" when the response body is null.
     */
    public void OnInitConsult(String webApiUrl, final ImpWebServiceCallBack callBack) {
        Log.i(TAG, "请求的URL是:" + webApiUrl);
        HttpRequest request = new HttpRequest(mContext);
        request.getRequest(webApiUrl, new AsyncHttpResponseHandler() {
            /**
             * 成功回调
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                try {
                    if (responseBody != null) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "onSuccess获取医生信息成功：" + jsonData);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                        if (ReturnMsg != null) {
                            // ErrorCode is unboxed into an int, so a ReturnMsg without it throws.
                            // That exception ends in the catch below, which reports false with a
                            // null message.
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");
                            if (ErrorCode == 0) {
                                JSONObject ReturaData = json.getJSONObject("ReturaData");
                                if (ReturaData != null) {
                                    UserInfo userInfo = JSONObject.parseObject(ReturaData.toString(), UserInfo.class);
                                    // Deleting before saving keeps only the newly received
                                    // UserInfo row, and other code here reads that row with
                                    // findFirst.
                                    DataSupport.deleteAll(UserInfo.class);
                                    userInfo.save();
                                    callBack.callBack(true, null);
                                } else {
                                    callBack.callBack(false, null);
                                }
                            } else {
                                String ErrorMsg = ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false, ErrorMsg);
                            }
                        } else {
                            callBack.callBack(false, null);
                        }
                    } else {
                        callBack.callBack(false, "fail");
                        Logcat.i(TAG, "onSuccess获取医生信息失败");
                    }
                } catch (Exception e) {
                    callBack.callBack(false, null);
                }
            }

            /**
             *  @param statusCode    the status code of the response
             * @param headers       the headers of the HTTP response
             * @param responseBody  the body of the HTTP response from the server
             * @param error         the underlying cause of the failure
             */
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "onFailure");
                if (responseBody != null) {
                    // The failure body is only logged; on an HTTP failure the caller always gets a
                    // null message.
                    Logcat.i(TAG, "onFailure获取医生信息失败：" + new String(responseBody));
                }
                callBack.callBack(false, null);
            }
        });

    }

}
