/*
 * Writes the token URL into the shared settings file under token_url, overwriting any earlier
 * value.
 */
package com.calvidor.zzq.zygdoctor.httpmanager;

import android.content.Context;

import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

/**
 * 保存OAuth令牌颁发地址
 */
public class TokenManager {
    public static final String KEY_TOKEN_URL = "token_url";

    public static void saveTokenUrl(Context context, String url) {
        SharedPreferencesUtils.put(context, KEY_TOKEN_URL, url);
    }
}
