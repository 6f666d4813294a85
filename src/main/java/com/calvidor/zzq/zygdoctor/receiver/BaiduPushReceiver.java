/*
 * Handles Baidu push callbacks. onMessage parses the message text, not customContentString, and
 * routes it by the MessagePush checks in order: logout first, then payment, then normal messages,
 * so only the first matching branch runs. Only a normal message that saveMessageToData accepts
 * raises a system notification and the MessageMsgReceiver broadcast; the other two branches only
 * post an EventBus event.
 */
package com.calvidor.zzq.zygdoctor.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.message.MessagePush;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import de.greenrobot.event.EventBus;

/**
 * 百度推送：绑定后保存channelId；订单、消息、评价推送存为未读消息并通知，下线推送通知主界面，支付推送通知诊前与接诊列表
 */
public class BaiduPushReceiver extends PushMessageReceiver {
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // A failed bind leaves any earlier channelId in the settings untouched.
        if (errorCode == 0) {
            SharedPreferencesUtils.put(context, "channelId", channelId);
        }
    }

    @Override
    public void onMessage(Context context, String message, String customContentString) {
        CustomContent customContent = MessagePush.parsePush(message);
        // Pushes that fail to parse or carry no TypeId are ignored, with no event and no
        // notification.
        if (customContent == null || customContent.getTypeId() == null) {
            return;
        }
        if (MessagePush.isLogoutPush(customContent)) {
            EventBus.getDefault().post(CommonConstants.EVENTBUS_FREEZEN_ACCOUNT);
        } else if (MessagePush.isPayPushFu(customContent) || MessagePush.isPayPushChu(customContent)) {
            EventBus.getDefault().post("eventbus_pay_money");
        } else if (MessagePush.isNormalMessage(customContent) && MessagePush.saveMessageToData(context, customContent)) {
            String title = CommonTools.getPushTitle(context, customContent.getTypeId());
            // SINGLE_TOP reuses MainActivity when it is already on top instead of starting another
            // copy.
            Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The message id serves as both request code and notify id, so each stored message
            // gets its own notification, and FLAG_UPDATE_CURRENT refreshes the intent when an id
            // repeats.
            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.logo_samll)
                    .setContentTitle(title)
                    .setContentText(customContent.getDescription())
                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, customContent.getId(), intent,
                            PendingIntent.FLAG_UPDATE_CURRENT))
                    .getNotification();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(customContent.getId(), notification);
            // Sent after saving, so the message screen reloads a list that already holds the new
            // row.
            context.sendBroadcast(new Intent(MessageMsgReceiver.ACTION).putExtra("messageUpdate", "yes"));
        }
    }
}
