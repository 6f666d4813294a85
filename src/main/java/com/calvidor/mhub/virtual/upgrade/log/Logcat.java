/*
 * Each of the four levels forwards unchanged to the com.android.szxys Logcat, so the same DEBUG
 * switch silences both.
 */
package com.calvidor.mhub.virtual.upgrade.log;

/**
 * 升级模块的日志，与com.android.szxys.common.log.Logcat输出到同一处
 */
public class Logcat {
    public static void d(String tag, String msg) {
        com.android.szxys.common.log.Logcat.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.android.szxys.common.log.Logcat.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.android.szxys.common.log.Logcat.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.android.szxys.common.log.Logcat.e(tag, msg);
    }
}
