/*
 * Picks the access server address from the stored mode, which indexes a three-entry table of
 * built-in addresses. setMode only writes the mode, and getAccessServerAddress reads it afresh on
 * each call.
 */
package com.calvidor.zzq.zygdoctor.testchangemod;

import android.content.Context;

import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

/**
 * 接入服务器地址：0正式、1验证、2开发测试，模式保存在设置中，下次启动生效。
 * 每个模式的地址可由设置"access_server_address_"+模式改写。
 */
public class AccessServerConfig {
    public static final String KEY_MODE = "access_server_mode";
    public static final String KEY_ADDRESS = "access_server_address_";
    private static final String[] ADDRESSES = {
            CommonConstants.WEB_ADDRESS, CommonConstants.TRY_OUT_SERVER_URL, CommonConstants.TEST_SERVER_URL};
    private static AccessServerConfig instance;
    private final Context mContext;

    private AccessServerConfig(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AccessServerConfig getInstance(Context context) {
        // The single instance is replaced when the caller's application context differs, so the
        // stored context matches the latest caller.
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new AccessServerConfig(context);
        }
        return instance;
    }

    public String getAccessServerAddress() {
        int mode = (Integer) SharedPreferencesUtils.get(mContext, KEY_MODE, 0);
        // The default is looked up even when an override exists, so a mode outside 0 to 2 throws
        // ArrayIndexOutOfBoundsException here. For example, mode 1 with no override returns
        // TRY_OUT_SERVER_URL.
        return (String) SharedPreferencesUtils.get(mContext, KEY_ADDRESS + mode, ADDRESSES[mode]);
    }

    public void setMode(int mode) {
        SharedPreferencesUtils.put(mContext, KEY_MODE, mode);
    }
}
