/*
 * Runs each RPC on its own new thread with blocking HttpURLConnection I/O, then hands the outcome
 * back through a main-looper Handler. Exactly one of the two callbacks fires: a non-null response
 * string goes to Listener, otherwise ErrorListener gets the HTTP code or -1.
 */
package com.android.szxys.common.request;

import android.os.Handler;
import android.os.Looper;

import com.android.calvidor.common.utils.RequestTools;
import com.android.szxys.common.log.Logcat;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 接入服务器的RPC请求：以POST发送到服务地址，业务码与功能码放在查询参数BizCode、FunCode中，
 * 请求体是已按RequestTools组装的数据（4字节小端长度+JSON），应答体同样格式，去掉长度后作为字符串交给Listener。
 * 回调在主线程执行。
 */
public class StringRequest {
    private static final String TAG = "StringRequest";
    /**
     * Twenty seconds, applied to both connecting and reading.
     */
    private static final int TIMEOUT = 20 * 1000;
    private static StringRequest instance;
    /**
     * Bound to the main looper, so the instance may be created on any thread while callbacks still
     * run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates one shared instance; synchronized so concurrent first callers get the same
     * object.
     */
    public static synchronized StringRequest getStringRequestInstance() {
        if (instance == null) {
            instance = new StringRequest();
        }
        return instance;
    }

    public void send(final String address, final int bizCode, final int funCode, final byte[] data,
                     final ErrorListener errorListener, final Listener<String> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Starts at -1 so any exception before a response code is read reports a network
                // failure; response stays null unless a 200 body is fully read.
                long errorCode = -1;
                String response = null;
                try {
                    String path = new URL(address).getPath().isEmpty() ? address + "/" : address;
                    HttpURLConnection connection = (HttpURLConnection) new URL(path + (path.contains("?") ? "&" : "?")
                            + "BizCode=" + bizCode + "&FunCode=" + funCode).openConnection();
                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = connection.getOutputStream();
                    // Null data is sent as an empty body.
                    out.write(data == null ? new byte[0] : data);
                    out.close();
                    errorCode = connection.getResponseCode();
                    // Any other code leaves response null, so ErrorListener receives that HTTP
                    // code, e.g. 500.
                    if (errorCode == HttpURLConnection.HTTP_OK) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream body = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            body.write(buffer, 0, n);
                        }
                        in.close();
                        byte[] json = RequestTools.getJavaBytes(body.toByteArray());
                        // A null result from getJavaBytes still counts as success and is delivered
                        // as an empty string.
                        response = json == null ? "" : new String(json, "UTF-8");
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    Logcat.e(TAG, "请求失败:" + address, e);
                    // This also overrides a 200 code if reading the body failed, so the caller
                    // sees -1.
                    errorCode = -1;
                }
                final long code = errorCode;
                final String result = response;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.onResponse(result);
                        } else {
                            errorListener.onErrorResponse(code);
                        }
                    }
                });
            }
        }).start();
    }
}
