package com.calvidor.commonupgrade;

/**
 * 
 * 文件下载进度监听类
 *
 */
public interface DownloadProgressListener {
    /**
     * 返回下载进度数据
     * 
     * @param dProgress
     */
    public void getDownloadProgress(Double dProgress);

    /**
     * 下载成功
     * 
     * @param isSuccess
     */
    public void downloadSuccess(boolean isSuccess);

    /**
     * 下载失败
     * 
     * @param error
     */
    public void downloadError(boolean error);
}
