/*
 * Runs a password-reset screen where the user enters a phone number, requests an SMS code, and
 * then submits that code with a new password. getCode posts the number to the web API's
 * /user/Sms/Send path. On success, startTime starts a 60-second countdown thread that feeds
 * mTimeHandler, which repaints the send link through refreshTime until resetTime enables it again.
 * The allowSend flag is shared by the countdown thread, the number field's watcher and getCode, so
 * a new code can only be requested once no countdown is running. commit posts number, code and
 * password to /user/Doctor/ForGetPwd and, on success, leaves with result 1001.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.szxys.common.log.Logcat;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.FotGetPwdManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.VerificationManager;
import com.calvidor.zzq.zygdoctor.testchangemod.AccessServerConfig;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.NetUtil;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.LineEditText;

import org.litepal.crud.DataSupport;

public class ForgetPassActivity extends BaseFragmentNormalActivity {

    /**
     * Log tag passed to Logcat for both request URLs.
     */
    private final String TAG = "ForgetPassActivity";

    // title
    private TextView id_main_title;
    private ImageView id_title_left;
    // view
    private ImageView iv_show_pwd;
    private LineEditText edt_password_phone;
    private LineEditText edt_password_code;
    private TextView txt_password_get_code;
    private LineEditText edt_password_new;
    private Button btn_usersetpassok;
    // 允许发送验证码
    private boolean allowSend = true;
    // 密码是否可见 true:不可见；false：可见
    private boolean isHidePass = true;
    /**
     * First WebApiConfig row from LitePal storage, read in initSetting; when no row exists it is
     * null and getCode and commit stop after their checks without sending anything.
     */
    private WebApiConfig webApiConfig;
    /**
     * Message code for one countdown tick; arg1 carries the seconds still left.
     */
    private final int REFRESH_TIME = 1;
    /**
     * Message code whose handler branch restores the send link through resetTime.
     */
    private final int RESET_TIME = 2;

    /**
     * Sets allowSend to false at once on the calling thread, so a second tap on the link is
     * ignored while the countdown thread starts.
     */
    private void startTime() {
        allowSend = false;
        new Thread() {
            public void run() {
                // Starts at 60 and drops by one after each one-second sleep, so the link shows 60,
                // 59, … 1. The loop ends after about 60 seconds, or earlier if allowSend turns
                // true again.
                int timeCount = 60;
                while (true) {
                    if (allowSend || timeCount <= 0) {
                        break;
                    } else {
                        Message message = new Message();
                        message.what = REFRESH_TIME;
                        message.arg1 = timeCount;
                        // Views can't be changed from this worker thread, so each tick goes
                        // through mTimeHandler, which runs on the main thread.
                        mTimeHandler.sendMessage(message);
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        timeCount--;
                    }
                }
                // Runs once the loop ends, whichever exit condition ended it.
                resetTime();
            }
        }.start();
    }

    /**
     * Runs on the UI thread and puts back the normal link text. It colours the link by raw text
     * length, so 11 or more characters gives the ready colour. allowSend is set last, after the
     * label is restored.
     */
    private void resetTime() {
        this.runOnUiThread(new Runnable() {
            public void run() {
                String Mobile = edt_password_phone.getText().toString();
                txt_password_get_code.setText(getResources().getString(R.string.register_get_authcode));
                if (Mobile.length() >= 11) {
                    txt_password_get_code.setTextColor(getResources().getColor(R.color.reg_code_right));
                } else {
                    txt_password_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                }
                allowSend = true;
            }
        });
    }

    /**
     * Shows the remaining seconds in the not-ready colour while the countdown runs; the value
     * passed in becomes the number in brackets.
     */
    private void refreshTime(final int time) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                txt_password_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                txt_password_get_code.setText("重新发送(" + time + ")");
            }
        });
    }

    /**
     * Created as the activity is built, so it is bound to the main thread's looper and its
     * messages run there. Messages with any other what value are ignored.
     */
    private Handler mTimeHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_TIME:
                refreshTime(msg.arg1);
                break;
            case RESET_TIME:
                resetTime();
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpass);
        // initSetting runs before the views are built, so webApiConfig is already loaded by the
        // time any click can reach getCode or commit.
        initSetting();
        initTitle();
        initView();
    }

    private void initSetting() {
        UMengTag = "ForgetPassActivity";
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initView() {
        edt_password_phone = (LineEditText) findViewById(R.id.edt_password_phone);
        edt_password_code = (LineEditText) findViewById(R.id.edt_password_code);
        edt_password_new = (LineEditText) findViewById(R.id.edt_password_new);
        txt_password_get_code = (TextView) findViewById(R.id.txt_password_get_code);
        // Recolours the send link as the number is typed.
        edt_password_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only acts when no countdown is running, so typing never overwrites the countdown
                // colour.
                if (allowSend) {
                    String txtMobile = edt_password_phone.getText().toString().trim();
                    // Length is checked after trimming: a 10-character entry shows the not-ready
                    // colour, 11 or more shows the ready colour. No digit check is done here.
                    if (txtMobile.length() >= 11) {
                        txt_password_get_code.setTextColor(getResources().getColor(R.color.reg_code_right));
                    } else {
                        txt_password_get_code.setTextColor(getResources().getColor(R.color.reg_code_wrong));
                    }
                }
            }
        });
        txt_password_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode();
            }
        });
        iv_show_pwd = (ImageView) findViewById(R.id.iv_show_pwd);
        iv_show_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seePass();
            }
        });
        btn_usersetpassok = (Button) findViewById(R.id.btn_usersetpassok);
        btn_usersetpassok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void initTitle() {
        View titleView = findViewById(R.id.id_forgetpass_title);
        id_main_title = (TextView) titleView.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.forget_passwourd));
        id_title_left = (ImageView) titleView.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * isHidePass true means the new password is masked now. Each tap switches the transformation
     * and the eye icon, then flips the flag.
     */
    private void seePass() {
        if (isHidePass) {
            edt_password_new.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.ic_dispaly_actived);
        } else {
            edt_password_new.setTransformationMethod(PasswordTransformationMethod.getInstance());
            iv_show_pwd.setImageResource(R.drawable.ic_dispaly);
        }
        isHidePass = !isHidePass;
        // Puts the cursor back at the end of the text after the display change.
        edt_password_new.setSelection(edt_password_new.getText().toString().length());
    }

    /**
     * Requests an SMS code. Nothing is sent when the network check fails, a countdown is running,
     * CheckMobile rejects the number or webApiConfig is null; only the first case shows a toast
     * here.
     */
    private void getCode() {
        if (!NetUtil.checkNet(this)) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.network_isnot_available), false);
        } else {
            if (allowSend) {
                //检测号码
                final String Mobile = edt_password_phone.getText().toString().trim();
                boolean isCheck = CommonTools.CheckMobile(this, Mobile);
                if (webApiConfig != null && isCheck) {
                    String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Sms/Send";
                    Logcat.i(TAG, "webApiUrl: " + webApiUrl);
                    CommonTools.showProgressDialog(this, false, getResources()
                            .getString(R.string.normal_dialog_wait));
                    VerificationManager verification = new VerificationManager(this);
                    // The result is handled inside runOnUiThread, so the dialog and views are
                    // touched on the main thread whichever thread the manager calls back on.
                    verification.OnInitVerification(webApiUrl, Mobile, new ImpWebServiceCallBack() {
                        @Override
                        public void callBack(final boolean result, final String ErrorMsg) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    CommonTools.closeProgressDialog();
                                    // The countdown starts only after a successful send. A failed
                                    // send leaves allowSend true, so the user can retry at once.
                                    if (result) {
                                        //倒计时
                                        startTime();
                                        AccessServerConfig serverConfig = AccessServerConfig
                                                .getInstance(getApplicationContext());
                                        // When the configured server address equals this fixed
                                        // test address, the callback's message string is written
                                        // into the code field, replacing what was there.
                                        if (serverConfig.getAccessServerAddress().equals("http://test.example")) {
                                            edt_password_code.getText().clear();
                                            edt_password_code.setText(ErrorMsg);
                                        }
                                    } else {
                                        CommonTools.DisplayToast(ForgetPassActivity.this, getResources().getString(
                                                R.string.normal_verification_code_fail), false);
                                    }
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Submits the reset. CheckRegister checks number, code and password together, and the keyboard
     * is closed whether or not they pass.
     */
    private void commit() {
        if (!NetUtil.checkNet(this)) {
            CommonTools.DisplayToast(this, getResources().getString(R.string.network_isnot_available), false);
        } else {
            final String Mobile = edt_password_phone.getText().toString().trim();
            String Verification = edt_password_code.getText().toString().trim();
            String Password = edt_password_new.getText().toString().trim();
            boolean isCheck = CommonTools.CheckRegister(this, Mobile, Verification, Password);
            CommonTools.CloseinputMethod(this);
            if (webApiConfig != null && isCheck) {
                // The progress dialog is shown only once a request will really be sent, and the
                // callback closes it on both outcomes.
                CommonTools.showProgressDialog(this, false, getResources().getString(R.string.loading_msg_ing));
                String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/ForGetPwd";
                Logcat.i(TAG, "webApiUrl: " + webApiUrl);
                FotGetPwdManager fotgetpass = new FotGetPwdManager(this);
                fotgetpass.OnInitFotGetPwd(webApiUrl, Mobile, Verification, Password, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean result, String ErrorMsg) {
                        CommonTools.closeProgressDialog();
                        // On success the number is saved as the account and the saved password is
                        // blanked. Auto-login is reset, and the caller gets result code 1001
                        // before the screen closes.
                        if (result) {
                            CommonTools.DisplayToast(ForgetPassActivity.this, getResources().getString(
                                    R.string.update_pass_success), true);
                            SharedPreferencesUtils.put(ForgetPassActivity.this, "Account", Mobile);
                            SharedPreferencesUtils.put(ForgetPassActivity.this, "Password", "");
                            CommonTools.resetAutoLogin(ForgetPassActivity.this);
                            setResult(1001);
                            finish();
                        } else {
                            CommonTools.DisplayToast(ForgetPassActivity.this, getResources().getString(
                                    R.string.update_pass_faile), false);
                        }
                    }
                });
            }
        }
    }
}
