package com.hyphenate.chatuidemo.ui;

import android.support.v4.app.FragmentActivity;

import com.calvidor.zzq.zygdoctor.util.CommonTools;

/**
 * 聊天界面的基类：回到界面时清除新消息通知
 */
public class BaseActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to any chat screen clears new-message notifications.
        CommonTools.cleanNotify();
    }
}
