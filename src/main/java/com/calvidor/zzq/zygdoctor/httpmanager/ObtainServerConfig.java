/*
 * Asks the access server for configuration through StringRequest, sending HospitalId and
 * CategoryId as JSON under function code 21004. The success handler flattens the Key/Value list
 * into one JSONObject, and the error handler uses an empty one. Both then call deliver, which
 * checks marker keys to decide whether each of the three config objects is present, and builds
 * each one with fastjson by matching keys to field names.
 */
package com.calvidor.zzq.zygdoctor.httpmanager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.calvidor.common.utils.RequestTools;
import com.android.szxys.common.log.Logcat;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.android.szxys.common.request.StringRequest;
import com.calvidor.zzq.zygdoctor.bean.ConfingKeyValue;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.db.UpgradeConfig;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;

import java.util.List;

/**
 * 从接入服务器获取配置（功能码21004）：应答ReturnData为Key/Value列表，
 * Key为WebApiConfig、HospitalInfo、UpgradeConfig的字段名。三个回调总会各调用一次，没有取到的为null。
 */
public class ObtainServerConfig {
    private static final String TAG = "ObtainServerConfig";
    public static final int FUNCODE_GETWEBCOFIG = 21004;
    private final Context mContext;

    public interface ObtainServerConfigListener {
        void obtainWebApiConfig(WebApiConfig webApiConfig);

        void obtainHospitalInfo(HospitalInfo hospitalInfo);

        void obtainUpdateConfig(UpgradeConfig upgradeConfig);
    }

    public ObtainServerConfig(Context context) {
        mContext = context;
    }

    public void obtain(String webAddress, int hospitalId, int categoryId, final ObtainServerConfigListener listener) {
        JSONObject request = new JSONObject();
        request.put("HospitalId", hospitalId);
        request.put("CategoryId", categoryId);
        // The request JSON is turned into bytes with the platform default charset, then wrapped by
        // RequestTools before it is sent.
        StringRequest.getStringRequestInstance().send(webAddress, 0, FUNCODE_GETWEBCOFIG,
                RequestTools.getRequestBytesForJava(request.toJSONString().getBytes()), new ErrorListener() {
                    @Override
                    public void onErrorResponse(long errorCode) {
                        Logcat.i(TAG, "获取配置失败:" + errorCode);
                        deliver(new JSONObject(), listener);
                    }
                }, new Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject config = new JSONObject();
                        try {
                            JSONObject json = JSONObject.parseObject(response);
                            // Only ErrorCode 0 fills the config. Any other code leaves it empty,
                            // and a missing ReturnMsg throws inside the try, so in both cases all
                            // three callbacks get null.
                            if (json.getJSONObject("ReturnMsg").getIntValue("ErrorCode") == 0) {
                                List<ConfingKeyValue> list = JSONArray.parseArray(json.getString("ReturnData"), ConfingKeyValue.class);
                                for (ConfingKeyValue keyValue : list) {
                                    // If a Key repeats, the last value in the list wins.
                                    config.put(keyValue.getKey(), keyValue.getValue());
                                }
                            }
                        } catch (Exception e) {
                            Logcat.e(TAG, "配置解析失败:" + response, e);
                        }
                        // Called after the try, so a parse failure still reaches the listener,
                        // with whatever entries were added before the failure.
                        deliver(config, listener);
                    }
                });
    }

    private void deliver(JSONObject config, ObtainServerConfigListener listener) {
        // Each object is present only when its marker key is set: a non-empty TCMWebAPI, a
        // non-zero HospitalId (an absent key also reads as 0) and a non-empty UpdateUrl. The
        // callbacks run in this fixed order.
        listener.obtainWebApiConfig(TextUtils.isEmpty(config.getString("TCMWebAPI")) ? null : config.toJavaObject(WebApiConfig.class));
        listener.obtainHospitalInfo(config.getIntValue("HospitalId") == 0 ? null : config.toJavaObject(HospitalInfo.class));
        listener.obtainUpdateConfig(TextUtils.isEmpty(config.getString("UpdateUrl")) ? null : config.toJavaObject(UpgradeConfig.class));
    }
}
