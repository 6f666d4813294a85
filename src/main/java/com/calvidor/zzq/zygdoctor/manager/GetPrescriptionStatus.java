/*
 * Fetches the payment status of a prescription with an HTTP GET, stores it as the only
 * PresrciptionStatusBean row, and reports through ImpWebServiceCallBack. Unlike the fee request, a
 * failure is reported at once without a retry. The message comes from the server's ErrorMsg, the
 * failure body or a fixed text.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.db.PresrciptionStatusBean;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import org.litepal.crud.DataSupport;

public class GetPrescriptionStatus {
    private Context mContext;
    private final String TAG = "GetPrescriptionStatus";

    public GetPrescriptionStatus(Context context) {
        this.mContext = context;
    }

    public void getPrescription(String webUrl, final ImpWebServiceCallBack callBack) {
        HttpRequest request = new HttpRequest(this.mContext);
        request.getRequest(webUrl, new AsyncHttpResponseHandler() {
            /**
             * 成功回调
             */
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                try {
                    if (responseBody != null) {
                        String receiveString = new String(responseBody);
                        JSONObject customContentJsonObject = JSONObject.parseObject(receiveString);
                        Integer ErrorCode = customContentJsonObject.getInteger("ErrorCode");
                        // A missing ErrorCode counts as an error, so the server's ErrorMsg is
                        // passed on, and that message may be null.
                        if (ErrorCode != null && ErrorCode == 0) {
                            JSONObject ReturnData = customContentJsonObject.getJSONObject("ReturnData");
                            // When ReturnData is absent, toJSONString is called on null. The
                            // resulting exception is reported through the catch with the fixed
                            // exception message.
                            PresrciptionStatusBean psb =JSONObject.parseObject(ReturnData.toJSONString(), PresrciptionStatusBean.class);
                            // Clearing the table first keeps only the latest status row.
                            DataSupport.deleteAll(PresrciptionStatusBean.class);
                            psb.save();
                            callBack.callBack(true, null);
                        } else {
                            String ErrorMsg = customContentJsonObject.getString("ErrorMsg");
                            callBack.callBack(false, ErrorMsg);
                        }
                    } else {
                        callBack.callBack(false, "获取处方的支付状态失败:返回数据为空");
                    }
                } catch (Exception e) {
                    callBack.callBack(false, "获取处方的支付状态失败:异常");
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
                // The raw failure body, if there is one, is appended to the fixed prefix so the
                // caller sees the server's text.
                if (responseBody != null) {
                    String msg = new String(responseBody);
                    callBack.callBack(false, "获取处方的支付状态失败：" + msg);
                } else {
                    callBack.callBack(false, "获取处方的支付状态失败：onFailure错误");
                }
            }
        });
    }


}
