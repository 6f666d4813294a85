/*
 * Static helpers for a client self-upgrade flow. They build the JSON bodies that ask which
 * upgrades exist, list download tasks and request one file from a byte offset, and they parse the
 * replies, whose JSON starts after 8 leading bytes. Downloaded data is kept in a "<apk path>.dat"
 * file made of packages, each a 22-byte header followed by up to 306000 body bytes; the size
 * helpers convert between temporary and real lengths with ceiling counts of 306022 and 306000.
 * initRequsetData and getRequsetPosition use those sizes to resume, refreshDownloadProgressBar
 * turns them into progress, and parseTemporaryFileDataIntoAPKFile strips the headers into the APK
 * and checks its MD5. The class keeps no mutable state; the UpgradeEntity passed in carries
 * progress between calls.
 */
package com.calvidor.mhub.virtual.upgrade.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calvidor.commonupgrade.DownloadProgressListener;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeResponseData;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateUtils {

    private static final String TAG = "UpdateUtil";

    /**
     * 安装程序用到的常量值
     */
    public static final int INSTALL_REQUEST_CODE = 998;

    /**
     * 预编译的系统版本匹配前缀4个段式(如8.8.8.8)
     */
    public static final Pattern SYSTEM_VERSION_PATTERN = Pattern.compile("[0-9]+.[0-9]+.[0-9]+.[0-9]+");

    /**
     * 预编译的体征采集中心匹配前缀3个段式(如2.0.1)
     */
    public static final Pattern COLLECTOR_VERSION_PATTERN = Pattern.compile("[0-9]+.[0-9]+.[0-9]+");

    // ********************************************获取json、请求包数据等时需要使用的************************************//

    /**
     * 将返回的byte数组中指定部分的json数据解析到对象中
     *
     * @param receivData
     * @param cls        需解析的实体类型
     * @param            <T> 需解析的实体类型
     * @return List<T>返回的结果集
     */
    @SuppressWarnings("deprecation")
    public static <T> List<T> parseUpgradeResponseData(byte[] receivData, Class<T> cls) {
        List<T> list = null;
        // The reply carries 8 leading bytes before the JSON, so 8 bytes or fewer yield null rather
        // than an empty list.
        if (receivData != null && receivData.length > 8) {// 如果数据不为空，并且解析的过来
            // Decoded with the platform default charset, starting at offset 8 and running to the
            // end of the array.
            String rcvString = new String(receivData, 8, receivData.length - 8);
            list = JSON.parseArray(rcvString, cls);
        }
        return list;
    }

    /**
     * 根据给定信息获取相应的获取升级列表的json字符串
     *
     * @param upgradedDatas 对象
     * @param mContext      上下文
     * @return json字符串
     * @throws JSONException
     */
    public static String getUpgradeJson(List<UpgradeData> upgradedDatas,Context mContext) throws JSONException {
        // Stays null for an empty list; the list itself must be non-null, since size() is called
        // on it.
        String json = null;
        if (upgradedDatas.size() > 0) {
            JSONObject jsoj = new JSONObject();
            jsoj.put("Check", "SXYS.SRV");
            JSONArray arr = new JSONArray();
            for (int i = 0; i < upgradedDatas.size(); i++) {
                UpgradeData upgradeData = upgradedDatas.get(i);
                JSONObject jsoj1 = new JSONObject();
                jsoj1.put("BusinessCode", upgradeData.getBusinessCode());
                jsoj1.put("ProjectCode", upgradeData.getProjectcode());// 地区记忆码
                jsoj1.put("BusinessName", upgradeData.getBusinessName());
                jsoj1.put("BusinessType", upgradeData.getBusinessType());// 业务类型
                // The client type is sent as the string "2" for every item, not as a number.
                jsoj1.put("UpgradeClientType", String.valueOf(2));
                jsoj1.put("CurrentVersion", upgradeData.getCurrentVersion());// 业者当前软件版本
                arr.add(jsoj1);
            }
            jsoj.put("Data", arr);
            json = jsoj.toString();
        }
        return json;
    }

    /**
     * 根据系统id、显示语言获取获取业者代码BusinessCode
     *
     * @param systemId
     * @return
     */
    @SuppressLint("DefaultLocale")
    public static String getBusinessCode(int systemId) {
        // For example, systemId 5 under a zh_CN default locale gives "01-00-5-zh_CN", so the code
        // changes with the device language.
        String businessCode = "01-00-" + systemId + "-" + Locale.getDefault().toString();// 语言方式如：zh_CN等
        return businessCode;
    }

    /**
     * 解析返回的下载列表数据为UpgradeEntity实体列表
     *
     * @return
     * @throws UnsupportedEncodingException
     */
    public static List<UpgradeEntity> pasreDownloadResponseData(Context context, String mUpdateDirPath, byte[] rcvData)
            throws UnsupportedEncodingException {
        // Returns null when the data is too short or the Task array is missing or empty. Otherwise
        // it returns a list that may be empty, because tasks without a usable file are skipped.
        List<UpgradeEntity> upgradeEntityList;
        UpgradeEntity upgradeEntity;
        if (rcvData != null && rcvData.length > 8) {// 如果数据不为空，并且解析的过来
            upgradeEntityList = new ArrayList<UpgradeEntity>();
            String rcvString = new String(rcvData, 8, rcvData.length - 8);
            JSONObject rcvObject = JSON.parseObject(rcvString);
            Log.d(TAG, "返回的列表：：" + rcvString);
            // Task is read as a string and parsed again as an array, so a missing key yields a
            // null array and the early return below.
            JSONArray arr = JSONArray.parseArray(rcvObject.getString("Task"));
            if (arr == null || arr.isEmpty()) {
                return null;
            } else {
                for (int i = 0; i < arr.size(); i++) {
                    JSONObject jsoj = arr.getJSONObject(i);
                    upgradeEntity = new UpgradeEntity();
                    upgradeEntity.setGuid(jsoj.getString("Id"));
                    upgradeEntity.setDesc(jsoj.getString("ErrDesc"));
                    // A BusinessType that is not a decimal integer throws NumberFormatException
                    // out of this method.
                    upgradeEntity.setBusinessType(Integer.parseInt(jsoj.getString("BusinessType")));

                    String fileString = jsoj.getString("File");
                    if (fileString == null || fileString.equals("")) {
                        continue;
                    }
                    JSONArray fileArr = JSONArray.parseArray(fileString);
                    if (fileArr.isEmpty()) {
                        continue;
                    } else {
                        // Only the first file of each task is used; any further entries in the
                        // File array are ignored.
                        JSONObject fileJson = fileArr.getJSONObject(0);
                        // The trailing separator is added here so that the file name is appended
                        // as a child of the update directory.
                        String updateDir = new StringBuilder(String.valueOf(mUpdateDirPath)).append(File.separator).toString();
                        String filePath = new StringBuilder(updateDir).append(fileJson.getString("Name")).toString();
                        // A name such as "../x.apk" resolves outside the update directory, so that
                        // task is dropped instead of getting a path elsewhere on disk.
                        if (!isInsideDir(updateDir, filePath)) {
                            continue;
                        }
                        upgradeEntity.setFileId(fileJson.getString("Id"));
                        upgradeEntity.setFilePath(filePath);
                        upgradeEntity.setUrl(fileJson.getString("Path"));
                        upgradeEntity.setFileSize(fileJson.getLongValue("Size"));
                        upgradeEntity.setMD5(fileJson.getString("MD5"));
                        upgradeEntity.setVersion(fileJson.getString("Version"));
                        upgradeEntityList.add(upgradeEntity);
                    }
                }
            }
        } else {
            upgradeEntityList = null;
        }
        return upgradeEntityList;
    }

    /**
     * 判断文件路径是否位于指定目录之内
     */
    private static boolean isInsideDir(String dirPath, String filePath) {
        try {
            // Both paths are made canonical, so "..", "." and symbolic links are resolved before
            // the prefix check.
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            // The separator is added so that a sibling such as "/data/update2/a.apk" does not pass
            // as inside "/data/update". A target equal to the directory itself also fails the
            // check.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return target.startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the caller skips that entry.
            return false;
        }
    }

    /**
     * 根据返回的列表下载tag、名称、guid、下载类型等信息，再次获取需下载的json
     *
     * @param list
     * @return
     */
    public static String getDownloadListData(List<UpgradeResponseData> list) {
        // A null list gives null, while an empty list gives {"Task":[]}.
        String json = null;
        if (list != null) {
            JSONObject jsoj = new JSONObject();
            JSONArray arr = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                UpgradeResponseData data = list.get(i);
                // Entries that are null or have a null or empty guid are left out of the request.
                if (data == null || data.getGuid() == null || data.getGuid().equalsIgnoreCase("")
                        || data.getGuid().equals("")) {
                    continue;
                } else {
                    JSONObject itemJsoj = new JSONObject();
                    itemJsoj.put("Id", data.getGuid());
                    itemJsoj.put("TerminalType", String.valueOf(0));// 固定为0
                    itemJsoj.put("BusinessType", data.getBusinessType());
                    arr.add(itemJsoj);
                }
            }
            jsoj.put("Task", arr);
            json = jsoj.toString();
        }
        return json;
    }

    /**
     * 设置获取某个下载文档时发送数据的json
     *
     * @param guid
     * @return
     */
    public static String getDownLoadFileData(String guid, String fileId, long beginPosition) {
        JSONObject jsoj = new JSONObject();
        jsoj.put("TaskId", guid);
        jsoj.put("FileId", fileId);
        // The offset is sent as a decimal string; getRequsetPosition computes the stored body
        // length a resume would start from.
        jsoj.put("BeginPos", String.valueOf(beginPosition));// 该值即下载日志里设置的posotion值，当前的位置,可变
        return jsoj.toString();
    }

    /**
     * 获取请求数据的自包头文件
     *
     * @param packType
     * @param sequenceNumber
     * @param targetString   配置文件
     * @return
     */
    @SuppressWarnings("deprecation")
    public static byte[] getRequestFomatData(int packType, int sequenceNumber, String targetString) {
        byte[] bs = null;
        // A null or empty body yields null instead of a package with no payload.
        if (targetString == null || targetString.equalsIgnoreCase(""))
            return bs;

        com.calvidor.mhub.virtual.upgrade.tcp.Package pack = new com.calvidor.mhub.virtual.upgrade.tcp.Package(packType, sequenceNumber,
                targetString.getBytes());
        bs = pack.toBytes();
        return bs;
    }

    /**
     * 根据一个实际文件的长度，计算存储到temporary后文件的长度
     *
     * @param fileSize 实际文件的长度
     * @return
     */
    public static long getTmplSize(long fileSize) {
        /* 获取tmp文件包的数量 */
        long count = getPackageCountFromTemporaryFiles(fileSize);
        // total length(temporary)
        long tempTotalLength = fileSize + 22L * count;
        return tempTotalLength;
    }

    /**
     * 根据一个temporary文件的长度，计算存储文件的实际的长度
     *
     * @param temFileSize 临时文件的文件大小
     * @return
     */
    public static long getRealSize(long temFileSize) {
        /* 获取tmp文件包的数量 */
        long count = getPackageCountFromTemporaryFiles(temFileSize);
        // For example, 612144 temporary bytes hold 3 packages, so 612144 - 66 = 612078 real bytes.
        // A length with more headers than data is clamped to 0.
        long realSize = temFileSize - 22L * count;
        if (realSize <= 0) {
            realSize = 0;
        }
        return realSize;
    }

    /**
     * 将存放在.dat临时文件中的数据解析入apk文件
     *
     * @param upgradeInfo   解析完checksum后的对象
     * @param mUpgradeInfo  升级时new出的一个类
     * @param handler
     */
    public static void parseTemporaryFileDataIntoAPKFile(UpgradeEntity upgradeInfo, UpgradeEntity mUpgradeInfo,
                                                         Handler handler) {
        try {
			/* 如果之前存在过期的apk文件,删除之 */
            File apkfile = new File(upgradeInfo.getFilePath());
            if (apkfile.exists()) {
                long lastModified = apkfile.lastModified();
                // 120*60*60*1000 is 432,000,000 ms, which is 120 hours and fits in an int. An APK
                // older than that is removed before new data is appended to it.
                if ((System.currentTimeMillis() - lastModified) > 120*60*60* 1000) {
                    apkfile.delete();
                }
            }
            // 以追加方式打开文件流
            FileOutputStream fos = new FileOutputStream(apkfile, true);
            File tempFile = new File(upgradeInfo.getFilePath() + ".dat");
            FileInputStream tempIs = new FileInputStream(tempFile);
            while (true) {

                // One read takes up to 306022 bytes, one header plus a full body, and each read is
                // treated as a single package.
                byte[] buffer = new byte[306022];
                int len = tempIs.read(buffer);
			/* <= 22的本次读到的字节数组是头文件，后面没有body数据 */
                if (len <= 22) {
                    deleteFile(tempFile);// 删除之前的存储文件
                    break;
                } else {
                    // Byte 20 of the header is the error code; a nonzero value discards the
                    // temporary file and stops without checking the APK.
                    if (buffer[20] != 0) {// 如果错误码不为0
                        deleteFile(tempFile);
                        break;
                    }
                    // Only the body length given by the header is written, starting after the
                    // 22-byte header.
                    writeFileData(buffer, fos);
				/* 累加已读取的临时文件大小（含22字节自包头） */
                    mUpgradeInfo.setmTmpDownloadedSize(mUpgradeInfo.getmTmpDownloadedSize() + len);
                    // Byte 21 of the header marks the last package. When it is 1, the APK is
                    // complete and is verified against the expected MD5.
                    int endCode = buffer[21];
                    if (endCode == 1) {
                        deleteFile(tempFile);// 删除之前的存储文件
                        // 完成之后对文件进行校验
                        boolean isSuccess = checkFileMD5(upgradeInfo, apkfile);
                        Logcat.i(TAG, "checkFileMD5" + String.valueOf(isSuccess));
                        if (!isSuccess) {
                            // A failed check removes the APK, so a later call starts from an empty
                            // file again.
                            deleteFile(apkfile);// 校验失败，删除下载的apk文件
                        }
                        break;
                    }
                }
            }
            // Both streams are closed only after the loop ends normally; the IOException handlers
            // just print the stack trace.
            fos.close();
            tempIs.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 删除文件
     *
     * @param file 待删除的文件
     */
    public static void deleteFile(File file) {
        // A missing file is skipped, and the boolean result of delete() is ignored.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 将请求到的数据流写入文件
     *
     * @param buffer            请求到的数据流
     * @param gFileOutputStream 目标文件输出流
     * @throws IOException
     */
    public static void writeFileData(byte[] buffer, FileOutputStream gFileOutputStream) throws IOException {
        /* 获取实际数据的长度add */
        int resultfulLen = ConversionTypeUtils.getReverseBytesInt(buffer, 16);
        int headerLen = 22;
        gFileOutputStream.write(buffer, headerLen, resultfulLen);
        gFileOutputStream.flush();
    }

    /**
     * 将请求到的数据流写入文件
     *
     * @param buffer            请求到的数据流
     * @param len               写入的字节数
     * @param gFileOutputStream 目标文件输出流
     * @throws IOException
     */
    public static void writeFileData(byte[] buffer, int len, FileOutputStream gFileOutputStream) throws IOException {
        // Unlike the other overload, this one writes the buffer from offset 0 and does not parse a
        // header.
        gFileOutputStream.write(buffer, 0, len);
        gFileOutputStream.flush();
    }

    /**
     * 检验更新文件完整性
     *
     * @param upgradeInfo 下载apk的实体对象信息
     * @param apkfile     存放数据的目标apk文件
     * @return boolean 是否校验通过
     * @throws FileNotFoundException
     */
    public static boolean checkFileMD5(UpgradeEntity upgradeInfo, File apkfile) throws FileNotFoundException {
        // getMd5ByFile returns lowercase hex, or null if hashing fails; a null hash never matches,
        // so the check fails.
        String md5String = UpdateUtils.getMd5ByFile(apkfile);
        // The expected MD5 from the entity must be non-null, because it is the receiver of the
        // case-insensitive comparison.
        if (upgradeInfo.getMD5().equalsIgnoreCase(md5String)) {
            Log.i(TAG, "MD5校验通过");
            return true;
        } else {
            LogcatHelper.getInstance().logcat(TAG, "apkfile md5String=" + md5String);
            LogcatHelper.getInstance().logcat(TAG, "upgradeInfo md5String=" + upgradeInfo.getMD5());
            return false;
        }
    }

    /**
     * 根据文件的存储大小，找出位置并返回
     *
     * @param upgradeInfo
     * @return
     */
    public static long getRequsetPosition(UpgradeEntity upgradeInfo) {
        File tempFile = new File(upgradeInfo.getFilePath() + ".dat");
        long tempFileSize = tempFile.length();
        long position;
        // A temporary file of 22 bytes or fewer holds no body data, so it is removed and the
        // download restarts at 0.
        if (tempFileSize <= 22) {
            if (tempFile.exists()) {
                tempFile.delete();
            }
            position = 0;
        } else {
            long usefulCount = getPackageCountFromTemporaryFiles(tempFileSize);
            // The result is the number of body bytes stored. For example, a 306122-byte file holds
            // 2 packages, giving 306122 - 44 = 306078.
            position = tempFileSize - 22L * usefulCount;
        }
        return position;
    }

    /**
     * 下载之前，一些成员对象等的初始化
     */
    public static UpgradeEntity initRequsetData(UpgradeEntity upgradeInfo) {
		/* 删除原来已经存在的apk文件 */
        File file = new File(upgradeInfo.getFilePath());
        if (file.exists()) {
            file.delete();
        }
		/* 获取临时文件的大小 */
        File tempFile = new File(upgradeInfo.getFilePath() + ".dat");
        long length = tempFile.length();
		/* 获取之前保存文件的数量 */
        long packageCount = getPackageCountFromTemporaryFiles(length);
        /* 给实际下载的文件完整大小赋值,初始化，要区分出两种情况，都是为了在下次下载时,
         * 能够准确定位file_position */
        if (length < 306022L) {
            tempFile.delete();
            upgradeInfo.setmTmpDownloadedSize(0);// 本次已下载临时文件的大小
            upgradeInfo.setDownloadedSize(0);// 本次已下载真实文件的大小
        } else if (getTmplSize(upgradeInfo.getFileSize()) == length) {// 如果本次下载到临时文件的大小==将要真实下载文件的大小
            upgradeInfo.setmTmpDownloadedSize(length);// 本次已下载临时文件的大小为自身的文件大小
            upgradeInfo.setDownloadedSize(upgradeInfo.getFileSize());// 本次已下载真实文件的大小为apk的size大小
        } else {
            // 如果不相等，但不小于
            // 注意这里也是为了定位，修改的下次下载只能从最后一次保存的文件片段开始的
            upgradeInfo.setmTmpDownloadedSize((packageCount - 1) * 306022L);
            upgradeInfo.setDownloadedSize((packageCount - 1) * 306000L);
        }
        return upgradeInfo;
    }

    /**
     * 获取之前保存文件的数量（由于文件每次最后一片存储时都不足一个完整的包，而且是随机数量的字节数，所以除以包大小，
     * 会有一片不是完整的一个包，故+1） 根据一个下载文件的临时文件的长度，来获取该文件下载之前总共有多少个包的临时文件
     *
     * @param length
     * @return
     */
    public static long getPackageCountFromTemporaryFiles(long length) {
        long packageCount;
        // Ceiling division: 0 gives 0, 306022 gives 1 and 306023 gives 2, because a trailing
        // partial package counts as one.
        if (length % 306022L == 0) {
            packageCount = length / 306022L;
        } else {
            packageCount = length / 306022L + 1;
        }
        return packageCount;
    }

    /**
     * 根据一个下载文件的真实存储长度，来获取该文件下载之前总共有多少个包
     *
     * @param length
     * @return
     */
    public static long getPackageCountFromRealityFiles(long length) {
        long packageCount;
        // The same ceiling division over real body bytes, with 306000 bytes per package; for
        // example, 306001 gives 2.
        if (length % 306000L == 0) {
            packageCount = length / 306000L;
        } else {
            packageCount = length / 306000L + 1;
        }
        return packageCount;
    }

    /**
     * 刷新page的下载进度
     *
     * @param upgradeInfo 当前下载文件所对应的bean对象
     * @param listener    下载监听返回的进度执行方法
     */
    @SuppressWarnings({"deprecation", "null"})
    @SuppressLint("DefaultLocale")
    public static void refreshDownloadProgressBar(UpgradeEntity upgradeInfo, DownloadProgressListener listener) {
        Double progress = 0.0;
        Double progress1 = 0.0;
        // The temporary-byte share weighs 95% and the real-byte share 5%. For example, half of the
        // temporary size with nothing rebuilt yet gives 47.5.
        progress = Double.valueOf(String.valueOf(upgradeInfo.getmTmpDownloadedSize()))
                / getTmplSize(upgradeInfo.getFileSize()) * 100;// 转换为相应的临时文件数据长度
        progress = 0.95 * progress;// 临时文件下载进度占总进度的0.95
        progress1 = (Double.valueOf(String.valueOf(upgradeInfo.getDownloadedSize())) / upgradeInfo.getFileSize()) * 100;
        progress1 = 0.05 * progress1;
        progress = progress + progress1;
        // A value above 100 means the counters overshoot the expected size, so an error is
        // reported instead of progress.
        if (progress <= 100) {
            listener.getDownloadProgress(progress);
        } else {
            listener.downloadError(true);
        }
    }

    /**
     * 检查要下载的文件是否下载结束
     *
     * @param upgradeInfo 结束的信息
     * @return
     */
    public static boolean checkDownloadFinish(UpgradeEntity upgradeInfo) {
		/* 判断一个文件是否下载完毕 */
        if (upgradeInfo.getDownloadedSize() == upgradeInfo.getFileSize()) {
            Logcat.d(TAG, "download file path: " + upgradeInfo.getFilePath() + " end.");
            return true;
        }
        return false;
    }

    /**
     * 线程休眠
     *
     * @param time 休眠的时间（ms）
     */
    public static void threadSleep(long time) {
        try {
            // If interrupted, the exception is caught and printed, and the method returns early
            // with the thread's interrupt status cleared.
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断字符串是否为空或空字符串
     *
     * @param value 待判断的字符串
     * @return boolean值(true:空或空字符串 false:合法字符串)
     */
    public static boolean isNullOrEmpty(String value) {
        return (value == null) || ("".equals(value));
    }

    /**
     * 获取固定段式的版本号(如系统固件版本号8.8.8.8，体征采集中心版本号2.0.1)
     *
     * @param strVersion 版本字符串
     * @param            pattern 匹配模式(如：SYSTEM_VERSION_PATTERN==[0-9]+.[0-9]+.[0-9]+.[0-9]+;
     *                   COLLECTOR_VERSION_PATTERN==[0-9]+.[0-9]+.[0-9]+)
     * @return 返回固定格式的版本字符串,如系统固件的"1.2.3.4"或体征采集中心的"1.2.3"
     */
    public static String getSystemVersion(String strVersion, Pattern pattern) {
        if (pattern != null) {
            // strVersion must be non-null when a pattern is given. The first match anywhere in the
            // string is returned, or null if there is none; a null pattern returns the input
            // unchanged.
            Matcher matcher = pattern.matcher(strVersion);
            if (matcher.find() && !"".equals(matcher.group())) {
                strVersion = matcher.group();
            } else {
                strVersion = null;
            }
        }
        return strVersion;
    }

    /**
     * 比较版本大小(由于版本比较格式的特殊性,此处用于比较<b>系统固件</b>版本大小)
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 相等(0)，大于(>0)，小于(<0)
     */
    public static int compareVersion(String version1, String version2) {
        // A null version sorts below any non-null one, and two nulls are equal.
        if (version1 == null && version2 == null) {
            return 0;// 相当
        } else if (version1 == null) {
            return -1;// 小于
        } else if (version2 == null) {
            return 1;// 大于
        } else {
            String[] strs1 = version1.split("\\.");
            String[] strs2 = version2.split("\\.");
            int len1 = strs1.length;
            int len2 = strs2.length;
            int len = Math.min(len1, len2);
            // When every shared segment is equal, the version with more segments is larger. For
            // example, "1.2" vs "1.2.0" returns -1.
            int diff = len1 - len2;
            int i1, i2;
            for (int i = 0; i < len; i++) {
                i1 = parseVersionSegment(strs1[i]);
                i2 = parseVersionSegment(strs2[i]);
                if (i1 == Integer.MIN_VALUE || i2 == Integer.MIN_VALUE) {
                    // If any compared segment is not an integer, the whole strings are compared
                    // case-insensitively as text instead.
                    return version1.compareToIgnoreCase(version2);
                }
                // Segments compare numerically, so "1.2.10" vs "1.2.9" returns 1, where a plain
                // text comparison would say the reverse.
                if (i1 != i2)
                    return i1 - i2;
            }
            return diff;
        }
    }

    /**
     * 将版本号的一段解析为整数，无法解析时返回Integer.MIN_VALUE
     */
    private static int parseVersionSegment(String segment) {
        try {
            return Integer.parseInt(segment);
        } catch (NumberFormatException e) {
            // Integer.MIN_VALUE is the marker compareVersion checks to switch to text comparison.
            return Integer.MIN_VALUE;
        }
    }

    /**
     * 比较版本大小(由于版本比较格式的特殊性,此处用于比较<b>系统固件</b>版本大小)
     *
     * @param version1 版本号1
     * @param version2 版本号2
     * @return 相等(0)，大于(>0)，小于(<0)
     */
    public static long compareVersion2(String version1, String version2) {
        version1 = version1.toLowerCase();
        version2 = version2.toLowerCase();
        // All "v" characters are removed after lowercasing, so "V1.2" and "1.2" compare equal.
        version1 = version1.replace("v", "");
        version2 = version2.replace("v", "");
        String[] strings1 = version1.split("\\.");
        String[] strings2 = version2.split("\\.");
        // Only the shared number of segments is used, so "1.2" and "1.2.5" compare equal. Each
        // segment must parse as an int, or NumberFormatException is thrown.
        int len = Math.min(strings1.length, strings2.length);
        long v1 = 0;
        long v2 = 0;
        for (int i = 0; i < len; i++) {
            // Each segment is weighted by a power of 1000. For example, "1.2.3" becomes 1002003
            // and "1.2.10" becomes 1002010, so the difference is -7.
            v1 = (long) (v1 + Integer.parseInt(strings1[i]) * Math.pow(1000, len - 1 - i));
            v2 = (long) (v2 + Integer.parseInt(strings2[i]) * Math.pow(1000, len - 1 - i));
        }
        return v1 - v2;
    }

    /**
     * 安装app
     *
     * @param context context
     * @param file    文件
     */
    public static void installApp(Context context, File file) {
        // Anything that is not an existing file with a ".apk" extension is rejected with
        // IllegalArgumentException before an Intent is built.
        if (!UpdateUtils.isApk(file)) {
            throw new IllegalArgumentException("file is not an apk: " + (file == null ? "file is null." : file.getAbsolutePath()));
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // With an Activity the result comes back under INSTALL_REQUEST_CODE; other contexts rely
        // on FLAG_ACTIVITY_NEW_TASK to start the installer.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, INSTALL_REQUEST_CODE);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * 卸载一个应用
     *
     * @param context     Context
     * @param packageName 包名
     */
    public static void uninstallApp(Context context, String packageName) {
        // Opens the system uninstall prompt for the package; the method does not wait for the
        // result.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(intent);
    }

    /**
     * 判断文件是否是apk文件
     *
     * @param file File
     * @return boolean
     */
    public static boolean isApk(File file) {
        boolean isApk = false;
        if (file != null && file.isFile()) {
            String fileName = file.getName();
            // The extension is the text after the last dot. A name with no dot is compared whole,
            // so a file named just "apk" also passes.
            String strAfter = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            isApk = "apk".equalsIgnoreCase(strAfter);
        }
        return isApk;
    }

    /**
     * get app versionCode
     *
     * @param context Context
     * @return current versionCode
     */
    public static int getVersionCode(Context context) {
        // -1 is returned if the running package cannot be found.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logcat.e(TAG, "get versionCode exception");
        }
        return versionCode;
    }

    /**
     * get app versionName
     *
     * @param context Context
     * @return current VersionName
     */
    public static String getVersionName(Context context) {
        // An empty string is returned if the running package cannot be found.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logcat.e(TAG, "get versionName exception");
        }
        return versionName;
    }

    /**
     * get apk's versionCode
     *
     * @param context Context
     * @param apkFile apk文件
     * @return current versionCode
     */
    public static int getApkVersionCode(Context context, File apkFile) {
        // -1 is returned if the file is not an APK, its path cannot be resolved, or the archive
        // cannot be parsed.
        int versionCode = -1;
        if (isApk(apkFile)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageArchiveInfo(apkFile.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
            } catch (IOException e) {
                Logcat.w(TAG, "");
            }
            if (info != null) {
                versionCode = info.versionCode;
            }
        }
        return versionCode;
    }

    /**
     * @param context  context
     * @param filePath 文件路径
     * @return Apk的versionName
     */
    public static String getApkVersionName(Context context, File filePath) {
        // An empty string is returned if the file is not an APK, its path cannot be resolved, or
        // the archive cannot be parsed.
        String VersionName = "";
        if (isApk(filePath)) {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = null;
            try {
                info = pm.getPackageArchiveInfo(filePath.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
            } catch (IOException e) {
                Logcat.e(TAG, e.getStackTrace().toString());
            }
            if (info != null) {
                VersionName = info.versionName;
            }
        }
        return VersionName;
    }

    /**
     * @param context  context
     * @param filePath 文件路径
     * @return PackageInfo
     */
    public static PackageInfo getApkPackageInfo(Context context, File filePath) {
        // null is returned if the file is not an APK or parsing fails.
        PackageInfo info = null;
        if (isApk(filePath)) {
            PackageManager pm = context.getPackageManager();
            try {
                info = pm.getPackageArchiveInfo(filePath.getCanonicalPath(), PackageManager.GET_ACTIVITIES);
                return info;
            } catch (IOException e) {
                Logcat.e(TAG, e.getStackTrace().toString());
            }
        }
        return info;
    }

    /**
     * @param context context
     * @param apkPath apk path
     * @return apk签名信息的md5
     * @throws Exception Exception
     */
    @SuppressWarnings("rawtypes")
    public static String getApkSignatureMD5(Context context, String apkPath) throws Exception {
        // Reads the signing certificate through reflection on the framework PackageParser, because
        // the public archive lookup above is not used for signatures here.
        Class clazz = Class.forName("android.content.pm.PackageParser");
        Object obj = getParserObject(clazz);
        Object packag = getPackage(context, clazz, obj, apkPath);
        String sign = null;

        Method collectCertificatesMethod = clazz.getMethod("collectCertificates",
                Class.forName("android.content.pm.PackageParser$Package"), Integer.TYPE);

        // Certificates are collected into the parsed package first, so mSignatures is filled
        // before it is read.
        collectCertificatesMethod.invoke(obj, packag, PackageManager.GET_SIGNATURES);

        Field signaturesField = packag.getClass().getField("mSignatures");

        Signature[] ss = (Signature[]) signaturesField.get(packag);

        System.out.println("size:" + ss.length);

        Signature s = null;
        // Only the first signature is hashed; with none, the method returns null.
        if (ss.length > 0) {
            s = ss[0];
        }

        if (s != null) {
            // The signature bytes are passed to StringUtils.md5 to form the returned string.
            sign = StringUtils.md5(s.toByteArray());
        }
        System.out.println("sign:" + sign);
        return sign;
    }

    /**
     * Creates the reflective parser, choosing between a no-argument constructor from SDK 21 on and
     * a single String constructor before that.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object getParserObject(Class clazz) throws InstantiationException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
        Object obj = null;
        if (Build.VERSION.SDK_INT >= 21) {
            obj = clazz.getConstructor().newInstance();
        } else {
            obj = clazz.getConstructor(String.class).newInstance("");
        }
        return obj;
    }

    /**
     * Calls the reflective parsePackage, using the File and int form from SDK 21 on and the form
     * that also takes a String and DisplayMetrics before that.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static Object getPackage(Context c, Class clazz, Object obj, String apkPath) throws Exception {
        Method method = null;
        Object packag = null;
        if (Build.VERSION.SDK_INT >= 21) {
            method = clazz.getMethod("parsePackage", File.class, int.class);
            packag = method.invoke(obj, new File(apkPath), 4);
        } else {
            method = clazz.getMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
            packag = method.invoke(obj, new File(apkPath), null, c.getResources().getDisplayMetrics(),
                    4);
        }
        return packag;
    }

    /**
     * @param context 上下文
     * @param apkPath apk版本的路径，包含文件名
     * @return 根据<application>标签中的<android:label>属性值，从apk的清单文件中获取到应用名称
     */
    public static String getPackageForAppName(Context context, String apkPath) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            final ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Both source paths are set to the archive so that loadLabel can read the label
            // resource from the APK file.
            appInfo.sourceDir = apkPath;
            appInfo.publicSourceDir = apkPath;
            try {
                return appInfo.loadLabel(packageManager).toString();
            } catch (OutOfMemoryError e) {
                Log.e("ApkIconLoader", e.toString());
            }
        }
        return null;

    }

    /**
     * 查找app的version名字
     *
     * @param packeName
     * @param context
     * @return
     */
    public static String getVersion(String packeName, Context context) {
        String versionName = "1.0.0.0";
        // 得到当前应用程序或系统所有已经安装好的软件信息
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Package names are matched case-insensitively, and the first match wins.
            if (packageInfo.packageName.toString().equalsIgnoreCase(packeName)) {
                versionName = packageInfo.versionName.toString();
                break;
            }
        }
        return versionName;
    }

    /**
     * 使用文件通道的方式计算文件的md5
     *
     * @param file 需要获取md5的文件
     * @return 返回的md5字符串
     */
    @SuppressLint("DefaultLocale")
    public static String getMd5ByFile(File file) throws FileNotFoundException {
        String md5 = null;
        // A missing file throws FileNotFoundException to the caller; any failure after opening is
        // printed and yields null.
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel channel = in.getChannel();
            // The whole file is mapped read-only and hashed in one update call.
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest messageDigest;
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(byteBuffer);
            md5 = byteArrayToHex(messageDigest.digest());
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return md5;
    }

    /**
     * 把byte[]数组转成十六进制字符串表示格式
     *
     * @param bytes 要转成十六进制字符串表示格式的byte[]数组
     * @return 转换后的十六进制字符串表示格式的byte[]数组
     */
    public static String byteArrayToHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (byte temp : bytes) {
            // Masking with 0xFF turns a negative byte into 0 to 255. For example, -1 becomes "ff"
            // and 10 becomes "a", which is padded to "0a".
            int number = temp & 0xFF;// 按位与，转为无符号值
            String str = Integer.toHexString(number);
            if (str.length() == 1) {
                sb.append("0");
            }
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * 判断是否有sdcard，且可正常操作
     *
     * @return
     */
    public static boolean checkSDCard() {
        // Only the fully mounted state counts; read-only or missing storage returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String formatUrl(String url) {
        return url.replace("/services/rpcservice.ashx", "").replace("http://", "");
    }

}
