/*
 * Captures a View's drawing cache as an image file under a given or default cache directory, then
 * registers it with the media store and asks the media scanner to index it. The three-argument
 * printScreen chooses the directory through getPrintScreen_Path and delegates to the four-argument
 * form. The static msc field holds the scanner connection between connect() and its connected
 * callback, which posts the scan and the disconnect to mHandler. Any exception in the capture path
 * makes printScreen return false.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 将View截图并保存到指定目录下面的指定文件名，并通知媒体库扫描<br/>
 * 使用前提：需要拥有读写本地磁盘权限<br/>
 */
public class ViewShortUtil {

    /**
     * new Handler() binds to the Looper of the thread that first initialises this class, so that
     * thread must have a Looper.
     */
    private static Handler mHandler = new Handler();
    /**
     * Reset to null after disconnect, so the callback's null checks skip a connection already
     * released.
     */
    private static MediaScannerConnection msc = null;

    /**
     * 将传递的View进行截图，并按照传递的目录名与文件名进行存储
     * @param ctx -- 当前应用的上下文环境
     * @param view -- 截图的View
     * @param rootPath -- 文件存储的物理目录
     * @param imageName -- 图片名称
     * @return
     */
    public static boolean printScreen(Context ctx, View view, String rootPath, String imageName) {
        try {
            File file = new File(rootPath);
            // The result of mkdirs is ignored; if the directory cannot be made, opening the stream
            // throws and the method returns false.
            if (!file.exists())
                file.mkdirs();

            // For example rootPath "/x/dir" and imageName "shot" give "/x/dir/shot.png".
            String imagePath = file.getPath() + File.separator + imageName + ".png";
            FileOutputStream fos = new FileOutputStream(imagePath); //指定图片输出地址
            // The drawing cache must be enabled and built before getDrawingCache returns a bitmap;
            // for a view with zero size it returns null, compress then throws, and false is
            // returned.
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap bitmap = view.getDrawingCache();
            bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos);
            fos.flush();
            fos.close();

            final File imageFile = new File(imagePath);
            // Copies the saved file into the MediaStore as a new image entry named imageName plus
            // ".png".
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(), imageFile.getAbsolutePath(), imageName + ".png", null);
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            MediaScannerConnection.scanFile (ctx, new String[]{imageFile.getPath().toString()},null,null);
            // A second, explicit connection scans the same path once the scanner service is
            // connected.
            msc = new MediaScannerConnection(ctx, new MediaScannerConnection.MediaScannerConnectionClient() {
                public void onMediaScannerConnected() {
                    mHandler.post(new Runnable() {
                        public void run() {
                            try {
                                if (msc != null)
                                    msc.scanFile(imageFile.getAbsolutePath(), null);
                            } catch (Exception e) {

                            } finally {
                                if (msc != null) {
                                    // Disconnecting in finally releases the connection even when
                                    // scanFile throws.
                                    msc.disconnect();
                                    msc = null;
                                }
                            }
                        }
                    });
                }
                public void onScanCompleted(String path, Uri uri) {

                }
            });
            msc.connect();

            // True means the file was written and the scans were requested; scanning itself
            // completes later.
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 将传递的View进行截图，并按照传递的文件名进行存储<br/>
     * 截图存储目录默认为外部缓存目录下的szxys#printScreenCacheDir，外部存储不可用时使用内部缓存目录<br/>
     *
     * @param ctx       --   当前应用的上下文环境
     * @param view      --   截图的View
     * @param imageName --   图片名称
     * @return true or false
     */
    public static boolean printScreen(Context ctx, View view, String imageName) {
        String rootPath = getPrintScreen_Path(ctx);
        return printScreen(ctx, view, rootPath, imageName);
    }

    private static String getPrintScreen_Path(Context context) {
        String cachePath;
        // External cache is used when storage is mounted or not removable; otherwise the internal
        // cache directory is used, both with the same subfolder name.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
            cachePath = cachePath + File.separator + "calvidor#printScreenCacheDir";
        } else {
            cachePath = context.getCacheDir().getPath();
            cachePath = cachePath + File.separator + "calvidor#printScreenCacheDir";
        }
        return cachePath;
    }

}
