/*
 * Raises the new-message notification through one shared instance and counts messages that arrive
 * while the app is in the background. init stores the context, the NotificationManager and the
 * NotificationSetting whose Intent opens on tap. sendNotification does nothing before init or when
 * that Intent is null. Each background send raises the count, posts EVENTBUS_TO_WORKSPACE on the
 * default EventBus and replaces the single notification under NOTIFICATION_ID. reset sets the
 * count back to zero and removes that notification.
 */
package com.hyphenate.easeui.myutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;

import com.hyphenate.easeui.R;

import de.greenrobot.event.EventBus;

public class NotificationUtils {
    private Context applicationContext = null;
    private static NotificationUtils mNotificationUtils = null;
    private final int NOTIFICATION_ID = 6378;
    private final int NOTIFICATION_FOREGROUND_ID = 6388;
    private final int ICON_ID= R.drawable.logo_samll;
    // 设置类
    private NotificationSetting mNotificationSetting = null;

    private NotificationManager notificationManager = null;

    // 后台收到的新消息通知数
    private int notificationNum = 0;

    private NotificationUtils() {
    }

    // 单例模式
    public synchronized static NotificationUtils getInstance() {
        if (mNotificationUtils == null)
            mNotificationUtils = new NotificationUtils();
        return mNotificationUtils;
    }

    public void init(Context context, NotificationSetting NotificationSetting) {
        applicationContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mNotificationSetting = NotificationSetting;
    }

    public void reset() {
        // The count is zeroed and the notification cancelled only when at least one background
        // message was counted.
        if (notificationNum != 0 && notificationManager != null) {
            notificationNum = 0;
            // 通知取消
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    public NotificationManager getManager() {
        return notificationManager;
    }

    /**
     * 发送通知，
     *
     * @param isForeground 是否在前台
     */
    public void sendNotification(boolean isForeground) {
        if (applicationContext == null || mNotificationSetting == null) {
            return;
        }

        // 获取系统管理信息
        PackageManager packageManager = applicationContext.getPackageManager();
        String appname = (String) packageManager.getApplicationLabel(applicationContext.getApplicationInfo());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(applicationContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        Intent msgIntent = mNotificationSetting.getIntent();

        if (msgIntent != null) {

            // 创建待定Intent，点击通知时触发。
            PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext,
                    NOTIFICATION_ID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Foreground sends change neither the count nor the EventBus.
            if (!isForeground){
                notificationNum++;
                EventBus.getDefault().post(CommonString.EVENTBUS_TO_WORKSPACE);
            }

            // After three background messages the text reads "您有3条新消息", and each one replaces the
            // last because the ID is the same. A foreground send shows the current count, which is
            // 0 right after reset.
            String summaryBody = "您有" + notificationNum + "条新消息";
            String notifyText = appname + "提醒：您收到一条新消息";

            mBuilder.setSmallIcon(ICON_ID);
            mBuilder.setContentTitle(appname);
            mBuilder.setTicker(notifyText);
            mBuilder.setContentText(summaryBody);
            mBuilder.setContentIntent(pendingIntent);

            Notification notification = mBuilder.getNotification();
            // In the foreground, the notification is posted under a separate ID and cancelled at
            // once, so it doesn't stay in the status bar.
            if (isForeground){
                notificationManager.notify(NOTIFICATION_FOREGROUND_ID, notification);
                notificationManager.cancel(NOTIFICATION_FOREGROUND_ID);
            }else{
                notificationManager.notify(NOTIFICATION_ID, notification);
            }

        }
    }


    /**
     * 设置通知信息 设置类，需要实现返回Intent，点击通知后跳转到的页面
     */
    public interface NotificationSetting {

        /**
         * 返回intent扩展
         *
         * @return intent
         */
        Intent getIntent();
    }
}
