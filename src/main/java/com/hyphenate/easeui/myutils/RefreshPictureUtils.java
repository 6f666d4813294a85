/*
 * Asks the system media scanner to index one image file so that it shows up in the gallery. It
 * uses three routes in turn: a scan-file broadcast, the static MediaScannerConnection.scanFile
 * call, and a connection kept in a static field. That connection scans the file once it is
 * connected, then disconnects and clears the field. While a connection is still pending, later
 * calls skip creating another one but still send the broadcast and the static scan.
 */
package com.hyphenate.easeui.myutils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;

/**
 *功能描述：调用后刷新系统相册
 */

public class RefreshPictureUtils {
    private static MediaScannerConnection mMediaScannerConnection;
    public static void refreshSystemPicture(Context ctx, String imagePath) throws FileNotFoundException {

            File file = new File(imagePath);
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            MediaScannerConnection.scanFile(ctx, new String[]{file.getPath().toString()}, null, null);
            // The null check lets only one connection exist at a time, so a file passed during a
            // pending connection gets only the first two scans.
            if(mMediaScannerConnection == null){
                // A final copy is needed because the anonymous client reads the file after this
                // method has returned.
                final File imageFile = file;
                mMediaScannerConnection = new MediaScannerConnection(ctx, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }

                    @Override
                    public void onMediaScannerConnected() {
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (null != mMediaScannerConnection) {
                                        mMediaScannerConnection.scanFile(imageFile.getAbsolutePath(), null);
                                    }
                                } catch (Exception e) {
                                    //扫描失败时忽略
                                    return;
                                } finally {
                                    // The finally block also runs after the early return in the
                                    // catch, so the field is always cleared and the next call can
                                    // build a fresh connection.
                                    if (null != mMediaScannerConnection) {
                                        mMediaScannerConnection.disconnect();
                                        mMediaScannerConnection = null;
                                    }
                                }
                            }
                        });
                    }


                });
                mMediaScannerConnection.connect();
            }

    }
}
