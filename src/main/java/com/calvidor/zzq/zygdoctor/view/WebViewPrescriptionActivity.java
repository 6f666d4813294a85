/*
 * Shows a prescription web page in a WebView and reacts to where that page navigates. onCreate
 * runs initSetting, initData, initTitleBar and initView in that order: initView needs the URL from
 * initData and the title bar from initTitleBar. shouldOverrideUrlLoading watches navigation, posts
 * an EventBus string when it sees the completion URL, and closes the screen. The page calls back
 * through the "android" bridge: PageCall sets the back URL and title, and pickPicture opens an
 * image picker. EventBus network and login events reload the page or close it. Pending
 * file-chooser callbacks wait in fields until onActivityResult answers them.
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
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

public class WebViewPrescriptionActivity extends BaseFragmentNormalActivity {
    /**
     * Only the scheme of this URI is compared in extractUidFromUri; the host part plays no role in
     * matching.
     */
    public static final String SCHEMA = "calvidor://group_chat_url";
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    public static final String KEY_URL = "url";
    public static final String PARAM_UID = "uid";
    /**
     * The same request code serves both chooser paths; onActivityResult picks the callback by SDK
     * level, not by which field was set.
     */
    public static final int FILECHOOSER_RESULTCODE = 0;

    /**
     * Also copied into the inherited UMengTag field in initSetting.
     */
    protected static final String TAG = "WebViewConsultInfoActivity";
    private final Context mContext = this;
    /**
     * Starts as the launch URL and can be replaced by PageCall; reloadWebviewUrl and
     * refreshWebviewUrl load whatever value it holds at that moment.
     */
    private String mWebUrl;
    /**
     * Set only by PageCall; goBack loads it when non-empty and otherwise closes the screen.
     */
    private String mBackUrl;
    private WebView mWebView;
    private CustomProgressDialog dialog;
    private TextView tvTitle;
    private WebApiConfig webApiConfig;
    private ImageView id_title_left;
    private View in_webviewtitle, item_no_network, item_need_relogin;
    /**
     * Single-Uri callback from the openFileChooser overloads; each callback is answered once in
     * onActivityResult and then cleared.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-Uri callback from onShowFileChooser; cleared after it is answered so a stale callback
     * is never reused.
     */
    public ValueCallback<Uri[]> mNewUploadMessage;
    /**
     * Set to true at the end of initView even when the URL was empty or the device was offline.
     */
    private boolean isInitLoadComplete = false;//初始加载完成后，事件处理才生效

    private static final int MSG_TITLE = 0;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TITLE:
                    tvTitle.setText(msg.obj + "");
                    break;
            }
        }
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

    private void initSetting() {
        UMengTag = TAG;
        // Registered here and unregistered in onDestroy, so EventBus never holds this activity
        // after it is destroyed.
        EventBus.getDefault().register(this);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initReloginView() {
        //需要重新登录
        item_need_relogin = findViewById(R.id.item_need_relogin);
    }

    /**
     * 网络异常视图
     */
    private void initNetView() {
        item_no_network = findViewById(R.id.item_no_network);
    }

    /**
     * The title bar is shown with the error view because the WebView is hidden and its back button
     * is then the only visible way out.
     */
    private void setNoNetWork() {
        item_no_network.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }


    /**
     * The title bar stays visible while the relogin view is still showing, so clearing a network
     * error does not hide the way out of a login error.
     */
    private void setHasNetWork() {
        item_no_network.setVisibility(View.GONE);
        if (item_need_relogin.getVisibility() == View.GONE) {
            in_webviewtitle.setVisibility(View.GONE);
        }
        mWebView.setVisibility(View.VISIBLE);
    }

    private void setRelogin() {
        mWebView.setVisibility(View.GONE);
        item_need_relogin.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
    }

    /**
     * Views change only on a transition. If the device is offline and the no-network view is
     * already visible, nothing happens; if it is offline and the view is gone, setNoNetWork runs.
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
     * An explicit extra wins over the deep link. If the extra is present but null, mWebUrl stays
     * null and initView closes the screen.
     */
    private void initData() {
        if (getIntent().hasExtra(KEY_URL)) {
            mWebUrl = getIntent().getStringExtra(KEY_URL);
        } else {
            extractUidFromUri();
        }
    }

    /**
     * 通过 calvidor://group_chat_url?uid=http://www.baidu.com
     */
    private void extractUidFromUri() {
        Uri uri = getIntent().getData();
        if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            mWebUrl = uri.getQueryParameter(PARAM_UID);
        }
        if (TextUtils.isEmpty(mWebUrl)) {
            return;
        }
        // indexOf equal to 0 means the value starts with "www"; a value already starting with
        // "http" is kept as it is.
        if (mWebUrl.indexOf("www") == 0) {
            mWebUrl = "http://" + mWebUrl;
        }
    }


    private void initTitleBar() {
        in_webviewtitle = findViewById(R.id.in_webviewtitle);
        tvTitle = (TextView) in_webviewtitle.findViewById(R.id.id_main_title);
        tvTitle.setText("");
        id_title_left = (ImageView) in_webviewtitle.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Hidden by default; the page supplies its own title through PageCall, and the bar
        // reappears only in the no-network and relogin states.
        in_webviewtitle.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initNetView();
        initReloginView();
        mWebView = (WebView) findViewById(R.id.webview);
        // Below KitKat, images are held back until onPageFinished turns automatic loading on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 判断当前版本号，决定是否立即加载图片
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setBuiltInZoomControls(false);//不显示内置缩放控件
        mWebView.getSettings().setAllowFileAccess(true); //允许访问文件
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(false);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page scripts as window.android; on API 17 and up only the
        // @JavascriptInterface methods PageCall and pickPicture can be called.
        mWebView.addJavascriptInterface(this, "android");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//设置 缓存模式
        mWebView.getSettings().setDomStorageEnabled(true);//开启 DOM storage API 功能
        mWebView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getCacheDir().getAbsolutePath() + "/webViewCache ";
        mWebView.getSettings().setDatabasePath(cacheDirPath); //设置数据库缓存路径
        mWebView.getSettings().setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());       // 使用自定义的下载
        // finish() does not return from this method, so the steps below still run before the
        // activity closes.
        if (TextUtils.isEmpty(mWebUrl)) {
            finish();
        }

        // 30000 ms timeout; when it passes, the listener only shows a toast.
        dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, 30000, new CustomProgressDialog.OnTimeOutListener() {
            @Override
            public void onTimeOut(CustomProgressDialog dialog) {
                CommonTools.DisplayToast(mContext, getResources().getString(R.string.loadurltimeout), false);
            }
        });
        // When offline at start, nothing is loaded; reloadWebviewUrl loads mWebUrl later, once the
        // eventbus_has_network event arrives.
        if (NetUtil.checkNet(this)) {
            mWebView.loadUrl(mWebUrl);
        } else {
            setNoNetWork();
        }
        isInitLoadComplete = true;
    }

    class MyWebViewClient extends WebViewClient {
        @SuppressLint("NewApi")
        @Override
        public void onPageFinished(WebView view, String url) {
            // Fires once per finished load, which also covers loads started by
            // shouldOverrideUrlLoading and goBack.
            Log.i("Test", "url " + url);
            WebSettings webSettings = mWebView.getSettings();
            if (!webSettings.getLoadsImagesAutomatically()) {// 页面加载完成后再加载图片
                webSettings.setLoadsImagesAutomatically(true);
            }
            closeProgressDialog();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown only if it is not already up, so redirects do not stack dialogs.
            // It cannot be cancelled with the back key.
            if (dialog != null && !dialog.isShowing()) {
                showProgressDialog(false, "正在加载....");
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            checkNet();
            // A lost session shows the relogin view and loads nothing; refreshWebviewUrl reloads
            // the page after the eventbus_after_relogin event.
            if (CommonTools.checkCookieLose(url)) {
                setRelogin();
                CommonTools.DisplayToast(WebViewPrescriptionActivity.this, getResources().getString(R.string.cookie_timeout), false);
            } else {
                if (!TextUtils.isEmpty(url)) {
                    // A case-insensitive match on the success URL. With all three parameters
                    // present the event becomes
                    // "eventbus_prescription_is_complete&prescriptionID=…&PrescriptionMakeoutTime=…&PrescriptionName=…",
                    // where the last two keys start with a capital P, so receivers must match
                    // those spellings.
                    if (url.toLowerCase().contains("/Prescription/Prescription/DoctorAdviceEdit/NULL?isMakePrescriptionSucc=1".toLowerCase())) {
                        String event = "eventbus_prescription_is_complete";
                        if (url.contains("prescriptionID=")) {
                            event += "&prescriptionID=" + CommonTools.getString(url, "prescriptionID=");
                        }
                        if (url.contains("prescriptionMakeoutTime=")) {
                            event += "&PrescriptionMakeoutTime=" + CommonTools.getString(url, "prescriptionMakeoutTime=");
                        }
                        if (url.contains("prescriptionName=")) {
                            event += "&PrescriptionName=" + CommonTools.getString(url, "prescriptionName=");
                        }
                        EventBus.getDefault().post(event);
                        finish();
                    } else {
                        // Closes the screen when the last path segment is "NULL". ".../Edit/NULL"
                        // and ".../Edit/NULL/" both finish, because split drops trailing empty
                        // strings. ".../Edit/NULL?x=1" does not, since its last segment is
                        // "NULL?x=1", so it is loaded.
                        String[] strArray = url.split("/");
                        if (strArray[strArray.length - 1].trim().equalsIgnoreCase("NULL")) {
                            finish();
                        } else {
                            view.loadUrl(url);
                        }
                    }
                }
            }
            return true;
        }


        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Passes through the default response unchanged and only logs it; this overload is the
            // older String-based one.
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
            // Downloads are not handled in the app; the URL is handed to whatever activity can
            // view it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    class MyWebChromeClient extends WebChromeClient {

        @Override
        @SuppressLint("NewApi")
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            boolean ifIntercept = true;
            if (mNewUploadMessage != null) {
                mNewUploadMessage.onReceiveValue(null);
                mNewUploadMessage = null;
            }
            mNewUploadMessage = filePathCallback;
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            } catch (ActivityNotFoundException e) {
                mNewUploadMessage = null;
                Toast.makeText(mContext, "Cannot open file chooser", Toast.LENGTH_LONG).show();
                ifIntercept = false;
            }
            return ifIntercept;
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // While one request is pending, later calls are ignored. acceptType is not used; the
            // chooser always asks for images.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "选择要上传图片"), FILECHOOSER_RESULTCODE);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @JavascriptInterface
    public void PageCall(String title, String url, String backurl) {
        mBackUrl = backurl;
        mWebUrl = url;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TITLE;
        msg.obj = title;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * mBackUrl is not cleared after it is loaded, so repeated back presses reload the same URL
     * until the page sends a new or empty backurl through PageCall.
     */
    private void goBack() {
        if (mBackUrl != null && !mBackUrl.equals("")) {
            mWebView.loadUrl(mBackUrl);
        } else {
            finish();
        }
        CloseinputMethod();
    }

    private void CloseinputMethod() {
        // The keyboard is hidden only when a focused view with a window token exists.
        if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (null == mNewUploadMessage) {
                    return;
                }
                Uri[] results = null;
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    // Only data.getData() is read, so at most one Uri reaches the page even if
                    // several were picked.
                    result = data.getData();
                }
                if (result == null) {
                    mNewUploadMessage.onReceiveValue(null);
                    mNewUploadMessage = null;
                } else {
                    results = new Uri[]{result};
                    mNewUploadMessage.onReceiveValue(results);
                    mNewUploadMessage = null;
                }
            } else {
                if (null == mUploadMessage) {
                    return;
                }
                // A cancelled pick or missing data answers null, which ends the WebView's upload
                // request without a file.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if (requestCode == 555 && resultCode == 555) {
            String result = data.getStringExtra("result_data");
            mWebView.loadUrl("javascript:imgManager.add(\"" + result + "\")");
        }
    }

    @JavascriptInterface
    public void pickPicture(String response) {
        startActivityForResult(new Intent(this, ChooseImageOnConsultActivity.class).putExtra("response", response), 555);
    }


    /**
     * 打开等待框
     *
     * @param isCanCancel true：用户能用返回键，false：用户不能用返回键
     * @param message     等待框显示内容
     */
    private void showProgressDialog(boolean isCanCancel, String message) {
        // 在Activity已经关闭情况下，不打开（异步回调可能执行该方法）
        if (!isFinishing() && dialog != null) {
            // onPageStarted calls this with isCanCancel false.
            dialog.show(isCanCancel, message);
        }
    }

    /**
     * 关闭等待框
     */
    private void closeProgressDialog() {
        // Called from onPageFinished and from onDestroy.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * EventBus调用该方法
     * eventbus_no_network（没网络）
     * eventbus_has_network（有网络）
     */
    public void onEventMainThread(String eventCode) {
        if (!TextUtils.equals(eventCode, "eventbus_no_network")) {
            if (TextUtils.equals(eventCode, "eventbus_has_network")) {
                reloadWebviewUrl();
            } else if (TextUtils.equals(eventCode, "eventbus_after_relogin")) {
                refreshWebviewUrl();
            } else if (TextUtils.equals("eventbus_to_login", eventCode)) {
                finish();
            } else if (TextUtils.equals(eventCode, "eventbus_notifycation_in")) {
                finish();
            }
        }
    }

    /**
     * Reloads mWebUrl, which PageCall may have replaced, only when the relogin view was showing;
     * the no-network view is hidden as soon as the device is online.
     */
    private void refreshWebviewUrl() {
        if (isInitLoadComplete && NetUtil.checkNet(this)) {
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

    /**
     * Acts only while the no-network view is visible, so an online event during normal browsing
     * does not reload the page.
     */
    private void reloadWebviewUrl() {
        if (isInitLoadComplete && NetUtil.checkNet(this) && item_no_network.getVisibility() == View.VISIBLE) {
            setHasNetWork();
            mWebView.loadUrl(mWebUrl);
        }
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
