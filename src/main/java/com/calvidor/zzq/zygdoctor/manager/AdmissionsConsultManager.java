/*
 * Fetches one page of admissions consult summaries from a web API and, when the reply parses,
 * swaps the locally cached AdmissionsConsultSummary table for that page. OnInitAdmissionsConsult
 * builds the query and hands it to HttpRequest.getRequest with an anonymous
 * AsyncHttpResponseHandler, so the outcome arrives later in onSuccess or onFailure. The caller
 * learns the result only through ImpWebServiceCallBack: true with "success" once the cache is
 * rewritten, otherwise false with null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.db.AdmissionsConsultSummary;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 医生回复消息接口管理类
 */
public class AdmissionsConsultManager {

    private final String TAG = "AdmissionsConsultManager";
    private Context mContext;

    public AdmissionsConsultManager(Context context) {
        mContext = context;
    }

    /**
     * Sent as the query keys id, pageIndex, pageSize and type; the method returns before any
     * response comes back.
     */
    public void OnInitAdmissionsConsult(String WebApiUrl, int userId, int pageIndex, int pageSize, String type, ImpWebServiceCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("id", userId);
        params.put("pageIndex", pageIndex);
        params.put("pageSize", pageSize);
        params.put("type", type);
        // A final local that the anonymous handler captures.
        final ImpWebServiceCallBack mCallBack = callBack;
        HttpRequest httpRequest = new HttpRequest(mContext);
        Logcat.i(TAG, "请求地址是:" + WebApiUrl);
        httpRequest.getRequest(WebApiUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                //The server receives the return method when the data is successful
                Log.i(TAG, "onSuccess");
                if (responseBody != null) {
                    // Decoded with the platform default charset.
                    String response = new String(responseBody);
                    Logcat.i(TAG, "获取回话列表成功：" + response);
                    // A body that is not a JSON object, or lacks RecordList, is a failure before
                    // the cache is touched.
                    List<AdmissionsConsultSummary> AdmissionsConsultSummaryList;
                    try {
                        JSONArray jsonArray = JSONObject.parseObject(response).getJSONArray("RecordList");
                        // Example: {"RecordList":[{...},{...}]} gives a two-item list, while
                        // {"RecordList":[]} gives an empty list that still wipes the cache and
                        // reports success.
                        AdmissionsConsultSummaryList = JSONArray.parseArray(jsonArray.toJSONString(),AdmissionsConsultSummary.class);
                    } catch (Exception e) {
                        mCallBack.callBack(false, null);
                        return;
                    }
                    // deleteAll runs before saveAll, so the table ends up holding only this page;
                    // rows from earlier pages or calls are gone.
                    DataSupport.deleteAll(AdmissionsConsultSummary.class);
                    DataSupport.saveAll(AdmissionsConsultSummaryList);
                    mCallBack.callBack(true, "success");
                } else {
                    // A reply routed to onSuccess but carrying no body is still reported as
                    // failure.
                    mCallBack.callBack(false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                //Receive the method returned by the server when the connection fails
                Log.i(TAG, "onFailure");
                if(responseBody != null){
                    String response = new String(responseBody);
                    Logcat.i(TAG, "获取回话列表失败：" + response);
                }
                // Whatever the status code, a failed request only logs its body and gives false
                // with null.
                mCallBack.callBack(false,null);
            }
        });
    }
}
