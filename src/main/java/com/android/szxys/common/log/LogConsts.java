package com.android.szxys.common.log;

/**
 * 日志常量
 */
public class LogConsts {
    /** 日志标记的前缀 */
    public static final String TAG_PREFIX = "szxys.";
    /** 是否输出日志 */
    public static final boolean DEBUG = true;
}
