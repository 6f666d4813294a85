/*
 * Downloads the hospital list through the shared StringRequest sender, stores it as the full set
 * of HospitalInfo rows, and reports through ImpWebServiceCallBack. The response's ReturnData array
 * is mapped to HospitalInfo objects. Only a non-empty list replaces the stored rows, and every
 * failure reports false with a null message.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.android.szxys.common.request.StringRequest;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;

import java.util.List;

import org.litepal.crud.DataSupport;

public class HospitalInfoManager {
    private Context mContext;
    /**
     * Function code sent as the third argument of every send call made here.
     */
    public static final int FUNCODE_HOSPITALID = 21003;
    private final String TAG = "HospitalInfoManager";

    public HospitalInfoManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Errors from the sender arrive in onErrorResponse with a numeric code. That code is only
     * logged, so callers cannot tell one failure from another.
     */
    public void OnInitHospitalInfoList(String webAddress, final ImpWebServiceCallBack callBack) {
        StringRequest stringRequest = StringRequest.getStringRequestInstance();
        stringRequest.send(webAddress,
                0,
                FUNCODE_HOSPITALID,
                null,
                new ErrorListener() {
                    @Override
                    public void onErrorResponse(long errorCode) {
                        Logcat.i(TAG, "获取医院列表信息失败响应码....." + errorCode);
                        callBack.callBack(false, null);
                    }
                }, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                Logcat.i(TAG, "获取医院列表信息:" + response);
                                JSONObject jsonObject = JSONObject.parseObject(response);
                                // A response without ReturnData makes toJSONString throw on null,
                                // and the catch turns that into a plain failure.
                                JSONArray jsonArray = jsonObject.getJSONArray("ReturnData");
                                List<HospitalInfo> hospList = JSONArray.parseArray(jsonArray.toJSONString(), HospitalInfo.class);
                                // An empty or missing list reports failure and leaves the stored
                                // hospitals untouched, because rows are deleted only on this
                                // branch.
                                if (hospList != null && hospList.size() > 0) {
                                    DataSupport.deleteAll(HospitalInfo.class);
                                    DataSupport.saveAll(hospList);
                                    callBack.callBack(true, null);
                                } else {
                                    callBack.callBack(false, null);
                                }
                            } else {
                                callBack.callBack(false, null);
                            }
                        } catch (Exception e) {
                            callBack.callBack(false, null);
                        }
                    }
                });
    }

}
