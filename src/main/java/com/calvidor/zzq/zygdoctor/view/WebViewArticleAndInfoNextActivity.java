/*
 * Shows a web article in a WebView and swaps it for a no-network or relogin layout as conditions
 * change. The URL comes from the "url" extra, or else from the uid query parameter of a
 * calvidor-scheme link. onCreate runs initSetting, initData, initTitleBar and initView in that
 * order, because initView loads the mWebUrl set by initData and the layout switches use the title
 * bar found by initTitleBar. Page scripts reach the activity through the "android" bridge:
 * PageCall records the current and back URLs and sets the title, and pickPicture opens an image
 * picker whose result is pushed back into the page. EventBus string events trigger reloads after
 * the network returns or the user logs in again.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;

import de.greenrobot.event.EventBus;

/**
 * 
 * @ClassName: WebViewArticleAndInfoNextActivity
 * @Description: 浏览网络服务器的资讯活动页面的头条文章页
 */
public class WebViewArticleAndInfoNextActivity extends BaseFragmentNormalActivity {
    protected static final String TAG = "WebViewArticleAndInfoNextActivity";
    private String mWebUrl;
    /**
     * Intent extra key that initData checks first; if present, any data URI is ignored.
     */
    public static final String KEY_URL = "url";
    public static final String PARAM_UID = "uid";
    /**
     * Only the scheme part of this string is compared in extractUidFromUri.
     */
    public static final String SCHEMA = "calvidor://group_chat_url";
    private final Context mContext = this;
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    /** 是否第一次执行 */
    private boolean isFirst = true;
    private TextView tvTitle;
    private ImageView id_title_left;
    /** webview标题栏自定义布局组件 */
    private View in_webviewtitle;

    private static final int MSG_TITLE = 0;

    /** 无网布局 */
    private View item_no_network;
    /** 需要重新登录的布局 */
    private View item_need_relogin;
    /**
     * Set by the page through PageCall; when non-empty, the back key loads it in place of closing
     * the activity.
     */
    private String mBackUrl;

    private WebView mWebView;

    /** 初始化加载是否已完成 */
    private boolean isInitLoadComplete = false;
    private CustomProgressDialog dialog;
    /**
     * PageCall runs on the JavaScript bridge thread, not the UI thread, so it sends the title here
     * to be set on the main looper.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TITLE) {
                tvTitle.setText((String) msg.obj);
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initSetting();
        initData();
        initTitleBar();
        initView();
    }

    /**
     * Registers for EventBus before the views exist; onDestroy unregisters, and the handlers check
     * isInitLoadComplete before touching views.
     */
    private void initSetting() {
        UMengTag = "WebViewArticleAndInfoNextActivity";
        // 注册事件
        EventBus.getDefault().register(this);
    }

    private void initReloginView() {
        item_need_relogin = findViewById(R.id.item_need_relogin);
    }

    private void initNetView() {
        item_no_network = findViewById(R.id.item_no_network);
    }

    /**
     * 没流量的布局
     */
    private void setNoNetWork() {
        // The title bar stays visible while the web view is hidden, so its left icon still lets
        // the user leave.
        item_no_network.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    /**
     * 有流量的布局
     */
    private void setHasNetWork() {
        item_no_network.setVisibility(View.GONE);
        // The title bar is hidden only when the relogin layout is not showing, because that layout
        // also relies on it.
        if (item_need_relogin.getVisibility() == View.GONE) {
            in_webviewtitle.setVisibility(View.GONE);
        }
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * 需要重新登录的布局
     */
    private void setRelogin() {
        mWebView.setVisibility(View.GONE);
        item_need_relogin.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
    }

    /**
     * 检测网络是否连接成功, 并切换对应的布局
     */
    private void checkNet() {
        // Switches only when the current layout disagrees with the network state, so repeated
        // calls do not reset visibility.
        if (NetUtil.checkNet(this)) {
            if (item_no_network.getVisibility() == View.VISIBLE) {
                setHasNetWork();
            }
        } else {
            if (item_no_network.getVisibility() == View.GONE) {
                setNoNetWork();
            }
        }
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        // 如果以"url"请求参数请求页面
        if (getIntent().hasExtra(KEY_URL)) {
            // A null or empty extra here leads initView to finish the activity.
            mWebUrl = getIntent().getStringExtra(KEY_URL);
        }
        // 如果以"schema"+"uid"方式请求页面
        else {
            extractUidFromUri();
        }

    }

    /**
     * 从url中提取uid参数.
     */
    private void extractUidFromUri() {
        Uri uri = getIntent().getData();
        // 只有符合SCHEMA的地址才能够取得其中的uid参数.
        if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            mWebUrl = uri.getQueryParameter(PARAM_UID);
        }
        // A missing uid parameter also leaves mWebUrl null, which initView treats as an empty URL.
        if (mWebUrl == null) {
            return;
        }

        if (mWebUrl.indexOf("www") == 0)
        {
            mWebUrl = "http://" + mWebUrl;
        }

    }

    /**
     * 初始化titlebar.
     */
    private void initTitleBar() {

        in_webviewtitle = findViewById(R.id.in_webviewtitle);

        tvTitle = (TextView) in_webviewtitle.findViewById(R.id.id_main_title);
        tvTitle.setText("");

        id_title_left = (ImageView) in_webviewtitle.findViewById(R.id.id_title_left);

        // Same exit as goBack when there is no back URL: notify listeners with the article-info
        // event, then close.
        id_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventBus.getDefault().post("eventbus_new_webview_article_info");
                finish();
            }
        });
        // Hidden at start; only setNoNetWork and setRelogin show it again.
        in_webviewtitle.setVisibility(View.GONE);
    }

    /**
     * 初始化webview.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {

        initNetView();
        initReloginView();
        mWebView = (WebView) findViewById(R.id.webview);

        // 获取设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            // 打开网页时不自动加载图片, 页面加载完成后再加载
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page scripts call the @JavascriptInterface methods, PageCall and pickPicture, as
        // android.PageCall(...) and android.pickPicture(...).
        mWebView.addJavascriptInterface(this, "android");

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 打开数据库存储设置
        mWebView.getSettings().setDatabaseEnabled(true);
        // 取得cache目录的绝对路径
        String dir = getCacheDir().getAbsolutePath() + "/webViewCache ";
        Log.i(TAG, dir);
        // 设置存储数据的路径
        mWebView.getSettings().setDatabasePath(dir);
        // The database and app cache share the same directory under the app's cache folder.
        mWebView.getSettings().setAppCachePath(dir);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());

        Log.i(TAG, "WebUrl " + mWebUrl);

        // finish() only asks the activity to close, and the rest of initView still runs
        // afterwards.
        if (TextUtils.isEmpty(mWebUrl)) {
            finish();
        }

        // 加载进度框, 超时后提示
        dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, 30 * 1000, new CustomProgressDialog.OnTimeOutListener() {

            @Override
            public void onTimeOut(CustomProgressDialog dialog) {
                CommonTools.DisplayToast(mContext, getResources().getString(R.string.loadurltimeout), false);
            }
        });

        // -------------检查是否连接网络-----------//
        if (NetUtil.checkNet(this)) {
            mWebView.loadUrl(mWebUrl);
        } else {
            setNoNetWork();
        }

        isInitLoadComplete = true;
    }

    @JavascriptInterface
    public void PageCall(String title, String url, String backUrl) {
        Log.i(TAG, " web网页中的js调用url " + url);
        Log.i(TAG, " web网页中的js调用backUrl " + backUrl);
        // Overwriting mWebUrl makes later reloads and relogin refreshes open the page's latest URL
        // rather than the starting one.
        mBackUrl = backUrl;
        mWebUrl = url;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TITLE;
        msg.obj = title;
        mHandler.sendMessage(msg);
    }

    @SuppressLint("NewApi")
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("Test", "url " + url);
            // Restores image loading switched off in initView on pre-KitKat devices; on newer ones
            // the setting is already true.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
            closeProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows the dialog only if it is not already up, so redirects within one load do not
            // show it again.
            if (dialog != null && !dialog.isShowing()) {
                showProgressDialog(false, "正在加载....");
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Updates the network layout before the URL is acted on, so a navigation with no
            // connection shows the no-network view.
            checkNet();

            if (CommonTools.checkCookieLose(url)) {
                setRelogin();
                CommonTools.DisplayToast(WebViewArticleAndInfoNextActivity.this, getResources().getString(R.string.cookie_timeout), false);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    Log.i(TAG, "shouldOverrideUrlLoading：" + url);
                    // Both sides are lowercased, so "openNewWindow=TRUE" also matches.
                    if (url.toLowerCase().contains("OpenNewWindow=true".toLowerCase())) {
                        EventBus.getDefault().post("eventbus_new_webview_article_info");
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.i(TAG, "" + url);
            if (!TextUtils.isEmpty(url)) {
                String[] reg = url.split("/");
                String js = reg[reg.length - 1].trim();
                if (js.equalsIgnoreCase("NULL")) {
                    EventBus.getDefault().post("eventbus_new_webview_article_info");
                    finish();
                }
            }
            // Returning the default response lets the WebView fetch the resource itself.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);

            System.out.println(response + "：：：deprecation");
            return response;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            System.out.println("shouldInterceptRequest");
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            System.out.println(response);
            return response;
        }
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.i(TAG, "url=" + url);
            Log.i(TAG, "userAgent=" + userAgent);
            Log.i(TAG, "contentDisposition=" + contentDisposition);
            Log.i(TAG, "mimetype=" + mimetype);
            Log.i(TAG, "contentLength=" + contentLength);
            // Downloads are handed to another app as an ACTION_VIEW intent instead of being saved
            // by this activity.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Pending upload callbacks: the Uri[] one comes from onShowFileChooser and the single-Uri one
     * from openFileChooser; onActivityResult answers and clears them.
     */
    public ValueCallback<Uri[]> mNewUploadMessage;
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Request code shared by both chooser paths; onActivityResult tells them apart by SDK level.
     */
    public static final int FILECHOOSER_RESULTCODE = 0;

    class MyWebChromeClient extends WebChromeClient {

        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // An earlier unanswered request is given null first, so the page is not left waiting
            // on a callback that gets replaced.
            if (mNewUploadMessage != null) {
                mNewUploadMessage.onReceiveValue(null);
                mNewUploadMessage = null;
            }
            mNewUploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            } catch (ActivityNotFoundException e) {
                // Clearing the callback and returning false reports to the WebView that no chooser
                // was shown.
                mNewUploadMessage = null;
                Toast.makeText(mContext, "Cannot open file chooser", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "选择要上传图片"), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    }

    private void goBack() {
        // A back URL from the page is loaded in the same view, and the activity stays open.
        if (mBackUrl != null && !mBackUrl.equals("")) {
            mWebView.loadUrl(mBackUrl);
        } else {
            EventBus.getDefault().post("eventbus_new_webview_article_info");
            finish();
        }
        // Runs on both branches, so the keyboard is dismissed whether the page changes or the
        // activity closes.
        CloseinputMethod();
    }

    private void CloseinputMethod() {
        // hideSoftInputFromWindow needs a window token, so nothing is done when no view has focus.
        if (WebViewArticleAndInfoNextActivity.this.getCurrentFocus() != null && WebViewArticleAndInfoNextActivity.this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(WebViewArticleAndInfoNextActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;
        switch (keyCode) {
        // Back is always consumed and sent to goBack; the WebView's own history is not used.
        case KeyEvent.KEYCODE_BACK: {
            consumed = true;
            goBack();
            break;
        }
        default:
            consumed = super.onKeyDown(keyCode, event);
            break;
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // Above KITKAT_WATCH means API 21 and later, the levels where onShowFileChooser fills
            // mNewUploadMessage.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                // 5.0及以上
                if (null == mNewUploadMessage) {
                    return;
                }
                // A cancelled pick or missing data gives null, which still releases the page's
                // callback.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result == null) {
                    mNewUploadMessage.onReceiveValue(null);

                } else {
                    mNewUploadMessage.onReceiveValue(new Uri[] { result });
                }
                mNewUploadMessage = null;
            } else {
                // 4.4及以下
                if (null == mUploadMessage) {
                    return;
                }

                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else if (requestCode == 555 && resultCode == 555) {
            // 选图返回结果
            String result = data.getStringExtra("result_data");
            mWebView.loadUrl("javascript:imgManager.add(\"" + result + "\")");
        }
    }

    /**
     * 
     * @Title: pickPicture
     * @Description: 选择图片
     */
    @JavascriptInterface
    public void pickPicture(String response) {

        // The page's response string is passed through to the picker, and its result comes back in
        // onActivityResult under code 555.
        Intent intent = new Intent(this, ChooseImageActivity.class).putExtra("response", response);
        startActivityForResult(intent, 555);
    }

    private void showProgressDialog(boolean isCancelable, String msg) {
        // Skips showing while the activity is finishing, for example after initView has called
        // finish on an empty URL.
        if (!isFinishing() && dialog != null) {
            dialog.show(isCancelable, msg);
        }
    }

    private void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 总线的处理事件.
     */
    public void onEventMainThread(String event) {
        // The no-network event makes no change here; shouldOverrideUrlLoading switches layouts
        // through checkNet.
        if (TextUtils.equals(event, "eventbus_no_network")) {
        } else if (TextUtils.equals(event, "eventbus_has_network")) {
            reloadWebviewUrl();
        } else if (TextUtils.equals(event, "eventbus_after_relogin")) {
            refreshWebviewUrl();
        } else if (TextUtils.equals("eventbus_to_login", event)) {
            finish();
        } else if (TextUtils.equals(event, "eventbus_notifycation_in")) {
            finish();
        }
    }

    /**
     * After relogin, the page is reloaded only if the relogin layout is showing; it also hides the
     * no-network layout without changing the title bar.
     */
    private void refreshWebviewUrl() {
        if (isInitLoadComplete) {
            if (NetUtil.checkNet(this)) {
                if (item_no_network.getVisibility() == View.VISIBLE) {
                    item_no_network.setVisibility(View.GONE);
                }

                if (item_need_relogin.getVisibility() == View.VISIBLE) {
                    in_webviewtitle.setVisibility(View.GONE);
                    item_need_relogin.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mWebUrl);
                }
            }

        }

    }

    /**
     * Reloads only when the no-network layout is showing, so a page that is already shown is not
     * loaded again.
     */
    private void reloadWebviewUrl() {

        if (isInitLoadComplete) {
            if (NetUtil.checkNet(this)) {
                if (item_no_network.getVisibility() == View.VISIBLE) {
                    setHasNetWork();
                    mWebView.loadUrl(mWebUrl);
                }

            }

        }

    }

    @Override
    protected void onDestroy() {
        // Dismisses a still-open loading dialog and pairs the unregister with the register call in
        // initSetting.
        closeProgressDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
