package com.calvidor.mhub.virtual.upgrade.tcp;

/**
 * 传递的包类型.<br>
 */
public class PackageType {
    /**
     * 检验认证请求.
     */
    public static final int CHECK_AUTHENTICATION = 0x01;

    /**
     * 检验认证响应.
     */
    public static final int CHECK_AUTHENTICATION_ACK = 0x02;

    /**
     * 版本检测请求.
     */
    public static final int CHECK_UPDATE_REQ = 0x03;

    /**
     * 版本检测响应.
     */
    public static final int CHECK_UPDATE_REQ_ACK = 0x04;

    /**
     * 检验心跳.
     */
    public static final int CHECK_HEARTBEAT = 0x05;

    /**
     * 下载认证请求.
     */
    public static final int DOWNLOAD_AUTHENTICATION = 0x01;

    /**
     * 下载认证响应.
     */
    public static final int DOWNLOAD_AUTHENTICATION_ACK = 0x02;

    /**
     * 请求更新任务包请求.
     */
    public static final int DOWNLOAD_TASK_REQ = 0x03;

    /**
     * 请求更新任务包响应.
     */
    public static final int DOWNLOAD_TASK_REQ_ACK = 0x04;

    /**
     * 请求更新任务包数据请求.
     */
    public static final int DOWNLOAD_DATA_REQ = 0x05;

    /**
     * 请求更新任务包数据响应.
     */
    public static final int DOWNLOAD_DATA_REQ_ACK = 0x06;

    /**
     * 上传心跳数据.
     */
    public static final int DOWNLOAD_HEARTBEAT = 0x07;

    /**
     * 版本检测并下载(合并).
     */
    public static final int NEW_CHECK_UPDATE_AND_DOWNLOAD = 0x13;

    /**
     * 下载请求.
     */
    public static final int NEW_DOWNLOAD = 0x15;
}
