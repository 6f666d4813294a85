package com.calvidor.zzq.zygdoctor.view;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.util.NetUtil;

/**
 * 打开extra "url"所给网页，标题取网页标题，无网络时显示提示
 */
public class WebViewActivity extends BaseFragmentNormalActivity {
    public final static String KEY_URL = "url";
    private WebView mWebView;

    /**
     * JavaScript is enabled for every page this activity loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        UMengTag = "WebViewActivity";
        View titleLayout = findViewById(R.id.in_webviewtitle);
        final TextView tvTitle = (TextView) titleLayout.findViewById(R.id.id_main_title);
        titleLayout.findViewById(R.id.id_title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, tapped links load inside this WebView rather than in a
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title follows whatever title the page reports.
                tvTitle.setText(title);
            }
        });
        // The network is checked only once. If it is off at creation, the page is never loaded,
        // even after the network returns.
        if (NetUtil.checkNet(this)) {
            mWebView.loadUrl(getIntent().getStringExtra(KEY_URL));
        } else {
            mWebView.setVisibility(View.GONE);
            findViewById(R.id.item_no_network).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. The activity handles Back only when there
        // is no history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
