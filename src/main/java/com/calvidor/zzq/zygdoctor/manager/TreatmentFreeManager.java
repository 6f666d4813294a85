/*
 * Fetches one page of consult list data for a user with a GET through HttpRequest and hands the
 * raw JSON text to a GetConcultCallBack without parsing it. The caller's
 * isNeedNewMsgVoiceAndNotify flag and sendCurrentMsgHxUserName are captured as finals and echoed
 * back unchanged in every callback. This lets the receiver act on them once the asynchronous reply
 * arrives.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

public class TreatmentFreeManager {
    private final String TAG = "TreatmentFreeManager";
    private Context mContext;
    public TreatmentFreeManager(Context context) {
        mContext = context;
    }
    public void OnInitDoctorConsult(String webApiUrl,int userId, int pageIndex,int pageSize,int consultType,final boolean isNeedNewMsgVoiceAndNotify, final String sendCurrentMsgHxUserName, final GetConcultCallBack callBack) {
        RequestParams params = new RequestParams();
        // The user id is sent under the key "id". pageIndex, pageSize and consultType go
        // unchanged, so any paging limits are whatever the server applies.
        params.put("id",userId);
        params.put("pageIndex",pageIndex);
        params.put("pageSize",pageSize);
        params.put("consultType",consultType);
        HttpRequest request = new HttpRequest(mContext);
        Logcat.i(TAG,"请求地址是:"+webApiUrl);
        request.getRequest(webApiUrl,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try {
                    if (responseBody != null) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG,"获取回话列表成功：" + jsonData);
                        // Success here only means a non-null body, so an error payload from the
                        // server still arrives as true with its JSON text.
                        callBack.callBack(true,jsonData,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
                    } else {
                        callBack.callBack(false,null,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
                    }
                } catch (Exception e) {
                    // Reached if decoding, logging or callBack throws. If callBack throws while
                    // handling the true case, it is called again with false and null.
                    callBack.callBack(false,null,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG,"onFailure");
                if (responseBody != null) {
                    Logcat.i(TAG,"获取回话列表失败：" + new String(responseBody));
                }
                callBack.callBack(false,null,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
            }
        });
    }
    /**
     * Implemented by the caller. jsonData is null whenever isSuccess is false, so implementations
     * must check the flag before parsing.
     */
    public interface GetConcultCallBack{
        public void callBack(boolean isSuccess, String jsonData,boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName);
    }
}
