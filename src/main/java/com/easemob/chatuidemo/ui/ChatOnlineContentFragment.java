/*
 * Shows a consult's medical record page inside a WebView. After the view is inflated,
 * onViewCreated reads the first stored WebApiConfig row. init then builds the page address from
 * that row's doctor base URL plus the consult id and loads it with JavaScript enabled. If no
 * config row exists, the WebView stays empty.
 */
package com.easemob.chatuidemo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;

/**
 * 联机问诊 内容界面
 */
public class ChatOnlineContentFragment extends Fragment {
    private final String TAG = "ChatOnlineContentFragment";

    private WebView webView;
    private WebApiConfig webApiConfig;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chatonlinecontent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //获取总的web api
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        init();
    }

    private void init() {
        webView = (WebView) getActivity().findViewById(R.id.wv_content);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loading the URL in the same view keeps every followed link inside
        // this WebView instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //如果返回true ，必须要指定WebView加载的url(不能为空)
                view.loadUrl(url);
                return true;
            }
        });
        if (webApiConfig!=null){
            // Reads the consult id from preferences under consult_id_xml_key, passing the
            // consultId argument as the default. The fragment therefore needs an arguments Bundle,
            // and Bundle.getInt gives 0 if that key is missing.
            Integer consultId = (Integer) SharedPreferencesUtils.get(getActivity(), "consult_id_xml_key",
                    getArguments().getInt("consultId"));
            //医案浏览界面接口，传入咨询的id
            String url = webApiConfig.getTCMDoctorUrl() + "/medical/medicalRecord/view/" + consultId;
            Log.i(TAG, "求诊内容的URL：" + url);
            webView.loadUrl(url);
        }

    }
}
