/*
 * Appends timestamped log lines to a text file in the root of external storage. writeContent
 * starts a background thread that builds "time in tag:content" and passes it to writeTxtToFile,
 * which makes sure the directory and file exist through makeFilePath and makeRootDirectory and
 * then appends the line. When external storage is not mounted, the line is dropped and only a
 * Logcat message records it.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Locale;

/**
 * 所有错误日志信息 写入到txt文件里面去
 */
public class WriteTxtFileUtils {
    public static final String TAG = "WriteTxtFileUtils";

    /**
     * 日志打印
     * @param content  日志的内容
     * @param tag      日志标记
     */
    public static void writeContent(String content,String tag){
        // Each log line starts its own thread. writeTxtToFile is synchronized on the class, so
        // concurrent writes are serialised against each other.
        new Thread(){
            @Override
            public void run() {
                super.run();
                // content and tag are captured by the anonymous thread, so they must be
                // effectively final.
                writeAFile(content,tag);
            }
            private synchronized void writeAFile(String content, String tag) {
                //写操作
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdCardDir = Environment.getExternalStorageDirectory() + File.separator;
                    String fileName = "中医问诊测试log.txt";
                    DateFormat formatter = new DateFormat();
                    // "hh" is the 12-hour field and no AM/PM marker is added, so 14:05 prints as
                    // 02:05.
                    CharSequence time = formatter.format("yyyy-MM-dd hh:mm:ss", Calendar.getInstance(Locale.CHINA));
                    String message = time + " in " + tag + ":" + content;
                    writeTxtToFile(message, sdCardDir, fileName);
                } else {
                    Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                }
            };
        }.start();
    }

    /**
     * 将字符串写入到文本文件中
     * @param strcontent
     * @param filePath
     * @param fileName
     */
    private static synchronized void writeTxtToFile(String strcontent, String filePath,String fileName) {
        // False means the directory or the file could not be made, and the message is dropped.
        boolean isSDAvailable = makeFilePath(filePath, fileName);
        if(!isSDAvailable) {
            Log.i(TAG, "出错");
            return;
        }
        // filePath already ends with a separator, so plain concatenation forms the full path.
        String strFilePath = filePath + fileName;
        // Two line breaks leave a blank line between entries.
        String strContent = strcontent + "\r\n\r\n";
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + strFilePath);
                (new File(file.getParent())).mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes each change straight through to storage; seeking to the current
            // length makes the write an append.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            raf.seek(file.length());
            // getBytes uses the platform default charset.
            raf.write(strContent.getBytes());
            raf.close();
        } catch (Exception e) {
            Log.e("TestFile", "Error on write File:" + e);
        }
    }

    /**
     * Returns true only when the directory step succeeded and creating the file threw no
     * exception.
     */
    private static boolean makeFilePath(String filePath, String fileName) {
        File file = null;
        boolean isSDAvailable = makeRootDirectory(filePath);
        if (isSDAvailable) {
            try {
                file = new File(filePath + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (Exception e) {
                isSDAvailable = false;
                e.printStackTrace();
            }
        }
        return isSDAvailable;
    }

    private static boolean makeRootDirectory(String filePath) {
        File file = null;
        boolean isSDAvailable = true;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last path segment and its result is ignored, so only an
                // exception makes this return false.
                file.mkdir();
            }
        } catch (Exception e) {
            Log.i("error:", e + "");
            isSDAvailable = false;
        }
        return isSDAvailable;
    }
}
