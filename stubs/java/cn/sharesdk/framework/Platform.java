/*
 * Stand-in for ShareSDK's Platform: a share on a platform whose client app must be installed
 * (WeChat, QQ) fails with onError when it is not; otherwise it is recorded in ShareSDK.SHARED
 * and reported complete.
 */
package cn.sharesdk.framework;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_SHARE = 9;
    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** the client app the platform shares through, or null when it shares on the web */
    private String clientPackage() {
        if (name.startsWith("Wechat")) return "com.tencent.mm";
        if (name.equals("QQ") || name.equals("QZone")) return "com.tencent.mobileqq";
        return null;
    }

    public boolean isClientValid() {
        String client = clientPackage();
        if (client == null) {
            return true;
        }
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(client, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Does nothing in this stub; ShareSDK's removeAccount clears the platform's stored
     * authorization.
     */
    public void removeAccount() {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (!isClientValid()) {
            if (listener != null) listener.onError(this, ACTION_SHARE, new Throwable(name + " client is not installed"));
            return;
        }
        // Nothing is sent to the social network as in ShareSDK; the parameters are only copied
        // into ShareSDK.SHARED with the platform name added, and onComplete gets an empty result
        // map.
        Map<String, Object> record = new HashMap<String, Object>(params.values);
        record.put("platform", name);
        ShareSDK.SHARED.add(record);
        if (listener != null) listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    /** what a share sends */
    public static class ShareParams {
        final Map<String, Object> values = new HashMap<String, Object>();

        public void setTitle(String title) {
            values.put("title", title);
        }

        public void setText(String text) {
            values.put("text", text);
        }

        public void setUrl(String url) {
            values.put("url", url);
        }

        public void setTitleUrl(String titleUrl) {
            values.put("titleUrl", titleUrl);
        }

        public void setSite(String site) {
            values.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            values.put("siteUrl", siteUrl);
        }

        public void setImagePath(String imagePath) {
            values.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            values.put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            values.put("shareType", shareType);
        }
    }
}
