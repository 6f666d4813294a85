/*
 * Singleton buffer: logcat prints at info level and appends tag:msg lines, and writeLogs hands the
 * whole buffer to WriteTxtFileUtils and then clears it.
 */
package com.calvidor.mhub.virtual.upgrade.utils;

import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.zzq.zygdoctor.util.WriteTxtFileUtils;

/**
 * 升级下载的诊断日志：先记录在内存中，writeLogs时写入日志文件
 */
public class LogcatHelper {
    private static final LogcatHelper INSTANCE = new LogcatHelper();
    private final StringBuilder logs = new StringBuilder();

    public static LogcatHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void logcat(String tag, String msg) {
        Logcat.i(tag, msg);
        logs.append(tag).append(':').append(msg).append('\n');
    }

    public synchronized void writeLogs() {
        // An empty buffer writes nothing, so a second call in a row does nothing.
        if (logs.length() > 0) {
            WriteTxtFileUtils.writeContent(logs.toString(), "LogcatHelper");
            logs.setLength(0);
        }
    }
}
