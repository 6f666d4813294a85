/*
 * Lets the signed-in user change their password. Each of the three masked fields has an eye button
 * that switches it between masked and plain display, and a confirm button validates the input and
 * posts the change to a web API. The API base address is read once from the local database at
 * creation and reused on each click, while the account name is read from the stored UserInfo row
 * at click time. The request runs through ModfiyPwdManager, whose callback either saves the new
 * password to shared preferences and sends the user back to login, or shows the failure.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.szxys.common.log.Logcat;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.ModfiyPwdManager;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.LineEditText;

import org.litepal.crud.DataSupport;

public class PassWordActivity extends BaseFragmentNormalActivity {
    private final String TAG = "PassWordActivity";
    private TextView id_main_title;
    private ImageView id_title_left;
    private Button btn_usersetpassok = null;

    /**
     * The first stored WebApiConfig row, or null; while it is null the confirm button does
     * nothing.
     */
    private WebApiConfig webApiConfig;

    private ImageButton ibtnOldPassword;
    private ImageButton ibtnNewPassword;
    private ImageButton ibtn_edt_new_password_agian;

    private boolean isShowOld = false;// 旧密码显示模式
    private boolean isShowNew = false;// 新密码显示模式
    private boolean isShowNewAgain = false;// 再次输入显示模式

    private LineEditText et_old_password;
    private LineEditText et_new_password; //新密码
    private LineEditText edt_new_password_agian; //再次输入密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);

        // initTitle and inintView both look up views with findViewById, so they must run after
        // setContentView or they would get null views.
        initSetting();

        initTitle();

        inintView();
    }

    /**
     * Sets the inherited UMengTag and caches the config row once; the submit handler checks it for
     * null on every click.
     */
    private void initSetting() {
        super.UMengTag = TAG;
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    //初始化Titlebar
    private void initTitle() {
        // The title bar is an included layout, so its children are found through that container
        // view.
        View view = findViewById(R.id.in_password_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.str_updatePass));
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow closes the screen without sending any request.
                finish();
            }
        });
    }

    private void inintView() {
        ibtnOldPassword = (ImageButton) findViewById(R.id.ibtn_edt_old_password);
        ibtnNewPassword = (ImageButton) findViewById(R.id.ibtn_edt_new_password);
        ibtn_edt_new_password_agian = (ImageButton) findViewById(R.id.ibtn_edt_new_password_agian);

        ibtnOldPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numbers 1, 2 and 3 choose which field changePasswordShowMode toggles and
                // must match its switch cases.
                changePasswordShowMode(1);
            }
        });
        ibtnNewPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordShowMode(2);
            }
        });
        ibtn_edt_new_password_agian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePasswordShowMode(3);
            }
        });
        et_old_password = (LineEditText) findViewById(R.id.edt_old_password);
        et_new_password = (LineEditText) findViewById(R.id.edt_new_password);
        edt_new_password_agian = (LineEditText) findViewById(R.id.edt_new_password_agian);


        btn_usersetpassok = (Button) findViewById(R.id.btn_usersetpassok);
        btn_usersetpassok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so leading or trailing spaces reach neither the
                // check nor the server.
                final String oldpass = et_old_password.getText().toString().trim();
                final String newpass = et_new_password.getText().toString().trim();
                String newpassAgain = edt_new_password_agian.getText().toString().trim();
                // The check result alone decides whether the request is sent; it is computed even
                // when no config is stored.
                boolean isCheckNull = CommonTools.CheckisNullPass(PassWordActivity.this, oldpass, newpass, newpassAgain);
                // With no stored config, or a failed check, the click ends here with no request
                // and no progress dialog.
                if (webApiConfig != null) {
                    if (isCheckNull) {
                        CommonTools.showProgressDialog(PassWordActivity.this, false, getResources().getString(R.string.loading_msg_ing));
                        // The URL is rebuilt on each click from the cached base address plus a
                        // fixed path.
                        String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/ModfiyPwd";
                        Logcat.i(TAG, "webApiUrl: " + webApiUrl);
                        UserInfo userinfo = DataSupport.findFirst(UserInfo.class);
                        // If no UserInfo row exists, the request is still sent with an empty
                        // account.
                        String Acount = "";
                        if (userinfo != null) {
                            Acount = userinfo.getMemberAccount();
                        }
                        ModfiyPwdManager modify = new ModfiyPwdManager(PassWordActivity.this);
                        // newpass is declared final so this anonymous callback can store it once
                        // the request succeeds.
                        modify.OnInitModfiyPwd(webApiUrl, Acount, oldpass, newpass, new ImpWebServiceCallBack() {
                            @Override
                            public void callBack(boolean result, String ErrorMsg) {
                                if (result) {
                                    // The new password is saved under one key and the "Password"
                                    // entry is emptied on the next line, so both preferences are
                                    // updated before the user leaves this screen.
                                    SharedPreferencesUtils.put(getApplicationContext(), "reconnect_login_password", newpass);

                                    SharedPreferencesUtils.put(PassWordActivity.this, "Password", "");

                                    // The dialog opened before the request is closed on both
                                    // branches, before any toast or navigation.
                                    CommonTools.closeProgressDialog();
                                    CommonTools.DisplayToast(PassWordActivity.this, getResources().getString(R.string.update_pass_success), true);
                                    //停止自动登录
                                    CommonTools.resetAutoLogin(PassWordActivity.this);
                                    //返回登录界面
                                    CommonTools.exitToLogin(PassWordActivity.this);
                                    finish();

                                } else {
                                    CommonTools.closeProgressDialog();
                                    // A server message is shown when present; a null or empty
                                    // ErrorMsg falls back to the generic failure text.
                                    if (TextUtils.isEmpty(ErrorMsg)) {
                                        CommonTools.DisplayToast(PassWordActivity.this, getResources().getString(R.string.update_pass_faile), false);
                                    } else {
                                        CommonTools.DisplayToast(PassWordActivity.this, ErrorMsg, false);
                                    }
                                }

                            }
                        });

                    }
                }
            }
        });

    }

    /**
     * Switches one field between masked and plain display: type 1 is the old password, 2 the new
     * one and 3 the repeat, and any other value does nothing. Each field's flag records its
     * current mode, and the button background swaps between the active and normal eye icon to
     * match. For example, the first tap with type 2 shows the new password in plain text and sets
     * isShowNew to true, and a second tap masks it again.
     */
    private void changePasswordShowMode(int type) {
        switch (type) {
            case 1:
                if (!isShowOld) {
                    et_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibtnOldPassword.setBackgroundResource(R.drawable.ic_dispaly_actived);
                    isShowOld = true;
                } else {
                    et_old_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibtnOldPassword.setBackgroundResource(R.drawable.ic_dispaly);
                    isShowOld = false;
                }
                // Puts the cursor after the last character so that typing continues at the end
                // after the display swap.
                et_old_password.setSelection(et_old_password.getText().toString().length());
                break;
            case 2:
                if (!isShowNew) {
                    et_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibtnNewPassword.setBackgroundResource(R.drawable.ic_dispaly_actived);
                    isShowNew = true;
                } else {
                    et_new_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibtnNewPassword.setBackgroundResource(R.drawable.ic_dispaly);
                    isShowNew = false;
                }
                et_new_password.setSelection(et_new_password.getText().toString().length());
                break;
            case 3:
                if (!isShowNewAgain) {
                    edt_new_password_agian.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    ibtn_edt_new_password_agian.setBackgroundResource(R.drawable.ic_dispaly_actived);
                    isShowNewAgain = true;
                } else {
                    edt_new_password_agian.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    ibtn_edt_new_password_agian.setBackgroundResource(R.drawable.ic_dispaly);
                    isShowNewAgain = false;
                }
                edt_new_password_agian.setSelection(edt_new_password_agian.getText().toString().length());
                break;
        }
    }
}
