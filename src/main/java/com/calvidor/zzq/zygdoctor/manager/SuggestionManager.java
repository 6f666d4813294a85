/*
 * Submits a suggestion to a web API and reports the outcome through an ImpWebServiceCallBack. The
 * four fields go out as a POST through HttpRequest, and the anonymous handler turns the reply into
 * a callback call. A reply whose ReturnMsg.ErrorCode is 0 gives true with null, and any other code
 * gives false with the server's ErrorMsg. A transport failure, an empty body, a missing ReturnMsg
 * or a parse error gives false with null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

public class SuggestionManager {
    private final String TAG = "SuggestionManager";
    /**
     * Used only to build an HttpRequest for each call, and stored as given by the constructor.
     */
    private Context mContext;
    public SuggestionManager(Context context) {
        mContext = context;
    }
    public void OnInitSuggest(String webApiUrl,int UserId, String Account, int sugType, String Content, final ImpWebServiceCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("UserId",UserId);
        params.put("Account",Account);
        params.put("sugType",sugType);
        params.put("Content",Content);
        HttpRequest request = new HttpRequest(mContext);
        // The request runs asynchronously, so this method returns at once and the result reaches
        // the caller only through callBack.
        request.postRequest(webApiUrl,params,new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try {
                    if (responseBody != null) {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG,"onSuccess提交成功：" + jsonData);
                        JSONObject json = JSONObject.parseObject(jsonData);
                        JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
                        if(ReturnMsg!=null){
                            // getInteger returns an Integer, so if ErrorCode is absent, unboxing
                            // it throws and the catch below reports false with null.
                            int ErrorCode = ReturnMsg.getInteger("ErrorCode");
                            if(ErrorCode == 0){
                                callBack.callBack(true,null);
                            }else {
                                String ErrorMsg = ReturnMsg.getString("ErrorMsg");
                                callBack.callBack(false,ErrorMsg);
                            }
                        }else {
                            callBack.callBack(false,null);
                        }
                    } else {
                        callBack.callBack(false,null);
                    }
                } catch (Exception e) {
                    // Also reached when callBack itself throws in one of the branches above, in
                    // which case callBack is called a second time, with false.
                    callBack.callBack(false,null);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG,"onFailure");
                if (responseBody != null) {
                    Logcat.i(TAG,"onFailure提交失败：" + new String(responseBody));
                }
                // The status code and Throwable are not passed on, so the caller sees only false
                // with null.
                callBack.callBack(false,null);
            }
        });
    }
}
