/*
 * Sends one group chat message record to the server without waiting on the result: save appends a
 * fixed path to the base URL, posts the message and group fields and only logs the outcome. No
 * callback is taken, so callers cannot learn whether the record was stored. The sender type is
 * always 2, and LatAndLog, SendTime and CreateTime are always posted empty.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 保存Hx群聊天数据到服务器
 */
public class SaveHxGroupChatToServerManager {

    private final String TAG = "SaveHxGroupChatToServerManager";
    private Context mContext;

    public SaveHxGroupChatToServerManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     * All arguments are placed into the form as given; none is checked or changed first.
     */
    public void save(String webApiUrl,String MsgId,String SendUser, String SendUserId,String HxGroupId,String RecallhxGroupId, String PharmacyServiceId, String MsgType, String MsgContent,String AudioLength,String FileName)
    {
        RequestParams requestParams = new RequestParams();
        // As with the single-chat save, webApiUrl is a base: a base of X is posted to
        // X/inquiry/Consult/AddChatGroupReocrd.
        String url = webApiUrl + "/inquiry/Consult/AddChatGroupReocrd";

        requestParams.put("MsgId", MsgId);
        requestParams.put("SendUser", SendUser);
        // The sender type is the fixed number 2 for every message saved through this method;
        // RequestParams sends it as text.
        requestParams.put("SendUserType", 2);
        requestParams.put("SendUserId", SendUserId);
        requestParams.put("HxGroupId", HxGroupId);
        requestParams.put("RecallhxGroupId", RecallhxGroupId);
        requestParams.put("PharmacyServiceId", PharmacyServiceId);
        requestParams.put("MsgType", MsgType);
        requestParams.put("MsgContent", MsgContent);
        requestParams.put("AudioLength", AudioLength);
        requestParams.put("FileName", FileName);
        // These keys are posted with empty values on every call.
        requestParams.put("LatAndLog", "");
        requestParams.put("SendTime", "");
        requestParams.put("CreateTime", "");

        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Logcat.i(TAG,"onfail:请求失败");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try
                {
                    if(responseBody != null)
                    {
                        String jsonData = new String(responseBody);
                        // The result is discarded. A body that is not JSON goes to the catch and
                        // logs the exception line, while any JSON object logs success without a
                        // look at its ErrorCode.
                        JSONObject.parseObject(jsonData);
                        Logcat.i(TAG,"onSuccess:成功");
                    }
                    else
                    {
                        Logcat.i(TAG,"onSuccess:返回数据为空");
                    }
                }
                catch (Exception e)
                {
                    Logcat.i(TAG,"onSuccess:异常");
                }
            }

        });
    }
}
