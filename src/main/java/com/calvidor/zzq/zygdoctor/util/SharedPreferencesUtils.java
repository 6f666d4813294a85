/*
 * Wraps one private SharedPreferences file named share_data. put chooses the typed setter from the
 * value's runtime class, and get chooses the typed getter from the default's runtime class, so a
 * key must be read with a default of the type it was written with.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取，所有设置存放在同一个文件中
 * get返回的类型与默认值的类型相同
 */
public final class SharedPreferencesUtils {
    private static final String FILE_NAME = "share_data";

    private SharedPreferencesUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = preferences(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other value, including null, is stored as its String.valueOf text: 2.5d becomes
            // "2.5" and null becomes "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply updates memory at once and writes the file in the background, so a get right after
        // a put sees the new value.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = preferences(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default or an unsupported default type returns null without reading the key.
        return null;
    }

    public static void remove(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    public static boolean contains(Context context, String key) {
        return preferences(context).contains(key);
    }
}
