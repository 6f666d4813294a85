/*
 * Changes a user's password by posting the account with the old and new passwords, and reports the
 * outcome once through the caller's ImpWebServiceCallBack. The reply body is parsed with fastjson,
 * and a ReturnMsg.ErrorCode of 0 means success. Any other code passes ReturnMsg.ErrorMsg up as the
 * message. Transport errors, an empty body, a missing envelope and parse errors all end in
 * callBack(false, null), so a null message marks an error with no server text.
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
 * 修改密码逻辑的处理
 */
public class ModfiyPwdManager {

    private final String TAG = "ModfiyPwdManager";
    private Context mContext;

    public ModfiyPwdManager(Context hContext)
    {
        this.mContext = hContext;
    }
    /**
     * 修改密码
     */
    public void OnInitModfiyPwd(String webApiUrl, String Acount, String OldPassword, String NewPassword, final ImpWebServiceCallBack callBack)
    {
        // Each call builds its own form and HttpRequest, so repeated changes do not share state.
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("OldPassword", OldPassword);
        requestParamsMap.put("NewPassword", NewPassword);
        requestParamsMap.put("Acount", Acount);
        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParamsMap, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i(TAG,"onFailure");
                if(responseBody != null)
                {
                    Logcat.i(TAG,"修改密码获取失败："+new String(responseBody));
                }
                callBack.callBack(false, null);//修改失败
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                // The try covers both parsing and unboxing. A body that is not a JSON object, or a
                // ReturnMsg without ErrorCode, throws and is reported as false with null.
                try
                {
                    if(responseBody != null)
                    {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG,"修改密码获取成功："+jsonData);

                        JSONObject ReturnMsg = JSONObject.parseObject(jsonData).getJSONObject("ReturnMsg");
                        if(ReturnMsg != null)
                        {
                            // For example, {"ReturnMsg":{"ErrorCode":0}} gives callBack(true,
                            // null), and {"ReturnMsg":{"ErrorCode":1,"ErrorMsg":"wrong"}} gives
                            // callBack(false, "wrong").
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");//返回错误码
                            if(ErrorCode == 0)//修改成功
                            {
                                callBack.callBack(true, null);
                            }
                            else//修改失败
                            {
                                String ErrorMsg = ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false, ErrorMsg);
                            }
                        }
                        else
                        {
                            // A body that is valid JSON but has no ReturnMsg object lands here.
                            callBack.callBack(false, null);//修改异常
                        }
                    }
                    else
                    {
                        callBack.callBack(false, null);//修改异常
                    }
                }
                catch (Exception e)
                {
                    callBack.callBack(false, null);//修改异常
                }
            }
        });
    }
}
