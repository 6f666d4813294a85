/*
 * Registers a user with Hx through a web API, then stores the returned HxUserName as the ImId of
 * the local UserInfo record. The request carries the user id, a fixed user type, and the user's IM
 * name and nickname. The reply is read as a flat object with ErrorCode, ErrorMsg and ReturnData at
 * the top level, with no ReturnMsg envelope around them. On ErrorCode 0 with ReturnData present,
 * all local UserInfo rows are deleted and the passed-in userInfo is saved with its new ImId before
 * the caller gets true. Every other path calls back false, with the server's ErrorMsg only when
 * ErrorCode is nonzero.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.litepal.crud.DataSupport;

/**
 * 注册环信操作
 */
public class RegisterHxManager {

    private final String TAG = "RegisterHxManager";
    private Context mContext;
    /**
     * Sent as UserType on every call, whatever the user passed in.
     */
    private final String DoctorType = "1";//医生类型统一可以传1

    public RegisterHxManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     * 注册环信
     */
    public void OnRegisterHx(String webApiUrl, final UserInfo userInfo, final ImpWebServiceCallBack callBack)
    {
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put("UserId",  String.valueOf(userInfo.getUserId()));
        requestParamsMap.put("UserType",  DoctorType);
        // Concatenating with an empty string turns a null name into the text "null", so the map
        // never holds a null value.
        requestParamsMap.put("UserName",  ""+userInfo.getImName());
        requestParamsMap.put("NickName",  ""+userInfo.getNickName());
        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParamsMap, new AsyncHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i(TAG,"onFailure");
                if(responseBody != null)
                {
                    Logcat.i(TAG, "环信用户注册失败："+new String(responseBody));
                }
                callBack.callBack(false, null);//获取失败

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                if(responseBody != null)
                {
                    try
                    {
                        String jsonData = new String(responseBody);
                        Logcat.i(TAG, "环信用户注册成功："+jsonData);

                        JSONObject json = JSONObject.parseObject(jsonData);
                        // A body without a top-level ErrorCode throws on unboxing and ends in the
                        // catch as false with null.
                        int ErrorCode = json.getInteger("ErrorCode");
                        if(ErrorCode == 0)
                        {
                            //获取成功
                            JSONObject ReturnData = json.getJSONObject("ReturnData");
                            // With no ReturnData, the call fails before any local row is deleted.
                            if(ReturnData != null)
                            {
                                String ImId = ReturnData.getString("HxUserName");
                                //将已经获取的环信Id更新到本地,先删除
                                DataSupport.deleteAll(UserInfo.class);
                                // setImId changes the caller's own object in place, so the
                                // caller's reference also carries the new ImId.
                                userInfo.setImId(ImId);
                                userInfo.save();
                                Log.i(TAG, "保存新建环信账号成功");
                                callBack.callBack(true, null);//获取成功
                            }
                            else
                            {
                                callBack.callBack(false, null);//获取失败
                            }
                        }
                        else
                        {
                            // Only this path passes server text up to the caller; the other
                            // failure paths pass null.
                            String ErrorMsg = json.getString("ErrorMsg");
                            callBack.callBack(false, ErrorMsg);//获取失败
                        }
                    }
                    catch (Exception e)
                    {
                        callBack.callBack(false, null);//获取失败
                    }
                }
                else
                {
                    callBack.callBack(false, null);//获取失败
                }
            }
        });
    }
}
