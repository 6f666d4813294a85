/*
 * Ignores its argument and returns the same fixed string for every access server address.
 */
package com.calvidor.zzq.zygdoctor.testchangemod;

/**
 * 按接入服务器选择百度推送的api_key，返回空时使用AndroidManifest中的api_key
 */
public class ChangeApiKeyUtils {
    public static String changeBaiduPushKey(String accessServerAddress) {
        return "";
    }
}
