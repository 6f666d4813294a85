/*
 * Fetches the blacklist for one doctor account with a GET request and joins the PatientHxName of
 * every returned entry into one comma-separated string for the callback. On a network failure, a
 * missing body, a non-zero ErrorCode or a parse exception, the response handler calls
 * getAllBlackList again. reTryCount, kept on the instance, caps this at three requests. A success
 * reports true and clears the counter.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

/**
 * 功能：获取黑名单列表
 */
public class BlackListGetAllManager {
    private final String TAG = "BlackListGetAllManager";
    /**
     * Lives on the instance, so overlapping calls on one manager share this counter.
     */
    private int reTryCount = 0;  //重试次数
    //重试失败最大次数
    private final int RETRY_FAIL = 3;

    private Context mContext;

    public BlackListGetAllManager(Context context){
        this.mContext = context;
    }

    public void getAllBlackList(final String webApiUrl, final String DoctorHxName, final ImpWebServiceCallBack callBack){
        // Trace: the first call raises the count from 0 to 1 and sends. Each failure calls back
        // in, taking it from 1 to 2 and then from 2 to 3. The fourth call sees 3 and reports
        // failure, so three HTTP attempts are made in total.
        if(reTryCount >= RETRY_FAIL){
            //重试失败的最大次数
            // The reset comes before the callback, so a new request started from inside the
            // callback gets its own three attempts.
            resetCount();//重置次数
            callBack.callBack(false, null);
        }else{
            reTryCount++;
            final String requestUrl = webApiUrl+"/User/Hx/GetBlackListByDoctorHxName?DoctorHxName="+DoctorHxName;
           HttpRequest request = new HttpRequest(mContext);
            request.getRequest(requestUrl, new AsyncHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Log.i(TAG, "onFailure");
                    if (null != responseBody) {
                        Log.i(TAG, "黑名单失败：" + new String(responseBody));
                    }
                    getAllBlackList(webApiUrl,DoctorHxName,callBack);//重新调用
                }
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    Log.i(TAG, "onSuccess");
                    try {
                        if (null != responseBody) {
                            String jsonData = new String(responseBody);
                            Log.i(TAG, "调用黑名单成功：" + jsonData);
                            JSONObject json = JSONObject.parseObject(jsonData);
                            // getInteger returns an Integer, so a missing ErrorCode throws when
                            // unboxed and the catch below retries.
                            int ErrorCode = json.getInteger("ErrorCode");//返回错误码，0为正确
                            if(ErrorCode == 0) {
                                JSONArray ReturnData = json.getJSONArray("ReturnData");//返回数据
                                StringBuilder sb = new StringBuilder();
                                // Example: entries with PatientHxName a and b give "a,b", with no
                                // trailing comma. An empty array yields no names and still reports
                                // true.
                                for(int i=0 ; i<ReturnData.size();i++){
                                    String key = ((JSONObject)ReturnData.get(i)).getString("PatientHxName");
                                    sb.append(key);
                                    if (i < ReturnData.size()-1)
                                        sb.append(",");
                                }
                                // callBack runs inside the try, so an exception it throws lands in
                                // the catch and starts another attempt before the counter is
                                // reset.
                                callBack.callBack(true, sb.toString());
                                resetCount();//重置次数
                            }else{
                                getAllBlackList(webApiUrl,DoctorHxName,callBack);//重新调用
                            }
                        } else {
                            getAllBlackList(webApiUrl,DoctorHxName,callBack);//重新调用
                        }
                    } catch (Exception e) {
                        getAllBlackList(webApiUrl,DoctorHxName,callBack);//重新调用
                    }
                }
            });
        }
    }

    /**
     * 重置次数
     */
    private void resetCount(){
        reTryCount = 0;
    }
}
