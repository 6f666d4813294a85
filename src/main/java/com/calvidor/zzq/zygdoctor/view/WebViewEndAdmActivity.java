/*
 * Shows a web page in a WebView, taking the address from the intent's "url" extra or else from the
 * uid query parameter of a URI whose scheme matches SCHEMA; with no address the screen finishes.
 * Page scripts call back through the "android" interface: PageCall updates the title, current URL
 * and back target, and pickPicture starts an image picker whose result returns through
 * onActivityResult. The WebViewClient keeps navigation inside this view, swaps in the no-network
 * or relogin panel, and closes the screen on certain URLs, while EventBus string events reload,
 * refresh or close it. onCreate's order matters: initData must set mWebUrl before initView loads
 * it, and initTitleBar must find the title bar before initView can call setNoNetWork.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class WebViewEndAdmActivity extends BaseFragmentNormalActivity {
    private static final int MSG_TITLE = 0;
    private WebView mWebView;
    private ImageView id_title_left;
    private TextView tvTitle;
    public static final String PARAM_UID = "uid";
    public static final String SCHEMA = "calvidor://group_chat_url";
    /**
     * Only the scheme of this URI is used: extractUidFromUri compares it with the incoming URI's
     * scheme and does not check the host.
     */
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    /** Intent中传入网址的key */
    public static final String KEY_URL = "url";
    protected static final String TAG = "WebViewEndAdmActivity";
    private CustomProgressDialog dialog;

    private final Context mContext = this;
    /**
     * Web顶部
     */
    private View in_webviewtitle;

    /**
     * 点击了上一页以后，中间界面的返回键返回的url
     */
    private String mBackUrl;

    /**
     * 中间界面的web网址
     */
    private String mWebUrl;

    /**
     * 在主线程中更新标题
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_TITLE) {
                tvTitle.setText((String) msg.obj);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initSetting();
        initData();
        initTitleBar();
        initView();
    }

    /**
     * 注册事件并设置统计标签
     */
    private void initSetting() {
        // 注册事件
        EventBus.getDefault().register(this);
        // Sets the tag field inherited from the base activity.
        UMengTag = "WebViewEndAdmActivity";
    }

    /**
     * 未登录新的view
     */
    private View item_need_relogin;

    /**
     * 初始加载是否已完成的标志位
     */
    private boolean isInitLoadComplete = false;

    private void initReloginView() {
        item_need_relogin = findViewById(R.id.item_need_relogin);
    }

    /**
     * 无网新的view
     */
    private View item_no_network;

    private void initNetView() {
        item_no_network = findViewById(R.id.item_no_network);
    }

    /**
     * 设置无网
     */
    private void setNoNetWork() {
        item_no_network.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);

    }

    private void setRelogin() {
        mWebView.setVisibility(View.GONE);
        item_need_relogin.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);


    }

    /**
     * The title bar is hidden only when the relogin panel is not showing, so its back button stays
     * reachable while relogin is still needed.
     */
    private void setHasNetWork() {
        item_no_network.setVisibility(View.GONE);
        if (item_need_relogin.getVisibility() == View.GONE)
            in_webviewtitle.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the panels only when the connection state differs from what is on screen, so
     * repeated calls while the state is unchanged do nothing.
     */
    private void checkNet() {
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
     * 初始化数据，获得要显示的网址
     */
    private void initData() {
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_URL)) {
            mWebUrl = getIntent().getStringExtra(KEY_URL);
        } else {
            extractUidFromUri();
        }


    }

    /**
     * 从Uri的uid参数获取网址
     */
    private void extractUidFromUri() {
        // When the scheme does not match or there is no data URI, mWebUrl stays null and the early
        // return leaves it that way; initView then finishes the screen.
        Uri uri = getIntent().getData();
        if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            mWebUrl = uri.getQueryParameter(PARAM_UID);
        }
        if (mWebUrl == null) {
            return;
        }
        if (mWebUrl.indexOf("www") == 0) {
            mWebUrl = "http://" + mWebUrl;
        }

    }

    /**
     * 初始话标题
     */
    private void initTitleBar() {
        in_webviewtitle = findViewById(R.id.in_webviewtitle);
        tvTitle = (TextView) in_webviewtitle.findViewById(R.id.id_main_title);
        tvTitle.setText("");

        /** 返回按钮 */
        id_title_left = (ImageView) in_webviewtitle.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden by default; setNoNetWork and setRelogin show it again so the user still has a
        // back button when the WebView is gone.
        in_webviewtitle.setVisibility(View.GONE);
    }

    /**
     * 设置界面，并获得需要显示的网址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initNetView();
        initReloginView();
        mWebView = (WebView) findViewById(R.id.webview);
        // Before KitKat, automatic image loading is off during the first load, and onPageFinished
        // turns it on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setAllowFileAccess(true); // 设置可以访问文件
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods (PageCall and pickPicture) to page
        // scripts as the global object "android".
        mWebView.addJavascriptInterface(this, "android");
        // 设置web缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache ";
        Log.i(TAG,cacheDirPath);
        // The database and the app cache share this one directory under the app's cache dir.
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        Log.i(TAG, "WebUrl " + mWebUrl);
        if (TextUtils.isEmpty(mWebUrl)) {
            finish();
        }
        // Progress dialog with a 30000 ms (30 s) timeout that shows a toast when it runs out. It
        // must exist before loadUrl, because onPageStarted only shows it when it is non-null.
        dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, 30000L,
                new CustomProgressDialog.OnTimeOutListener() {

                    @Override
                    public void onTimeOut(CustomProgressDialog dialog) {
                        CommonTools.DisplayToast(mContext, getResources().getString(R.string.loadurltimeout), false);
                    }
                });

        // When offline nothing is loaded now; reloadWebviewUrl loads mWebUrl later, when the
        // "eventbus_has_network" event arrives while the no-network panel is visible.
        if (NetUtil.checkNet(this)) {
            mWebView.loadUrl(mWebUrl);
        } else {
            setNoNetWork();
        }
        // reloadWebviewUrl and refreshWebviewUrl check this flag, so they act only after the views
        // are found and the first load has been tried.
        isInitLoadComplete = true;
    }

    /**
     * Web中js调用刷新标题
     *
     * @param title   标题
     * @param url     当前网址
     * @param backUrl 返回键返回的网址
     */
    @JavascriptInterface
    public void PageCall(String title, String url, String backUrl) {

        // Runs on a WebView thread. The URL and back URL go straight into fields read later by
        // goBack and the reload handlers, and the title goes through mHandler so that tvTitle is
        // only changed on the main thread.
        Log.i(TAG, " web网页中的js调用url " + url);
        Log.i(TAG, " web网页中的js调用backUrl " + backUrl);
        mBackUrl = backUrl;
        mWebUrl = url;
        final Message msg = mHandler.obtainMessage();
        msg.what = MSG_TITLE;
        msg.obj = title;
        mHandler.sendMessage(msg);
    }


    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. WebView history is never used: goBack either loads the
        // back URL the page last reported or closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 实现webview中返回键的功能,返回指定
     */
    private void goBack() {

        // An empty or null mBackUrl, as at start before any PageCall, closes the screen.
        if (null != mBackUrl && !mBackUrl.equals("")) {
            mWebView.loadUrl(mBackUrl);
        } else {
            finish();
        }
        CloseinputMethod();
    }

    /**
     * 关闭键盘
     */
    private void CloseinputMethod() {
        if (null != getCurrentFocus() && null != getCurrentFocus().getWindowToken()) {
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 接收图片上传
     */
    public ValueCallback<Uri> mUploadMessage;

    public ValueCallback<Uri[]> mNewUploadMessage;
    public static final int FILECHOOSER_RESULTCODE = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // FILECHOOSER_RESULTCODE is 0. From Lollipop on, the array callback stored by
        // onShowFileChooser is answered; on older versions, the single-Uri callback from
        // openFileChooser is. A cancel or an empty result is delivered as null so the page's file
        // input is released, and each callback is cleared after its one delivery so the next
        // chooser can be opened.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mNewUploadMessage)
                    return;
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                if (result == null) {
                    mNewUploadMessage.onReceiveValue(null);
                } else {
                    mNewUploadMessage.onReceiveValue(new Uri[]{result});
                }
                mNewUploadMessage = null;
            } else {
                if (null == mUploadMessage)
                    return;
                Uri result = null;
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == 555 && resultCode == 555) {
            String result_data = data.getStringExtra("result_data");
            mWebView.loadUrl("javascript:imgManager.add(\"" + result_data + "\")");
        }
    }

    @JavascriptInterface
    public void pickPicture(String reponse) {
        // Called by page script; the string from the page is passed unchanged to
        // ChooseImageActivity as the "response" extra.
        Intent intent = new Intent(this, ChooseImageActivity.class);
        intent.putExtra("response", reponse);
        startActivityForResult(intent, 555);
    }

    class MyWebChromeClient extends WebChromeClient {
        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A still-pending callback is answered with null before being replaced, so the earlier
            // request does not stay open.
            if (mNewUploadMessage != null) {
                mNewUploadMessage.onReceiveValue(null);
                mNewUploadMessage = null;
            }
            mNewUploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                WebViewEndAdmActivity.this.startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            } catch (ActivityNotFoundException e) {
                mNewUploadMessage = null;
                Toast.makeText(mContext, "Cannot open file chooser",
                        Toast.LENGTH_LONG).show();
                // Returning false tells the WebView no chooser was shown; mNewUploadMessage was
                // cleared first so onActivityResult will not answer this callback.
                return false;
            }

            return true;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType) {
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(i, "选择要上传图片"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Adds nothing to the default; the visible title comes only from PageCall.
            super.onReceivedTitle(view, title);
        }


    }

    private void showProgressDialog(boolean Cancelable, String messageText) {
        // Not shown on a finishing activity, and not before initView has created the dialog.
        if (isFinishing() || dialog == null) {
            return;
        }
        dialog.show(Cancelable, messageText);
    }

    private void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 用来实现页面在 Webview 中打开
     */
    @SuppressLint("NewApi")
    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i("Test", "url " + url);
            // Completes the pre-KitKat image deferral from initView; on later versions the setting
            // is already true and nothing changes.
            if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
            closeProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown once per load: a redirect that starts another page while the dialog is still
            // up does not show it again.
            if (null != dialog && !dialog.isShowing()) {
                showProgressDialog(false, "正在加载....");
            }
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never follows a link by itself; each URL is
            // either loaded here, dropped, or turned into a relogin or close.
            checkNet();
            if (CommonTools.checkCookieLose(url)) {
                setRelogin();
                CommonTools.DisplayToast(WebViewEndAdmActivity.this, getResources().getString(R.string.cookie_timeout), false);
            } else if (!TextUtils.isEmpty(url) && !url.toLowerCase().contains(".amr")) {

                // String.split removes trailing empty strings, so for both ".../page/null" and
                // ".../page/null/" the last element is "null", and the screen finishes instead of
                // loading.
                String strs[] = url.split("/");
                if (strs[strs.length - 1].trim().equalsIgnoreCase("NULL")) {
                    WebViewEndAdmActivity.this.finish();
                } else {
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            Log.i(TAG, "" +  url);
            // Any request whose URL contains "/consult/overconsult/list", compared ignoring case,
            // closes the screen; the default response is still returned for that request.
            if(!TextUtils.isEmpty(url)&&url.toLowerCase().contains(new String("/Consult/OverConsult/List").toLowerCase())){
                WebViewEndAdmActivity.this.finish();
            }
            WebResourceResponse reponse =  super.shouldInterceptRequest(view, url);
            System.out.println(reponse + "：：：deprecation");
            return reponse;
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            System.out.println("shouldInterceptRequest");
            // The default WebViewClient version of this overload passes the request's URL to the
            // String overload, so the "/Consult/OverConsult/List" check above also runs for
            // requests made on newer WebViews.
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            System.out.println(response);
            return response;
        }
    }

    @Override
    protected void onDestroy() {

        // Posted while this instance is still registered; onEventMainThread has no branch for this
        // string, so posting it has no effect here.
        EventBus.getDefault().post("eventbus_new_webview");
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        super.onDestroy();
    }

    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Log.i(TAG, "url=" + url);

            Log.i(TAG, "userAgent=" + userAgent);

            Log.i(TAG, "contentDisposition=" + contentDisposition);

            Log.i(TAG, "mimetype=" + mimetype);

            Log.i(TAG, "contentLength=" + contentLength);

            // Downloads are not done in the WebView; the URL is passed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    public void onEventMainThread(String event) {
        // A lost connection needs no work here: shouldOverrideUrlLoading calls checkNet, which
        // shows the no-network panel on the next navigation.
        if (TextUtils.equals(event, "eventbus_no_network")) {

        } else if (TextUtils.equals(event, "eventbus_has_network")) {
            reloadWebviewUrl();
        }else if(TextUtils.equals(event, "eventbus_after_relogin")){
            refreshWebviewUrl();
        }else if(TextUtils.equals("eventbus_to_login",event)){
            finish();
        }else if(TextUtils.equals(event, "eventbus_notifycation_in")){
            finish();
        }
    }

    /**
     * 重新加载url
     */
    private void reloadWebviewUrl() {
        // Only reloads when the no-network panel is showing, so regaining the network while a page
        // is shown does not reload it. The URL is the last one set, either from the intent or by
        // PageCall.
        if (isInitLoadComplete && NetUtil.checkNet(this) && item_no_network.getVisibility() == View.VISIBLE) {
            setHasNetWork();
            mWebView.loadUrl(mWebUrl);
        }
    }

    /**
     * 如果 拜访网页有重新登录
     */
    private void refreshWebviewUrl() {
        // The no-network panel is hidden whenever the device is online, but the page is reloaded
        // only if the relogin panel was showing. In that case the WebView returns with the last
        // known mWebUrl and the title bar is hidden.
        if (isInitLoadComplete && NetUtil.checkNet(this) ){
            if(item_no_network.getVisibility() == View.VISIBLE){
                item_no_network.setVisibility(View.GONE);
            }
            if(item_need_relogin.getVisibility() == View.VISIBLE){
                in_webviewtitle.setVisibility(View.GONE);
                item_need_relogin.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                mWebView.loadUrl(mWebUrl);
            }

        }
    }

}
