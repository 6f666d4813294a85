/*
 * Requests one page of doctor consult summaries and, if the reply parses, replaces the local
 * ConsultSummary table with it. OnInitDoctorConsult sends id, pageIndex, pageSize and type through
 * HttpRequest.getRequest, and the anonymous AsyncHttpResponseHandler later decides the outcome in
 * onSuccess or onFailure. Results reach the caller only through ImpWebServiceCallBack, as true
 * with "success" or false with null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.db.ConsultSummary;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 医生咨询会话列表接口管理类
 */
public class DoctorConsultManager {

    private final String TAG = "DoctorConsultManager";
    private Context mContext;

    public DoctorConsultManager(Context context) {
        mContext = context;
    }

    /**
     * Returns at once; the answer comes only through callBack once the request completes.
     */
    public void OnInitDoctorConsult(String WebApiUrl, int userId, int pageIndex, int pageSize, String type, ImpWebServiceCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("id", userId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("type", type);
        // Final copy so the anonymous handler can reach the callback.
        final ImpWebServiceCallBack mCallBack = callBack;
        HttpRequest httpRequest = new HttpRequest(mContext);
        Logcat.i(TAG, "请求地址是:" + WebApiUrl);
        httpRequest.getRequest(WebApiUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(TAG, "onFailure");
                if(responseBody != null){
                    String response = new String(responseBody);
                    Logcat.i(TAG, "获取回话列表失败：" + response);
                }
                // The status code and error are not passed on, so the caller cannot tell a network
                // error from a server error.
                mCallBack.callBack(false,null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG, "onSuccess");
                if (responseBody != null) {
                    // Bytes are turned into text with the platform default charset.
                    String response = new String(responseBody);
                    Logcat.i(TAG, "获取回话列表成功：" + response);
                    // A missing RecordList or non-object body is a failure, before deleteAll, so
                    // the old cache survives.
                    List<ConsultSummary> ConsultSummaryList;
                    try {
                        JSONArray jsonArray = JSONObject.parseObject(response).getJSONArray("RecordList");
                        // Each element of RecordList is mapped onto a ConsultSummary by field
                        // name, so an array of three objects yields three rows to save.
                        ConsultSummaryList = JSONArray.parseArray(jsonArray.toJSONString(),ConsultSummary.class);
                    } catch (Exception e) {
                        mCallBack.callBack(false, null);
                        return;
                    }
                    // replace the cached list with the fresh one
                    DataSupport.deleteAll(ConsultSummary.class);
                    // Because deleteAll comes first, an empty RecordList leaves the table empty
                    // yet still reports success.
                    DataSupport.saveAll(ConsultSummaryList);
                    mCallBack.callBack(true, "success");
                } else {
                    // No body on the success path counts as failure.
                    mCallBack.callBack(false, null);
                }
            }
        });
    }
}
