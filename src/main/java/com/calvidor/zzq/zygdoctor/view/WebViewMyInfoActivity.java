/*
 * Hosts a WebView for doctor profile pages. The start URL comes from the intent's url extra, or
 * from the uid query parameter of a calvidor-scheme link, and in the second case it must be http
 * or https on the host of the configured doctor site. onCreate runs initSetting, initData,
 * initTitleBar and initView in that order: initData's host check needs the config loaded by
 * initSetting, and initView may call setNoNetWork, which needs the title bar views. Page
 * JavaScript calls back through the "android" bridge, and MyWebViewClient turns certain
 * navigations into a relogin view, a share dialog or EventBus events that end the activity. String
 * events from EventBus trigger reloads, and file chooser callbacks wait in fields until
 * onActivityResult answers them.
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
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;

import org.litepal.crud.DataSupport;

public class WebViewMyInfoActivity extends BaseFragmentNormalActivity {
    protected static final String TAG = "WebViewMyInfoActivity";
    private WebView mWebView;
    private TextView tvTitle;
    /**
     * Loaded at start and again when the network returns or after relogin; PageCall replaces it,
     * so reloads use the page's latest reported URL.
     */
    private String mWebUrl;
    /**
     * Set only by PageCall; when it is non-empty the back key loads it instead of finishing.
     */
    private String mBackUrl;
    public final static String KEY_URL = "url";
    public final static String PARAM_UID = "uid";
    public final static String SCHEMA = "calvidor://group_chat_url";
    public final static String IS_NEED_SHARE_SETTING = "is_need_share_setting";
    /**
     * Only the scheme of this URI is compared in extractUidFromUri, so the host part of SCHEMA is
     * not checked.
     */
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    /**
     * Keeps openShare to one call per activity, and tells onDestroy whether closeShare is needed.
     */
    private boolean isShareSDKInit = false;
    /**
     * Both file chooser paths use this request code, and onActivityResult tells them apart by SDK
     * level.
     */
    public final static int FILECHOOSER_RESULTCODE = 0;
    /**
     * Pending callback of the legacy openFileChooser path; it is answered and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback of onShowFileChooser (API 21 and up); it is answered and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri[]> mNewUploadMessage;
    private final Context mContext = this;
    private CustomProgressDialog dialog;
    private ImageView id_title_left;
    private View in_webviewtitle;
    private View item_no_network;
    private View item_need_relogin;
    /**
     * Set at the end of initView; the event-driven reloads check it so that they do nothing before
     * the views and mWebView exist.
     */
    private boolean isInitLoadComplete = false;
    private WebApiConfig webApiConfig;
    private static final int MSG_TITLE =0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity.
     * PageCall runs on the WebView's JavaScript thread, so it posts the title here instead of
     * touching tvTitle directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TITLE:
                    tvTitle.setText((String)msg.obj);
                    break;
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
     * Registers for EventBus, and onDestroy unregisters. It also reads the first stored
     * WebApiConfig row, which is null when the table is empty; later uses check for null.
     */
    private void initSetting() {
        EventBus.getDefault().register(this);
        UMengTag = "WebViewMyInfoActivity";
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initReloginView() {
        item_need_relogin = findViewById(R.id.item_need_relogin);
    }

    private void initNetView() {
        item_no_network = findViewById(R.id.item_no_network);
    }

    /**
     * No-network state: the overlay and title bar show, so the back arrow stays reachable, and the
     * page is hidden.
     */
    private void setNoNetWork() {
        item_no_network.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    private void setHasNetWork() {
        item_no_network.setVisibility(View.GONE);
        // The title bar stays visible while the relogin overlay is still showing, since that
        // overlay also needs the back arrow.
        if (item_need_relogin.getVisibility() == View.GONE)
            in_webviewtitle.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }
    /**
     * Relogin state, entered when shouldOverrideUrlLoading finds the cookie lost;
     * refreshWebviewUrl leaves it after eventbus_after_relogin.
     */
    private void setRelogin() {
        mWebView.setVisibility(View.GONE);
        item_need_relogin.setVisibility(View.VISIBLE);
        in_webviewtitle.setVisibility(View.VISIBLE);
    }
    /**
     * Switches state only on a change. For example, being online while the no-network view shows
     * calls setHasNetWork, and being online while it is hidden does nothing.
     */
    private void checkNet() {
        if(NetUtil.checkNet(this)) {
            if(item_no_network.getVisibility() == View.VISIBLE) {
                setHasNetWork();
            }
        } else {
            if(item_no_network.getVisibility() == View.GONE) {
                setNoNetWork();
            }
        }
    }

    private void initData() {
        // A url extra takes priority even if its value is null; only intents without it fall back
        // to the link data.
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_URL)) {
            mWebUrl = getIntent().getStringExtra(KEY_URL);
        } else {
            extractUidFromUri();
        }
        // With this flag the share dialog is set up early with empty content; openShareDialog
        // later fills it in.
        if(getIntent().getBooleanExtra(IS_NEED_SHARE_SETTING, false)) {
            isShareSDKInit = true;
            ShareDialog.getInstance().openShare(this,"","","", "");
            ShareDialog.getInstance().changeTypeToNetImage();
        }
    }

    /**
     * Any check that fails leaves mWebUrl null, and initView then finishes the activity.
     */
    private void extractUidFromUri() {
        Uri uri = getIntent().getData();
        if(uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            mWebUrl = uri.getQueryParameter(PARAM_UID);
        }
        if(mWebUrl == null) {
            return;
        }
        // www开头的补上http://，只接受http和https链接，且只接受医生端网页所在主机的链接
        if(mWebUrl.indexOf("www") == 0) {
           mWebUrl = "http://" +mWebUrl;
        }
        Uri webUri = Uri.parse(mWebUrl);
        String webScheme = webUri.getScheme();
        if(!"http".equalsIgnoreCase(webScheme) && !"https".equalsIgnoreCase(webScheme)) {
            mWebUrl = null;
        } else if(webApiConfig == null || !Uri.parse(webApiConfig.getTCMDoctorUrl()).getHost().equalsIgnoreCase(webUri.getHost())) {
            mWebUrl = null;
        }
    }

    /**
     * The title bar is hidden by default and shown only together with the no-network or relogin
     * overlay; its left image finishes the activity.
     */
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
        in_webviewtitle.setVisibility(View.GONE);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        initNetView();
        initReloginView();
        mWebView = (WebView) findViewById(R.id.webview);
        // 先加快加载速度
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
        mWebView.getSettings().setSupportZoom(true);//设置能够缩放
        mWebView.getSettings().supportMultipleWindows();
        mWebView.getSettings().setBuiltInZoomControls(false);//设置是否显示缩放控制
        mWebView.getSettings().setAllowFileAccess(true);//设置允许访问文件数据
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebView.getSettings().setUseWideViewPort(false );//设置是否启用wide viewport
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);//设置滚动条显示风格
        mWebView.setHorizontalScrollbarOverlay(true);
        mWebView.setHorizontalScrollBarEnabled(true);
        mWebView.requestFocus();
        // 设置可以支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        // android为提供给js使用的对象名
        mWebView.addJavascriptInterface(this, "android");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // 设置可以使用 localStorage
        mWebView.getSettings().setDomStorageEnabled(true);
        // 应用可以有数据库
        mWebView.getSettings().setDatabaseEnabled(true);
        String cacheDirPath = getCacheDir().getAbsolutePath()+"/webViewCache ";
        Log.i(TAG, cacheDirPath);
        // 设置数据库路径
        mWebView.getSettings().setDatabasePath(cacheDirPath);
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        Log.i(TAG, "WebUrl "+mWebUrl);
        // A null or empty URL, whether never given or rejected by extractUidFromUri, ends the
        // activity.
        if(TextUtils.isEmpty(mWebUrl)) {
            finish();
        }
        // The dialog times out after 30*1000 = 30000 ms and shows a toast; onPageStarted shows it
        // and onPageFinished closes it.
        dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, 30*1000, new CustomProgressDialog.OnTimeOutListener() {

            @Override
            public void onTimeOut(CustomProgressDialog dialog) {
                CommonTools.DisplayToast(mContext,getResources().getString(R.string.loadurltimeout), false);
            }
        });
        // When offline at start nothing is loaded; eventbus_has_network later triggers
        // reloadWebviewUrl, which loads mWebUrl.
        if(NetUtil.checkNet(this)) {
            mWebView.loadUrl(mWebUrl);
        } else {
            setNoNetWork();
        }
        isInitLoadComplete = true;
    }

    @JavascriptInterface
    public void PageCall(String title, String url,String backUrl) {
        Log.i(TAG, " web网页中的js调用url "+url);
        Log.i(TAG, " web网页中的js调用backUrl "+backUrl);
        mBackUrl = backUrl;
        mWebUrl = url;
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_TITLE;
        msg.obj = title;
        mHandler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the default handling: goBack either loads mBackUrl or
        // finishes, so WebView history is not used.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("NewApi")
    class MyWebViewClient extends WebViewClient {

        public void onPageFinished(WebView view, String url)
        {
            Log.i("Test", "url "+url);
            // Turns on image loading that initView turned off before KitKat.
            if(!mWebView.getSettings().getLoadsImagesAutomatically()) {
                mWebView.getSettings().setLoadsImagesAutomatically(true);
            }
            closeProgressDialog();
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // 弹出等待进度框
            if (dialog != null && !dialog.isShowing())
            {
                showProgressDialog(false, "正在加载....");
            }

            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // The network check runs on every navigation, so the no-network view can appear before
            // the load fails.
            checkNet();
            if (CommonTools.checkCookieLose(url)) {
                setRelogin();
                CommonTools.DisplayToast(WebViewMyInfoActivity.this,getResources().getString(R.string.cookie_timeout),false);
                return true;
            } else if(url.toLowerCase().contains("/Home/Share?".toLowerCase())){
                openShareDialog(url);
                return true;
            } else {
                Log.i(TAG, "" + url);
                if (!TextUtils.isEmpty(url)) {
                    // String.split drops trailing empty strings. So
                    // ".../MyInfo/MyInfo/SaveDoctorBaseInfo" gives last = "SaveDoctorBaseInfo",
                    // and ".../Foo/" gives "Foo", not "".
                    String[] date =  url.split("/");
                    String last = date[date.length-1].trim();
                    if(webApiConfig != null){
                        // Builds the doctor site base URL plus "/MyInfo/MyInfo/"; the match is
                        // case-insensitive and can occur anywhere in the URL.
                        String compareUrl = webApiConfig.getTCMDoctorUrl()+"/MyInfo"+ "/MyInfo"+ "/";
                        if(url.toLowerCase().contains(compareUrl.toLowerCase())) {
                            // These endings mean the profile flow is done: two events are posted
                            // for other screens and the activity closes.
                            if(last.equalsIgnoreCase("HandlerErptUpload") || last.equalsIgnoreCase("SaveDoctorBaseInfo") ||last.equalsIgnoreCase("NULL")){
                                EventBus.getDefault().post("eventBus_end_webview_docinfo");
                                EventBus.getDefault().post("eventbus_end_webview_to_start");
                                finish();
                                return true;
                            }
                        }
                    }
                    // A "NULL" last segment outside that profile path also ends the activity,
                    // posting the register-finish event instead.
                    if(last.equalsIgnoreCase("NULL")) {
                        EventBus.getDefault().post("eventbus_end_webview_finish_register");
                        EventBus.getDefault().post("eventBus_end_webview_docinfo");
                        finish();
                        return true;
                    }
                }
            }
            // Leaves every other URL to the WebView's default loading.
            return super.shouldOverrideUrlLoading(view, url);
        }
        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url){
            // Passes the default response through unchanged and only logs it.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);
            System.out.println(response +"：：：deprecation");
            return response;
        }

        @Override
        @SuppressLint("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request){
            System.out.println("shouldInterceptRequest");
            WebResourceResponse response = super.shouldInterceptRequest(view, request);
            System.out.println(response);
            return response;
        }
    }

    /**
     *  解析分享链接中的图片地址和医生名，并弹出分享框
     */
    private void openShareDialog(String url){
        if(!isShareSDKInit) {
            isShareSDKInit = true;
            ShareDialog.getInstance().openShare(this,"","","","");
            ShareDialog.getInstance().changeTypeToNetImage();
        }
        String regex = "\\?";
        String[] shareUrls = url.split(regex);
        String temp = shareUrls[1];
        String regex1 = "\\&";
        String[] shareUrlsTemp = temp.split(regex1);
        String catchThisImageUrl = shareUrlsTemp[0].substring(new String("imgUrl=").length());
        String catchThisDoctorName = shareUrlsTemp[1].substring(new String("docName=").length());
        String shareBodyText ="一键找中医，问诊更轻松";
        String shareTitleText = "中医问诊天下";
        String shareUrl = "";
        String shareNetImageUrl="";
        if(!catchThisImageUrl.isEmpty()) {
            try {
                String urlP2 ="";
                if(webApiConfig != null) {
                    urlP2 = webApiConfig.getTCMMemberUrl() +CommonTools.urlDecode(catchThisImageUrl);
                }
                shareUrl = urlP2;
                shareNetImageUrl = urlP2;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                shareUrl = "";
                shareNetImageUrl = shareUrl;
            }
        }
        if(!catchThisDoctorName.isEmpty()) {
            try {
                String returnStr = CommonTools.urlDecode(catchThisDoctorName);
                shareBodyText = "一键找中医，问诊更轻松，中医问诊天下-"+returnStr+"医生";
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        ShareDialog.getInstance().changeShareSetting(shareBodyText, shareTitleText, shareUrl, shareNetImageUrl);
        ShareDialog.getInstance().showShareItem();
    }

    /**
     * function: show progress dialog  <br>
     * @param Cancelable
     * @param messageText
     */
    private void showProgressDialog(boolean Cancelable, String messageText) {
        // Skipped when the activity is finishing, because its window may be on its way out.
        if (!isFinishing() && dialog != null) {
            dialog.show(Cancelable, messageText);
        }
    }

    /**
     * function: close progress dialog  <br>
     */
    private void closeProgressDialog() {
        // Dismisses only while showing, so the calls from onPageFinished and onDestroy can both
        // run without checks.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

    }

    /**
     * 此类继承于WebChromeClient，处理网页中的文件选择。
     */
    class MyWebChromeClient extends WebChromeClient {
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // An earlier pending request is answered with null first, so the page that made it is
            // not left waiting.
            if (mNewUploadMessage != null) {
                mNewUploadMessage.onReceiveValue(null);
                mNewUploadMessage = null;
            }
            mNewUploadMessage = filePathCallback;
            // If no app can handle the chooser intent, the callback is cleared and false is
            // returned, telling the WebView that no chooser opened.
            Intent intent = fileChooserParams.createIntent();
            try {
                startActivityForResult(intent, FILECHOOSER_RESULTCODE);
            } catch (ActivityNotFoundException e) {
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
                startActivityForResult(
                        Intent.createChooser(i, "选择要上传图片"),
                        FILECHOOSER_RESULTCODE);
            }
        }

        /**
         * Variant without a type; it forwards with an empty acceptType.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * Variant with a capture hint; the hint is dropped and the call is forwarded.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                    String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        /**
         * The page's own title is not shown; tvTitle changes only through PageCall.
         */
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        };

    }

    /**
     * 此类实现DownloadListener接口，监听Webview下载文件。
     */
    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Log.i(TAG, "url=" + url);
            Log.i(TAG, "userAgent=" + userAgent);
            Log.i(TAG, "contentDisposition=" + contentDisposition);
            Log.i(TAG, "mimetype=" + mimetype);
            Log.i(TAG, "contentLength=" + contentLength);

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }

    }

    /**
     * Loads the page's reported back URL if there is one, and otherwise closes. The keyboard is
     * hidden in both cases.
     */
    private void goBack() {

        if(mBackUrl!= null && !mBackUrl.equals("")) {
            mWebView.loadUrl(mBackUrl);
        } else {
            finish();
        }
        // 关闭软键盘
        CloseinputMethod();
    }

    private void CloseinputMethod() {

        // 隐藏软键盘
        if (getCurrentFocus() != null&&getCurrentFocus().getWindowToken() != null) {
            InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 拍照或相册图片选择反馈

        if(requestCode == FILECHOOSER_RESULTCODE) {
            // SDK > 20 means API 21 and up, where onShowFileChooser filled mNewUploadMessage;
            // older levels used openFileChooser and mUploadMessage.
            if(android.os.Build.VERSION.SDK_INT > 20){
                if (null == mNewUploadMessage) {
                    return;
                }
                Uri result = null;

                // A cancelled pick or a missing intent delivers null, which ends the page's
                // request so it can ask again.
                if(intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                if (result == null) {
                    mNewUploadMessage.onReceiveValue(null);
                }else {
                    Uri[] uris = new Uri[1];
                    uris[0] = result;
                    mNewUploadMessage.onReceiveValue(uris);
                }
                mNewUploadMessage = null;
            } else {
                if (null == mUploadMessage) {
                    return;
                }
                Uri result = null;

                if(intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else if(requestCode == 555 && resultCode == 555){
            String response = intent.getStringExtra("result_data");
            // result_data is placed inside double quotes in a javascript: URL that calls the
            // page's imgManager.add.
            mWebView.loadUrl("javascript:imgManager.add(\""+response+"\")");
        }
    }

    // 供网页JavaScript调用的方法，需在混淆时保留
    @JavascriptInterface
    public void pickPicture(String response) {
        Intent intent = new Intent(this, ChooseImageActivity.class).putExtra("response", response);
        startActivityForResult(intent, 555);
    }

    /**
     * In greenrobot EventBus, the onEventMainThread name makes delivery run on the main thread, so
     * views can be changed here. Events are plain strings.
     */
    public void onEventMainThread(String event) {
        if(TextUtils.equals(event,"eventbus_no_network")) {
            // 无网络时不处理
        } else if(TextUtils.equals(event,"eventbus_has_network")) {
            reloadWebviewUrl();
        } else if(TextUtils.equals(event,"eventbus_after_relogin")) {
            refreshWebviewUrl();
        } else if(TextUtils.equals("eventbus_to_login", event)) {
            finish();
        }
        else if(TextUtils.equals(event, "eventbus_notifycation_in")) {
            finish();
        }
    }


    /**
     * After relogin this acts only while the relogin overlay shows: it hides the overlays and
     * loads mWebUrl again.
     */
    private void refreshWebviewUrl() {
        if(isInitLoadComplete) {
            if(NetUtil.checkNet(this)) {
                // 隐藏无网络的页面
                if(item_no_network.getVisibility() == View.VISIBLE) {
                    item_no_network.setVisibility(View.GONE);
                }
                if(item_need_relogin.getVisibility()==View.VISIBLE) {
                    in_webviewtitle.setVisibility(View.GONE);
                    item_need_relogin.setVisibility(View.GONE);
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(mWebUrl);
                }
            }
        }
    }

    /**
     * Loads again only when the no-network view was showing, so a repeated has-network event does
     * not reload a page that is already shown.
     */
    private void reloadWebviewUrl() {
        if(isInitLoadComplete && NetUtil.checkNet(this)) {
            // 隐藏无网络的页面
            if(item_no_network.getVisibility() == View.VISIBLE) {
                setHasNetWork();
                // 先去加载
                mWebView.loadUrl(mWebUrl);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the register call in initSetting; closing the dialog first
        // keeps it from outliving its window.
        EventBus.getDefault().unregister(this);
        closeProgressDialog();
        if(isShareSDKInit) {
            ShareDialog.getInstance().closeShare();
        }
        super.onDestroy();
    }
}
