/*
 * Registers a new account by posting the account, a verification value and a password to a web
 * API, and reports the result once through the caller's ImpWebServiceCallBack. The success body is
 * parsed with fastjson, and a ReturnMsg.ErrorCode of 0 means the registration went through. A
 * nonzero code passes ReturnMsg.ErrorMsg up as the message. Every other outcome, whether a
 * transport error, an empty body, a missing envelope or a parse error, reports false with null.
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
 * 注册逻辑的处理
 */
public class RegisgerManager
{

    private final String TAG = "RegisgerManager";
    private Context mContext;

    public RegisgerManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     * Nothing is stored locally on success; the caller gets only true with no message.
     */
    public void OnInitRegisger(String webApiUrl, String Account, String Verification, String Password, final ImpWebServiceCallBack callBack)
    {
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        // Logs the target address on each call before the form is built.
        Logcat.i(TAG, "webApiUrl："+webApiUrl);

        requestParamsMap.put("Verification", Verification);
        requestParamsMap.put("Account", Account);
        requestParamsMap.put("Password", Password);
        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParamsMap, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i(TAG,"onFailure");
                if(responseBody != null)
                {
                    Logcat.i(TAG, "onFailure注册失败："+new String(responseBody));
                }
                callBack.callBack(false, null);//注册失败
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                // Parsing and unboxing errors are caught below and reported as false with null,
                // the same as an empty body.
                try
                {
                    if(responseBody != null)
                    {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "onSuccess注册成功："+jsonData);

                        JSONObject ReturnMsg = JSONObject.parseObject(jsonData).getJSONObject("ReturnMsg");
                        if(ReturnMsg != null)
                        {
                            // Unboxing a missing ErrorCode throws into the catch. For example,
                            // {"ReturnMsg":{"ErrorCode":5,"ErrorMsg":"code expired"}} gives
                            // callBack(false, "code expired").
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");//返回错误码
                            if(ErrorCode == 0)//注册成功
                            {
                                callBack.callBack(true, null);
                            }
                            else//注册失败
                            {
                                String ErrorMsg = ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false, ErrorMsg);
                            }
                        }
                        else
                        {
                            // Reached when the body is valid JSON but carries no ReturnMsg object.
                            callBack.callBack(false, null);//注册异常
                        }
                    }
                    else
                    {
                        callBack.callBack(false, null);//注册异常
                    }
                }
                catch (Exception e)
                {
                    callBack.callBack(false, null);//注册异常
                }
            }
        });
    }
}
