/*
 * Downloads one upgrade file from a TCP server in framed packets, first into a ".dat" file beside
 * the target path and then unpacked into the target file. download() resets the shared flags and
 * starts two threads: a worker that authenticates, connects, requests the file and streams it to
 * disk, and a UI thread that polls progress every 500 ms until mRunning goes false. Once the temp
 * file is complete, parseTempFileData strips each packet's header, checks its error code and end
 * flag, verifies the MD5 and reports through the listener. stop() is the common shutdown: it
 * clears mRunning, ends the poller and closes the connection.
 */
package com.calvidor.commonupgrade;

import android.content.Context;
import android.util.Log;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.tcp.TcpClient;
import com.calvidor.mhub.virtual.upgrade.utils.LogcatHelper;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 
 * 文件下载
 * 
 */
public class DownLoader {
	private static String TAG = "DownLoader2";
	/************************************************************************************************
	 * mContext:文件下载所在的环境；mUpdateDirPath:升级文件目录；
	 * mDownloadAddress：下载地址；mDownloadPort：文件下载的端口号；
	 * mDownloadTcpClient：与服务器建立的Tcp连接； mDownloadThread：处理文件下载的线程；
	 * mUIThread：用于刷新UI线程； mUpgradeInfo：升级的版本信息
	 * ****************************************************************************************************/
	private int mDownloadPort = -1;
	private TcpClient mDownloadTcpClient = null;
	private Thread mDownloadThread = null;
	private Thread mUIThread = null;
	private UpgradeEntity mUpgradeInfo = null;
	private Context mContext = null;
	private String mUpdateDirPath;
	private DownloadProgressListener mListener = null;
	/**
	 * Shared by the caller, the worker thread and the UI thread; cleared by stop() and by the
	 * worker's failure branches, and both the receive loop and the poller stop once it is false.
	 */
	private volatile boolean mRunning = false;
	/**
	 * Only ends the UIThread loop; download() resets it to false before starting a new poller.
	 */
	private volatile boolean isStopChecking = false;
	private String mDownloadAddress;
	/**
	 * Header bytes in front of each packet's data in the temp file; byte 20 holds the packet's
	 * error code and byte 21 is 1 on the last packet.
	 */
	public static final int HEAD_INFORMATIOM_SIZE = 22;
	/**
	 * Data bytes per packet, so parseTempFileData reads up to 306022 bytes per packet.
	 */
	public static final int PACKAGE_SIZE = 306000;
	private static final int PACKAGE_DATA_LEN_START_INDEX = 2;

	/**
	 * 
	 * @param mContext
	 * @param downloadUrl
	 *            下载地址，格式为 地址:端口
	 * @param updateDirPath
	 */
	public DownLoader(Context mContext, String downloadUrl, String updateDirPath) {

		this.mContext = mContext;
		mUpdateDirPath = updateDirPath;
		String[] strs = downloadUrl.split(":");
		mDownloadAddress = strs[0];
		mDownloadPort = Integer.parseInt(strs[1]);
	}

	/**
	 * 
	 * @param upgradeInfo
	 * @param listener
	 * @param packType
	 *            下载文件请求协议类型
	 * @param version
	 *            下载文件请求协议版本
	 * @param targetString
	 *            下载文件的主体数据
	 * @return
	 */
	public boolean download(final UpgradeEntity upgradeInfo,
			final DownloadProgressListener listener, final int packType,
			final int version, final String targetString) {
		boolean isSuccess = false;
		mUpgradeInfo = upgradeInfo;
		mListener = listener;
		if (upgradeInfo == null
				|| UpdateUtils.isNullOrEmpty(upgradeInfo.getFilePath())
				|| listener == null) {
			Logcat.w(TAG, "upgradeInfo or handler is null or empty");
			isSuccess = false;
		} else {
			Logcat.d(TAG, "preparing to download, file path: "
					+ upgradeInfo.getFilePath());
			// Closes any earlier connection before the flags are re-armed; stop() sets
			// isStopChecking and clears mRunning, so calling it after the reset would end the new
			// poller and worker at once.
			stop();
			isStopChecking = false;
			mRunning = true;
			mUIThread = new UIThread();
			mUIThread.start();
			mDownloadThread = new Thread("Downloader Thread") {
				@Override
				public void run() {
					Log.d(TAG, "启动下载线程");
					downloadInner(upgradeInfo, listener, packType, version,
							targetString);
				}
			};
			mDownloadThread.start();
			// True only means the threads were started; the outcome arrives later through the
			// listener.
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 处理文件下载的核心方法
	 * 
	 * @param upgradeInfo
	 *            包含文件下载地址、文件大小、文件标识ID、GUID
	 * @param listener
	 *            下载消息的处理类
	 * @param packType
	 *            下载文件请求协议类型
	 * @param version
	 *            下载文件请求协议版本
	 * @param targetString
	 *            下载文件的主体数据
	 */
	private void downloadInner(UpgradeEntity upgradeInfo,
			DownloadProgressListener listener, int packType, int version,
			String targetString) {
		// 使用标志位判断下载是否结束
		if (!mRunning) {
			// mRunning is false here if stop() ran between download() starting this thread and the
			// thread running.
			listener.downloadError(true);
		} else if (UpdateUtils.checkDownloadFinish(upgradeInfo)) {
			// A file that is already complete reports success without touching the network.
			listener.downloadSuccess(true);
		} else {
			mDownloadTcpClient = new TcpClient(mDownloadAddress,
					mDownloadPort, 2);
			Authenticate authenticate=new Authenticate();
			// The connection must be authorized before it is connected and used for the request.
			boolean isAuthenticate = authenticate.obtainAuthorization(mDownloadTcpClient, 5);
			// 授权失败，返回通知
			if (!isAuthenticate) {
				Logcat.i(TAG, "  Authorization   fail");
				listener.downloadError(true);
				mRunning = false;
			} else {
				// 授权成功
				boolean isConnected = connectDownloadTcpClient(mDownloadTcpClient);
				if (!isConnected) {
					Logcat.i(TAG, "connectDownloadTcpClient fail");
					listener.downloadError(true);
					mRunning = false;
				} else {
					// When the temp size already equals the full framed size, the earlier temp
					// file is unpacked without sending a new request.
					if (upgradeInfo.getmTmpDownloadedSize() == UpdateUtils.getTmplSize(
							upgradeInfo.getFileSize())) {
						parseTempFileData(upgradeInfo, listener);
					}else{
						// 获取文件下载请求协议数据
						byte[] fomatData = UpdateUtils.getRequestFomatData(
								packType, version, targetString);
						// 发送数据
						mDownloadTcpClient.send(fomatData);
						saveDataAsTemporaryFiles(mDownloadTcpClient, upgradeInfo,
								listener);
					}
				
				}
			}
		}
	}

	/**
	 * 
	 * @param mTcpClient
	 *            与服务器的TCP连接
	 * @return
	 * 
	 *         与服务区尝试3次建立连接
	 */
	private boolean connectDownloadTcpClient(TcpClient mTcpClient) {
		final int CONNECT_SERVER_TIMES = 3;
		boolean isConnect = false;
		int connectTimes = 0;
		// connect is tried at most three times, 500 ms apart: failures one and two sleep and
		// retry, the third returns false. An interrupt during the sleep is logged and the loop
		// tries to connect again.
		while (!mTcpClient.connect(false)) {
			connectTimes += 1;
			try {
				if (connectTimes < CONNECT_SERVER_TIMES) {
					Thread.sleep(500);
					continue;
				} else {
					Logcat.e(TAG, "DownloadTcpClient connect fail");
					return isConnect;
				}

			} catch (InterruptedException e) {
				Logcat.i(TAG, "DownloadThread   InterruptedException");
				e.printStackTrace();
			}
		}
		isConnect = true;
		return isConnect;

	}

	/**
	 * 
	 * @param tcpClient
	 * @param upgradeInfo
	 * @param listener
	 * @return
	 * 
	 *             从服务器获取文件数据保存为临时文件
	 */
	private boolean saveDataAsTemporaryFiles(TcpClient tcpClient,
			UpgradeEntity upgradeInfo,
			DownloadProgressListener listener) {
		boolean isSave = false;
		if (tcpClient == null) {
			listener.downloadError(true);
			mRunning = false;
			isSave = false;
		} else {
			try {
				int len = 0;
				InputStream is = tcpClient.getTcpClientInputStream();
				// Opened read-write and positioned at the byte count already received, so a
				// resumed download appends after the earlier bytes.
				RandomAccessFile tmpFile = new RandomAccessFile(
						upgradeInfo.getFilePath() + ".dat", "rw");
				tmpFile.seek(upgradeInfo.getmTmpDownloadedSize());

				boolean isDownloadFinish = UpdateUtils
						.checkDownloadFinish(upgradeInfo);
				if (isDownloadFinish) {
					listener.downloadSuccess(true);
					mRunning = false;
					return true;
				}
				long mFileSize = upgradeInfo.getFileSize();
				long packageCount = UpdateUtils
						.getPackageCountFromRealityFiles(mFileSize);
				// Expected temp length is the file size plus one 22-byte header per packet; for
				// example, if getPackageCountFromRealityFiles returns 2 for 612000 bytes,
				// receiving stops at 612044 bytes.
				long tempTotalLength = mFileSize + packageCount
						* HEAD_INFORMATIOM_SIZE;

				byte[] buffer = new byte[1024 * 300];
				while (mRunning) {
					// Checked before each read, so receiving stops at exactly the framed length
					// instead of waiting for the server to close the stream.
					if (tempTotalLength == tmpFile.length()) {
						Logcat.i(TAG, " 数据接收完成");
						break;
					}
					len = is.read(buffer);
					// 连接已断开
					if (len == -1) {
						// A read of -1 means the server closed the stream; what was written so far
						// still goes to parsing.
						break;
					}
					tmpFile.write(buffer, 0, len);
					// Kept in the shared entity so a later download() can resume from it and the
					// poller sees the same object.
					upgradeInfo.setmTmpDownloadedSize(mUpgradeInfo
							.getmTmpDownloadedSize() + len);
					mUpgradeInfo = upgradeInfo;
					System.out.println("当前接收长度：=" + len);
					System.out.println("总接收长度：：="
							+ upgradeInfo.getmTmpDownloadedSize());
				}
				is.close();
				tmpFile.close();
				// Parsing runs however the loop ended, including after stop() or a closed stream.
				parseTempFileData(upgradeInfo, listener);
			} catch (IOException e) {
				e.printStackTrace();
				listener.downloadError(true);
				mRunning = false;
				return false;
			}
			isSave = true;
		}
		return isSave;
	}

	/**
	 * 
	 * @param upgradeInfo
	 * @param listener
	 * 
	 *             校验临时文件的数据 若校验通过则写入本地的APK文件，若校验失败，删除掉本地文件 并清除临时文件
	 */
	private synchronized void parseTempFileData(UpgradeEntity upgradeInfo,
			DownloadProgressListener listener) {
		try {
			File apkfile = new File(upgradeInfo.getFilePath());
			// A non-empty target file is deleted first because the stream below appends, and
			// leftover bytes would come before the new data.
			if (apkfile.exists() && apkfile.length() > 0) {
				apkfile.delete();
				apkfile = new File(upgradeInfo.getFilePath());
			}
			FileOutputStream fos = new FileOutputStream(apkfile, true);

			File tmpFile = new File(upgradeInfo.getFilePath() + ".dat");

			FileInputStream fis = new FileInputStream(tmpFile);
			byte[] buffer = null;
			int len = 0;
			while (true) {
				// Each read is meant to take one packet: 22 header bytes plus up to 306000 data
				// bytes.
				buffer = new byte[PACKAGE_SIZE + HEAD_INFORMATIOM_SIZE];
				len = fis.read(buffer);
				if (len > HEAD_INFORMATIOM_SIZE) {
					// A non-zero error code at byte 20 aborts the unpacking and deletes both
					// files.
					int errorCode = buffer[20];
					// 判断文件是否有错误
					if (errorCode != 0) {
						LogcatHelper.getInstance().logcat(TAG,
								"文件有错误;错误码:" + errorCode);
						listener.downloadError(true);
						deleteErrorFile(apkfile, tmpFile);
						break;
					}
					UpdateUtils.writeFileData(buffer, fos);// 写文件数据
					// Taken from the target file's length after each packet, so it counts data
					// bytes only, without headers.
					upgradeInfo.setDownloadedSize(apkfile.length());
					mUpgradeInfo = upgradeInfo;
					// 文件结束标志
					if (buffer[21] == 1) {
						boolean isSuccess = UpdateUtils.checkFileMD5(
								upgradeInfo, apkfile);

						LogcatHelper.getInstance().logcat(TAG,
								"MD5值校验:" + isSuccess);
						if (isSuccess) {
							// 进度条显示100%
							listener.getDownloadProgress(100.);
							listener.downloadSuccess(true);
							UpdateUtils.deleteFile(tmpFile);
						} else {
							deleteErrorFile(apkfile, tmpFile);
							listener.downloadError(true);
						}
						Logcat.i(TAG, "checkFileMD5" + String.valueOf(isSuccess));
						break;
					} else {
						LogcatHelper.getInstance().logcat(TAG,
								"文件结束标志:" + errorCode);
					}
				} else {
					// Reached with 22 bytes or fewer, including -1 when the file ends before any
					// packet carried the end flag.
					LogcatHelper.getInstance().logcat(TAG,
							"文件长度不够:" + len);
					deleteErrorFile(apkfile, tmpFile);
					listener.downloadError(true);
					break;
				}
			}
			LogcatHelper.getInstance().writeLogs();
			fos.close();
			fis.close();
			// Ends the run for every path that reached here: clears mRunning, stops the poller and
			// closes the connection.
			stop();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes both the partial target file and its temp file, so no partial output is left behind.
	 */
	public void deleteErrorFile(File apkfile, File tmpFile) {
		UpdateUtils.deleteFile(apkfile);
		UpdateUtils.deleteFile(tmpFile);
	}

	/****************************************************************************************************
	 * 
	 * 停止下载
	 */
	public boolean stop() {
		// Always returns true, and also works when no connection exists because closeDownLoader
		// skips null.
		mRunning = false;
		isStopChecking = true;
		closeDownLoader(mDownloadTcpClient);
		return true;
	}

	/**
	 * 
	 * 断开与服务器的链接
	 */
	private void closeDownLoader(TcpClient tcpClient) {
		if (tcpClient != null)
			tcpClient.close();
	}

	/**
	 * 
	 * 刷新进度条UI线程
	 */
	class UIThread extends Thread {
		@Override
		public void run() {
			super.run();
			Log.d(TAG, "启动刷新线程");
			// Each pass refreshes first and then checks mRunning, so the pass that notices the end
			// has already sent a last refresh; the flag then ends the loop after one more sleep.
			while (!isStopChecking) {
				try {
					UpdateUtils.refreshDownloadProgressBar(mUpgradeInfo,
							mListener);
					if (!mRunning) {
						isStopChecking = true;
					}
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
