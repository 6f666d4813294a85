/*
 * Keeps one process-wide manager that owns the upgrade directory on external storage and hands
 * work to Checker for version checks and to a fresh DownLoader for each download. The directory is
 * created in the constructor when an SD card is present, and again on download if it was missing
 * then. download() builds the request from the entity's stored temp size so an interrupted
 * transfer resumes. stopDownload() both stops the current downloader and drops the singleton, so
 * the next getInstance builds a new manager.
 */
package com.calvidor.commonupgrade;

import android.content.Context;
import android.os.Environment;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.consts.UpgradeConsts;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 固件升级管理接口
 * 
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager2";
	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile UpdateManager mSingleton = null;
	private Context mContext;
	private DownLoader mDownloader = null;
	private String mUpdateDirPath = null;
	private String path;

	private UpdateManager(Context context, String path) {
		this.path=path;
		this.mContext = context;
		checkUpdateDirPath(path);
	}
	
	// 检测下载的目录
			private void checkUpdateDirPath(String path) {
				// Without an SD card mUpdateDirPath stays null, and download() tries again.
				if (UpdateUtils.checkSDCard()) {
					File sdDir = Environment.getExternalStorageDirectory();
					mUpdateDirPath = sdDir.getAbsolutePath() + File.separator + path;
					File file = new File(mUpdateDirPath);
					file.mkdirs();
				}
			}

	/**
	 * 初期处理
	 * 
	 * @param context
	 *            当前应用环境Context
	 * @param path
	 *            升级文件保存目录（相对于SD卡根目录）
	 * @return
	 */
	public static UpdateManager getInstance(Context context,String path) {
		if (mSingleton == null) {
			synchronized (UpdateManager.class) {
				if (mSingleton == null) {
					// The application context is kept so the singleton holds no Activity; context
					// and path passed on later calls are ignored while an instance exists.
					mSingleton = new UpdateManager(context.getApplicationContext(),path);
				}
			}
		}
		return mSingleton;
	}

	/**
	 * 检测升级信息接口
	 * 
	 * 
	 * @param list
	 *            上报版本信息 集合
	 * @param checkUrl
	 *            检测服务地址
	 * @param downloadUrl
	 *            下载服务地址
	 * @return List<UpgradeEntity>
	 * @throws JSONException
	 * @throws UnsupportedEncodingException
	 */
	public List<UpgradeEntity> checkUpgradeInformation(
			ArrayList<UpgradeData> list, String checkUrl, String downloadUrl)
			throws UnsupportedEncodingException, JSONException {
		Checker checker = new Checker(mContext, mUpdateDirPath);
		List<UpgradeEntity> upgradeList = checker.startChecker(list, checkUrl,
				downloadUrl);
		return upgradeList;
	}

	/**
	 * 固件文件下载方法
	 * 
	 * @param upgradeInfo
	 *            升级的信息
	 * @param listener
	 *            文件下载进行回调方法
	 * @param downloadUrl
	 *            下载服务地址
	 * @return
	 */
	public boolean download(UpgradeEntity upgradeInfo,
			DownloadProgressListener listener, String downloadUrl) {
		String url = UpdateUtils.formatUrl(downloadUrl);
		// 不沿用上一次下载的下载器
		mDownloader = null;
		if (mUpdateDirPath == null) {
			checkUpdateDirPath(path);
		}
		// The formatted url must contain ':' for the address:port split; otherwise, or if the
		// DownLoader constructor throws, mDownloader stays null and the method returns false.
		if (!UpdateUtils.isNullOrEmpty(url) && url.indexOf(":") > -1) {
			try {
				mDownloader = new DownLoader(mContext,
						url, mUpdateDirPath);
			} catch (Exception e) {
				Logcat.e(TAG, "Failed to create Downloader. downloadUrl:"
						+ url);
			}
		}
		boolean isSuccess = false;
		if (upgradeInfo != null && mDownloader != null) {
			// 初始化相关请求数据
			UpgradeEntity requsetUpgradeEntity = UpdateUtils
					.initRequsetData(upgradeInfo);
			// The begin position is derived from the stored temp size via getRealSize, so the
			// server resumes where the previous temp file stopped.
			long beginPosition = UpdateUtils
					.getRealSize(requsetUpgradeEntity
							.getmTmpDownloadedSize());
			// 获取文件下载请求协议主体数据
			String targetString = UpdateUtils.getDownLoadFileData(
					requsetUpgradeEntity.getGuid(),
					requsetUpgradeEntity.getFileId(), beginPosition);
			System.out.println("下载文件请求：：" + targetString);
			// 21：下载文件请求协议类型
			isSuccess = mDownloader
					.download(requsetUpgradeEntity, listener,
							21,
							UpgradeConsts.PROTOCOL_VERSION_VALUE, targetString);
		}
		return isSuccess;
	}

	/**
	 * 停止下载固件的方法
	 */

	public boolean stopDownload() {
		// Dropping the singleton makes the next getInstance call build a new manager, while this
		// one's downloader is still stopped below.
		mSingleton = null;
		
		return  mDownloader == null ? false
				: mDownloader.stop();
	}
	/**
	 * 将静态单例置空。
	 * 
	 */
	public static void destroyStaticField(){
		mSingleton = null;
	}
}
