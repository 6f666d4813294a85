/*
 * Runs the splash screen. It starts the sound pool, reads the server address, starts push with a
 * key for that address, and hands the address to the parent's config check. endUpgradeData,
 * overridden below, continues the flow: a worker thread waits briefly for a stored push channelId,
 * then either opens LoginActivity or starts an auto login. The auto login runs an H5 login in an
 * invisible WebView and a separate LoginHxManager login side by side. Four shared flags, guarded
 * by the activity's lock, let the first outcome (both done, a failure, or the 20 second timeout)
 * navigate, and every later callback returns early.
 */
package com.calvidor.zzq.zygdoctor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.szxys.common.log.Logcat;
import com.baidu.android.pushservice.PushManager;
import com.hyphenate.easeui.myutils.SoundAndVibratorUtils;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.HospitalInfoManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.LoginHxManager;
import com.calvidor.zzq.zygdoctor.manager.LoginManager;
import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.rsakey.SSOLoginWithRSA;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.testchangemod.ChangeApiKeyUtils;
import com.calvidor.zzq.zygdoctor.util.BDPushUtil;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.util.Utils;
import com.calvidor.zzq.zygdoctor.view.DialogBox;

import java.util.Iterator;
import java.util.Map;

import org.litepal.crud.DataSupport;

public class LoadingActivity extends CheckUpgradeActivity {

	private static final String TAG = "LoadingActivity";
	/**
	 * onActivityResult matches this code to the settings screen opened from showSettingDialog, and
	 * only then re-checks the push service.
	 */
	private static final int REQUESTCODE = 2001;
	/**
	 * Null until initLoadData runs; it then selects the push key, decides whether the hospital
	 * list is fetched, and is passed to LoginActivity as "mode".
	 */
	private String webAddress = null;
	private LoginManager autoLoginManager = null;

	// 是否自动登录H5完成标志
	private boolean isAutoLoginH5Complete = false;
	// 是否自动登录环信完成标志
	private boolean isAutoLoginHxComplete = false;
	// 自动登录是否超时标志
	private boolean isAutoLoginTimeOut = false;
	// 是否自动登录所有数据完成标志
	private boolean isAutoLoginAllComplete = false;
	// 自动登录超时时间限制
	private final int AUTO_LOGIN_TIME_LIMIT = 20 * 1000;
	// 自动登录H5重新加载延时
	private final int AUTO_LOGIN_RELOGIN_H5 = 5 * 1000;
	private final int SHOW_SETTING_DIALOG = 1;
	/**
	 * Created on the thread that builds the activity, so posted messages and runnables run there;
	 * worker threads use it to get back to the UI.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_SETTING_DIALOG:
				// obj holds the names returned by checkBDPushService, which can be null when no
				// high-priority package was found.
				String appName = (String) msg.obj;
				showSettingDialog(appName);
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected UpgradeData getUpgradeData() {
		return CommonTools.getUpgradeDataInfo(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		// 加载数据
		initLoadData();

	}

	/**
	 * 检测百度推送服务，未运行时尝试启动最高优先级应用中的推送服务，返回这些应用的名称
	 * 
	 */
	private String checkBDPushService() {
		// Returns null when the service is down and no package is found, an empty string when it
		// is already running, and otherwise each value followed by a space, so two entries give "A
		// B ".
		StringBuffer buffer = new StringBuffer();
		boolean isRunning = BDPushUtil
				.isBDPushServiceRunning(getApplicationContext());
		Log.i(TAG, "是否运行百度推送服务：" + isRunning);
		if (!isRunning) {
			Map<String, String> mapAppInfo = BDPushUtil
					.getHighPriorityPackage(getApplicationContext());

			if (mapAppInfo.size() == 0) {
				return null;
			}
			Iterator<Map.Entry<String, String>> iter = mapAppInfo.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String pkgName = entry.getKey();
				String val = entry.getValue();
				buffer.append(val + " ");
				Log.i(TAG, "百度推送最高优先级包名: " + pkgName);
				// isRunning is not updated inside the loop, so a start is attempted for every
				// listed package.
				if (!isRunning) {
					try {
						Intent intent = new Intent(
								"com.baidu.android.pushservice.action.PUSH_SERVICE");
						ComponentName componentName = new ComponentName(
								pkgName,
								"com.baidu.android.pushservice.PushService");
						intent.setComponent(componentName);
						startService(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}

		}
		return buffer.toString();
	}


	private void showSettingDialog(String appName) {
		String brand = Build.BRAND;
		String msg = "需要在设置—权限管理—关联启动—打开服务优先级最高的应用: " + appName;
		// The brand is matched case-insensitively by substring; unmatched brands keep the default
		// message set above.
		if(brand.toUpperCase().contains("HUAWEI".toUpperCase())){
			msg = "需要在设置—权限管理—关联启动—打开服务优先级最高的应用: " + appName;
		}else if(brand.toUpperCase().contains("Xiaomi".toUpperCase())){
			if (!TextUtils.isEmpty(appName)) {
				msg = "需要在设置-其他高级设置-电量和性能-神隐模式-关闭，如果仍然需要设置，请在设置—权限管理—关联启动—打开服务优先级最高的应用: "
						+ appName;
			} else {
				msg = "需要在设置-其他高级设置-电量和性能-神隐模式-关闭";
			}
		}else if(brand.toUpperCase().contains("Meizu".toUpperCase())){
			msg = "需要在手机管家-权限管理-自启动管理-相互启动-打开服务优先级最高的应用:" +appName;
		}
		final DialogBox dialog = new DialogBox(this, 0);
		dialog.setTitle(getResources().getString(R.string.prompt));
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.getClickedState(new DialogBox.OnStateListener() {

			@Override
			public void OnClick(String clickedButton) {
				// Any value other than "PositiveButton" is treated as declining, which shows a
				// notice whose click resumes loading without push.
				if (clickedButton.equals("PositiveButton")) {
					dialog.Close();
					Intent intentSetting = new Intent(
							Settings.ACTION_SETTINGS);
					// The result returns through onActivityResult into checkAgain, so this dialog
					// repeats until push runs or the user declines.
					startActivityForResult(intentSetting, REQUESTCODE);
				} else {
					dialog.Close();
					final DialogBox cancelDialog = new DialogBox(
							LoadingActivity.this,
							0);
					cancelDialog.setTitle(getResources().getString(
							R.string.prompt));
					cancelDialog.setMessage("由于您未开启有关百度推送的相关设置，部分功能将无法使用");
					cancelDialog.setCancelable(false);
					cancelDialog.getClickedState(new DialogBox.OnStateListener() {

						@Override
						public void OnClick(String clickedButton) {
							initLoadData();
						}
					});
					cancelDialog.setBtnVisible(2,
							View.GONE);
					cancelDialog.setBtnVisible(1,
							View.GONE);
					cancelDialog.show();
				}
			}
		});
		dialog.setBtnVisible(2, View.GONE);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for other request codes are ignored here.
		if (requestCode == REQUESTCODE) {
			checkAgain();
		}

	}

	/**
	 * 检测是否成功设置
	 */
	private void checkAgain() {
		try {
			// If the 200 ms sleep is interrupted, the catch skips the whole re-check and loading
			// does not resume.
			Thread.sleep(200);
			final String appName = checkBDPushService();
			boolean isRunning = BDPushUtil
					.isBDPushServiceRunning(getApplicationContext());
			if (!isRunning) {
				// The 2000 ms progress matches the worker's 2 s sleep, so the dialog reappears
				// just as the progress ends.
				CommonTools.showProgressDialogSelfTime(this, 2000L, false,
						getResources().getString(
								R.string.end_of_loading_setting));
				new Thread() {
					public void run() {
						try {
							sleep(2000);
							Message msg = new Message();
							msg.what = SHOW_SETTING_DIALOG;
							msg.obj = appName;
							mHandler.sendMessage(msg);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					};
				}.start();
			}else{
				// With the service running, normal loading restarts from the beginning.
				initLoadData();
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化提示音、服务器地址和推送，并检查配置
	 */
	private void initLoadData() {

		// 初始化提示音
		SoundAndVibratorUtils.getInstance().initDefaultSoundPool(this);
		// Must be read before initPushManager, which derives the push key from this address.
		webAddress = AccessServerConfig.getInstance(getApplicationContext())
				.getAccessServerAddress();
		initPushManager();

		super.getCheckConfig(webAddress);
	}

	private void initPushManager() {
        // 初始化push执行
		SharedPreferencesUtils.put(this, "channelId", "0");
		String baiduApiKey = ChangeApiKeyUtils.changeBaiduPushKey(webAddress);
		// An empty key for this address falls back to the api_key meta value.
		if (!TextUtils.isEmpty(baiduApiKey)) {
			PushManager.startWork(getApplicationContext(),
					0, baiduApiKey);
		} else {
			PushManager.startWork(getApplicationContext(),
					0,
					Utils.getMetaValue(this, "api_key"));
		}
	}

	/**
	 * 初始化更新医院数据库信息
	 */
	private void initHospitalInfo() {
		// The result is only logged; navigation does not wait for it.
		HospitalInfoManager HspManager = new HospitalInfoManager(this);
		Logcat.i(TAG, "初始化网络医院列表地址：" + webAddress);
		HspManager.OnInitHospitalInfoList(webAddress,
				new ImpWebServiceCallBack() {

					@Override
					public void callBack(boolean result, String ErrorMsg) {
						if (result) {
							Log.i(TAG, "获取医院信息列表成功！");
						} else {
							Log.i(TAG, "获取医院信息列表失败！");
						}
					}
				});

	}

	@Override
	protected void endUpgradeData() {
		// 获取医院列表
		if (webAddress.equals("http://portal.example")) {
			initHospitalInfo();
		}
		checkToNextPage();
	}

	/**
	 * 判断跳转到登录页面还是主页面
	 */
	private void checkToNextPage() {
		// Runs on its own thread because the polling below sleeps.
		new Thread() {
			@Override
			public void run() {
				super.run();

				Integer count = 0;
				// At most five one-second sleeps: if the id stays "0", the thread sleeps at counts
				// 0 through 4 and leaves with count 5, about 5 s later, then continues anyway.
				while (count <= 4) {
					String channelId = (String) SharedPreferencesUtils.get(
							LoadingActivity.this, "channelId", "0");
					if (TextUtils.isEmpty(channelId)
							|| TextUtils.equals(channelId, "0")) {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						count++;
					} else {
						break;
					}

				}
				// A missing auto_login preference reads as false and leads to the login screen.
				Boolean isAutoLogin = (Boolean) SharedPreferencesUtils.get(
						getApplicationContext(), "auto_login", false);
				if (isAutoLogin) {
					// autoLogin builds a WebView, so it is posted to the handler's thread;
					// ToNextLoginActivity, by contrast, is called straight from this worker.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							autoLogin();
						}
					});
				} else {
					ToNextLoginActivity();
				}

			}
		}.start();

	}

	/**
	 * 直接到登录页面
	 */
	private void ToNextLoginActivity() {
		// All four flags are set so the pending retry, Hx, H5 and timeout callbacks each find
		// their guard closed and do not navigate again.
		isAutoLoginTimeOut = true;
		isAutoLoginAllComplete = true;
		isAutoLoginH5Complete = true;
		isAutoLoginHxComplete = true;
		Intent intent = new Intent(this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("mode", webAddress);
		startActivity(intent);
		// Finishing removes the loading screen from the back stack.
		finish();
	}

	/**
	 * 自动登录
	 */
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void autoLogin() {
		String autoLoginAccount = (String) SharedPreferencesUtils.get(
				getApplicationContext(), "auto_login_account", "");
		String autoLoginPassword = (String) SharedPreferencesUtils.get(
				getApplicationContext(), "auto_login_password", "");
		Integer autologinUserId = (Integer) SharedPreferencesUtils.get(
				getApplicationContext(), "auto_login_user_id", 0);
		// Account, password and a non-zero user id are all required; any one missing gives the
		// empty-data toast and the login screen.
		if ((!TextUtils.isEmpty(autoLoginAccount))
				&& (!TextUtils.isEmpty(autoLoginPassword))
				&& (autologinUserId != null)
				&& (autologinUserId.intValue() != 0)) {
			autoLoginManager = new LoginManager(getApplicationContext());
			// It is never added to the layout; its page reports back through the "android" bridge
			// to LoginJsNotify.
			final WebView autoLoginWebview = new WebView(this);
			autoLoginWebview.setWebViewClient(new WebViewClient());
			autoLoginWebview.setVisibility(View.INVISIBLE);
			autoLoginWebview.getSettings().setJavaScriptEnabled(true);
			autoLoginWebview.addJavascriptInterface(this, "android");
			autoLoginWebview.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onConsoleMessage(String message, int lineNumber,
						String sourceID) {
					Log.i("webViewMessage", message + " -- From line "
							+ lineNumber + " of " + sourceID);
				}
			});

			// Reads the first stored WebApiConfig row; with no row the login data counts as empty.
			final WebApiConfig webApiConfig = DataSupport
					.findFirst(WebApiConfig.class);
			if (webApiConfig != null) {
				if (!NetUtil.checkNet(this)) { // 没有网络时提示并直接进入登录界面
					showToast(
							getResources().getString(R.string.no_net_provider),
							false);
					ToNextLoginActivity();
				} else {
					// 调用登录接口实现H5自动登录
					final String url = webApiConfig.getTCMDoctorUrl()
							+ "/Home/Login";
					String clientInfo = CommonTools
							.buildClientInfo(getApplicationContext());
					final String h5UrlReal = SSOLoginWithRSA.buildLoginString(
							url, autoLoginAccount, autoLoginPassword,
							clientInfo);
					autoLoginWebview.loadUrl(h5UrlReal);
					// H5未完成时重新加载一次
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!isAutoLoginH5Complete
									&& (autoLoginWebview != null)) {
								autoLoginWebview.loadUrl(h5UrlReal);
							}
						}
					}, AUTO_LOGIN_RELOGIN_H5);
					// 调用登录接口实现环信自动登录
					LoginHxManager loginHx = new LoginHxManager(this,autologinUserId);
					// A success counts only before the timeout, and a failure before the timeout
					// leaves for the login screen.
					loginHx.initLogin(new ImpWebServiceCallBack() {

						@Override
						public void callBack(boolean result, String ErrorMsg) {
							if (result) {
								if (!isAutoLoginTimeOut) {
									isAutoLoginHxComplete = true;
									checkLoginAllComplete();
								}
							} else if (!isAutoLoginTimeOut) {
								showToast(
										getResources().getString(
												R.string.login_hx_faile), false);
								ToNextLoginActivity();
							}
						}
					});
					// After 20 s, unless both logins have finished, this marks the timeout and
					// leaves. It locks the same monitor as the synchronized methods, so it cannot
					// interleave with checkLoginAllComplete.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							synchronized (LoadingActivity.this) {
								if (!isAutoLoginAllComplete) {
									isAutoLoginTimeOut = true;
									showToast(
											getResources().getString(
													R.string.auto_login_time_out),
											false);
									ToNextLoginActivity();
								}
							}
						}
					}, AUTO_LOGIN_TIME_LIMIT);
				}
			} else {
				showToast(
						getResources()
								.getString(R.string.auto_login_data_empty),
						false);
				ToNextLoginActivity();
			}
		} else {
			showToast(
					getResources().getString(R.string.auto_login_data_empty),
					false);
			ToNextLoginActivity();
		}
	}

	@JavascriptInterface
	public void LoginJsNotify(String result) {
		loginH5Result(result);
	}

	/**
	 * 处理H5返回数据
	 * 
	 * @param result
	 *            H5返回的数据
	 * @return 是否已交给解析处理
	 */
	private synchronized boolean loginH5Result(String result) {
		// Returns false when the result is ignored or when the manager is missing and the login
		// screen opens; it returns true only once parsing has started.
		boolean isProgress = false;
		if (isAutoLoginH5Complete || isAutoLoginTimeOut) {
			return isProgress;
		}
		if (autoLoginManager == null) { // 登录管理器为空时跳转至登录界面
			ToNextLoginActivity();
		} else { // 解析H5返回数据
			parseH5Json(result);
			isProgress = true;
		}
		return isProgress;
	}

	/**
	 * 解析H5返回数据
	 * 
	 * @param result
	 *            H5返回的数据
	 */
	private synchronized void parseH5Json(String result) {
		// Checked again because a late call can arrive after an earlier result was accepted.
		if (isAutoLoginH5Complete) {
			return;
		}
		autoLoginManager.parseJsonData(result, new ImpWebServiceCallBack() {
			@Override
			public void callBack(boolean result, String ErrorMsg) {
				// The callback can arrive after another result was accepted; this check stops it
				// from navigating a second time.
				if (isAutoLoginH5Complete) {
					return;
				}
				if (result) {
					isAutoLoginH5Complete = true;
					checkLoginAllComplete();
				} else { // 失败跳转至登录界面
					if (TextUtils.isEmpty(ErrorMsg)) {
						showToast(
								getResources().getString(
										R.string.login_msg_faile), false);
					} else {
						showToast(ErrorMsg, false);
					}
					ToNextLoginActivity();
				}
			}
		});
	}

	/**
	 * 判断是否完成登录
	 */
	private synchronized void checkLoginAllComplete() {
		// Once the timeout fires it takes priority, and MainActivity can no longer be opened.
		if (isAutoLoginTimeOut) {
			return;
		}
		// Whichever of the H5 and Hx logins finishes second opens MainActivity; the flag below
		// stops a second start.
		if (isAutoLoginH5Complete && isAutoLoginHxComplete) {
			// H5和环信都完成跳转至主页面
			if (isAutoLoginAllComplete) {
				return;
			}
			isAutoLoginAllComplete = true;
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("status", "normal");
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param msg
	 * @param length
	 */
	private void showToast(final String msg, final boolean length) {
		// Callers include the bridge thread and network callbacks, so the toast is always posted
		// to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonTools.DisplayToast(getApplicationContext(), msg, length);
			}
		});
	}

}
