/*
 * Drives doctor sign-up: it requests an SMS code, registers the account, then logs the new user in
 * through a hidden WebView. getCode sends the code through VerificationManager. On success,
 * startTime runs a background countdown that posts seconds to mTimeHandler, and allowSend, shared
 * between that thread and the UI, blocks new requests until resetTime clears it. rigister calls
 * RegisgerManager, and on success registerSuccess loads a built login URL whose page script calls
 * LoginJsNotify through the "android" interface. That leads on to loninHx and LoginSuccess. Any
 * failure after registration finishes with result code 1002, carrying account and password.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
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
import com.calvidor.zzq.zygdoctor.manager.RegisgerManager;
import com.calvidor.zzq.zygdoctor.manager.VerificationManager;
import com.calvidor.zzq.zygdoctor.rsakey.SSOLoginWithRSA;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.LineEditText;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import org.litepal.crud.DataSupport;

/**
 * 注册页
 * 实现注册功能
 * 实现获取验证码功能
 * 实现注册成功登陆功能
 * 实现登陆环信功能
 */
public class RegisterMunberActivity extends BaseFragmentNormalActivity {

    private final String TAG = "RegisterMunberActivity";
    private ImageView id_title_left;
    private TextView id_main_title;
    private LineEditText edt_register_phone;
    private LineEditText edt_register_password;
    private ImageButton ibtn_edt_new_password;
    private Button btn_register;
    private TextView id_agreedButton;
    private String account; // 账号
    private String password; // 密码
    /**
     * Toggled only by changePasswordShowMode; false matches the masked input the field starts
     * with.
     */
    private boolean isShow = false; // 记录密码的显示状态 false:不显示 true:显示
    private WebView mWebView = null; // 用于登录的webview
    private LineEditText edt_register_code;
    private TextView txt_register_get_code;
    /**
     * True while no countdown runs; startTime clears it and resetTime sets it back, and getCode,
     * the phone watcher and the countdown thread all read it.
     */
    private boolean allowSend = true;
    private CheckBox agreeCheckBox;
    private WebApiConfig webApiConfig;

    /**
     * Message codes for mTimeHandler; a REFRESH_TIME message carries the remaining seconds in
     * arg1.
     */
    private final int REFRESH_TIME = 1;
    private final int RESET_TIME = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registermunber);
        // initSetting must run first so webApiConfig is loaded before any click handler from
        // inintView or the WebView from initWebview is used.
        initSetting();
        initTitle();
        inintView();
        initWebview();
    }

    /**
     * 初始化工作
     * 包括 UMeng统计的Tag和读取数据库的config
     */
    private void initSetting(){
        UMengTag = TAG;
        // findFirst returns null when no config row exists, which is why each click path checks
        // webApiConfig before building a URL.
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initTitle() {
        View view = findViewById(R.id.id_register_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.register_menuber_title));
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void inintView() {
        edt_register_phone = (LineEditText) findViewById(R.id.edt_register_phone);
        edt_register_code = (LineEditText) findViewById(R.id.edt_register_code);
        edt_register_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //倒计时期间不改变获取验证码按钮的颜色
                if (allowSend) {
                    String phone = edt_register_phone.getText().toString().trim();
                    // Only length is checked here, e.g. a 7-character entry gets the wrong-code
                    // color and an 11-character one the right-code color; the skip while allowSend
                    // is false keeps the countdown color.
                    if (phone.length() >= 11) {
                        txt_register_get_code.setTextColor(getResources().getColor(R.color.reg_code_right));
                    } else {
                        txt_register_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                    }
                }

            }
        });
        edt_register_password = (LineEditText) findViewById(R.id.edt_register_password);
        txt_register_get_code = (TextView) findViewById(R.id.txt_register_get_code);
        txt_register_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        ibtn_edt_new_password = (ImageButton) findViewById(R.id.ibtn_edt_new_password);
        ibtn_edt_new_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordShowMode();
            }
        });
        agreeCheckBox = (CheckBox) findViewById(R.id.agreeCheckBox);
        id_agreedButton = (TextView) findViewById(R.id.id_agreedButton);
        // Wraps the label in an underline tag so it reads as a link to the agreement page.
        id_agreedButton.setText(Html.fromHtml("<u>" + getResources().getString(R.string.register_med_title) + "</u>"));
        id_agreedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored config the tap does nothing and no message is shown.
                if(webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/home/agreement";
                    url = CommonTools.resetUrl(url);
                    startActivity(new Intent(RegisterMunberActivity.this,WebViewActivity.class).putExtra("url",url));
                }
            }
        });
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rigister();
            }
        });
    }


    /**
     * 获取验证码
     */
    private void getCode() {
        //请求验证码的三种情况
        //1.是否有网络
        if (!NetUtil.checkNet(this)) {
            // The three early exits run in order: network first, then a running countdown, then
            // the agreement box, each before the phone number is read.
            CommonTools.DisplayToast(this, getResources().getString(R.string.network_isnot_available), false);
            return;
        }
        //2.是否在倒计时中
        if (!allowSend) {
            // A tap during the countdown is ignored silently, with no toast.
            return;
        }
        //3.是否点了协议
        if (!agreeCheckBox.isChecked()) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.need_agree_protocol), false);
            return;
        }

        // 检查手机号码
        String Mobile = edt_register_phone.getText().toString().trim();
        boolean isCheck = CommonTools.CheckMobile(this, Mobile);
        // If the number fails CheckMobile or the config is missing, nothing is sent and no
        // progress dialog opens.
        if (webApiConfig != null && isCheck) {
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Sms/Send";
            Logcat.i(TAG, "webApiUrl: " + webApiUrl);
            // The dialog opened here is closed in the callback below on both the success and
            // failure paths.
            CommonTools.showProgressDialog(this,false,getResources().getString(R.string.normal_dialog_wait));
            VerificationManager verification = new VerificationManager(this);
            verification.OnInitVerification(webApiUrl, Mobile, new ImpWebServiceCallBack() {
                @Override
                public void callBack(final boolean result, final String ErrorMsg) {
                    //这里进行线程切换
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is moved onto the UI thread because it closes the
                            // dialog and touches views.
                            CommonTools.closeProgressDialog();
                            if (result) {
                                //发送成功
                                startTime();
                                //指定的服务器下，直接把返回的验证码填入输入框
                                if(AccessServerConfig.getInstance(getApplicationContext()).getAccessServerAddress().equals("http://access-server.example")){
                                    // Only when the access server address equals one fixed value,
                                    // the ErrorMsg of a successful send is put into the code
                                    // field; for any other server the user types the code.
                                    edt_register_code.getText().clear();
                                    edt_register_code.setText(ErrorMsg);
                                }
                            } else {
                                //发送失败
                                CommonTools.DisplayToast(RegisterMunberActivity.this,getResources().getString(R.string.normal_verification_code_fail),false);
                            }
                        }
                    });
                }
            });
        }
    }

    // ///////////////////////////////////60 秒的控制代码 /////////////////////////////////////////////

    /**
     * 60秒倒计时
     */
    private void startTime() {

        // Cleared before the thread starts, so a second tap on the code button is already rejected
        // while the first countdown spins up.
        allowSend = false;
        new Thread() {
            @Override
            public void run() {
                // Sends 60, 59, … 1 about one second apart, then resets, so the label counts down
                // for roughly a minute.
                int count = 60;
                while (count > 0) {
                    // Lets the loop end early if allowSend has already been set true again.
                    if (allowSend) {
                        break;
                    }
                    Message message = new Message();
                    message.what = REFRESH_TIME;
                    message.arg1 = count;
                    // mTimeHandler was created with the activity on the main thread, so the
                    // message is handled there and not on this worker thread.
                    mTimeHandler.sendMessage(message);
                    try {
                        // An interrupt is only logged; the loop still decrements and carries on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    count--;
                }

                // Called from the worker thread; resetTime itself switches to the UI thread before
                // touching views.
                resetTime();

            }
        }.

                start();
    }

    /**
     * 重置时间
     * 外加改变文字的颜色
     */
    private void resetTime() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String phone = edt_register_phone.getText().toString();
                txt_register_get_code.setText(getResources().getString(R.string.register_get_authcode));
                // Uses the same 11-character rule as the phone watcher, so the button color
                // matches the current input once the countdown ends.
                if (phone.length() >= 11) {
                    txt_register_get_code.setTextColor(getResources().getColor(R.color.reg_code_right));
                } else {
                    txt_register_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                }
                // Set last, after the label and color are restored, so the phone watcher resumes
                // coloring only once the reset is complete.
                allowSend = true;
            }
        });
    }

    /**
     * 刷新时间文字和颜色
     * @param count 剩余秒数
     */
    private void refreshTime(final int count) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_register_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                // For count 60 the label reads "重新发送(60)", and each later message lowers the
                // number by one.
                txt_register_get_code.setText("重新发送"+"("+count+")");
            }
        });
    }

    /**
     * Built without an explicit Looper while the activity is constructed, so it runs messages and
     * posted Runnables on the main thread.
     */
    private Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH_TIME:
                    int arg = msg.arg1;
                    refreshTime(arg);
                    break;
                case RESET_TIME:
                    resetTime();
                    break;
                default:
                    break;
            }
        }
    };

    // ////////////////////////  注册功能 /////////////////////////////

    /**
     * 注册
     */
    private void rigister() {
        // Checks the agreement before the network, the reverse of getCode's order.
        if (!agreeCheckBox.isChecked()) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.need_agree_protocol), false);
            return;
        }

        if (!NetUtil.checkNet(this)) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.network_isnot_available), false);
            return;
        }
        // 注册操作
        account = edt_register_phone.getText().toString().trim();
        String Verification = edt_register_code.getText().toString().trim();
        password = edt_register_password.getText().toString().trim();
        boolean isCheck = CommonTools.CheckRegister(this, account, Verification, password);
        // The keyboard is closed even when CheckRegister rejects the input.
        CommonTools.CloseinputMethod(this);
        if (webApiConfig != null && isCheck) {
            CommonTools.showProgressDialog(RegisterMunberActivity.this,false,getResources().getString(R.string.loading_msg_ing));
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/Register";
            Logcat.i(TAG, "webApiUrl: " + webApiUrl);
            RegisgerManager register = new RegisgerManager(this);
            register.OnInitRegisger(webApiUrl, account, Verification, password, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    // On success the progress dialog stays open; whichever later login step ends
                    // the flow closes it.
                    if (result) {
                        registerSuccess();
                    } else {
                        CommonTools.closeProgressDialog();
                        // An empty server message falls back to the generic register-failed
                        // string.
                        if (TextUtils.isEmpty(ErrorMsg)) {
                            CommonTools.DisplayToast(RegisterMunberActivity.this, getResources().getString(R.string.register_msg_faile), false);
                        } else {
                            CommonTools.DisplayToast(RegisterMunberActivity.this, ErrorMsg, false);
                        }
                    }
                }
            });
        }
    }

    // ///////////////////////////// 实现在WEBVIEW加载js实现登录 /////////////////////////////////////////////////

    /**
     * 初始化webview
     */
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    private void initWebview() {
        // Built from the application context and set invisible; it only serves to run the login
        // page and its script callback.
        mWebView = new WebView(getApplicationContext());
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setVisibility(View.INVISIBLE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes this activity to page script under the name "android", which is how
        // LoginJsNotify gets called.
        mWebView.addJavascriptInterface(this, "android");
    }

    /**
     * 注册成功进行登陆
     */
    private void registerSuccess(){
        // Registration has already succeeded here, so losing the network gives the "registered but
        // login failed" message rather than a register error.
        if(!NetUtil.checkNet(this)){
            CommonTools.closeProgressDialog();
            CommonTools.DisplayToast(RegisterMunberActivity.this,getResources().getString(R.string.register_msg_success_login_fail),false);
            return;
        }
        // webApiConfig is not rechecked because rigister only reaches this path after its own null
        // check.
        String webApiUrl = webApiConfig.getTCMDoctorUrl() + "/Home/Login";
        Log.i(TAG, "webApiUrl: " + webApiUrl);
        String clientInfo = CommonTools.buildClientInfo(getApplicationContext());
        // buildLoginString folds the login address, the credentials and the client info into the
        // single URL loaded below.
        final String webUrl = SSOLoginWithRSA.buildLoginString(webApiUrl, account, password, clientInfo);
        Logcat.i(TAG, "H5的webUrl已生成");

        // The load is posted to mTimeHandler so the WebView is used on the main thread, whatever
        // thread the register callback came from.
        mTimeHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(webUrl);
            }
        });
    }

    /**
     * 登录页面的JS回调
     * @param result 结果
     */
    @JavascriptInterface
    public void LoginJsNotify(String result) {
        // Methods marked @JavascriptInterface are invoked by WebView on a background thread, not
        // the UI thread.
        Logcat.i(TAG, "LoginJsNotify result =" + result);
        LoginManager loginManager = new LoginManager(getApplicationContext());
        loginManager.parseJsonData(result, new ImpWebServiceCallBack() {
            @Override
            public void callBack(boolean result, String ErrorMsg) {
                if (result) {
                    // A successful parse is taken to have stored a UserInfo row, whose user id is
                    // handed to the next login step.
                    UserInfo userinfo = DataSupport.findFirst(UserInfo.class);
                    loninHx(account,password ,userinfo.getUserId());
                } else {
                    CommonTools.closeProgressDialog();
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.register_msg_success_login_fail), false);
                    // Returns the entered account and password to the starting activity with
                    // result code 1002 before closing.
                    Intent i = new Intent();
                    i.putExtra("account", account);
                    i.putExtra("password", password);
                    setResult(1002, i);
                    finish();
                }
            }
        });
    }

    /**
     * 登录环信
     *
     * @param account 账号
     * @param password 密码
     * @param userid 用户ID
     */
    private void loninHx(final String account , final String password, int userid) {
        // Runs the second login for the user id saved by the page login; its callback decides
        // between LoginSuccess and returning with 1002.
        LoginHxManager loginHx = new LoginHxManager(this, userid);
        loginHx.initLogin(new ImpWebServiceCallBack() {
            @Override
            public void callBack(boolean result, String ErrorMsg) {
                if (result) {
                    LoginSuccess(account, password);
                } else {
                    //登录环信失败，带着账号密码返回
                    Logcat.i(TAG, "登录环信失败");
                    CommonTools.closeProgressDialog();
                    // The toast, setResult and finish are posted to the UI thread, since this
                    // callback may arrive on another thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.register_msg_success_login_fail), false);
                            Intent i = new Intent();
                            i.putExtra("account", account);
                            i.putExtra("password", password);
                            setResult(1002, i);
                            finish();
                        }
                    });

                }
            }
        });
    }

    /**
     * 表示登录成功
     *
     * @param account 账号
     * @param password 密码
     */
    private void LoginSuccess(String account, String password) {
        // Saves the credentials under the reconnect keys before leaving, so they are stored before
        // MainActivity starts.
        SharedPreferencesUtils.put(this, "reconnect_login_account", account);
        SharedPreferencesUtils.put(this, "reconnect_login_password", password);
        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP, an existing MainActivity in the task has the activities above it removed
        // instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tells MainActivity that it was reached from registration.
        intent.putExtra("status", "register");
        startActivity(intent);
        CommonTools.closeProgressDialog();
        finish();
    }

    /**
     * 改变密码的显示方式
     * false:不显示 true:显示
     */
    private void changePasswordShowMode() {
        // Shows plain text and the active icon when hidden, and masks the text and shows the plain
        // icon when shown, flipping isShow each time.
        if (!isShow) {
            edt_register_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            ibtn_edt_new_password.setBackgroundResource(R.drawable.ic_dispaly_actived);
            isShow = true;
        } else {
            edt_register_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            ibtn_edt_new_password.setBackgroundResource(R.drawable.ic_dispaly);
            isShow = false;
        }
        // Moves the cursor back to the end of the text after the transformation method has been
        // swapped.
        edt_register_password.setSelection(edt_register_password.getText().toString().length());
    }
}
