/*
 * Holds the constants of the upgrade exchange: the client type and protocol version sent to the
 * server, the auth values for the check and download exchanges, the auth key names, the result
 * codes and the indices of download messages.
 */
package com.calvidor.mhub.virtual.upgrade.consts;

public class UpgradeConsts {

    public static String UPGRADE_CLIENT_TYPE = "2";
    public static int PROTOCOL_VERSION_VALUE = 0x10;

    public static final String WEB_ADDRESS_SUFFIX = "/services/rpcservice.ashx";
    /**
     * The check and download exchanges use the same two auth values with roles swapped: the check
     * request value equals the download response value, and the check response value equals the
     * download request value.
     */
    public static final String CHECK_REQ_AUTH_VALUE = "SXYS.WRU";
    public static final String CHECK_RES_AUTH_VALUE = "SXYS.SRV";
    public static final String DOWNLOAD_REQ_AUTH_VALUE = "SXYS.SRV";
    public static final String DOWNLOAD_RES_AUTH_VALUE = "SXYS.WRU";

    public static final String REQ_AUTH_KEY = "REQKEY__";
    public static final String RES_AUTH_KEY = "RESKEY__";

    /**
     * Result codes are 10000 for success, 10001 for error and 10002 for upgrade.
     */
    public static final int ERROR_CODE = 10001;
    public static final int SUCCEED_CODE = 10000;
    public static final int UPGRADE_CODE = 10002;

    /**
     * 下载任务出现错误时的消息索引.
     */
    public static final int MSG_DOWNLOAD_PACKAGE_ERROR = 2001;

    /**
     * 刷新已下载的安装包的百分比的消息索引.
     */
    public static final int MSG_REFRESH_DOWNLOAD_PACKAGE_PERCENT = 103;

    /**
     * 下载安装包结束的消息索引.
     */
    public static final int MSG_DOWNLOAD_PACKAGE_END = 104;
}
