/*
 * Logs a user in by posting the account and password to a web API, then turns the reply into one
 * true/false result with an optional message on the caller's ImpWebServiceCallBack.
 * OnInitLoginManager builds the form and gives HttpRequest a JSON handler. Transport failures
 * report straight back to the caller, while a JSON-object success body goes on to parseJsonData.
 * That method reads the ReturnMsg envelope and, when ErrorCode is 0, replaces the UserInfo rows
 * LitePal holds with the user from the reply. A null message in the callback marks an error with
 * no server text to show.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.android.szxys.common.log.Logcat;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 登陆逻辑的处理
 */
public class LoginManager {

    private final String TAG = "LoginManager";
    private Context mContext;

    /**
     * Form field names under which the credentials go into the login post body.
     */
    public static final String KEY_ACCOUNT = "Account";
    public static final String KEY_PASSWORD = "Password";

    public LoginManager(Context hContext)
    {
        // The context is used only to build a new HttpRequest on each login call.
        this.mContext = hContext;
    }
    /**
     * 登陆
     */
    public void OnInitLoginManager(String webApiUrl,String Account, String Password, final ImpWebServiceCallBack callBack)
    {
        // A new map and HttpRequest are built on each call, so separate logins share no request
        // state.
        Map<String, String> requestParamsMap = new HashMap<String, String>();
        requestParamsMap.put(KEY_ACCOUNT, Account);
        requestParamsMap.put(KEY_PASSWORD, Password);
        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParamsMap, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.i(TAG,"onFailure");
                if(errorResponse != null)
                {
                    Logcat.i(TAG,"登陆失败："+errorResponse.toString());
                    callBack.callBack(false, errorResponse.toString());//登陆失败
                }
                else
                {
                    callBack.callBack(false, null);//登录异常
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.i(TAG,"onFailure");
                if(responseString != null)
                {
                    Logcat.i(TAG,"登陆失败："+responseString);
                    callBack.callBack(false, responseString);//登陆失败
                }
                else
                {
                    callBack.callBack(false, null);//登录异常
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.i(TAG,"onSuccess");
                if(response != null)
                {
                    Logcat.i(TAG,"登陆成功："+response.toString());
                    parseJsonData(response.toString(), callBack);
                }
                else
                {
                    callBack.callBack(false, null);//登录异常
                }
            }
        });
    }

    /*
    *  解析返回的数据
    */
    public void parseJsonData(String jsonData, ImpWebServiceCallBack callBack)
    {
        // Any parse error, missing field or unboxing error inside this block ends in the catch,
        // which reports false with no message.
        try
        {
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(jsonData);
            //得到每个key多对用的value的值
            com.alibaba.fastjson.JSONObject ReturnMsg = json.getJSONObject("ReturnMsg");
            if(ReturnMsg != null)
            {
                // getInteger gives an Integer, so a ReturnMsg without ErrorCode throws on unboxing
                // and is caught. For example, {"ReturnMsg":{"ErrorCode":2,"ErrorMsg":"bad
                // password"}} ends in callBack(false, "bad password").
                int ErrorCode = ReturnMsg.getInteger("ErrorCode");//返回错误码
                String ErrorMsg = ReturnMsg.getString("ErrorMsg");//返回错误信息
                if(ErrorCode == 0)
                {
                    //请求成功
                    com.alibaba.fastjson.JSONObject userinjson =  json.getJSONObject("ReturaData");
                    // If the reply has no ReturaData object, this toString throws before the
                    // delete below runs, so the stored user is left as it was.
                    Logcat.i(TAG, "用户保存的数据是："+userinjson.toString());
                    UserInfo userinfo = com.alibaba.fastjson.JSONObject.parseObject(userinjson.toJSONString(), UserInfo.class);
                    // Deleting before saving leaves at most one UserInfo row. If the save then
                    // fails, the table is left empty and the caller gets false with null.
                    DataSupport.deleteAll(UserInfo.class);//删除本地保存的用户信息
                    boolean issave = userinfo.save();//保存
                    if(issave)
                    {
                        Logcat.i(TAG, "保存个人信息成功");
                        callBack.callBack(true, null);//登陆成功
                    }
                    else
                    {
                        Logcat.i(TAG, "保存个人信息失败");
                        callBack.callBack(false, null);//登录异常
                    }
                }
                else
                {
                    Logcat.i(TAG, "登陆失败...");
                    callBack.callBack(false, ErrorMsg);//登陆失败
                }
            }
            else
            {
                //解析失败
                callBack.callBack(false, null);//登录异常
            }
        }
        catch (Exception e)
        {
            //解析失败
            callBack.callBack(false, null);//登录异常
        }
    }
}
