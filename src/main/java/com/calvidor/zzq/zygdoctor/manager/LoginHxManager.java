/*
 * Logs the doctor into the chat SDK client with credentials derived from the doctor id, prepares
 * local chat state, and reports through ImpWebServiceCallBack. The constructor computes the
 * account name and password once. initLogin logs out any current session and then logs in. On
 * success it loads groups and conversations, updates the nickname and requests the user profile
 * before calling back true; on error it passes the SDK's message to the callback.
 */
package com.calvidor.zzq.zygdoctor.manager;

import android.content.Context;
import android.util.Log;

import com.android.szxys.common.log.Logcat;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.calvidor.zzq.zygdoctor.DemoHelper;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

public class LoginHxManager {

    private String mUserName;
    private String mPassWord;
    private Context mContext;
    private final String TAG = "LoginHxManager";

    public LoginHxManager(Context context, int doctorId) {
        // The password is CommonTools.MD5 of the id's decimal text; for example, id 42 hashes the
        // string "42".
        mUserName = CommonTools.AccountGeneration(doctorId);
        mPassWord = CommonTools.MD5(String.valueOf(doctorId));
        this.mContext = context;
    }

    public void initLogin(final ImpWebServiceCallBack callback) {
        // Logging out first makes the login below replace any session left from another account.
        EMClient.getInstance().logout(true);
        EMClient.getInstance().login(mUserName, mPassWord, new EMCallBack() {
            @Override
            public void onSuccess() {
                Logcat.i(TAG, "登陆环信成功！---");
                DemoHelper.getInstance().setCurrentUserName(mUserName);
                // ** manually load all local groups and conversations after call login success
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();

                // update current user's display name
                boolean updatenick = EMClient.getInstance().updateCurrentUserNick(ZygMainApplication.currentUserNick.trim());
                if (!updatenick) {
                    Log.e("LoginActivity", "update current user nick fail");
                }
                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                callback.callBack(true, null);
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, final String message) {
                Logcat.i(TAG, "登陆环信失败！---" + message);
                callback.callBack(false, message);
            }
        });
    }
}
