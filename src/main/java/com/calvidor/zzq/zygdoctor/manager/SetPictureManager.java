/*
 * Uploads an image file as multipart form data, along with an image type and an extra data string,
 * and gives the server's ReturnData text back to the caller on success. The file is attached
 * before anything is sent, so a file that cannot be opened is reported at once and no request is
 * made. The reply is a flat object with a top-level ErrorCode. A code of 0 passes ReturnData as
 * the message, and every failure path reports false with null.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.calvidor.zzq.zygdoctor.httpmanager.HttpRequest;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 上传头像逻辑处理
 */
public class SetPictureManager {

    private final String TAG = "SetPictureManager";
    private Context mContext;

    public SetPictureManager(Context hContext)
    {
        this.mContext = hContext;
    }

    /**
     * Each outcome reaches callBack once: the early return when the file cannot be opened, or one
     * of the two handler methods once the request is sent.
     */
    public void OnInitSetExpertPicture(String webApiUrl,int imgType, File File,String data, final ImpWebServiceCallBack callBack)
    {
        RequestParams requestParams = new RequestParams();
        // The int is sent in its text form, like the other RequestParams numbers.
        requestParams.put("imgType", imgType);
        // If the file cannot be opened, the caller is told and nothing is sent.
        try {
            requestParams.put("File",File);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callBack.callBack(false, null);
            return;
        }
        // data is added only after the file is attached, since the method returns before this line
        // if attaching fails.
        requestParams.put("data", data);
        HttpRequest request = new HttpRequest(mContext);
        //请求服务器
        request.postRequest(webApiUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Log.i(TAG,"onFailure");
                if(responseBody != null)
                {
                    Log.i(TAG, "医生头像上传失败："+new String(responseBody));
                }
                callBack.callBack(false, null);//err
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.i(TAG,"onSuccess");
                try
                {
                    if(responseBody != null)
                    {
                        String jsonData = new String(responseBody);
                        Log.i(TAG, "医生头像上传成功："+jsonData);
                        //Json的解析类对象
                        JSONObject json = JSONObject.parseObject(jsonData);
                        // A body without ErrorCode throws on unboxing, and the catch below reports
                        // false with null.
                        int ErrorCode = json.getInteger("ErrorCode");//返回错误码
                        if(ErrorCode == 0)//请求成功
                        {
                            // getString returns ReturnData as text even when it is a nested
                            // object. A reply with ErrorCode 0 but no ReturnData still reports
                            // true, with a null message.
                            String ReturnData = json.getString("ReturnData");
                            callBack.callBack(true, ReturnData);//成功
                        }
                        else
                        {
                            callBack.callBack(false, null);//失败
                        }
                    }
                    else
                    {
                        callBack.callBack(false, null);//失败
                    }
                }
                catch (Exception e)
                {
                    callBack.callBack(false, null);//失败
                }
            }
        });
    }

}
