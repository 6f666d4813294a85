/*
 * Holds the action name used by BaiduPushReceiver's message-update broadcast, so the sender and
 * any receiver share one constant.
 */
package com.calvidor.zzq.zygdoctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 新推送消息已保存的本地广播，消息界面收到后刷新列表（extra "messageUpdate"为"yes"）
 */
public class MessageMsgReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.calvidor.zzq.zygdoctor.receiver.MessageMsgReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
