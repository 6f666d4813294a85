/*
 * Sends one chat message record to the server without waiting on the result: save appends a fixed
 * path to the base URL, posts the message fields and only logs the outcome. There is no callback,
 * so callers learn nothing of success or failure. LatAndLog, SendTime and CreateTime are sent as
 * empty strings on every call.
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
 * 保存Hx单聊天数据到服务器
 */
public class SaveHxChatToServerManager {

    private final String TAG = "SaveHxChatToServerManager";
    private Context mContext;

    public SaveHxChatToServerManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     *  保存聊天
     * @param webApiUrl （地址）
     * @param ToUser (发给谁，环信id)
     * @param MsgId  （消息的Id）
     * @param SendUser （环信id）
     * @param MsgType （消息类型）
     * @param MsgContent （消息内容）
     * @param ConsultId （会诊Id）
     */
    public void save(String webApiUrl, String ToUser,String MsgId, String SendUser, String MsgType, String MsgContent, String ConsultId, String AudioLength, String FileName)
    {
        RequestParams requestParams = new RequestParams();
        // webApiUrl is a base address here rather than a full endpoint: a base of X is posted to
        // X/inquiry/Consult/AddChatReocrd.
        String url = webApiUrl + "/inquiry/Consult/AddChatReocrd";
        requestParams.put("ToUser", ToUser);
        requestParams.put("MsgId", MsgId);
        requestParams.put("SendUser", SendUser);
        requestParams.put("MsgType", MsgType);
        requestParams.put("MsgContent", MsgContent);
        requestParams.put("ConsultId", ConsultId);
        requestParams.put("AudioLength", AudioLength);
        requestParams.put("FileName", FileName);
        // These three keys are always present in the form, each with an empty value.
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
                        // The parsed result is not read. Parsing only decides whether the success
                        // line or, through the catch, the exception line is logged, and ErrorCode
                        // is never checked.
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
