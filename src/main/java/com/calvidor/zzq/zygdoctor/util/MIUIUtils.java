/*
 * Combines a case-insensitive manufacturer check with a foreground check on the application
 * instance; the foreground query runs only on Xiaomi devices.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.os.Build;

import com.calvidor.zzq.zygdoctor.ZygMainApplication;

/**
 * 小米手机的判断
 */
public class MIUIUtils {
    /**
     * 小米手机且处于前台的时候小米机器自己会显示通知，不需要再发通知
     */
    public static boolean isMIUIAndNotNeedNotify() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && RunningStatusUtils.isRunningForeground(ZygMainApplication.getInstance());
    }
}
