/*
 * Sends the badge broadcast with a count, this package and the launcher activity's class name;
 * launchers that listen for it draw the number.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标上的未读数角标
 */
public class ShortCutUtils {
    /** 支持角标的桌面接收的广播 */
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";

    public static void addNumShortCut(Context context, Class<?> launcherActivity, boolean isShowNum, String num) {
        int count = 0;
        try {
            // For example, "12" gives 12, "abc" or null gives 0 through the catch, and isShowNum
            // false clears the badge with 0.
            count = isShowNum ? Integer.parseInt(num) : 0;
        } catch (NumberFormatException e) {
            count = 0;
        }
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE);
        // A negative count such as -3 is sent as 0.
        intent.putExtra("badge_count", Math.max(count, 0));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", new ComponentName(context, launcherActivity).getClassName());
        context.sendBroadcast(intent);
    }
}
