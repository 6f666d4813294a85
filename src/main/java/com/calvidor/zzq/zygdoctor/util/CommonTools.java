/*
 * Static helpers that connect the doctor app's screens, its LitePal tables, shared preferences and
 * the Hyphenate chat SDK. The login and upgrade helpers build request data from device details and
 * stored settings. The validation helpers check phone numbers, codes and passwords, and show an
 * error toast for the first check that fails. The conversation helpers read each chat's last
 * message to refresh the stored workspace lists, re-sort them and sum unread counts. The alert
 * helpers share the receive_new_msg_btn and on_special_msg preference flags, and one static
 * progress dialog is shared by every show and close call.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.myutils.NotificationCallActivityUtils;
import com.hyphenate.easeui.myutils.NotificationUtils;
import com.hyphenate.easeui.myutils.SoundAndVibratorUtils;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.db.AdmissionsConsultSummary;
import com.calvidor.zzq.zygdoctor.db.ConsultSummary;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.db.TreatmentFreeInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentGroupInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.calvidor.zzq.zygdoctor.db.UpgradeConfig;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.myself.LoginActivity;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.view.CustomProgressDialog;
import com.calvidor.zzq.zygdoctor.view.DialogBox;
import com.calvidor.zzq.zygdoctor.view.DialogBoxSpecialExit;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.litepal.crud.DataSupport;

public class CommonTools {

	/**
	 * Holds the one progress dialog created by the showProgressDialog methods. Each new show
	 * replaces this reference, so closeProgressDialog can dismiss only the most recently created
	 * dialog.
	 */
	private static CustomProgressDialog dialog = null;

	private static final String TAG = "CommonTools";

	/**
	 * Throwing here means even reflective instantiation fails; every member is static.
	 */
	private CommonTools() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	/**
	 * Builds a chat account id by prefixing the user id, for example 42 becomes "doc_42".
	 */
	public static final String AccountGeneration(int UserId) {
		return "doc_" + UserId;
	}

	/**
	 * Appends account, password and a client-info string as query parameters to webaddress. All
	 * three values are URL-encoded first, so spaces become "+" and ';' or '=' become percent
	 * escapes. If encoding throws, the raw values are used unchanged. webaddress is expected to
	 * have no query string yet, because the suffix always starts with '?'.
	 */
	public static final String BuildLoginUrl(Context context,
			String webaddress, String account, String password) {

		// The channel id comes from shared preferences and is empty until something stores it.
		String channelId = (String) SharedPreferencesUtils.get(context,
				"channelId", "");

		String version = getAppVersionName(context);// 版本号
		String device_model = Build.MODEL;
		String version_release = Build.VERSION.RELEASE;
		// The key=value pairs are separated by ';' and encoded as one parameter value.
		// buildClientInfo builds the same string.
		String clientinfo = "os=Android;osver=" + version_release + ";device="
				+ device_model + ";app=XysRtmMemberApp;appver=" + version
				+ ";BaiduChannelId=" + channelId;

		try {
			clientinfo = URLEncoder.encode(clientinfo.toString(), "UTF-8");
			account = URLEncoder.encode(account, "UTF-8");
			password = URLEncoder.encode(password, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// This order of parameters is what the URL ends up with, for example
		// "...?account=a%40b&password=...&clientinfo=os%3DAndroid...".
		String urlsuffix = "?account=" + account + "&password=" + password
				+ "&clientinfo=" + clientinfo;

		webaddress = webaddress + urlsuffix;
		return webaddress;
	}


	/**
	 * Returns only the encoded client-info string that BuildLoginUrl builds, for callers that add
	 * it to a request themselves.
	 */
	public static final String buildClientInfo(Context context) {

		String channelId = (String) SharedPreferencesUtils.get(context,
				"channelId", "");

		String version = getAppVersionName(context);// 版本号
		String device_model = Build.MODEL;
		String version_release = Build.VERSION.RELEASE;
		String clientinfo = "os=Android;osver=" + version_release + ";device="
				+ device_model + ";app=XysRtmMemberApp;appver=" + version
				+ ";BaiduChannelId=" + channelId;

		try {
			clientinfo = URLEncoder.encode(clientinfo.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return clientinfo;
	}

	/**
	 * md5密文,统一为大写
	 */
	public static final String MD5(String s) {
		// Hex digits are uppercase, so the result is 32 uppercase hex characters, or null if the
		// digest cannot be created.
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes() with no argument uses the platform default charset, so non-ASCII input
			// hashes according to that charset.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			// Each digest byte gives two characters, so the 16-byte MD5 digest becomes 32
			// characters.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is widened to a signed int before the shift, and the & 0xf mask keeps
				// only the high nibble. For the byte 0x9F (-97), (-97 >>> 4) & 0xf is 9 and -97 &
				// 0xf is 15, which writes "9F".
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 切换底部导航条
	 * 
	 * @param tvs
	 * @param index
	 */
	public static void selectTabItem(Context context, TextView[] tvs,
			ImageView[] ivs, int index, TextView title) {
		// Returns without changes if either array is empty. Otherwise tvs, ivs and title must all
		// be non-null, and the index must be valid for tvs.
		if (tvs == null || tvs.length == 0 || ivs == null || ivs.length == 0) {
			return;
		}
		// The title and icons are only updated for index 0, 1 or 2. The text colours are updated
		// for any index, and with an out-of-range index every tab gets the default colour.
		setTitle(context, index, title);
		selectImage(ivs, index);
		for (int i = 0; i < tvs.length; i++) {
			if (i == index) {
				tvs[i].setTextColor(context.getResources().getColor(
						R.color.textColorChecked));
			} else {
				tvs[i].setTextColor(context.getResources().getColor(
						R.color.textColorDefault));
			}
		}
	}

	/**
	 * Each case touches ivs[0] to ivs[2], so ivs needs at least three entries whenever index is 0
	 * to 2. The selected tab gets its "2" drawable and the other two get their "1" drawables. For
	 * any other index nothing changes.
	 */
	private static void selectImage(ImageView[] ivs, int index) {

		if (index == 0) {
			ivs[index].setImageResource(R.drawable.c2);
			ivs[index + 1].setImageResource(R.drawable.d1);
			ivs[index + 2].setImageResource(R.drawable.e1);
		} else if (index == 1) {
			ivs[index].setImageResource(R.drawable.d2);
			ivs[index - 1].setImageResource(R.drawable.c1);
			ivs[index + 1].setImageResource(R.drawable.e1);
		} else if (index == 2) {
			ivs[index].setImageResource(R.drawable.e2);
			ivs[index - 1].setImageResource(R.drawable.d1);
			ivs[index - 2].setImageResource(R.drawable.c1);
		}
	}

	/**
	 * 显示title
	 * 
	 * @param index
	 */
	private static void setTitle(Context context, int index, TextView title) {
		// Indexes outside 0 to 2 leave the current title text as it is.
		if (index == 0) {
			title.setText(context.getResources().getString(R.string.mesage));
		} else if (index == 1) {
			title.setText(context.getResources().getString(R.string.work_staion));
		} else if (index == 2) {
			title.setText(context.getResources().getString(R.string.myself));
		}
	}

	/**
	 * 处理点击状态
	 * 
	 */
	public static void setButttonBackground(Button[] btns, int index) {
		// Highlights the button at index and resets every other button to the normal item
		// background. A null or empty array is ignored, and an out-of-range index resets all
		// buttons.
		if (btns != null && btns.length > 0) {
			for (int i = 0; i < btns.length; i++) {
				if (index == i) {
					btns[i].setBackgroundResource(R.color.bg_doctor_advice_item_icon);
				} else {
					btns[i].setBackgroundResource(R.drawable.bg_exchange_item);
				}
			}
		}
	}

	/**
	 * 退出提示框
	 */
	public static void exitApplication(final Context mContext) {
		// Two-button confirmation: "PositiveButton" exits the whole app through the application
		// object, and any other button only closes the dialog. Button 2 is hidden before showing.
		final DialogBox dialogBox = new DialogBox(mContext, 0);
		dialogBox.setTitle(mContext.getResources().getString(R.string.prompt));
		dialogBox
				.setMessage(mContext.getResources().getString(R.string.isquit));
		dialogBox.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String clickedButton) {
				// The listener reports which button was pressed as a string, and this compares it
				// with the literal "PositiveButton".
				if (clickedButton.equals("PositiveButton")) {
					((ZygMainApplication) mContext.getApplicationContext())
							.exit();
				} else {
					dialogBox.Close();
				}
			}
		});
		dialogBox.setBtnVisible(2, View.GONE);
		dialogBox.show();
	}

	/**
	 * 伪退出提示框
	 * 
	 */
	public static void exitApplicationFake(final MainActivity mMainActivity,
			final ImpWebServiceCallBack callback) {

			// Instead of exiting, the positive button sends the task to the background. The
			// dialog's checkbox edits the receive_new_msg_btn preference, and it starts from the
			// stored value, which defaults to true.
			final DialogBoxSpecialExit dialogBox = new DialogBoxSpecialExit(
					mMainActivity, 0);
			dialogBox
					.setTitle(mMainActivity.getResources().getString(R.string.prompt));
			dialogBox
					.setMessage(mMainActivity.getResources().getString(R.string.isquit));
			// 修改复选框状态
			dialogBox.setCheckBoxStatus((Boolean) SharedPreferencesUtils.get(
					mMainActivity, "receive_new_msg_btn", true));

			dialogBox.getClickedState(new DialogBox.OnStateListener() {
				@Override
				public void OnClick(String clickedButton) {
					// Order matters here: the stored value is read before the checkbox state is
					// saved, so beforeStatus is the value from before this click. The callback
					// then reports true together with a text saying whether the value stayed the
					// same.
					if (clickedButton.equals("PositiveButton")) {
						mMainActivity.moveTaskToBack(true);
						// 判断回调值
						// 获取点击按钮之前状态
						Boolean beforeStatus = (Boolean) SharedPreferencesUtils
								.get(mMainActivity, "receive_new_msg_btn", true);
						// 获取点击按钮之后状态
						Boolean status = dialogBox.getCheckBoxStatus();
						SharedPreferencesUtils.put(mMainActivity,
								"receive_new_msg_btn", status);

						if (beforeStatus == status) {
							callback.callBack(true, "与原始一样");
						} else {
							callback.callBack(true, "与原始不一样");
						}
						// 点击接收新消息按钮,重置NOTIFY,和与之相关操作
						if (status) {
							// 点击以后,重置当前的notify
							NotificationUtils.getInstance().reset();
							// Both notification helpers are reset only when new-message alerts end
							// up enabled.
							NotificationCallActivityUtils.getInstance().reset();
						}
					} else {
						// Cancelling reports false with a null message before closing the dialog.
						callback.callBack(false, null);
						dialogBox.Close();
					}
				}
			});
			dialogBox.setBtnVisible(2, View.GONE);
			dialogBox.show();
	}

	/**
	 * 退出到登陆界面
	 * 
	 * @param activity
	 */
	public static void exitToLogin(final Activity activity) {
		// 取消easeEM登录
		EMClient.getInstance().logout(true);
		// Order: log out of chat, broadcast "eventbus_to_login" so subscribers can react, then
		// start the login screen with CLEAR_TOP and finish this activity. The configured server
		// address is passed as the "mode" extra.
		Intent intent = new Intent(activity, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		EventBus.getDefault().post("eventbus_to_login");
		// 直接传递配置文件中的地址
		intent.putExtra("mode",
				AccessServerConfig.getInstance(activity)
						.getAccessServerAddress());
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 */
	public static void showExitAlart(final Activity context) {
		// A blocking alert that cannot be cancelled. Buttons 1 and 2 are hidden and the positive
		// button is relabelled as quit. Any click exits the application and finishes this
		// activity.
		final DialogBox dialogBox = new DialogBox(context, 0);
		dialogBox.setTitle(context.getResources().getString(R.string.prompt));
		dialogBox.setMessage(context.getResources().getString(
				R.string.load_page_msg_faile));
		dialogBox.setCancelable(false);
		dialogBox.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String clickedButton) {
				((ZygMainApplication) context.getApplicationContext()).exit();
				context.finish();
			}
		});
		dialogBox.setBtnVisible(2, View.GONE);
		dialogBox.setBtnVisible(1, View.GONE);
		dialogBox.getBtnPos().setText(
				context.getResources().getString(R.string.pf_quit));
		// 防止出现Activity has leaked window  that was
		// originally added here
		if (!context.isFinishing()) {
			dialogBox.show();
		}
	}

	/**
	 * 显示提示框
	 * 
	 * @param context
	 * @param mainMsg
	 */
	public static void showExitAlart(final Activity context, String mainMsg) {
		// Same as showExitAlart(Activity) except that the caller supplies the message text instead
		// of the page-load failure string.
		final DialogBox dialogBox = new DialogBox(context, 0);
		dialogBox.setTitle(context.getResources().getString(R.string.prompt));
		dialogBox.setMessage(mainMsg);
		dialogBox.setCancelable(false);
		dialogBox.getClickedState(new DialogBox.OnStateListener() {
			@Override
			public void OnClick(String clickedButton) {
				((ZygMainApplication) context.getApplicationContext()).exit();
				context.finish();
			}
		});
		dialogBox.setBtnVisible(2, View.GONE);
		dialogBox.setBtnVisible(1, View.GONE);
		dialogBox.getBtnPos().setText(
				context.getResources().getString(R.string.pf_quit));
		// 防止出现Activity has leaked window
		// com.android.internal.policy.impl.PhoneWindow$DecorView that was
		// originally added here
		if (!context.isFinishing()) {
			dialogBox.show();
		}

	}

	/**
	 * Uses 30000 as the timeout value passed to the dialog. When it runs out, the dialog's
	 * listener shows an error toast.
	 */
	public static void showProgressDialog(final Activity mContext,
			boolean Cancelable, String messageText) {

		showProgressDialogSelfTime(mContext, 30000, Cancelable, messageText);
	}

	/**
	 * Does nothing when the context is null or the app is not in the foreground. Otherwise a new
	 * dialog replaces the static reference, even if the activity is finishing and the dialog is
	 * never shown.
	 */
	public static void showProgressDialogSelfTime(final Activity mContext,
			long time, boolean Cancelable, String messageText) {
		// 应用在后台时不显示dialog,直接退出
		if (mContext != null
				&& RunningStatusUtils.isRunningForeground(mContext)) {
			dialog = CustomProgressDialog.createProgressDialog(mContext,
					R.style.loading_dialog, time,
					new CustomProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(CustomProgressDialog dialog) {
							// The timeout toast uses the error layout (flag false), and it shows
							// only if the app is still in the foreground.
							CommonTools.DisplayToast(
									mContext,
									mContext.getResources().getString(
											R.string.loadurltimeout), false);
						}
					});
			if (!mContext.isFinishing()) {
				if (dialog != null) {
					dialog.show(Cancelable, messageText);
				}
			}
		}
	}

	/**
	 * Same as showProgressDialogSelfTime, but the timeout listener is empty, so no toast is shown
	 * when the time runs out.
	 */
	public static void showProgressDialogSelfTimeNone(final Activity mContext,
			long time, boolean Cancelable, String messageText) {
		// 应用在后台时不显示dialog,直接退出
		if (mContext != null
				&& RunningStatusUtils.isRunningForeground(mContext)) {
			dialog = CustomProgressDialog.createProgressDialog(mContext,
					R.style.loading_dialog, time,
					new CustomProgressDialog.OnTimeOutListener() {
						@Override
						public void onTimeOut(CustomProgressDialog dialog) {
						}
					});
			if (!mContext.isFinishing()) {
				if (dialog != null) {
					dialog.show(Cancelable, messageText);
				}
			}
		}
	}

	/**
	 * Only a dialog that is currently showing is dismissed and cleared. A dialog that was created
	 * but never shown keeps its reference until the next show call replaces it.
	 */
	public static void closeProgressDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
	}

	/**
	 * 获取应用程序版本（versionName）
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getAppVersionName(Context context) {
		// Returns "" when the version name is null or empty, or when the package lookup throws.
		// The exception is only logged.
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * 提示toast
	 * 
	 * @param context
	 * @param messageTxt
	 */
	public static void DisplayToast(Context context, String messageTxt,
			boolean falg) {
		// Toasts are skipped entirely when the context is null or the app is in the background.
		if (context != null
				&& RunningStatusUtils.isRunningForeground(context)) {
			View contentView = null;
			LayoutInflater inflater = LayoutInflater.from(context);
			// A true flag selects the normal toast layout and false selects the error layout. The
			// two layouts use different TextView ids.
			if (falg) {
				contentView = inflater.inflate(R.layout.page_toast, null);
				TextView myToast = (TextView) contentView
						.findViewById(R.id.myToast);
				myToast.setText(messageTxt);

			} else {
				contentView = inflater
						.inflate(R.layout.page_toast_error, null);
				TextView myToast = (TextView) contentView
						.findViewById(R.id.myToast_error);
				myToast.setText(messageTxt);

			}
			// The text passed to makeText is replaced by the custom view. The short duration
			// overrides the LENGTH_LONG given at creation, and the toast is centred on screen.
			Toast toast = Toast.makeText(context, messageTxt,
					Toast.LENGTH_LONG);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(contentView);
			toast.show();
		}
	}

	/**
	 * 验证手机格式
	 */

	public static boolean checkMobileValidity(String mobiles) {
		// Accepts exactly 11 digits whose first two are 13, 14, 15, 17 or 18. For example
		// "13800000000" matches, while "12800000000" and the 10-digit "1380000000" do not.
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {

			String rex = "^((14[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9]))\\d{8}$";
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(mobiles);
			return matcher.matches();

		}
	}

	/**
	 * 验证手机号是否为空
	 * 
	 * @param context
	 * @param Mobile
	 * @return 不为空且格式正确返回true
	 */
	public static boolean CheckMobile(Context context, String Mobile) {
		// Empty input shows the null-phone toast. A wrong length or a non-digit character shows
		// the length toast. Only the first problem is reported.
		boolean statue = false;

		if (TextUtils.isEmpty(Mobile)) {
			DisplayToast(context,
					context.getResources().getString(R.string.null_phone),
					false);
			statue = false;
		} else if (Mobile.trim().length() >= 11 && Mobile.matches("[0-9]+")) {
			statue = true;
		} else {
			DisplayToast(
					context,
					context.getResources().getString(
							R.string.phone_length_less_than_11), false);
			statue = false;
		}

		return statue;
	}

	/**
	 * 验证注册项
	 * 
	 * @param context
	 * @param Mobile
	 * @return 各项不为空且格式正确返回true
	 */
	public static boolean CheckRegister(final Context context, String Mobile,
			String Verification, String password) {
		// Checks run in order phone, verification code, then password, and stop at the first
		// failure, which is shown as a toast. The code must be at least six characters, all
		// digits.
		boolean statue = false;

		if (TextUtils.isEmpty(Mobile)) {
			DisplayToast(context,
					context.getResources().getString(R.string.null_phone),
					false);
			statue = false;
		} else if (Mobile.trim().length() >= 11 && Mobile.matches("[0-9]+")) {
			if (TextUtils.isEmpty(Verification)) {
				DisplayToast(
						context,
						context.getResources().getString(
								R.string.null_verification), false);
				statue = false;
			} else if ((Verification.trim().length() >= 6)
					&& (Verification.matches("[0-9]+"))) {
				if (TextUtils.isEmpty(password)) {
					DisplayToast(
							context,
							context.getResources().getString(
									R.string.inputPassword), false);
					statue = false;
				} else if (!checkPasswordFinal(password)) {
					DisplayToast(
							context,
							context.getResources().getString(
									R.string.not_all_number), false);
					statue = false;
				} else {
					statue = true;
				}
			} else {
				DisplayToast(context,
						context.getResources().getString(R.string.code_less_than_6),
						false);
				statue = false;
			}

		} else {
			DisplayToast(
					context,
					context.getResources().getString(
							R.string.phone_length_less_than_11), false);
			statue = false;
		}

		return statue;
	}

	/**
	 * 修改密码验证
	 * 
	 * @param context
	 * @param oldpass
	 * @return 各项不为空且格式正确、两次新密码一致返回true
	 */
	public static boolean CheckisNullPass(final Context context,
			String oldpass, String newpass, String newPassAgain) {
		// Old password, then new password, then the repeat, each checked in turn. The repeat must
		// be non-empty and equal to the new password. The same mixed-character rule applies to
		// both the old and the new password.
		boolean statue = false;

		if (TextUtils.isEmpty(oldpass)) {
			DisplayToast(
					context,
					context.getResources().getString(R.string.null_oldpass),
					false);
			statue = false;
		} else if (!checkPasswordFinal(oldpass)) {
			DisplayToast(context,
					context.getResources().getString(R.string.not_all_number),
					false);
			statue = false;
		} else if (TextUtils.isEmpty(newpass)) {
			DisplayToast(
					context,
					context.getResources().getString(R.string.null_newpass),
					false);
			statue = false;
		} else if (!checkPasswordFinal(newpass)) {
			DisplayToast(context,
					context.getResources().getString(R.string.not_all_number),
					false);
			statue = false;
		} else if (TextUtils.isEmpty(newPassAgain)
				|| !TextUtils.equals(newpass, newPassAgain)) {
			DisplayToast(context,
					context.getResources().getString(R.string.not_same), false);
			statue = false;
		} else {
			statue = true;
		}

		return statue;
	}

	/**
	 * 密码验证
	 * 
	 * @param password
	 * @return
	 */
	public static boolean checkPasswordFinal(String password) {
		// Length is measured after trimming, but character classes are counted on the untrimmed
		// string, so a space counts as a symbol. A null password throws, which is why callers
		// check for empty input first.
		boolean flag = true;
		// 最少6位
		if (password.trim().length() < 6) {
			flag = false;
			return flag;
		}
		int numCount = 0; // 数字个数
		int letterCount = 0; // 字母个数
		int charCount = 0; // 符号个数
		int CHNCount = 0;// 汉字个数
		char tag;

		// 计算数字 字母 特殊符号个数
		for (int i = 0; i < password.length(); i++) {
			tag = password.charAt(i);
			// Any character that isChinese accepts rejects the password at once. The loop stops
			// there, and the counts gathered so far are not used.
			if (isChinese(tag)) {
				CHNCount++;
				break;
			} else if ((tag >= '0') && (tag <= '9')) {
				numCount++;
				continue;
			} else if ((tag >= 'a' && tag <= 'z')) {
				letterCount++;
				continue;
			} else if (tag >= 'A' && tag <= 'Z') {
				letterCount++;
				continue;
			} else {
				charCount++;
				continue;
			}
		}
		if (CHNCount > 0) {
			flag = false;
		} else {
			// The password passes only when at least two of the three classes are present. For
			// example "abc123" passes with letters and digits, "ab cd!" passes with letters and
			// symbols, and "123456" or "abcdef" fail as a single class.
			if (numCount == 0 && letterCount == 0 && charCount == 0) {

				flag = false;

			} else if (numCount > 0 && letterCount == 0 && charCount == 0) {
				// 纯数字
				flag = false;
			} else if (numCount == 0 && letterCount > 0 && charCount == 0) {
				// 纯字母
				flag = false;
			} else if (numCount == 0 && letterCount == 0 && charCount > 0) {
				// 纯特殊符号
				flag = false;
			} else {
				flag = true;
			}
		}

		return flag;
	}

	/**
	 * 判断中文
	 * 
	 * @param c
	 * @return
	 */
	private static boolean isChinese(char c) {
		// Besides CJK ideographs, the check covers CJK punctuation, half-width and full-width
		// forms, and general punctuation. A full-width letter or a curly quote therefore counts as
		// Chinese here.
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		if (ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
				|| ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| ub == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
			return true;
		}
		return false;
	}

	/**
	 * 登录的时候使用的确认密码验证。密码必须6位以上且含有字母和数字
	 */
	public static boolean verifyPassword(String password) {
		// The two lookaheads require at least one digit and one ASCII letter anywhere, and .{6,}
		// requires six or more characters. For example "abc123" matches and "abcdef" does not.
		// Unlike checkPasswordFinal, symbols alone do not count toward the mix.
		String regex = "^(?=.*\\d)(?=.*[a-zA-Z]).{6,}$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(password);
		return matcher.matches();
	}

	/**
	 * 验证登录的时候的两项
	 */
	public static boolean CheckLoginNull(Context context, String account,
			String password) {
		// Only emptiness is checked, account first. A toast names the first missing field.
		boolean statue = true;

		if (TextUtils.isEmpty(account)) {
			DisplayToast(
					context,
					context.getResources().getString(R.string.inputAccount),
					false);
			statue = false;
		} else if (TextUtils.isEmpty(password)) {
			DisplayToast(
					context,
					context.getResources().getString(R.string.inputPassword),
					false);
			statue = false;
		} else {
			statue = true;
		}

		return statue;
	}

	/**
	 * 封装 UpgradeData 对象的信息
	 * 
	 * @param context
	 * @return
	 */
	public static UpgradeData getUpgradeDataInfo(Context context) {

		// Most of the upgrade fields are fixed values. Only the business name, the current version
		// and the two URLs vary.
		String strBusinessName = context.getResources().getString(
				R.string.terminal_name);// 终端名称
		String strVersion = getAppVersionName(context);// 版本号

		UpgradeData upgradeData = new UpgradeData();
		upgradeData.setFilePath("TCM_Doctor_Update");
		upgradeData.setUpgradeClientType("0");
		upgradeData.setBusinessCode("1-0-8-zh_CN");
		upgradeData.setBusinessName(strBusinessName);
		upgradeData.setBusinessType("8");
		upgradeData.setCurrentVersion(strVersion);

		// 下载升级包的服务器地址
		// 请求服务器升级的地址
		UpgradeConfig upgradeConfig = DataSupport
				.findFirst(UpgradeConfig.class);
		upgradeData.setProjectcode("tcm");
		upgradeData.setDownloadUrl(upgradeConfig.getDownloadUrl());
		upgradeData.setCheckUrl(upgradeConfig.getUpdateUrl());
		return upgradeData;
	}

	/**
	 * 获取消息未读总数
	 * 
	 * @return
	 */
	public static int getMessageUnReadTotal() {
		int unReadMsg = 0;
		// Loads every stored CustomContent and counts the unread ones whose userNameMy equals the
		// current user's id as a string. With no UserInfo row the result is 0 and nothing is
		// examined.
		List<CustomContent> customContents = DataSupport
				.findAll(CustomContent.class);
		final UserInfo userInfo = DataSupport.findFirst(UserInfo.class);

		if (userInfo != null) {
			for (CustomContent customContent : customContents) {
				if (customContent.getUserNameMy() != null) {
					if (customContent.getUserNameMy().equals(
							String.valueOf(userInfo.getUserId()))) {
						// 等于当前医生的消息才计算内容
						if (customContent.isUnRead()) {
							// 得到未读消息总数
							unReadMsg++;
						}
					}
				} else {
					// Rows without userNameMy are deleted from the database while counting, so
					// this call also cleans up the table.
					customContent.delete();
				}
			}
		}

		return unReadMsg;
	}

	/**
	 * 根据不同的类别获取不同的标题
	 * 
	 * @return
	 */

	public static String getPushTitle(Context context, int type) {
		// Type 1, 2 and 3 each map to a message-title string. Any other type returns null.
		String title = null;
		if (type == 2) {
			title = context.getResources().getString(R.string.message_message);
		} else if (type == 1) {
			title = context.getResources().getString(R.string.message_order);
		} else if(type==3){
			title = context.getResources().getString(R.string.message_evaluate);
		}
		return title;
	}

	/**
	 * 交换 List 序列中，指定索引的两个元素位置
	 * 
	 * @param list
	 *            待操作的List 序列
	 * @param index1
	 *            待交换的其中一个元素的索引位置
	 * @param index2
	 *            待交换的另一个元素的索引位置
	 * @return 返回位置交换好的List
	 */
	public static <T> List<T> indexExChange(List<T> list, int index1, int index2) {
		// Swaps the two elements in place and returns the same list. Either index out of range
		// throws.
		T t = list.get(index1);
		list.set(index1, list.get(index2));
		list.set(index2, t);
		return list;
	}

	/**
	 * 按照最后一条消息的时间降序排序，使最新接收消息的用户（会话）放在集合的前面，
	 * 
	 * @param list
	 *            待排序的List 序列
	 * @return 返回排序完的List和未读消息总数
	 */
	public static Object[] descByLastMsgTimeFree(Context context,
			List<TreatmentFreeInfo> list,
			boolean isNeedNewMsgVoiceAndNotify,
			String sendCurrentMsgHxUserName) {

		// Refreshes each stored free-consult row from its chat conversation and writes it back,
		// then refills the list from the database. The result array holds the list at index 0 and
		// the summed unread count (an Integer) at index 1.
		int unreadMsgCountTotal = 0;
		boolean isFoundUser = false;
		for (Iterator<TreatmentFreeInfo> iterator = list.iterator(); iterator
				.hasNext();) {
			TreatmentFreeInfo item = iterator.next();

			String HX_UserName = item.getHX_UserName();
			// Rows without a chat user name are deleted and skipped. They still sit in the passed
			// list until it is cleared below.
			if (HX_UserName == null) {
				item.delete();
				continue;
			}

			// Records whether the user who sent the current message appears in this list. The flag
			// is only tracked when alerts are wanted and a user name is given.
			if (isNeedNewMsgVoiceAndNotify) {
				if (!TextUtils.isEmpty(sendCurrentMsgHxUserName)
						&& !isFoundUser
						&& HX_UserName.equals(sendCurrentMsgHxUserName)) {
					isFoundUser = true;
				}
			}

			// A missing conversation or one without a last message marks the row as having none.
			// Only rows with a last message add their unread count to the total.
			EMConversation conversation = EMClient.getInstance()
					.chatManager().getConversation(HX_UserName);
			if (conversation == null) {
				item.setHasLastMessage(false);
			} else {
				EMMessage lastMessage = conversation.getLastMessage();
				if (lastMessage != null) {
					item.setLastMsgTime(lastMessage.getMsgTime());
					item.setHasLastMessage(true);
					int unreadCount = conversation.getUnreadMsgCount();
					if (unreadCount > 0) {
						unreadMsgCountTotal += unreadCount;
					}
				} else {
					item.setHasLastMessage(false);
				}
			}
			// LitePal skips default values on update unless told to write them
			if (!item.isHasLastMessage()) {
				item.setToDefault("hasLastMessage");
			}
			// Each row is saved by its id before the list is rebuilt, so the query below sees the
			// refreshed flags and times.
			item.update(item.getId());
		}
		// The list now holds every row in the table with hasLastMessage = 1, newest lastMsgTime
		// first, not just the rows that were passed in.
		list.clear();
		list.addAll(DataSupport
				.select((String[]) null).where("hasLastMessage = 1")
				.order("lastMsgTime desc").find(TreatmentFreeInfo.class));

		// The preference is forced to false when no alert is needed, so a value from an earlier
		// call does not remain.
		if (!isNeedNewMsgVoiceAndNotify) {
			SharedPreferencesUtils.put(context,
					"is_workspcae_free_find_new_msg_user_in_this_list", false);
		} else {
			SharedPreferencesUtils.put(context,
					"is_workspcae_free_find_new_msg_user_in_this_list",
					isFoundUser);
		}
		Object[] returnObj = { list, unreadMsgCountTotal };

		return returnObj;
	}

	/**
	 * 按照最后一条消息的时间降序排序
	 * 
	 * @param list
	 *            会话集合
	 * @return 返回值集合
	 */
	public static Object[] descByLastMsgTimePay(Context context,
			List<TreatmentPayInfo> list,
			boolean isNeedNewMsgVoiceAndNotify,
			String sendCurrentMsgHxUserName) {
		// Same refresh-and-reload steps as descByLastMsgTimeFree, applied to paid-consult rows.
		// The result is stored under the pay flag.
		int unreadMsgCountTotal = 0;
		boolean isFoundUser = false;
		for (Iterator<TreatmentPayInfo> iterator = list.iterator(); iterator
				.hasNext();) {
			TreatmentPayInfo item = iterator.next();

			String HX_UserName = item.getHX_UserName();
			if (HX_UserName == null) {
				item.delete();
				continue;
			}
			if (isNeedNewMsgVoiceAndNotify) {
				if (!TextUtils.isEmpty(sendCurrentMsgHxUserName)
						&& !isFoundUser
						&& HX_UserName.equals(sendCurrentMsgHxUserName)) {
					isFoundUser = true;
				}
			}

			EMConversation conversation = EMClient.getInstance()
					.chatManager().getConversation(HX_UserName);
			if (conversation == null) {
				item.setHasLastMessage(false);
			} else {
				EMMessage lastMessage = conversation.getLastMessage();
				if (lastMessage != null) {
					item.setLastMsgTime(lastMessage.getMsgTime());
					item.setHasLastMessage(true);
					int unreadCount = conversation.getUnreadMsgCount();
					if (unreadCount > 0) {
						unreadMsgCountTotal += unreadCount;
					}
				} else {
					item.setHasLastMessage(false);
				}
			}
			// LitePal skips default values on update unless told to write them
			if (!item.isHasLastMessage()) {
				item.setToDefault("hasLastMessage");
			}
			item.update(item.getId());
		}
		list.clear();
		list.addAll(DataSupport
				.select((String[]) null).where("hasLastMessage = 1")
				.order("lastMsgTime desc").find(TreatmentPayInfo.class));
		if (!isNeedNewMsgVoiceAndNotify) {
			SharedPreferencesUtils.put(context,
					"is_workspcae_pay_find_new_msg_user_in_this_list", false);
		} else {
			SharedPreferencesUtils.put(context,
					"is_workspcae_pay_find_new_msg_user_in_this_list",
					isFoundUser);
		}

		Object[] returnObj = { list, unreadMsgCountTotal };
		return returnObj;
	}

	/**
	 * 根据最后一条消息的时间排序,群消息
	 * 
	 */
	public static Object[] descByLastMsgTimeGroup(Context context,
			List<TreatmentGroupInfo> list,
			boolean isNeedNewMsgVoiceAndNotify,
			String sendCurrentMsgHxUserName) {

		// Same steps as descByLastMsgTimeFree, but each group row is keyed by its chat group id.
		// The group id is also what is compared with sendCurrentMsgHxUserName.
		int unreadMsgCountTotal = 0;
		boolean isFoundUser = false;
		for (Iterator<TreatmentGroupInfo> iterator = list.iterator(); iterator
				.hasNext();) {
			TreatmentGroupInfo item = iterator.next();

			String hxGroupId = item.getHxGroupId();
			if (hxGroupId == null) {
				item.delete();
				continue;
			}
			if (isNeedNewMsgVoiceAndNotify) {
				if (!TextUtils.isEmpty(sendCurrentMsgHxUserName)
						&& !isFoundUser
						&& hxGroupId.equals(sendCurrentMsgHxUserName)) {
					isFoundUser = true;
				}
			}

			EMConversation conversation = EMClient.getInstance()
					.chatManager()
					.getConversation(hxGroupId);
			if (conversation == null) {
				item.setHasLastMessage(false);
			} else {
				EMMessage lastMessage = conversation.getLastMessage();
				if (lastMessage != null) {
					item.setLastMsgTime(lastMessage.getMsgTime());
					item.setHasLastMessage(true);
					int unreadCount = conversation.getUnreadMsgCount();
					if (unreadCount > 0) {
						unreadMsgCountTotal += unreadCount;
					}
				} else {
					item.setHasLastMessage(false);
				}
			}
			// LitePal skips default values on update unless told to write them
			if (!item.isHasLastMessage()) {
				item.setToDefault("hasLastMessage");
			}
			item.update(item.getId());
		}
		list.clear();
		list.addAll(DataSupport
				.select((String[]) null).where("hasLastMessage = 1")
				.order("lastMsgTime desc")
				.find(TreatmentGroupInfo.class));
		if (!isNeedNewMsgVoiceAndNotify) {
			SharedPreferencesUtils.put(context,
					"is_workspcae_group_find_new_msg_user_in_this_list", false);
		} else {
			SharedPreferencesUtils.put(context,
					"is_workspcae_group_find_new_msg_user_in_this_list",
					isFoundUser);
		}

		Object[] returnObj = { list, unreadMsgCountTotal };
		return returnObj;
	}

	/**
	 * 按照最后一条消息的时间降序排序（诊前咨询），没有消息的排在最后
	 */
	public static List<ConsultSummary> descByLastMsgTimeCon(List<ConsultSummary> list) {
		// Sorts in place and returns the same list. Each item first gets its last-message time,
		// with 0 when there is none.
		for (ConsultSummary item : list) {
			item.setLastMsgTime(lastMsgTime(item.getHX_UserName()));
		}
		Collections.sort(list, new Comparator<ConsultSummary>() {
			@Override
			public int compare(ConsultSummary lhs, ConsultSummary rhs) {
				// The arguments are reversed, so larger times come first. For example times 100, 0
				// and 200 sort to 200, 100, 0, which puts items without messages last.
				return Long.compare(rhs.getLastMsgTime(), lhs.getLastMsgTime());
			}
		});
		return list;
	}

	/**
	 * 按照最后一条消息的时间降序排序（接诊中），没有消息的排在最后
	 */
	public static List<AdmissionsConsultSummary> descByLastMsgTimeAdm(List<AdmissionsConsultSummary> list) {
		// Same in-place sort as descByLastMsgTimeCon, applied to admitted consults.
		for (AdmissionsConsultSummary item : list) {
			item.setLastMsgTime(lastMsgTime(item.getHX_UserName()));
		}
		Collections.sort(list, new Comparator<AdmissionsConsultSummary>() {
			@Override
			public int compare(AdmissionsConsultSummary lhs, AdmissionsConsultSummary rhs) {
				return Long.compare(rhs.getLastMsgTime(), lhs.getLastMsgTime());
			}
		});
		return list;
	}

	/**
	 * 与环信用户最后一条消息的时间，没有消息时为0
	 */
	private static long lastMsgTime(String hxUserName) {
		// Returns 0 when there is no conversation, or when the conversation has no last message.
		EMConversation conversation = EMClient.getInstance().chatManager().getConversation(hxUserName);
		EMMessage lastMessage = conversation == null ? null : conversation.getLastMessage();
		return lastMessage == null ? 0 : lastMessage.getMsgTime();
	}

	/**
	 * 接诊中的患者不再屏蔽：移出环信黑名单
	 */
	public static void removeMenberInBlacklistAdm(List<AdmissionsConsultSummary> list) {
		// Takes each admitted patient in the list off the chat blacklist. Names that are not
		// blacklisted are skipped by the helper.
		for (AdmissionsConsultSummary item : list) {
			removeMenberInBlacklistChangeMod(item.getHX_UserName());
		}
	}

	/**
	 * 诊前咨询列表：屏蔽只对列表中的患者有效，已不在列表中（已接诊或已结束）的患者移出环信黑名单
	 */
	public static void removeMenberInBlacklistCon(List<String> hxUserNames) {
		// Goes through the current blacklist and removes every user not named in hxUserNames, so
		// only users still in that list stay blocked.
		for (String hxUserName : EMContactManager.getInstance().getBlackListUsernames()) {
			if (!hxUserNames.contains(hxUserName)) {
				removeMenberInBlacklistChangeMod(hxUserName);
			}
		}
	}

	/**
	 * 诊前咨询转为接诊：患者移出环信黑名单
	 */
	public static void removeMenberInBlacklistChangeMod(String hxUserName) {
		// Removes the user only if they are on the blacklist. A failed removal is printed and not
		// rethrown.
		if (EMContactManager.getInstance().getBlackListUsernames().contains(hxUserName)) {
			try {
				EMContactManager.getInstance().deleteUserFromBlackList(hxUserName);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭输入法
	 * 
	 */
	public static void CloseinputMethod(Activity activity) {
		// Hides the keyboard only when a focused view with a window token exists. Otherwise the
		// call does nothing.
		if (activity.getCurrentFocus()!=null&&activity.getCurrentFocus().getWindowToken() != null) {
			InputMethodManager inputmanager = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputmanager.hideSoftInputFromWindow(activity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 根据图片路径得到实际路径
	 * 
	 */
	public static String getRealPathFromURI(ContentResolver contentResolver,
			Uri contentUri) {
		// Queries the media DATA column for the URI. Returns null when the query gives no cursor
		// or no rows. The cursor is closed in both cases.
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = contentResolver.query(contentUri, proj, null, null,
				null);
		if (cursor != null && cursor.moveToFirst()) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		if (cursor != null) {
			cursor.close();
		}
		return res;
	}

	/**
	 * 将输入流写入本地文件
	 * 
	 * @param ins
	 * @param file
	 */
	public static void inputstreamToFile(InputStream ins, File file) {
		// Copies the stream in 8192-byte chunks. Errors are printed rather than thrown, so the
		// file may be left partly written.
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both the caller's input stream and the file stream are closed here, so the caller
			// must not reuse ins afterwards.
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Resets the EaseUI notifier.
	 */
	public static void cleanNotify() {
		EaseUI.getInstance().getNotifier().reset();
	}

	/**
	 * check the application process name if it's application's main process
	 * 
	 * @param cxt
	 * @param pid
	 *            application process id return application process name
	 */
	public static String getProcessName(Context cxt, int pid) {
		// Returns the name of the running process with the given pid, or null when the process
		// list is unavailable or no process matches.
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				return procInfo.processName;
			}
		}
		return null;
	}

	/**
	 * 遇到cookie失效, 判断链接地址是否是"/Home/Login?relogin" 如果是, 直接回到登录界面
	 * 
	 * @param url
	 * @return true = 需要重新登陆
	 */
	public static boolean checkCookieLose(String url) {
		// The URL is lowercased before matching, so any casing of "/home/login?relogin" triggers a
		// relogin. A match also posts "eventbus_need_relogin" on EventBus. An empty or null URL
		// returns false.
		boolean needReLogin = false;
		if (!TextUtils.isEmpty(url)) {
			url = url.toLowerCase();
			if (url.contains("/home/login?relogin")) {
				needReLogin = true;
				EventBus.getDefault().post("eventbus_need_relogin");
			}
		}
		return needReLogin;
	}

	/***
	 * 当收到新消息时,调用接口
	 * 
	 * @param appContext
	 * @param isNeedSoundAndVibrator
	 *            --是否想要声音和震动,当在短时间内多次收到消息的时候,实现 只有最后一条消息的时候有声音和震动的功能
	 * 
	 */
	public static void newMessgaeReceive(Context appContext,
			boolean isNeedSoundAndVibrator) {
		// 判断是否需要声音和震动
		Boolean isRec = (Boolean) SharedPreferencesUtils.get(appContext,
				"receive_new_msg_btn", true);

		// All alerts depend on the receive_new_msg_btn preference, which defaults to true.
		if (isRec) {

			// The default sound is skipped while on_special_msg is set, so a call or first-message
			// tone that is playing is not overlapped.
			if (isNeedSoundAndVibrator) {
				// 正在播放特殊提示音时,不再次播放声音
				if (!(Boolean) SharedPreferencesUtils.get(appContext,
						"on_special_msg", false)) {
					SoundAndVibratorUtils.getInstance().playDefault(
							appContext);
				}
			}

			// 处于前后台的状态
			boolean isForeground = RunningStatusUtils
					.isRunningForeground(appContext);

			// 小米手机且处于前台的时候小米机器自己会显示,所以不需要再发通知
			if (!MIUIUtils.isMIUIAndNotNeedNotify()) {
				// The notification is posted unless MIUIUtils says it is not needed. The
				// foreground state is passed along.
				NotificationUtils.getInstance().sendNotification(
						isForeground);
			}
		}
	}

	/***
	 * 当收到通话消息时,调用接口
	 * 
	 */
	public static void newCallReceive(final Context appContext) {
		// 判断是否需要声音和震动
		Boolean isRec = (Boolean) SharedPreferencesUtils.get(appContext,
				"receive_new_msg_btn", true);

		// The special tone is only set up while the app is in the background. The notification
		// step below runs in either state.
		if (isRec) {
			// 处于前后台的状态
			boolean isForeground = RunningStatusUtils
					.isRunningForeground(appContext);

			// 处于后台的时候
			if (!isForeground) {
				// 正在播放特殊提示音时,不再次播放声音
				if (!(Boolean) SharedPreferencesUtils.get(appContext,
						"on_special_msg", false)) {
					// on_special_msg is set before the asynchronous load so that other alerts stay
					// quiet during it. It is cleared only in the load callback after the reset to
					// 0 runs.
					SharedPreferencesUtils.put(appContext, "on_special_msg",
							true);
					SoundAndVibratorUtils.getInstance().resetSoundAndVibrate(
							appContext, 5,
							new SoundPool.OnLoadCompleteListener() {

								@Override
								public void onLoadComplete(SoundPool soundPool,
										int sampleId, int status) {
									// 这个方法会在声音加载完毕后回调,处理自己的逻辑
									if (status == 0) {
										// Status 0 means the sound loaded. The tone plays once,
										// and the reset is scheduled after the default sound
										// duration.
										SoundAndVibratorUtils.getInstance()
												.playDefault(appContext);

										// 播放完默认时长后再重置
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														// 重置为默认值
														SoundAndVibratorUtils
																.getInstance()
																.resetSoundAndVibrate(
																		appContext,
																		0,
																		new SoundPool.OnLoadCompleteListener() {

																			@Override
																			public void onLoadComplete(
																					SoundPool soundPool,
																					int sampleId,
																					int status) {
																				// 恢复使用
																				SharedPreferencesUtils
																						.put(appContext,
																								"on_special_msg",
																								false);
																			}
																		});
													}
												},
												SoundAndVibratorUtils
														.getInstance()
														.getDefaultSoundDuration());

									}
								}
							});
				}

			}

			// 小米手机且处于前台的时候小米机器自己会显示,所以不需要再发通知
			if (!MIUIUtils.isMIUIAndNotNeedNotify()) {

				// 注意:
				// 当接收到ID相同的NOTIFY的时候,系统会直接替换,而没有声音重复通知的操作
				// 得到一个ID就直接使用等效了
				NotificationCallActivityUtils.getInstance().sendNotification(
						isForeground);
			}
		}
	}

	/***
	 * 当收到第一条消息时,调用接口
	 * 
	 * 
	 */
	public static void newFirstReceive(final Context appContext) {

		// 判断是否需要声音和震动
		Boolean isRec = (Boolean) SharedPreferencesUtils.get(appContext,
				"receive_new_msg_btn", true);

		// 是否允许播放首条消息提示音
		if ((Boolean) SharedPreferencesUtils.get(appContext,
				"is_allowed_play_first_msg_sound", true)) {
			// Runs only when both the first-message preference and the receive preference are
			// true. The steps match the call tone, using 4 in the reset call instead of 5.
			if (isRec) {
				// 正在播放特殊提示音时,不再次播放声音
				if (!(Boolean) SharedPreferencesUtils.get(appContext,
						"on_special_msg", false)) {

					// Set before loading, like in newCallReceive, so other alerts stay quiet until
					// the reset callback clears it.
					SharedPreferencesUtils.put(appContext,
							"on_special_msg", true);
					SoundAndVibratorUtils.getInstance().resetSoundAndVibrate(
							appContext,
							4,
							new SoundPool.OnLoadCompleteListener() {

								@Override
								public void onLoadComplete(SoundPool soundPool,
										int sampleId, int status) {
									// 这个方法会在声音加载完毕后回调,处理自己的逻辑
									if (status == 0) {
										// Plays the loaded tone, then posts a reset to 0 after the
										// default duration. The reset's load callback clears
										// on_special_msg.
										SoundAndVibratorUtils.getInstance()
												.playDefault(appContext);

										// 播放完默认时长后再重置
										new Handler().postDelayed(
												new Runnable() {
													public void run() {
														// 重置为默认值
														SoundAndVibratorUtils
																.getInstance()
																.resetSoundAndVibrate(
																		appContext,
																		0,
																		new SoundPool.OnLoadCompleteListener() {

																			@Override
																			public void onLoadComplete(
																					SoundPool soundPool,
																					int sampleId,
																					int status) {
																				// 恢复使用
																				SharedPreferencesUtils
																						.put(appContext,
																								"on_special_msg",
																								false);
																			}
																		});
													}
												},
												SoundAndVibratorUtils
														.getInstance()
														.getDefaultSoundDuration());

									}
								}
							});
				}
			}
		}
	}

	/**
	 * 当主动拒绝来电时,调用接口
	 * 
	 */
	public static void rejectCallCmd(String toUserName)
			throws HyphenateException {
		// Sends a command message whose action string is "RejectCall" to the given user. The SDK
		// exception declared here is passed on to the caller.
		EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		String action = "RejectCall";// action可以自定义
		EMCmdMessageBody cmdBody = new EMCmdMessageBody(action);

		// 设置要发送的人
		cmdMsg.setTo(toUserName);
		cmdMsg.addBody(cmdBody);

		// 保存并发送消息
		EMClient.getInstance().chatManager().sendMessage(cmdMsg);
	}

	/** 重置地址 */
	public static String resetUrl(String mLoadUrl) {
		// The check ignores case, so an existing "isfromapp=1" parameter is not added twice.
		// Otherwise "&" is added when the URL already has "?" and "?" when it does not. For
		// example "h/p" becomes "h/p?IsFromApp=1".
		if (!mLoadUrl
				.toLowerCase()
				.contains(
						"&IsFromApp=1".toLowerCase())
				&& !mLoadUrl
						.toLowerCase()
						.contains(
								"?IsFromApp=1".toLowerCase())) {
			if (mLoadUrl.contains("?")) {
				mLoadUrl += "&IsFromApp=1";
			} else {
				mLoadUrl += "?IsFromApp=1";
			}
		}
		return mLoadUrl;
	}

	/**
	 * Turns off auto login and clears the stored account, password and user id, all in the
	 * application context's preferences.
	 */
	public static void resetAutoLogin(Context ctx) {
		// 重置用户名和密码
		SharedPreferencesUtils.put(ctx.getApplicationContext(), "auto_login",
				false);
		SharedPreferencesUtils.put(ctx.getApplicationContext(),
				"auto_login_account", "");
		SharedPreferencesUtils.put(ctx.getApplicationContext(),
				"auto_login_password", "");
		SharedPreferencesUtils.put(ctx.getApplicationContext(),
				"auto_login_user_id", 0);
	}

	/**
	 * 
	 * @param context
	 * @param message
	 *            消息体
	 * @return 当是自定义消息体时--做特殊处理
	 */
	public static Spannable setWorkspaceTranslateContent(Context context,
			EMMessage message) {
		// The attribute flags are tested in a fixed order, and the first one equal to "1" decides
		// the text. Messages with no flag, and system messages, fall back to the SDK digest.
		Spannable lastContent = null;

		if ("1".equals(message.getStringAttribute(
				"PayStartMsgStartConsult", "0"))) {
			String RemainTimes = message.getStringAttribute(
					"CurrentRemainTimes", "0");// 剩余咨询次数
			String TotalTime = message.getStringAttribute(
					"CurrentTotalTime", "0");

			// The consult number is total minus remaining. For example total 5 and remaining 3
			// gives the 2nd consult of a five-consult package. A non-numeric attribute makes
			// parseInt throw NumberFormatException.
			String info = "此次是患者的第"
					+ (Integer.parseInt(TotalTime) - Integer
							.parseInt(RemainTimes)) + "次咨询（" + TotalTime
					+ "次咨询套餐）";

			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"FreeStartMsgStartConsult", "0"))) {
			String info = "患者正在使用您提供的免费咨询服务";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"FreeLastStartMsgStartConsult", "0"))) {
			String info = "患者正在使用您提供的免费咨询服务";

			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"RePayStartMsgStartConsult", "0"))) {
			// 付费复诊咨询
			String RemainTimes = message.getStringAttribute(
					"CurrentRemainTimes", "0");
			String TotalTime = message.getStringAttribute(
					"CurrentTotalTime", "0");

			// The paid follow-up text uses the same total minus remaining count as the paid
			// first-consult branch.
			String info = "医生，有患者前来向您复诊咨询"
					+ "，此次咨询为患者的第"
					+ (Integer.parseInt(TotalTime) - Integer
							.parseInt(RemainTimes))
					+ "次咨询"
					+ "。您可点击链接查看上一次为患者开具的病历及处方";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"ReFreeStartMsgStartConsult", "0"))) {
			// 免费复诊咨询
			String info = "医生，有患者前来向您复诊咨询"
					+ "，正在使用您提供的免费咨询服务"
					+ "。您可点击链接查看上一次为患者开具的病历及处方";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"ReFreeLastStartMsgStartConsult", "0"))) {

			String info = "医生，有患者前来向您复诊咨询，正在使用您提供的免费咨询服务。您可点击链接查看上一次为患者开具的<font color= 'blue'>病历及处方</font>";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"StartMsgInfo", "0"))) {
			String info = "完善信息，可以让医生更准确定位问题\n" + "1.是否会怕冷或怕热？\n"
					+ "2.睡眠如何？压力大不大？\n" + "3.饮食如何？大便如何？";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"EndPayForPrescrption", "0"))) {
			String PrescriptionFee = message.getStringAttribute(
					"PrescriptionFee", "");
			// An absent fee attribute leaves the amount empty in the sentence.
			String info = "患者已支付处方费" + PrescriptionFee + "元，您可直接开处方";

			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if ("1".equals(message.getStringAttribute(
				"PrescriptionReview", "0"))) {
			String info = EaseCommonUtils.getMessageDigest(message, context);
			lastContent = EaseSmileUtils.getSmiledText(context, info);

		} else if ("1".equals(message.getStringAttribute(
				"EndPrescriptionReview", "0"))) {
			String info = "本次审方反馈结束。";
			lastContent = EaseSmileUtils.getSmiledText(context, info);
		} else if (message.getBooleanAttribute(
				"IsSystemMsg", false)) {
			lastContent = EaseSmileUtils.getSmiledText(context,
					EaseCommonUtils.getMessageDigest(message, context));
		} else {
			lastContent = EaseSmileUtils.getSmiledText(context,
					EaseCommonUtils.getMessageDigest(message, context));
		}

		return lastContent;
	}

	/**
	 * 先把不是转义序列的%转为%25,再按UTF-8解码
	 */
	public static String urlDecode(String url)
			throws UnsupportedEncodingException {
		// A '%' not followed by two hex digits is first escaped to "%25", so URLDecoder does not
		// throw on it. For example "100%" decodes to "100%", "a%20b" to "a b", and "%zz" stays
		// "%zz".
		String returnStr = URLDecoder.decode(
				url.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "UTF-8");
		return returnStr;
	}

	/**
	 * 去掉无消息记录的会话
	 */
	public static void filterNoLastMsgConversation(List messageList) {
		String toChat = null;
		// Walks backwards so that removing index i does not shift entries that have not been
		// visited yet. The list is changed in place.
		for (int i = messageList.size() - 1; i >= 0; i--) {
			Object obj = messageList.get(i);

			// Null entries and types other than the three treatment classes are removed.
			if (obj == null) {
				messageList.remove(i);
				continue;
			} else if (obj instanceof TreatmentFreeInfo) {
				toChat = ((TreatmentFreeInfo) messageList.get(i))
						.getHX_UserName();
			} else if (obj instanceof TreatmentPayInfo) {
				toChat = ((TreatmentPayInfo) messageList.get(i))
						.getHX_UserName();
			} else if (obj instanceof TreatmentGroupInfo) {
				toChat = ((TreatmentGroupInfo) messageList.get(i))
						.getHxGroupId();
			} else {
				messageList.remove(i);
				continue;
			}

			// Entries are kept only when their chat id is non-empty and the conversation holds at
			// least one message.
			if (!TextUtils.isEmpty(toChat)) {
				EMConversation conversation = EMClient.getInstance()
						.chatManager().getConversation(toChat);
				if (conversation == null
						|| conversation.getAllMessages().size() == 0) {
					messageList.remove(i);
				}
			} else {
				messageList.remove(i);
			}

		}
	}

	/**
	 * 通过开始的题首字符截取特定内容
	 * 
	 * @param str
	 * @param startChar
	 * @return
	 */
	public static String getString(String str, String startChar) {

		// Splits str on '&' and returns the URL-decoded text after startChar in the first segment
		// that contains it. Returns "" when startChar does not occur.
		String targetString = "";
		if (str.contains(startChar)) {
			String[] split = str.split("&");
			for (String string : split) {
				if (string.contains(startChar)) {
					// This is a substring match, not a key match. For example with str
					// "a=1&b=x%20y" and startChar "b=", the second segment gives "x%20y", which
					// decodes to "x y".
					targetString = string.substring(
							string.indexOf(startChar) + startChar.length(),
							string.length());
					try {
						targetString = URLDecoder.decode(targetString, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}

		return targetString;
	}

}
