/*
 * Signs a user in: the trimmed account and password are turned into a login URL that a hidden
 * WebView with script enabled loads, and the page reports back through LoginJsNotify. After
 * LoginManager parses a successful report, the user is registered through RegisterHxManager when
 * the stored UserInfo has an empty ImId, then logged in through LoginHxManager. After that,
 * LoginSuccess writes the account, password and auto-login keys to SharedPreferences and opens
 * MainActivity. A handler message posted 20 seconds after each attempt clears the shared
 * isJsCanRun flag, so later page replies are ignored. Repeated logo taps open dialogs that switch
 * AccessServerConfig between three server modes.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.szxys.common.log.Logcat;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.LoginHxManager;
import com.calvidor.zzq.zygdoctor.manager.LoginManager;
import com.calvidor.zzq.zygdoctor.manager.RegisterHxManager;
import com.calvidor.zzq.zygdoctor.rsakey.SSOLoginWithRSA;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.testchangemod.HospitalListActivity;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseFragmentNormalActivity {
    private static final String TAG = "LoginActivity";

    private Button btn_login;
    private WebView mWebView = null;
    private EditText edt_account, edt_password;
    private CheckBox chk_remberpass;

    private ImageView iv_logo, iv_show_pwd;
    // 是否显示密码
    private boolean isDisplayPwd = false;

    private WebApiConfig webApiConfig;

    /**
     * Delay in milliseconds before the LOGIN_TIME_OUT message stops accepting page callbacks. It
     * matches the 20000 ms given to the progress dialog in loginH5Web.
     */
    private final long LOGIN_TIMEOUT = 20000L;// 登录超时
    /**
     * accountH5 and passwordH5 hold the trimmed input of the latest attempt. LoginJsNotify reads
     * them after the page replies, so loginClick must set them before the URL loads.
     */
    private String accountH5;//
    private String passwordH5;//

    /**
     * Gate for LoginJsNotify: loginH5Web sets it to true when a URL is loaded, and the timeout
     * message sets it to false.
     */
    private boolean isJsCanRun = true;
    private LoginManager loginManager = null;
    /**
     * Logo taps since the last onResume, compared against 5 in initTest.
     */
    private int logeCount = 0;
    /**
     * Message what code for the timeout. It is distinct from LOGIN_TIMEOUT, which is the delay.
     */
    private final int LOGIN_TIME_OUT = 1;


    /**
     * Value of the "mode" extra. When it equals CommonConstants.TEST_SERVER_URL, the hospital id
     * label and the "111" shortcut in loginClick are enabled.
     */
    private String mode;//访问正式库还是非正式库。
    private TextView tv_register,// 注册
            tv_forgetPass;// 忘记密码

    /**
     * Request and result codes share the values 1001 and 1002; onActivityResult needs both to
     * match before it refills the fields.
     */
    public final static int RESULT_FORGET_PWD = 1001;
    public static final int REQUEST_FORGET_PWD = 1001;

    public static final int RESULT_CODE_TO_REGISTER = 1002;
    public static final int REQUEST_CODE_TO_REGISTER = 1002;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initSetting must run before initChangeMode, because initTestStatus compares the mode
        // field it reads.
        initSetting();
        initView();
        initWebview();
        initChangeMode();
    }

    private void initSetting() {
        UMengTag = "LoginActivity";
        // getStringExtra returns null when the extra is absent.
        mode = getIntent().getStringExtra("mode");
        loginManager = new LoginManager(getApplicationContext());
    }

    /**
     * 重置logo点击次数
     */
    @Override
    protected void onResume() {
        super.onResume();
        // All the logo taps must happen within one visible session; leaving and returning starts
        // the count again from 0.
        logeCount = 0;
    }

    private void initChangeMode() {
        initTest();
        initTestStatus();
    }

    private void initTestStatus() {
        //如果通过非正式iP地址登录进来；
        if (TextUtils.equals(mode, CommonConstants.TEST_SERVER_URL)) {
            TextView tv_test = (TextView) this.findViewById(R.id.tv_test);
            tv_test.setVisibility(View.VISIBLE);
            // 51 is the fallback when no hospitalid is stored. createDialogNeedExit writes the
            // same value when switching to mode 2.
            int hospitalId = (int) SharedPreferencesUtils.get(getApplicationContext(), "hospitalid", 51);
            tv_test.setText("当前医院的ID号是：" + hospitalId);
        }
    }

    /**
     * 初始化各项组件
     */
    private void initView() {
        edt_account = (EditText) this.findViewById(R.id.edt_account);
        // 监听用户名改变，同时清空密码所绑定的数据
        edt_account.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // This fires for every change, including programmatic setText on the account
                // field. That is why the account must be set before the password wherever both are
                // filled.
                if (edt_password.getText().length() > 0) {
                    edt_password.setText("");
                }
            }
        });
        // edt_password must be found before setAccountAndPassword runs, because setting the
        // account text fires the watcher above, and the watcher reads edt_password.
        edt_password = (EditText) this.findViewById(R.id.edt_password);
        setAccountAndPassword();

        btn_login = (Button) this.findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginClick();
            }
        });

        iv_show_pwd = (ImageView) this.findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changePwdMode();
            }
        });

        tv_register = (TextView) this.findViewById(R.id.tv_register);
        tv_register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this,
                                RegisterMunberActivity.class),
                        REQUEST_CODE_TO_REGISTER);
            }
        });

        tv_forgetPass = (TextView) this.findViewById(R.id.tv_forgetPass);
        tv_forgetPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(LoginActivity.this,
                        ForgetPassActivity.class), REQUEST_FORGET_PWD);
            }
        });

    }

    /**
     * 初始化WebView
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebview() {
        // The WebView is built on the application context and never added to the layout; it only
        // carries the login page and its script callback.
        mWebView = new WebView(getApplicationContext());
        // 设置WebViewClient
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setVisibility(View.INVISIBLE);
        // 设置js可用
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods, such as LoginJsNotify, to page
        // script under the name "android".
        mWebView.addJavascriptInterface(this, "android");

    }

    /**
     * Each tap flips the field between masked and plain text and swaps the eye icon; isDisplayPwd
     * records which state is current.
     */
    private void changePwdMode() {
        // 当前显示密码时，切换为隐藏
        if (isDisplayPwd) {
            edt_password
                    .setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
            iv_show_pwd.setImageResource(R.drawable.ic_dispaly);

        } else {// 当前隐藏密码时，切换为显示

            edt_password
                    .setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
            iv_show_pwd.setImageResource(R.drawable.ic_dispaly_actived);

        }
        // 取反
        isDisplayPwd = !isDisplayPwd;
        // 设置文本光标
        edt_password.setSelection(edt_password.getText().toString().length());
    }

    /**
     * 登录按钮的点击事件，登录的入口METHODS
     */
    public void loginClick() {
        // Both values are trimmed, so leading or trailing spaces in a password are not sent.
        accountH5 = edt_account.getText().toString().trim();
        passwordH5 = edt_password.getText().toString().trim();

        //如果为非正式地址，并且没有帐号且密码为111的时候，直接跳入到非正式状态
        if (TextUtils.equals(mode, CommonConstants.TEST_SERVER_URL) && TextUtils.isEmpty(accountH5) && passwordH5.equals("111")) {
            startActivity(new Intent(LoginActivity.this, HospitalListActivity.class));

        } else {
            // Login continues only when CommonTools.CheckLoginNull returns true for the trimmed
            // pair.
            boolean isChecked = CommonTools.CheckLoginNull(this, accountH5,
                    passwordH5);
            if (isChecked) {// 登录信息完整时
                // The first stored WebApiConfig row supplies the base URLs. It is kept in a field
                // because registerHx later reads getTCMWebAPI from it. With no row, the exit alert
                // is shown instead of logging in.
                webApiConfig = DataSupport.findFirst(WebApiConfig.class);
                if (webApiConfig != null) {
                    // Example: a TCMDoctorUrl of "X" gives "X/Home/Login".
                    String webApiUrl = webApiConfig.getTCMDoctorUrl()
                            + "/Home/Login";
                    Logcat.i(TAG, "webApiUrl: " + webApiUrl);
                    loginH5Web(webApiUrl, accountH5, passwordH5);

                } else {
                    CommonTools.showExitAlart(this);
                }
            } // 登录信息完整

        }


    } // loginClick()

    /**
     * 调用H5的webService登录
     *
     * @param webaddress
     * @param account
     * @param password
     */
    private void loginH5Web(String webaddress, String account, String password) {

        // Without a network, only the toast is shown: no URL is loaded and no timeout is
        // scheduled.
        if (!NetUtil.checkNet(this)) {
            CommonTools.DisplayToast(this, getResources().getString(
                    R.string.no_net_provider), false);
        } else {

            final String clientInfo = CommonTools
                    .buildClientInfo(getApplicationContext());
            // The full login URL, built from the address, account, password and client info, is
            // what the hidden WebView loads.
            final String webUrl = SSOLoginWithRSA.buildLoginString(webaddress,
                    account, password, clientInfo);
            Logcat.i(TAG, "H5的webUrl:" + webUrl);
            // 控制js是否可以继续执行
            isJsCanRun = true;// js可以执行了

            // 显示进度条
            CommonTools.showProgressDialogSelfTime(this, 20000, false,
                    getResources().getString(R.string.login_ing));
            // The load is posted to mHandler, which runs on the main looper, the thread the
            // WebView was created on.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mWebView.loadUrl(webUrl);
                }
            });
            // Removing any pending timeout first gives a repeated tap a full 20 s window. Without
            // this, an earlier message could close the new attempt early.
            mHandler.removeMessages(LOGIN_TIME_OUT);
            mHandler.sendEmptyMessageDelayed(LOGIN_TIME_OUT, LOGIN_TIMEOUT);

        }
    }

    /**
     * 通知Js并解析json
     *
     * @param result
     */
    @JavascriptInterface
    public void LoginJsNotify(String result) {

        // Called by page script through the "android" interface once the login page has run.
        Logcat.i(TAG, "LoginJsNotify result =" + result);
        // After the timeout has fired, the result is only logged and otherwise dropped.
        if (isJsCanRun) {
            if (loginManager != null) {
                loginManager.parseJsonData(result, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean isOk, String ErrorMsg) {
                        if (isOk) {
                            // UserInfo is read after parseJsonData reports success. Its ImId
                            // decides whether registration must come before loninHx.
                            UserInfo userinfo = DataSupport.findFirst(UserInfo.class);
                            if (TextUtils.isEmpty(userinfo.getImId())) {
                                //当环信ID没有创建的时候；登陆之前需要注册;
                                registerHx(accountH5, passwordH5, userinfo); //注册用户
                            } else {
                                loninHx(accountH5, passwordH5, userinfo.getUserId());
                            }

                        } else {
                            Logcat.i(TAG, "H5登陆失败...");
                            CommonTools.closeProgressDialog();// 关闭进度条

                            // The server's error text is shown when present; otherwise the generic
                            // login failure string is shown.
                            if (TextUtils.isEmpty(ErrorMsg)) {
                                CommonTools
                                        .DisplayToast(
                                                LoginActivity.this,
                                                getResources()
                                                        .getString(
                                                                R.string.login_msg_faile),
                                                false);
                            } else {
                                CommonTools.DisplayToast(LoginActivity.this,
                                        ErrorMsg, false);
                            }

                        }
                    }
                });
            }
        }
    }


    /**
     * 设置密码和用户名在<EditText />上；
     */
    private void setAccountAndPassword() {
        // Reads keys written by LoginSuccess and exitEvent; both default to "".
        String Account = (String) SharedPreferencesUtils.get(getApplicationContext(),
                "Account", "");
        String password = (String) SharedPreferencesUtils.get(getApplicationContext(),
                "Password", "");
        // The account is set before the password, because the account watcher clears the password
        // field.
        edt_account.setText(Account);

        chk_remberpass = (CheckBox) this.findViewById(R.id.chk_remberpass);
        // LoginSuccess stores a non-empty Password only when the box is checked, so a stored
        // password restores the checked state.
        if (TextUtils.isEmpty(password)) { // 密码为空
            chk_remberpass.setChecked(false);
        } else { // 密码不为空
            chk_remberpass.setChecked(true);
            // 添加密码
            edt_password.setText(password);
        }
    }

    /**
     * 登录成功的处理
     *
     * @param account  登录的帐号
     * @param password 登录的密码
     */

    private void LoginSuccess(final String account, final String password) {

        // The toast goes through runOnUiThread so that it runs on the main thread, whichever
        // thread invoked this callback.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CommonTools.DisplayToast(
                        LoginActivity.this,
                        getResources().getString(R.string.login_msg_success),
                        true);
            }
        });
        // 保存重连登陆的帐号密码
        SharedPreferencesUtils.put(getApplicationContext(),
                "reconnect_login_account", account);
        SharedPreferencesUtils.put(getApplicationContext(),
                "reconnect_login_password", password);

        // The checkbox decides which keys keep their values. Checked stores the password and the
        // auto-login keys; unchecked keeps only the account and clears the password keys.
        boolean ischecked = chk_remberpass.isChecked();

        if (ischecked) { // 记住密码，保存用户名和密码

            SharedPreferencesUtils.put(getApplicationContext(),
                    "Account", account);
            SharedPreferencesUtils.put(getApplicationContext(),
                    "Password", password);

            // 自动登录保存 快速登录密码
            SharedPreferencesUtils.put(getApplicationContext(),
                    "auto_login", true);
            SharedPreferencesUtils.put(getApplicationContext(),
                    "auto_login_account", account);
            // 快速登录保存密码
            SharedPreferencesUtils.put(getApplicationContext(),
                    "auto_login_password", password);
            // 自动登录保存ID
            UserInfo ui = DataSupport.findFirst(UserInfo.class);
            // auto_login_user_id is written only when a UserInfo row exists and its id is
            // non-null.
            if (ui != null) {
                Integer userId = ui.getUserId();
                if (userId != null) {
                    SharedPreferencesUtils.put(getApplicationContext(),
                            "auto_login_user_id", userId);

                }
            }

        } else { // 不保存密码

            // The account is still remembered without the password, so setAccountAndPassword
            // prefills only the account next time.
            SharedPreferencesUtils.put(getApplicationContext(),
                    "Account", account);
            SharedPreferencesUtils.put(getApplicationContext(),
                    "Password", "");
            // Overwrites the reconnect password written above on every success, so an unchecked
            // box leaves it empty.
            SharedPreferencesUtils.put(getApplicationContext(),
                    "reconnect_login_password", "");
            // 重设自动登录。
            CommonTools.resetAutoLogin(LoginActivity.this);

        }

        // The progress dialog closes only after the preferences are written, and
        // ToNextMainActivity then finishes this screen.
        CommonTools.closeProgressDialog();// 取消进度条
        ToNextMainActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and exits the app instead of returning to a previous screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitEvent();
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitEvent() {

        // Same clearing as the unchecked branch of LoginSuccess, so leaving via Back with the box
        // unchecked leaves Password empty.
        if (!chk_remberpass.isChecked()) {

            SharedPreferencesUtils.put(getApplicationContext(),
                    "Password", "");

            // 当没有记住密码的时候，安全起见重置自动登录
            CommonTools.resetAutoLogin(this);
        }
        CommonTools.exitApplication(this); // 直接退出APP
    }

    private void ToNextMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, and finish() removes this
        // screen, so Back from MainActivity does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("status", "normal");
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other result codes, such as a cancelled screen, leave the fields as they are.
        if (requestCode == REQUEST_FORGET_PWD
                && resultCode == RESULT_FORGET_PWD) { // 点击了忘记密码

            // 设置登陆界面的帐号和密码
            setAccountAndPassword();


        } else if (requestCode == REQUEST_CODE_TO_REGISTER
                && resultCode == RESULT_CODE_TO_REGISTER) {// 点击了注册

            // The register screen's result intent carries the credentials to prefill.
            setAccountAfterRegisterFail(data);

        }
    }

    /**
     * Fills the fields from the "account" and "password" extras. A missing extra gives null, which
     * setText shows as empty. The account goes first because its watcher clears the password.
     */
    private void setAccountAfterRegisterFail(Intent data) {
        // 注册返回后，将帐号密码填入到edittext上面
        String account = data.getStringExtra("account");
        String password = data.getStringExtra("password");
        //设置账号密码
        edt_account.setText(account);
        edt_password.setText(password);

    }

    /**
     * This field is initialised while the activity is constructed on the main thread, so a Handler
     * built without an explicit Looper delivers there. loginH5Web posts both the page load and the
     * timeout to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Only this code acts; it closes the callback window that loginH5Web opened.
                case LOGIN_TIME_OUT: // 当20秒没得到回复，则设置JS不可访问

                    // 设置js不可用
                    isJsCanRun = false;

                    break;

                default:
                    break;
            }
        }
    };

    private void initTest() {
        iv_logo = (ImageView) this.findViewById(R.id.iv_logo);
        // Each label's index is the mode passed to createDialogNeedExit and then to
        // AccessServerConfig.setMode.
        final String[] items = new String[]{"切换到正式环境", "切换到验证环境", "切换到开发测试环境"};

        iv_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trace: the count is 0 after onResume, and taps one to five raise it to 5. The
                // sixth tap opens the dialog, and every later tap opens it again, since the count
                // stays at 5.
                if (logeCount < 5) {
                    logeCount++;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);

                    // 按下logo5次后出现弹窗,选择需要更改的环境，然后重启

                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    Log.i(TAG, "已选择正式环境");
                                    createDialogNeedExit(0);
                                    break;
                                case 1:
                                    Log.i(TAG, "已选择验证环境");
                                    createDialogNeedExit(1);
                                    break;
                                case 2:
                                    Log.i(TAG, "已选择测试环境");
                                    createDialogNeedExit(2);
                                    break;
                            }
                        }
                    });
                    AlertDialog dilog = builder.create();

                    dilog.show();

                }
            }
        });

    }

    /**
     * 确认切换环境，确定后需重启应用
     *
     * @param type
     */
    private void createDialogNeedExit(final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        // The title is the login_change_exit string followed by the chosen environment's name.
        String title = getResources().getString(
                R.string.login_change_exit);
        switch (type) {
            case 0:

                builder.setTitle(title + "正式环境模式?");
                break;
            case 1:
                builder.setTitle(title + "验证环境模式?");
                break;
            case 2:
                builder.setTitle(title + "开发测试环境模式?");
                break;

        }
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        switch (type) {
                            case 0:
                                // The stored mode changes only on confirmation, not when the item
                                // is picked.
                                AccessServerConfig.getInstance(getApplicationContext()).setMode(0);


                                break;
                            case 1:
                                AccessServerConfig.getInstance(getApplicationContext()).setMode(1);
                                break;
                            case 2:
                                AccessServerConfig.getInstance(getApplicationContext()).setMode(2);
                                // Resetting hospitalid to 51 matches the default that
                                // initTestStatus reads.
                                SharedPreferencesUtils.put(
                                        getApplicationContext(), "hospitalid",
                                        51); // 如果使用开发测试环境，则重置hospitalid
                                break;

                        }

                        // Auto-login is reset on every confirmed switch, before showExitAlart
                        // shows the restart message.
                        CommonTools.resetAutoLogin(LoginActivity.this);
                        CommonTools
                                .showExitAlart(
                                        LoginActivity.this,
                                        getResources()
                                                .getString(
                                                        R.string.login_change_restart));
                    }
                }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    // Cancel does nothing beyond the dialog's default dismissal, so the mode is
                    // unchanged.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Logs in through LoginHxManager for the given user id. Success continues to LoginSuccess with
     * this attempt's account and password. Failure closes the progress dialog and shows a toast on
     * the UI thread.
     */
    private void loninHx(final String account, final String password, int userid) {
        LoginHxManager loginHx = new LoginHxManager(LoginActivity.this, userid);
        loginHx.initLogin(new ImpWebServiceCallBack() {
            @Override
            public void callBack(boolean isOk, String ErrorMsg) {

                if (isOk) {
                    LoginSuccess(account, password); // 登录成功的后续
                } else {
                    Logcat.i(TAG, "登录环信失败");
                    CommonTools.closeProgressDialog();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CommonTools.DisplayToast(
                                    LoginActivity.this,
                                    getResources().getString(R.string.login_hx_faile),
                                    false);
                        }
                    });

                }

            }
        });

    }

    /**
     * The registration URL is built from the webApiConfig field, which loginClick loaded before
     * this path can be reached. Example: a TCMWebAPI of "Y" gives "Y/im/TcmUser/Register".
     */
    private void registerHx(final String accountH5, final String passwordH5, UserInfo userinfo) {
        RegisterHxManager registerHxManager = new RegisterHxManager(LoginActivity.this);
        String webUrl = webApiConfig.getTCMWebAPI() + "/im/TcmUser/Register";
        registerHxManager.OnRegisterHx(webUrl, userinfo, new ImpWebServiceCallBack() {
            @Override
            public void callBack(boolean isOk, String ErrorMsg) {
                if (isOk) {
                    // UserInfo is read again instead of reusing userinfo, so loninHx gets the id
                    // from the row as it stands after OnRegisterHx reports success.
                    UserInfo afterInfo = DataSupport.findFirst(UserInfo.class);
                    loninHx(accountH5, passwordH5, afterInfo.getUserId());//登陆环信

                } else {
                    Logcat.i(TAG, "注册环信失败");
                    CommonTools.closeProgressDialog();
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            CommonTools.DisplayToast(
                                    LoginActivity.this,
                                    getResources().getString(R.string.register_hx_faile),
                                    false);
                        }
                    });
                }
            }
        });
    }


}
