/*
 * Reports on the push service on the device. isBDPushServiceRunning scans the running services for
 * the class named by SERVICE_NAME. getHighPriorityPackage queries every service that answers
 * SERVICE_ACTION and reads a "priority2" long from each hosting package's ".push_sync"
 * preferences. It then returns the other packages that share the highest value, each mapped to its
 * app label. It makes two passes over the same query result: the first finds the maximum, the
 * second collects the packages that match it.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function: 百度推送相关Util类
 *
 */
public class BDPushUtil {

    /**
     * Log tag, used only by getHighPriorityPackage.
     */
    private static final String TAG = "BDPushUtil";
    /**
     * Intent action queried to list every candidate service package.
     */
    public static final String SERVICE_ACTION = "com.baidu.android.pushservice.action.PUSH_SERVICE";
    /**
     * Fully qualified class name compared against each running service.
     */
    public static final String SERVICE_NAME = "com.baidu.android.pushservice.PushService";

    /**
     * Function: 获取百度推送服务是否正在后台运行
     */
    public static boolean isBDPushServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 50 services the system reports are checked, so a match beyond them reads
        // as not running.
        List<ActivityManager.RunningServiceInfo> running_serviceInfos = manager.getRunningServices(50);
        if (running_serviceInfos.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo running_serviceInfo : running_serviceInfos) {
            // Only the class name is compared, so a service with this name in any package counts
            // as running.
            if (running_serviceInfo.service.getClassName().equals(SERVICE_NAME)) {
                return true;
            }
        }
        return false;
    }


    /**
     * The suppression covers MODE_WORLD_READABLE, which is used when opening other packages'
     * preferences.
     */
    @SuppressLint("WorldReadableFiles")
    public static Map<String, String> getHighPriorityPackage(Context context) {
        Log.d(TAG, "---getHighPriorityPackage---");
        // Preferences file name is package plus this suffix, e.g. "com.a.b" gives
        // "com.a.b.push_sync".
        String append = ".push_sync";
        // Keyed by package name, so a package listed by several services appears once.
        Map<String, String> info = new HashMap<String, String>();
        // 构建一个intent
        Intent local = new Intent(SERVICE_ACTION);

        // 查询所有的service
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(local, 0);

        //获取调用方包名
        String own_pkg = context.getPackageName();
        //筛选优先级最高的service package
        long largest_priority = 0;
        // The maximum starts at 0 and is replaced only by a strictly larger value, so when every
        // stored priority is 0 or missing, all packages tie at 0. Example: priorities 3, 5, 5 give
        // a maximum of 5 in this pass.
        for (ResolveInfo ri : services) {
            if (ri.serviceInfo.exported) {
                String remotePackage = ri.serviceInfo.packageName;

                SharedPreferences sp_temp = null;
                if (ri.serviceInfo.exported) {
                    // 返回一个标识 remotePackage 的context，使用CONTEXT_IGNORE_SECURITY，没有则抛出异常
                    Context friendContext = null;
                    try {
                        friendContext = context.createPackageContext(remotePackage, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be resolved is skipped, and the same package is
                        // skipped again in the second pass.
                        continue;
                    }

                    String prefsPackage = remotePackage + append;

                    sp_temp = friendContext.getSharedPreferences(prefsPackage, Context.MODE_WORLD_READABLE);
                    long priority_temp = sp_temp.getLong("priority2", 0);
                    if (priority_temp > largest_priority) {
                        largest_priority = priority_temp;
                    }
                }
            }
        }

        // Second pass re-reads each preference and keeps every package equal to the maximum except
        // the caller's own, so two packages at 5 both land in the map.
        for (ResolveInfo ri : services) {
            if (ri.serviceInfo.exported) {
                String remotePackage = ri.serviceInfo.packageName;

                SharedPreferences sp_temp = null;
                if (ri.serviceInfo.exported) {
                    // 返回一个标识 remotePackage 的context，使用CONTEXT_IGNORE_SECURITY，没有则抛出异常
                    Context friendContext = null;
                    try {
                        friendContext = context.createPackageContext(remotePackage, Context.CONTEXT_IGNORE_SECURITY);
                    } catch (PackageManager.NameNotFoundException e) {
                        continue;
                    }

                    String prefsPackage = remotePackage + append;

                    sp_temp = friendContext.getSharedPreferences(prefsPackage, Context.MODE_WORLD_READABLE);
                    long priority_temp = sp_temp.getLong("priority2", 0);
                    // priority最大者胜出
                    if (priority_temp == largest_priority && !TextUtils.equals(remotePackage, own_pkg)) {
                        // The label is loaded only for winning packages.
                        String appName = ri.loadLabel(context.getPackageManager()).toString();
                        info.put(remotePackage, appName);
                    }
                }
            }
        }

        // Empty when no service matches or when the caller alone holds the top priority.
        return info;
    }


}
