/*
 * Retrieves address configuration for a hospital from a server and stores it locally as a single
 * TCMConfigInfo record. OnInit builds a JSON request body for the hospital id and sends it through
 * the shared StringRequest with function code 21004. A non-empty reply goes to parseJsonData,
 * which maps the known keys of the ReturnData list onto a new TCMConfigInfo and replaces every
 * stored TCMConfigInfo row with it through LitePal. Only after that save succeeds does it store
 * the OAuth address through TokenManager and report true; every other path reports false with
 * null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.android.szxys.common.request.ErrorListener;
import com.android.szxys.common.request.Listener;
import com.android.szxys.common.request.StringRequest;
import com.android.calvidor.common.utils.RequestTools;
import com.calvidor.zzq.zygdoctor.bean.ConfingKeyValue;
import com.calvidor.zzq.zygdoctor.db.TCMConfigInfo;
import com.calvidor.zzq.zygdoctor.httpmanager.TokenManager;

import java.util.List;

import org.litepal.crud.DataSupport;

public class WebConfigaddressManager {
    private final String TAG = "WebConfigaddressManager";
    /**
     * Function code passed to StringRequest.send to select the configuration request.
     */
    private final int FUNCODE_GETWEBCOFIG = 21004;          //获取配置信息
    /**
     * The four key names from here down are compared case-insensitively against each entry's key
     * in parseJsonData.
     */
    private final String STR_TCMWEBAPI="TCMWebAPI";
    private final String STR_TCMOAUTHAPI="TCMOAuthAPI";
    private final String STR_TCMIMAPI="TCMIMAPI";
    private final String STR_TCMDoctorUrl="TCMDoctorUrl";
    private Context mContext;

    public WebConfigaddressManager(Context context) {
        mContext = context;
    }

    /**
     * The mContext parameter shadows the field, and it is this parameter that reaches
     * parseJsonData and TokenManager. The result comes back asynchronously through callBack, never
     * as a return value.
     */
    public void OnInit(final Context mContext, String strWebAddress, int hospitalId, final ImpWebServiceCallBack callBack) {
        // getRequestData returns null if building the JSON throws JSONException, and that null is
        // then handed to send as is.
        byte[] RequestData = getRequestData(hospitalId);
        StringRequest reqeust = StringRequest.getStringRequestInstance();
        reqeust.send(strWebAddress, 0, FUNCODE_GETWEBCOFIG, RequestData, new ErrorListener() {
            @Override
            public void onErrorResponse(long errorCode) {
                Logcat.i(TAG, "接入服务器获取toke，WebApi地址失败！" + errorCode);
                callBack.callBack(false,null);
            }
        }, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty or null response is reported as failure without attempting to parse it.
                if (!TextUtils.isEmpty(response)) {
                    Logcat.i(TAG, "解析的数据是：" + response);
                    parseJsonData(mContext, response,callBack);
                } else {
                    callBack.callBack(false,null);
                }
            }
        });
    }

    /**
     * 获取请求数据内容
     *
     * @param hospitalId 传入参数机构Id
     * @return byte[]
     */
    private byte[] getRequestData(int hospitalId) {
        JSONObject jsonObject = null;
        byte[] requestBytesForJava = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("HospitalId",hospitalId);
            // CategoryId is fixed to 2 for every request, so only HospitalId varies between calls.
            jsonObject.put("CategoryId",2);
            byte[] requestJsonDataBytes = jsonObject.toString().getBytes();
            // The JSON bytes go through RequestTools.getRequestBytesForJava, and its result is
            // what send receives.
            requestBytesForJava = RequestTools.getRequestBytesForJava(requestJsonDataBytes);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBytesForJava;
    }

    private void parseJsonData(Context mContext, String jsonData, ImpWebServiceCallBack callBack) {
        try {
            JSONObject json = JSONObject.parseObject(jsonData);
            // A missing ReturnMsg throws NullPointerException, which the catch reports as failure.
            int ErrorCode = json.getJSONObject("ReturnMsg").getInteger("ErrorCode");
            // When ErrorCode is not 0, or the list is empty, the result is false.
            if (ErrorCode == 0) {
                JSONArray jsonArray = json.getJSONArray("ReturnData");
                // The array is serialised back to text and parsed again into ConfingKeyValue
                // objects. If ReturnData is absent, jsonArray is null, and the call throws into
                // the catch.
                List<ConfingKeyValue> ConfingKeyValueList = JSONArray.parseArray(jsonArray.toJSONString(), ConfingKeyValue.class);
                if (ConfingKeyValueList != null && ConfingKeyValueList.size() > 0) {
                    TCMConfigInfo tcmConfigInfo = new TCMConfigInfo();
                    // Unknown keys are ignored, and a key that appears twice lets the later value
                    // overwrite the earlier one. A key that never appears leaves that field at the
                    // new object's default, and a null key throws in equalsIgnoreCase and ends in
                    // the catch.
                    for (int i = 0; i < ConfingKeyValueList.size(); i++) {
                        ConfingKeyValue config = ConfingKeyValueList.get(i);
                        String key = config.getKey();
                        if (key.equalsIgnoreCase(STR_TCMWEBAPI)) {
                            tcmConfigInfo.setTCMWebAPI(config.getValue());
                        } else if (key.equalsIgnoreCase(STR_TCMOAUTHAPI)) {
                            tcmConfigInfo.setTCMOAuthAPI(config.getValue());
                        } else if (key.equalsIgnoreCase(STR_TCMIMAPI)) {
                            tcmConfigInfo.setTCMIMAPI(config.getValue());
                        } else if (key.equalsIgnoreCase(STR_TCMDoctorUrl)) {
                            tcmConfigInfo.setTCMDoctorUrl(config.getValue());
                        }
                    }

                    // Deleting first leaves exactly one config row after a successful save. If
                    // save then fails, the table is left empty and false is reported.
                    DataSupport.deleteAll(TCMConfigInfo.class);
                    boolean issave = tcmConfigInfo.save();
                    if (issave) {
                        Logcat.i(TAG, "保存配置信息成功");
                        // Runs only after the save succeeds, so the token address is stored only
                        // from a config that was persisted.
                        TokenManager.saveTokenUrl(mContext,tcmConfigInfo.getTCMOAuthAPI());
                        callBack.callBack(true,null);
                    } else {
                        Logcat.i(TAG, "保存配置信息失败");
                        callBack.callBack(false,null);
                    }
                } else {
                    callBack.callBack(false,null);
                }
            } else {
                callBack.callBack(false,null);
            }
        } catch (Exception e) {
            // Any exception in parsing, mapping or saving, including from the steps above, ends
            // here with false and null.
            e.printStackTrace();
            Logcat.i(TAG, "解析异常获取配置信息失败");
            callBack.callBack(false,null);
        }
    }
}
