/*
 * Resets a password by POSTing the mobile number, verification code and new password to the given
 * URL, then tells the callback whether the change went through. The reply is judged by an
 * ErrorCode nested in a ReturnMsg object rather than at the top level. On a non-zero code, the
 * server's ErrorMsg is passed on as the result. One request is made per call, with no retry.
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
 * 功能：获取忘记密码post请求的数据
 */
public class FotGetPwdManager {
    private final String TAG = "FotGetPwdManager";

    private Context mContext;

    public FotGetPwdManager(Context context){
        this.mContext = context;
    }

    public void OnInitFotGetPwd(String webApiUrl, final String moible,String verification, String newPassword, final ImpWebServiceCallBack callBack){
        // The three form fields are gathered in a string map and handed to HttpRequest together.
        Map<String, String> requestParamsMap = new HashMap<>();
        requestParamsMap.put("Verification", verification);
        requestParamsMap.put("Password", newPassword);
        requestParamsMap.put("Mobile", moible);
        HttpRequest request = new HttpRequest(mContext);
        request.postRequest(webApiUrl, requestParamsMap, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG,"onFailure");
                if((null != responseBody)){
                    Logcat.i(TAG, "忘记密码获取失败：" + new String(responseBody));
                }
                callBack.callBack(false, null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try{
                    if ((null != responseBody)) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "忘记密码获取成功：" + jsonData);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                        // A reply without ReturnMsg is treated as a failure with no message.
                        if(ReturnMsg != null){
                            int  ErrorCode = ReturnMsg.getInteger("ErrorCode");
                            if (ErrorCode == 0) {//ErrorCode值=0，表示修改成功
                                // Success passes a null result, so callers should rely on the flag
                                // alone.
                                callBack.callBack(true, null);
                            }else{
                                // ErrorMsg is null if the server omits it, and it is forwarded as
                                // is.
                                String  ErrorMsg= ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false,ErrorMsg );
                            }
                        }else{
                            callBack.callBack(false, null);
                        }
                    }else{
                        callBack.callBack(false,null);
                    }
                }catch(Exception e){
                    // Covers malformed JSON and a missing ErrorCode, which throws when unboxed to
                    // int.
                    callBack.callBack(false, null);
                }
            }
        });
    }
}
