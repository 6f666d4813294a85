/*
 * Tells the web API about a consultation by posting its ConsultID, then reports the result to the
 * caller. The reply is read as a flat object, and a top-level ErrorCode of 0 means success. Each
 * callback carries a fixed message, never null and never text from the server.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 通知后台会诊有未关注信息接口
 */
public class SendPayAttentionStatusToBackgroundManager {

    private final String TAG = "SendPayAttentionStatusToBackgroundManager";
    private Context mContext;

    public SendPayAttentionStatusToBackgroundManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     * 改变会诊的未读信息
     */
    public void sendStatus(String webApiUrl, final int ConsultID, final ImpWebServiceCallBack callBack)
    {
        RequestParams requestParams = new RequestParams();
        // The int ID goes into the form as its text form through RequestParams.
        requestParams.put("ConsultID", ConsultID);

        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                // A transport error, whatever its status, gives the same message as a nonzero
                // ErrorCode, so the caller cannot tell the two apart by text.
                callBack.callBack(false, "请求出错");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try
                {
                    if(responseBody != null)
                    {
                        String jsonData = new String(responseBody);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        // A missing ErrorCode throws on unboxing, and the catch reports it with
                        // its own message. For example, {"ErrorCode":0} gives callBack(true,
                        // "成功").
                        int ErrorCode = json.getInteger("ErrorCode");
                        if(ErrorCode == 0)
                        {
                            //成功
                            callBack.callBack(true, "成功");
                        }
                        else
                        {
                            callBack.callBack(false, "请求出错");
                        }
                    }
                    else
                    {
                        // Reached when the response arrives with no body at all.
                        callBack.callBack(false, "返回数据为null");
                    }
                }
                catch (Exception e)
                {
                    callBack.callBack(false, "异常");
                }
            }

        });
    }

}
