/*
 * Wraps the AsyncHttpClient library's GET, POST and DELETE calls in static overloads that differ
 * only in which arguments they forward: query or form params, extra headers, a Context, or a
 * prepared body entity with its content type. Every call builds a fresh AsyncHttpClient, so no
 * client configuration is shared between requests. The caller's handler receives the result
 * asynchronously. Byte arrays and strings are wrapped into entities here and tagged with
 * CONTENT_TYPE.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;

/**
 * Description: Http组件调用辅助类，用于统一封装调用参数的拼装
 * 参数可直接拼在url中传递，也可使用RequestParams传递：
 * RequestParams params = new RequestParams();
 * params.put("param1","string get param1");
 * params.put("param2","string get param2");
 */
public class HttpUtils {
    /**
     * get请求方式
     * url - 请求地址
     */
    public static void getRequest(String url ,AsyncHttpResponseHandler response){
        // A new client per call means timeouts, default headers and other client options cannot be
        // set once for the app; each request starts from the library defaults.
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url , response);
    }

    public static void getRequest(Context context , String url ,byte[] body, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url , response);
    }

    /**
     * For a GET the library appends params to the URL as a query string.
     */
    public static void getRequest(String url, RequestParams params, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url , params , response);
    }

    /**
     * Passing a Context lets the library group requests so they can later be cancelled together
     * for that Context.
     */
    public static void getRequest(Context context , String url, RequestParams params, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url , params , response);
    }
    /**
     * The headers are added to this one request only, since the client is discarded afterwards.
     */
    public static void getRequest(Context context , String url , Header[] headers ,RequestParams params, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url, headers, params, response);
    }
    /**
     * Same request as the previous overload; the JsonHttpResponseHandler type only decides which
     * overload a caller binds to, and that handler parses the response body as JSON.
     */
    public static void getRequest(Context context , String url , Header[] headers ,RequestParams params, JsonHttpResponseHandler jhrh){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url, headers, params, jhrh);
    }
    /**
     * Sends a GET carrying httpEntity as its body, with str used as the body's content type.
     */
    public static void getRequest(Context context ,String url , HttpEntity httpEntity,String str,AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(context, url, httpEntity, str, response);
    }

    /**
     * Content type attached to every byte-array and string body this class builds itself.
     */
    public static final String CONTENT_TYPE = "application/text";

    /**
     * 统一POST
     * @param url
     * @param body
     * @param response
     */
    public static void postRequest(Context context , String url, byte[] body, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        // The bytes are sent exactly as given, with no encoding step.
        ByteArrayEntity entity = new ByteArrayEntity(body);
        client.post(context, url, entity,CONTENT_TYPE,response);
    }
    /**
     * 统一POST
     * @param url
     * @param postString
     * @param response
     */
    public static void postRequest(Context context , String url, String postString, AsyncHttpResponseHandler response) throws UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        // The string is sent as UTF-8; the declared exception comes from this constructor.
        StringEntity entity = new StringEntity(postString, "UTF-8");
        client.post(context, url, entity,CONTENT_TYPE,response);
    }

    /**
     * post请求方式
     * url - 请求地址
     */
    public static void postRequest(String url , AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        // POST with no body and no parameters.
        client.post(url , response);
    }
    /**
     * post请求方式
     * url - 请求地址 params - RequestParams请求参数
     */
    public static void postRequest(String url, RequestParams params, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        // For a POST the library sends params as the request body rather than in the URL.
        client.post(url, params, response);
    }

    public static void postRequest(Context context ,String url, RequestParams params, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, params, response);
    }
    public static void postRequest(Context context ,String url, RequestParams params, JsonHttpResponseHandler jhrh){
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, params, jhrh);
    }
    /**
     * DELETE with extra headers; the library places params in the query string.
     */
    public static void deleteRequest(Context context ,String url , Header[] headers ,RequestParams params, JsonHttpResponseHandler jhrh){
        AsyncHttpClient client = new AsyncHttpClient();
        client.delete(context, url, headers, params, jhrh);
    }
    /**
     * Here str is the content type applied to the body built from params.
     */
    public static void postRequest(Context context ,String url , Header[] headers ,RequestParams params,String str, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, headers, params, str, response);
    }
    /**
     * str is the content type declared for httpEntity.
     */
    public static void postRequest(Context context ,String url , HttpEntity httpEntity,String str,AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, httpEntity, str, response);
    }
    public static void postRequest(Context context ,String url , Header[] headers ,HttpEntity httpEntity,String str,AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(context, url, headers, httpEntity, str, response);
    }

    /**
     * Same as the header-less byte-array POST, plus per-request headers.
     */
    public static void postRequest(Context context , String url, Header[] headers, byte[] body, AsyncHttpResponseHandler response){
        AsyncHttpClient client = new AsyncHttpClient();
        ByteArrayEntity entity = new ByteArrayEntity(body);
        client.post(context, url, headers, entity,CONTENT_TYPE,response);
    }

    public static void postRequest(Context context , String url, Header[] headers, String postString, AsyncHttpResponseHandler response) throws UnsupportedEncodingException {
        AsyncHttpClient client = new AsyncHttpClient();
        // Encoded as UTF-8, matching the header-less string overload.
        StringEntity entity = new StringEntity(postString, "UTF-8");
        client.post(context, url, headers, entity,CONTENT_TYPE,response);
    }
}
