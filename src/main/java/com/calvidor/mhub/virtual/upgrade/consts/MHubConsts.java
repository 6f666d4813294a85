/*
 * Holds constants shared by the upgrade code: message codes, a network data-type marker, address
 * and directory names, sub-business codes, intent action names, a test user id, organisation keys
 * and gender codes. Every member is static, and the class is final and keeps no other state.
 */
package com.calvidor.mhub.virtual.upgrade.consts;

/**
 * mhub常量类.<br>
 */
public final class MHubConsts {
    public static final int MSG_EXIT_SUB_SYSTEM = 9000;

    public static final int BTH_COUNT_OVERFLEW = 9001;

    /**
     * 网络默认的数据类型标识.
     */
    public static final byte DATATYPE_XYS_NETWORK = 0;

    public static final String MAIN_SERVER_ADDRESS = "http://";
    public static final String WEB_ADDRESS_SUFFIX = "/services/rpcservice.ashx";
    public static final String DB_BACKUP_DIR_NAME = "MHub.Backup";
    public static final String UPGRADE_DIR_NAME = "MHub.Update";
    /**
     * The update-check, update-download and admin sub-business codes run in sequence from 100.
     */
    public static final int SUBBIZ_UPDATE_CHECK = 100;
    public static final int SUBBIZ_UPDATE_DOWNLOAD = 101;
    public static final int SUBBIZ_ADMIN = 102;
    public static final int SUBBIZ_MONITOR = 10;
    public static final int SUBBIZ_VIRTUAL = 10;
    public static final String LOGIN_ACTION_NAME = "com.calvidor.mhub2.intent.action.LOGIN";
    public static String RPC_SERVICE_ACTION_NAME = "com.calvidor.mhub.rpc.service.action";

    /**
     * 测试用用户id.
     */
    public static final int TEST_USER_ID = -1;

    public static final String Mhub_ORG_NAME = "OrgName";
    public static final String Mhub_ORG_ID = "OrgID";
    /**
     * Gender codes run from 1 to 3, and 3 stands for unknown.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_UNKNOWN = 3;
}
