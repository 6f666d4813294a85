/*
 * Fetches a page of consults for a user with a given consultType through an asynchronous GET and
 * passes the raw reply text to a GetConcultCallBack. The method logs the target URL and sends id,
 * pageIndex, pageSize and consultType. It echoes the caller's isNeedNewMsgVoiceAndNotify and
 * sendCurrentMsgHxUserName back unchanged in each callback, whether the request succeeded or not.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

public class TreatmentPayManager {
    private final String TAG = "TreatmentPayManager";
    private Context mContext;
    public TreatmentPayManager(Context context) {
        mContext = context;
    }
    /**
     * Returns immediately and the result arrives later on the handler, so callers get jsonData
     * only once callBack runs.
     */
    public void OnInitAdmissionsConsult(String webApiUrl,int userId, int pageIndex,int pageSize,int consultType, final boolean isNeedNewMsgVoiceAndNotify, final String sendCurrentMsgHxUserName, final GetConcultCallBack callBack) {
        RequestParams params = new RequestParams();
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
                        // Decoded with the platform default charset, since no charset is passed to
                        // the String constructor.
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG,"获取回话列表成功：" + jsonData);
                        callBack.callBack(true,jsonData,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
                    } else {
                        callBack.callBack(false,null,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
                    }
                } catch (Exception e) {
                    // Reached if decoding, logging or callBack itself throws. In the last case
                    // callBack runs twice, the second time with false.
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
     * On failure jsonData is null, so implementations must check isSuccess before parsing.
     */
    public interface GetConcultCallBack{
        public void callBack(boolean isSuccess, String jsonData, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName);
    }
}
