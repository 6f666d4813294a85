/*
 * Judges connectivity from the active network only: a missing ConnectivityManager, no active
 * network, or one still connecting all give false.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetUtil {
    /**
     * @return 有可用的网络连接时返回true
     */
    public static boolean checkNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
