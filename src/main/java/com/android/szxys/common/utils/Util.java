/*
 * Static helpers for the app, grouped by task: empty-string checks, date parsing and formatting,
 * external-storage and directory handling, random IDs, copying an app database to external
 * storage, splitting strings into integers, host-name lookup, a per-user first-login flag, a JSON
 * date string, and password and account checks. The one-argument date methods share the static
 * dateFormat, and the two-argument ones fall back to it when given a null format. getByName keeps
 * its cache in the SharedPreferences file "getByName". The first-login pair reads and writes one
 * key in "UserInfo".
 */
package com.android.szxys.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.android.szxys.common.log.LogConsts;
import com.android.szxys.common.log.Logcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**通用工具类
 */
public class Util {
    private static String TAG = LogConsts.TAG_PREFIX + "Util";
    /**
     * Pattern yyyy-MM-dd HH:mm:ss, used by the one-argument parse and format overloads and as the
     * fallback whenever a null SimpleDateFormat is passed.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**判断字符串是否为null或者""
     * @param value 被检查的字符串
     * @return
     */
    public static boolean isNullOrEmpty(String value){
        boolean bEmpty = false;
        // Only null and the exact empty string count; a string of spaces such as " " returns
        // false.
        if ((value == null) || ("".equals(value))){
            bEmpty = true;
        }
        return bEmpty;
    }
    
    /**转换日期 
     * @param str 要转换的日期（格式：yyyy-MM-dd HH:mm:ss）
     * @return
     */
    public static Date parseDate(String str){
        // Delegates to the two-argument overload, so malformed input is logged and yields null
        // rather than throwing.
        return parseDate(str,dateFormat);
    }

    /**转换日期
     * @param str 要转换的日期
     * @param df 日期格式
     * @return
     */
    public static Date parseDate(String str,SimpleDateFormat df){
        Date date = null;

        // Null or empty input returns null without parsing; on ParseException the failure is
        // logged and null is returned, so callers must null-check the result.
        if (null != str && !"".equals(str)) {
            try {
                if (df == null) {
                    date = dateFormat.parse(str);
                } else {
                    date = df.parse(str);
                }
            } catch (ParseException e) {
                Logcat.e(TAG, "Failed to parseDate! str:" + str, e);
            }
        }
        return date;
    }

    /**格式日期
     * @param date 要格式化的日期
     * @return
     */
    public static String formatDate(Date date){
        if (date == null){
            // A null date formats to "" instead of throwing.
            return "";
        } else {
            return dateFormat.format(date);
        }
    }

    /**格式日期
     * @param date 要格式化的日期
     * @param df 日期格式
     * @return
     */
    public static String formatDate(Date date,SimpleDateFormat df){
        if (date == null) {
            return "";
        } else {
            // Same null-format fallback to the shared default pattern as parseDate.
            if (df == null){
                return dateFormat.format(date);
            } else {
                return df.format(date);
            }
        }
    }

    /**检查SD插入情况
     * @return
     */
    public static boolean checkSDCard(){
        boolean bInsert = false;
        // Only the fully mounted state counts; a read-only or removed card returns false.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            bInsert = true;
        }
        return bInsert;
    }
    
    /**创建文件夹
     * @param dirPath
     * @return
     */
    public final static boolean createDirectory(String dirPath){
        return createDirectory(new File(dirPath));
    }
    
    /**创建文件夹
     * @param dir
     * @return
     */
    public final static boolean createDirectory(File dir){
        if (dir == null){
            return false;
        }
        // An existing directory returns true before mkdirs is called, because mkdirs reports false
        // when the directory is already there; a path that is an existing regular file fails
        // mkdirs and returns false.
        if (dir.isDirectory()){
            return true;
        } else {
            return dir.mkdirs();
        }
    }
    
    /**删除文件或文件夹
     * @param path
     * @return
     */
    public final static boolean deleteFileOrDirectory(String path) {
        return deleteFileOrDirectory(new File(path));
    }
    
    /**删除文件或文件夹
     * @param fileOrDir
     * @return
     */
    public final static boolean deleteFileOrDirectory(File fileOrDir) {
        //文件或文件夹不存在返回true
        if (!fileOrDir.exists()){
            // Removing an already missing path counts as success, so calling this twice is
            // harmless.
            return true;
        }

        if (fileOrDir.isFile()){
            return fileOrDir.delete();
        } else {
            // Anything that exists but is not a regular file goes to recursive directory deletion.
            return deleteDirectory(fileOrDir);
        }       
    }
    
    /**删除文件夹
     * @param path
     * @return
     */
    public final static boolean deleteDirectory(String path){
        return deleteDirectory(new File(path));
    }
    
    /**删除文件夹
     * @param dir
     * @return
     **/
    public final static boolean deleteDirectory(File dir){
        if (dir == null){
            return false;
        }
        
        // A missing path or a plain file skips this block and returns true without deleting
        // anything.
        if (dir.exists() && dir.isDirectory()) {
            boolean result = true;

            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                if (file.isDirectory()){
                    // Depth-first: each subdirectory is emptied and removed before its parent. The
                    // first failure ends the loop, leaves the parent in place and returns false;
                    // entries already removed stay removed.
                    result = deleteDirectory(file);
                } else {
                    result = file.delete();
                }
                if (!result){
                    break;
                }
            }
            // The directory itself is deleted only after every child was removed.
            if (result && dir.delete()){
                return true;
            } else {
                return false;
            }
        }
        
        return true;
    }
    
    /**返回唯一编号
     * @return UUID字符串
     */
    public static String getUuid() {
        // Random UUID rendered as the 36-character hyphenated form.
        UUID uuid = UUID.randomUUID();

        return uuid.toString();
    }
    
    /**备份SQLite数据库
     * @param context Context
     * @param dbName 数据库文件名(包含后缀名)
     * @return 备份结果
     */
    public static boolean backupDB(Context context,String dbName){
        boolean ret = false;

        // Checks run in order (context, then mounted storage); each failure logs a warning and the
        // method returns false.
        if (null == context) {
            Logcat.w(TAG, "context is null.");
        } else if (!checkSDCard()){
            Logcat.w(TAG, "SD card is not found.");
        } else {
            //准备目标文件夹
            File destPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Nethospital.Backup");
            // The mkdirs result is not checked; if the folder cannot be created, opening the
            // output stream below throws and is logged.
            destPath.mkdirs();

            File srcDB = context.getDatabasePath(dbName);

            if (null != srcDB && srcDB.exists()) {
                //读取原始文件到内存
                FileInputStream fin = null;
                byte[] buffer = null;

                try {
                    fin = new FileInputStream(srcDB.getAbsolutePath());

                    int length = fin.available();
                    // The whole database is held in memory in one array sized from available().
                    buffer = new byte[length];
                    fin.read(buffer);
                } catch (IOException e) {
                    Logcat.w(TAG, "Failed to read db file.", e);
                    // Clearing the buffer makes the write step below skip after a read failure.
                    buffer = null;
                } finally {
                    if (fin != null) {
                        try {
                            fin.close();
                        } catch (IOException ex) {
                        }
                    }
                }

                //写入到目标文件
                if (buffer != null) {
                    FileOutputStream fout = null;

                    try {
                        File destDB = new File(destPath.getAbsoluteFile(), dbName);

                        // Append is false, so an earlier backup with the same name is overwritten.
                        fout = new FileOutputStream(destDB, false);
                        fout.write(buffer);

                        // Success is reported only after write returns without an exception.
                        ret = true;
                    } catch (IOException e2) {
                        Logcat.w(TAG, "Failed to create db file in SD card.", e2);
                    } finally {
                        if (fout != null) {
                            try {
                                fout.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                }
            } else {
                Logcat.w(TAG, dbName + " is not found.");
            }
        }

        return ret;
    }
    
    /**按指定的正则表达式切割字符串
     * @param str 要切割的字符串
     * @param regularExpression 正则表达式
     * @return ArrayList&lt;Integer&gt;
     */
    public static ArrayList<Integer> split(String str, String regularExpression) {
        ArrayList<Integer> ret = new ArrayList<Integer>();

        if (!isNullOrEmpty(str)){
            // Tokens that are not integers are logged and skipped; for example "1,x,,3" split on
            // "," yields [1, 3], since "x" and the empty token both fail parseInt.
            String[] info = str.split(regularExpression);

            for (int i = 0; i < info.length; i++) {
                String id = info[i];
                try {
                    int intId = Integer.parseInt(id);
                    ret.add(intId);
                } catch (NumberFormatException ex) {
                    Logcat.e(TAG, "Failed to parse id:" + id, ex);
                }
            }
        }
        return ret;
    }
    
    /**获取底层dns
     * @param context
     * @param hostName
     * @return
     */
    public static String getByName(Context context, String hostName) {
        InetAddress address = null;
        // Starts as the host name itself, so a failed lookup with no cached entry returns the name
        // unchanged.
        String str_ip = hostName;
        
        try {
            // The catch covers any exception, so a failed lookup leaves address null and falls
            // through to the cache.
            address = InetAddress.getByName(hostName);
           
        } catch (Exception e) {
            Logcat.e(TAG,"Failed to getByName :" + hostName, e);
            e.printStackTrace();
        }
        
        if (address == null) {
            // With a context, the last IP cached for this host is used; with a null context, the
            // host name is returned.
            if (null != context) {
                SharedPreferences settings = context.getSharedPreferences(
                        "getByName", 0);
                str_ip = settings.getString(hostName, str_ip);
            }
            
        } else {
            String hostAddress = address.getHostAddress();
            Logcat.v(TAG,"getByName :" + hostName + " to IP: "+ hostAddress);
            if (null != context) {
                // A successful lookup overwrites the cached entry keyed by host name; commit
                // writes it synchronously.
                SharedPreferences settings = context.getSharedPreferences("getByName", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(hostName, hostAddress);
                editor.commit();
            }
            // The value returned is the IP address, the same one that was cached.
            str_ip = hostAddress;
        }

        return str_ip;
    }

    public static boolean isUserFirstLogin(int userid,Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // The key is the user ID plus "_isFirest"; a missing key defaults to true, so a user
        // counts as first-time until setUserFirstLogin stores false under the same key.
        return sharedPreferences.getBoolean(String.valueOf(userid) + "_isFirest", true);
    }

    public static void setUserFirstLogin(int userid,boolean bFirstLogin,Context ctx){
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // Must use exactly the key built in isUserFirstLogin, or the flag is never seen.
        sharedPreferences.edit().putBoolean(String.valueOf(userid) + "_isFirest", bFirstLogin).commit();
    }

    /**日期转Json日期格式  包含时区
     * @param time : 日期（格式：yyyy-MM-dd）
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getJsonDate(String time){
        String timenew = "";
        // Null or empty input returns "".
        if ((time != null) && (time.length() > 0)){
            /**按照要求生成JSON数据格式 **/
            SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");

            // 得到时区偏移量信息
            SimpleDateFormat timeZoneFormat = new SimpleDateFormat("Z");
            // The offset (for example "+0800") comes from the current moment, not from the parsed
            // date.
            String timezone = timeZoneFormat.format(new Date());

            Date dt = null;
            try {
                dt = timeFormat.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
                return "";
            }
            // Milliseconds of local midnight of the parsed day followed by the offset; for example
            // 1000 ms with "+0800" gives "/Date(1000+0800)/".
            timenew = "/Date(" + dt.getTime() + timezone + ")/";
        }

        return timenew;
    }

    // 检验密码(至少6位, 须同时包含数字和字母)
    public static boolean verifyPassword(String password) {
        // The two lookaheads require at least one digit and one ASCII letter anywhere, and .{6,}
        // requires six or more characters of any kind; "abc123" passes, "abcdef" fails.
        String check = "^(?=.*\\d)(?=.*[a-zA-Z]).{6,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(password);
        return matcher.matches();
    }

    // 检验账号(电子邮箱, 或由字母、数字、空格、下划线、连字符组成)
    public static boolean verifyAccount(String account) {
        String check_email = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        // Plain accounts allow only letters, digits, space, underscore and hyphen, at least one
        // character, such as "john_doe".
        String check_normal="^[0-9a-zA-Z _-]+$";

        Pattern regex_email = Pattern.compile(check_email);
        Pattern regex_normal = Pattern.compile(check_normal);
        Matcher matcher_email = regex_email.matcher(account);
        Matcher matcher_normal = regex_normal.matcher(account);

        // Either full match accepts the account; the normal matcher runs only when the email check
        // fails.
        boolean result=matcher_email.matches() || matcher_normal.matches();
        return result;
    }

    
}
