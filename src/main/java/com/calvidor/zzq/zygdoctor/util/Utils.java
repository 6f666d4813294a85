/*
 * Reads one string meta-data entry of this application through the PackageManager.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 百度推送用到的工具方法
 */
public class Utils {
    /**
     * 读取AndroidManifest.xml中application下的meta-data值，没有时返回null
     */
    public static String getMetaValue(Context context, String metaKey) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Returns null when the application has no meta-data at all or the key is absent; a
            // non-string value also yields null from Bundle.getString.
            return info.metaData == null ? null : info.metaData.getString(metaKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
