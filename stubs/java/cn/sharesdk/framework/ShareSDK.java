/*
 * Stand-in for ShareSDK (served by no registry; the social networks can't be reached): gives the
 * platforms, and keeps what each share would have sent in SHARED, where a run can read it.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShareSDK {
    /** every share made, oldest first: platform, title, text, url, titleUrl, site, siteUrl, imagePath, imageUrl, shareType */
    public static final List<Map<String, Object>> SHARED = new CopyOnWriteArrayList<Map<String, Object>>();
    static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * Empty in this stub; ShareSDK releases its resources here.
     */
    public static void stopSDK(Context ctx) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
