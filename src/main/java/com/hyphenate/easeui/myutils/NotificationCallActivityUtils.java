/*
 * Raises a status-bar notification for an incoming call through one shared instance. init must run
 * first to store the context, the NotificationManager and the CallNotificationSetting that
 * supplies the Intent opened on tap. sendNotification does nothing without a context, and nothing
 * when that Intent is null. Its IDs differ from those in NotificationUtils, so call and message
 * notifications don't replace each other, and reset cancels the background call notification.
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

public class NotificationCallActivityUtils {
    private Context applicationContext = null;
    private static NotificationCallActivityUtils mNotificationCallActivityUtils = null;
    /**
     * Serves both as the notification ID and as the PendingIntent request code.
     */
    private final int NOTIFICATION_ID = 6478;
    private final int NOTIFICATION_FOREGROUND_ID = 6488;
    private final int ICON_ID= R.drawable.logo_samll;
    private NotificationManager notificationManager = null;

    // 设置类
    private CallNotificationSetting mCallNotificationSetting;

    private NotificationCallActivityUtils() {
    }

    // 单例模式
    public synchronized static NotificationCallActivityUtils getInstance() {
        // getInstance is synchronized on the class, so two threads can't create two instances.
        if (mNotificationCallActivityUtils == null)
            mNotificationCallActivityUtils = new NotificationCallActivityUtils();
        return mNotificationCallActivityUtils;
    }

    public void init(Context context,CallNotificationSetting NotificationSetting) {
        applicationContext = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.mCallNotificationSetting = NotificationSetting;
    }

    public NotificationManager getManager() {
        return notificationManager;
    }

    public void reset() {
        if (notificationManager != null){
            // 通知取消
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * 发送通知，
     *
     * @param isForeground 是否在前台
     */
    public void sendNotification(boolean isForeground) {
        if (applicationContext == null) {
            return;
        }

        // 获取系统管理信息
        PackageManager packageManager = applicationContext.getPackageManager();
        String appname = (String) packageManager.getApplicationLabel(applicationContext.getApplicationInfo());

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext)
                .setSmallIcon(applicationContext.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);

        // init must have supplied a setting before this call. The Intent is fetched again on every
        // call, so it can differ each time.
        Intent msgIntent = mCallNotificationSetting.getCallIntent();

        if (msgIntent != null) {

            // 创建待定Intent，点击通知时触发。
            PendingIntent pendingIntent = PendingIntent.getActivity(applicationContext,
                    NOTIFICATION_ID, msgIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            String summaryBody =  "您有一条通话消息";
            String notifyText = appname +"提醒：您有一条通话消息";

            // Overrides the application icon set on the builder above.
            mBuilder.setSmallIcon(ICON_ID);
            mBuilder.setContentTitle(appname);
            mBuilder.setTicker(notifyText);
            mBuilder.setContentText(summaryBody);
            mBuilder.setContentIntent(pendingIntent);

            Notification notification = mBuilder.getNotification();
            // In the foreground, the notification is posted under a separate ID and cancelled at
            // once, so it doesn't stay in the status bar. In the background, it stays under
            // NOTIFICATION_ID until it is tapped (auto-cancel) or reset is called.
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
     *
     */
    public interface CallNotificationSetting {

        /**
         * 返回intent扩展
         *
         * @return intent
         */
        Intent getCallIntent();
    }
}
