/*
 * Shows a single web page in a WebView, taking its address from the "url" extra or, failing that,
 * from the "uid" query parameter of an incoming data URI whose scheme matches SCHEMA. onCreate
 * must run initData before initView because initView validates and loads mWebUrl, and initTitleBar
 * before initView because setNoNetWork uses the title bar. Three overlapping views (the WebView,
 * the no-network panel and the relogin panel) are switched by visibility, and later code reads
 * those visibilities to decide whether to reload. EventBus string messages drive reloading,
 * relogin refresh and closing. Page scripts can ask for a picture through the "android" bridge,
 * with the result pushed back into the page.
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

public class ArticleAndInfoActivity extends BaseFragmentNormalActivity {


	protected static final String TAG = "ArticleAndInfoActivity";
	
	/**
	 * Only the scheme part of this value is compared against incoming data URIs, so the host is
	 * not checked.
	 */
	public static final String SCHEMA = "calvidor://group_chat_url";
	public static final String PARAM_UID = "uid";
    private static final Uri PROFILE_URI = Uri.parse(SCHEMA);
    public static final String KEY_URL = "url";

	private static final int MSG_TITLE = 0;
	private WebView mWebView;
	private String mWebUrl;
	private TextView tvTitle;
	/**
	 * Lets the inner client classes and the timeout listener reach the activity as a Context.
	 */
	private final Context mContext = this;
	private View item_no_network, in_webviewtitle,item_need_relogin;
	private ImageView id_title_left;
	private CustomProgressDialog dialog;
	private String mBackUrl;
	
	/**
	 * Set only when initView reaches its end, so an early finish for a bad URL leaves reload and
	 * refresh requests ignored.
	 */
	private boolean isInitLoadComplete = false;
	/** 为true时允许打开下一个文章页面 */
	private boolean isFirst = true;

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
		// 注册接受消息事件
		 EventBus.getDefault().register(this);
	}
	
	private void initReloginView(){
		item_need_relogin = findViewById(R.id.item_need_relogin);
	}

	private void initTitleBar() {
		in_webviewtitle = findViewById(R.id.in_webviewtitle);
		tvTitle = (TextView) in_webviewtitle.findViewById(R.id.id_main_title);
		tvTitle.setText("");
		id_title_left = (ImageView) in_webviewtitle.findViewById(R.id.id_title_left);
		id_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Hidden while the page shows; setNoNetWork and setRelogin reveal it so its back button
		// stays reachable when the WebView is hidden.
		in_webviewtitle.setVisibility(View.GONE);
	}

	private void initNetView() {
		item_no_network = findViewById(R.id.item_no_network);
	}

	private void setNoNetWork() {
		item_no_network.setVisibility(View.VISIBLE);
		in_webviewtitle.setVisibility(View.VISIBLE);
		mWebView.setVisibility(View.GONE);
	}

	private void setHasNetWork() {
		item_no_network.setVisibility(View.GONE);
		// The title stays visible while the relogin panel is still shown, since that panel still
		// needs the back button.
		if(item_need_relogin.getVisibility() == View.GONE){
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
	 * Switches views only on a change of state: it calls setHasNetWork only if the no-network
	 * panel is showing, and setNoNetWork only if it is hidden.
	 */
	private void checkNet() {
		if (NetUtil.checkNet(this)) {// 有网
			if (item_no_network.getVisibility() == View.VISIBLE) {
				setHasNetWork();
			}
		} else {// 无网
			if (item_no_network.getVisibility() == View.GONE) {
				setNoNetWork();
			}
		}
	}
    /**为相关变量进行数据初始化*/
    private void initData() {
        // An explicit extra takes priority over any data URI.
        if (getIntent().hasExtra(KEY_URL)) {
            mWebUrl = getIntent().getStringExtra(KEY_URL);
        } else {
            extractUidFromUri();
        }

    }

    private void extractUidFromUri() {
        Uri uri = getIntent().getData();
        if (uri != null && PROFILE_URI.getScheme().equals(uri.getScheme())) {
            mWebUrl = uri.getQueryParameter(PARAM_UID);
        }
        if (mWebUrl == null) {
            return;
        }
        if(mWebUrl.indexOf("www") == 0)
        {
        	mWebUrl = "http://" + mWebUrl;
        }
    }

    /**为相关控件进行初始化处理，包括控件属性设置和监听*/
    @SuppressLint("SetJavaScriptEnabled")
	private void initView() {
    	initNetView();
    	initReloginView();
		mWebView = (WebView) findViewById(R.id.webview);
		// Before KitKat, image loading starts off and onPageFinished turns it on, so text renders
		// first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setLoadsImagesAutomatically(true);
		} else {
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
		// Exposes this activity's @JavascriptInterface methods, here only pickPicture, to page
		// scripts under the name "android".
		mWebView.addJavascriptInterface(this, "android");
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.getSettings().setDomStorageEnabled(true);
		
		mWebView.getSettings().setDatabaseEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true); 
		
		
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setDownloadListener(new MyWebViewDownLoadListener());
		Log.i("ArticleAndInfoActivity", "WebUrl "+mWebUrl);
		// An empty or non-http(s) address closes the activity; the return also skips creating the
		// dialog and leaves isInitLoadComplete false.
		if(TextUtils.isEmpty(mWebUrl) || !isWebUrl(mWebUrl)){
			finish();
			return;
		}
		if (NetUtil.checkNet(ArticleAndInfoActivity.this)) {
			mWebView.loadUrl(mWebUrl);
		} else {
			// Nothing is loaded while offline; reloadWebviewUrl loads mWebUrl once
			// "eventbus_has_network" arrives.
			setNoNetWork();
		}
		// The timeout listener only shows a toast and does not stop the load; onPageStarted and
		// showProgressDialog both check dialog for null.
		dialog = CustomProgressDialog.createProgressDialog(mContext, R.style.loading_dialog, 30000L, new CustomProgressDialog.OnTimeOutListener() {
			
			@Override
			public void onTimeOut(CustomProgressDialog dialog) {
				CommonTools.DisplayToast(mContext, getResources().getString(R.string.loadurltimeout), false);
			}
		});
		isInitLoadComplete = true;
    }

	private static boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/** 按键响应，按返回键时若有返回地址则加载该地址，否则关闭页面 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, and WebView history is not used; goBack decides between
		// loading mBackUrl and closing.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			goBack();
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void goBack(){
		if(mBackUrl==null || mBackUrl.equals("")){
			finish();
		}else{
			mWebView.loadUrl(mBackUrl);
		}

		// Runs after either branch, because finish() does not end this method.
		CloseinputMethod();
	}
	
	private void CloseinputMethod(){
		if(getCurrentFocus()!=null && getCurrentFocus().getWindowToken()!=null){
			InputMethodManager imm =(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
		    InputMethodManager.HIDE_NOT_ALWAYS);			
		}
	}

	/**
	 * Downloads are handed to whichever app handles ACTION_VIEW for the URL, not saved by this
	 * activity.
	 */
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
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
	 * Holds the callback from the legacy openFileChooser path, answered in onActivityResult on
	 * older releases.
	 */
	public ValueCallback<Uri> mUploadMessage;
	/**
	 * Holds the callback from onShowFileChooser, answered in onActivityResult on newer releases;
	 * both paths share FILECHOOSER_RESULTCODE.
	 */
	public ValueCallback<Uri[]> mNewUploadMessage;
	public static final int FILECHOOSER_RESULTCODE = 0;

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		@SuppressLint("NewApi") public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
				WebChromeClient.FileChooserParams fileChooserParams) {
			// A callback still pending is answered with null before being replaced, so each
			// callback the WebView hands over gets one answer.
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
				// Returning false tells the WebView that no chooser was shown, after the stored
				// callback has been dropped.
				return false;
			}

			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			// While a legacy request is pending, new ones are ignored.
			if (mUploadMessage != null) {
				return;
			}
			mUploadMessage = uploadMsg;
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			// Always asks for images, whatever acceptType says.
			intent.setType("image/*");
			startActivityForResult(Intent.createChooser(intent, "选择要上传图片"), FILECHOOSER_RESULTCODE);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}
	}

	class MyWebViewClient extends WebViewClient {

		@SuppressLint("NewApi")
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.i("Test", "url "+url);
			// Restores the image loading that initView disables before KitKat.
			if(!mWebView.getSettings().getLoadsImagesAutomatically()) {
				mWebView.getSettings().setLoadsImagesAutomatically(true);
			}
			closeProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// isShowing prevents calling show again when a redirect starts a new page while the
			// dialog is up.
			if (dialog != null) {
				if (!dialog.isShowing()){
	            	showProgressDialog(false,"正在加载....");
				}
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each navigation refreshes the network panels before deciding what to load.
			checkNet();
			// If the cookie is found lost, the URL is not loaded; the relogin panel stays up until
			// "eventbus_after_relogin" makes refreshWebviewUrl reload mWebUrl.
			if (CommonTools.checkCookieLose(url)){
				setRelogin();

				CommonTools.DisplayToast(ArticleAndInfoActivity.this,
						getResources().getString(R.string.cookie_timeout), false);
			}
			else{
				Log.i(TAG, "shouldOverrideUrlLoading：" + url);

				if(!TextUtils.isEmpty(url))
				{
					if(url.split("/")[url.split("/").length-1].trim().equalsIgnoreCase("NULL"))
					{
						finish();
					}
				}
				
				// A case-insensitive "target=_blank" anywhere in the URL opens it in a new
				// activity; otherwise it loads here, and returning true stops the WebView loading
				// it a second time.
				if (url.toLowerCase().contains("target=_blank".toLowerCase()))
					toNextPage(url);
				else
					view.loadUrl(url);
			}

			return true;
		}

		/**
		 * isFirst lets only one next-page activity start until the
		 * "eventbus_new_webview_article_info" message sets it back to true.
		 */
		private synchronized void toNextPage(String url)
		{
			if(isFirst)
			{
				isFirst = false;
				Intent intent = new Intent(ArticleAndInfoActivity.this,
						WebViewArticleAndInfoNextActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// The superclass returns null, so the WebView loads the resource itself; the result is
			// only printed.
			WebResourceResponse s = super.shouldInterceptRequest(view, url);
			System.out.println(s+"：：：deprecation");
			return s;
		}

		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			System.out.println("shouldInterceptRequest");
			WebResourceResponse s  = super.shouldInterceptRequest(view, request);
			System.out.println(s);
			return s;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILECHOOSER_RESULTCODE) {
			// Above KITKAT_WATCH the request came through onShowFileChooser, so the array callback
			// is the one answered.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				if (null == mNewUploadMessage)
					return;
				// A cancelled pick or missing data gives null, which is still sent so the page's
				// file input is released.
				Uri result =intent == null || resultCode != RESULT_OK ? null : intent.getData();
				if (result == null) {
					mNewUploadMessage.onReceiveValue(null);
				} else {
					Uri[] uris =new Uri[1];
					uris[0] = result;
					mNewUploadMessage.onReceiveValue(uris);
				}
				mNewUploadMessage = null;
			} else{
				if (null == mUploadMessage)
					return;
				Uri result =intent == null || resultCode != RESULT_OK ? null : intent.getData();
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}

		} else if(requestCode == 555) {
			// The result code must also be 555; the returned "result_data" string is passed into
			// the page's imgManager.add call as a quoted argument.
			if (resultCode == 555) {
				String responseUri = intent.getStringExtra("result_data");
				mWebView.loadUrl("javascript:imgManager.add(\"" + responseUri + "\")");
			}
		}
	}
	
	@JavascriptInterface
	public void pickPicture(String response){
		// Called from page script through the "android" bridge; the request code 555 routes the
		// result to the branch in onActivityResult.
		startActivityForResult(new Intent(this, ChooseImageActivity.class).putExtra("response", response), 555);
	}
	

	private void showProgressDialog(boolean Cancelable, String messageText) {
		// Skipped while finishing, so the dialog is never shown over a closing window.
		if (!isFinishing() && (dialog != null)){
			dialog.show(Cancelable,messageText);
		}
	}
	
	//接收eventbus的处理结果
	public void onEventMainThread(String msg) {
		// Messages are matched as exact strings, and any other message is ignored.
		if (!TextUtils.isEmpty(msg) && TextUtils.equals(msg, "eventbus_new_webview_article_info"))
		{
			isFirst = true;
		} 
		else if(TextUtils.equals(msg, "eventbus_no_network"))
		{
			// 无网时不做处理
		}
		else if(TextUtils.equals(msg, "eventbus_has_network"))
		{
			reloadWebviewUrl();
		}else if (TextUtils.equals(msg, "eventbus_after_relogin")){
			refreshWebviewUrl();
		}else if (TextUtils.equals("eventbus_to_login",msg)){
			finish();
		}
	}

	/**
	 * Reloads only if the relogin panel is showing; the no-network panel is hidden either way once
	 * the network is back.
	 */
	private void refreshWebviewUrl(){
		if(isInitLoadComplete && NetUtil.checkNet(this)) 
		{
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

	/**
	 * Reloads only when the no-network panel is showing, so a connected page is not reloaded a
	 * second time.
	 */
	private void reloadWebviewUrl()
	{
		if(isInitLoadComplete && NetUtil.checkNet(this)) 
		{
			if(item_no_network.getVisibility() == View.VISIBLE)
			{
				setHasNetWork();
				mWebView.loadUrl(mWebUrl);
			}			
		}
	}

	private void closeProgressDialog() {
		if (dialog != null)
			if (dialog.isShowing())
				dialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed and EventBus unregistered before destruction, so neither
		// outlives this activity.
		closeProgressDialog();
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
