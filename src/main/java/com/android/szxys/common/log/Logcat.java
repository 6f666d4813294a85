/*
 * Each method forwards to the android.util.Log call of the same level and arguments, but only when
 * LogConsts.DEBUG is true. With it false, every call returns without printing, though callers
 * still build their message strings.
 */
package com.android.szxys.common.log;

import android.util.Log;

/**
 * 日志输出，LogConsts.DEBUG为false时不输出
 */
public class Logcat {
    public static void v(String tag, String msg) {
        if (LogConsts.DEBUG) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (LogConsts.DEBUG) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (LogConsts.DEBUG) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (LogConsts.DEBUG) Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        if (LogConsts.DEBUG) Log.w(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        if (LogConsts.DEBUG) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (LogConsts.DEBUG) Log.e(tag, msg, t);
    }
}
