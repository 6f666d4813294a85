/*
 * Sets up process-wide services once: the LitePal database, the chat helper, the two notification
 * helpers, and the image loader with a shared default-avatar option set. It also tracks each
 * activity from creation to destruction, so exit can finish them all before killing the process.
 * The static options are read by ConsultRowHolder, and currentUserNick is written by DemoHelper's
 * profile manager.
 */
package com.calvidor.zzq.zygdoctor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.hyphenate.easeui.myutils.NotificationCallActivityUtils;
import com.hyphenate.easeui.myutils.NotificationUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：初始化数据库、图片加载，记录打开的界面以便退出
 */
public class ZygMainApplication extends Application {
    private static ZygMainApplication instance;
    /** 头像等图片的显示参数 */
    public static DisplayImageOptions options;
    /** 当前用户在聊天服务中的昵称 */
    public static String currentUserNick = "";
    /**
     * Holds activities created and not yet destroyed, in creation order.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance returns null only before onCreate.
        instance = this;
        LitePal.initialize(this);
        DemoHelper.getInstance().init(this);
        NotificationUtils.getInstance().init(this, new NotificationUtils.NotificationSetting() {
            @Override
            public Intent getIntent() {
                // SINGLE_TOP reuses a MainActivity already at the top of the task instead of
                // stacking a new one.
                return new Intent(ZygMainApplication.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
        NotificationCallActivityUtils.getInstance().init(this, new NotificationCallActivityUtils.CallNotificationSetting() {
            @Override
            public Intent getCallIntent() {
                return new Intent(ZygMainApplication.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
        // Loading, empty-URL and failed images all fall back to the default user icon, and results
        // are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_user)
                .showImageForEmptyUri(R.drawable.ic_default_user)
                .showImageOnFail(R.drawable.ic_default_user)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static ZygMainApplication getInstance() {
        return instance;
    }

    /**
     * 退出应用：关闭所有界面并结束进程
     */
    public void exit() {
        // Iterates a copy, so removals by onActivityDestroyed cannot change the list mid-loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Kills the process right away, without waiting for the finished activities to be
        // destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
