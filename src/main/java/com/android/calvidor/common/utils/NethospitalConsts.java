/*
 * Holds the shared constants the client uses to reach its server and keep local data: base web
 * addresses and page paths, integer function and sub-business codes for requests, result codes,
 * the SQL that creates each local table, package names, intent actions, and file and folder names.
 * Each table has a name constant plus a CREATE TABLE IF NOT EXISTS statement built from that name,
 * and the two update tables are copied into "_latest" twins by swapping the table name in the
 * statement text. Every field is static final except WEB_ADDRESS, and WEB_USE_TERMS is computed
 * from WEB_ADDRESS once, when the class is initialised.
 */
package com.android.calvidor.common.utils;

@SuppressWarnings("unused")
public final class NethospitalConsts {

    /**
     * Begins with a slash while the base addresses here end without one, so plain concatenation
     * with a base address yields exactly one separator.
     */
    public static final String WEB_ADDRESS_SUFFIX = "/Services/rpcservice.ashx";

    // 流媒体地址
    public static final String WEB_BESOM = "http://172.18.13.26:5001";

    /**
     * The only non-final field, so other code may point it at another server at run time; values
     * built from it at class load, such as WEB_USE_TERMS, keep the first value and do not follow a
     * later reassignment.
     */
    public static String WEB_ADDRESS = "http://203.0.113.10:8082";

    /** 现场使用 **/
    public static final String SHENGERYUAN_WEB_ADDRESS = "http://www.customer-a.example";
    /** 测试使用 **/
    public static final String SHENGERYUAN_WEB_TEST_ADDRESS = "http://172.18.100.36:8011";

    /** 现场使用 **/
    public static final String SHANDONG_WEIFANG_WEB_ADDRESS = "http://www.customer-b.example";
    /** 测试使用 **/
    public static final String SHANDONG_WEIFANG_WEB_TEST_ADDRESS = "http://203.0.113.10:8867";

    /**
     * Not a compile-time constant because WEB_ADDRESS is not final, so it is evaluated during
     * class initialisation in textual order; moved above the WEB_ADDRESS declaration it would read
     * null and become "null/doc/licence.html".
     */
    public static final String WEB_USE_TERMS = WEB_ADDRESS + "/doc/licence.html";

    /*---------------------通讯控制码及子业务码---------------------*/
    public static final int PHOTO_UPLOAT_CODE = 20; // 上传头像

    public static final int UPDATEPACKAGEBIZCODE = 3;

    // 检查版本（checkVer）
    public static final int FUNCODE_CHECKVER = 20000;

    // 获取检查版本是否自动选择更新（getAuto）
    public static final int FUNCODE_GETAUTO = 20001;

    // 检查对服务器的检查升级的选择（checkAuto）
    public static final int FUNCODE_CHECKAUTO = 20002;

    // 绑定用户（BindUser）
    public static final int FUNCODE_BINDUSER = 20005;

    // 注册用户（AddUser）
    public static final int FUNCODE_REGISTERUSER = 20004;

    // 上传数据（UploadData）
    public static final int FUNCODE_UPLOADDATA = 20006;
    // 更新最新信息
    public static final int FUNCODE_GETUPDATEINFO = 20007;

    // 更换会员账号
    public static final int FUNCODE_CHANGERUSERACCOUNT = 20008;

    // 获得最新账号
    public static final int FUNCODE_GETLASTNEWS = 20008;

    public static final int BIZCODE = 0;

    // 通讯成功代码
    public static final int SUCCESS = 0;

    // 通讯失败代码
    public static final int FAIL = -1;
    
    // TCP连接成功
    public static final int TCP_CONNECT_SUCCESS = 1000;
    
    // 病历资料代码
    public static final int FUNCODE_APPLY_CODE = 1401;

    // 上传用户信息
    public static final int UPLOAD_USER_MSG = 300;

    // 获取用户密码重置验证码（getResetPasswordVer）
    public static final int FUNCODE_VERIFICATION_CODE = 1402;

    // 检验用户重置密码验证码的正确性（checkResetPasswordVer）
    public static final int FUNCODE_CHECKVERIFICATION_CODE = 1403;

    // 重置用户登录密码（ResetPassword）
    public static final int FUNCODE_RESETPASSWORD_CODE = 1404;

    // 用户设置后重置用户密码（userSetResetPassword）
    public static final int FUNCODE_USERSETRESETPASSWORD_CODE = 1405;

    /**
     * Continues the password code run 1402 to 1405 with 1406.
     */
    public static final int FUNCODE_USERSETRESETPASSWORD_CODE_06 = 1406;

    // 上传用户图片及备注信息
    public static final int FUNCODE_PHOTO_UPLOAT_CODE = 101;
    /**
     * Sits next to FUNCODE_PHOTO_UPLOAT_CODE as 102 after 101, so both upload codes can coexist in
     * requests.
     */
    public static final int FUNCODE_PHOTO_UPLOAT_CODE_NEW = 102;

    public static final int FUNCODE_MONITORCODE = 32001;
    
    public static final int FUNCODE_HOSPITALID = 21003;

    /*-------------------业务流程代码---------------------*/
    /**
     * 用户登录代码
     **/
    public static final int FUNCODE_LOGINCODE = 1502;

    /**
     * 智能管家子业务请求代码
     **/
    public static final int FUNDCODE_INQUIRY = 1421;

    /**
     * 用户注册代码
     **/
    public static final int FUNDCODE_REGISTERCODE = 1501;

    /**
     * 动态代码
     **/
    public static final int FUNDCODE_DYNAMIC = 1428;

    /**
     * 反馈代码
     **/
    public static final int FUNDCODE_FEEDBACK = 1410;

    /**
     * 获取资讯订阅
     */
    public static final int FUNDCODE_GETSUBSCRIPTIONS = 1411;

    /**
     * 上传订阅分类
     */
    public static final int FUNDCODE_UPLOADSUBSCRIPTIONS = 1412;

    /**
     * 更新头像
     **/
    public static final int UPDATEHEADPIC_CODE = 1427;

    /**
     * 更新检测结果信息
     **/
    public static final int FUNCODE_PHYSICAL_EXAM = 1426;

    /**
     * 添加定时的提醒
     */
    public static final int FUNCODE_UPLOADALARM = 1432;

    /**
     * 获取定时的提醒
     */
    public static final int FUNCODE_GETALARMS = 1431;

    /**
     * 运动频率分享
     */
    public static final int UPDAT_SHARE_CODE = 1430;
    
    public static final int CONSULTATION_CODE = 303;
    
    public static final int CLOCK_TYPE_CODE = 1429;

    /*-------------------子业务码----------------------*/
    /**
     * 版本查询子业务码
     **/
    public static final int SUBBIZ_UPDATE_CHECK = 100;

    /**
     * 下载升级包子业务码
     **/
    public static final int SUBBIZ_UPDATE_DOWNLOAD = 101;

    // 客户端类型常量定义
    public static final int DEVICE_PHONE = 0;

    /**
     * Paired with DEVICE_PHONE under the client type comment: DEVICE_PHONE is 0 and OS_ANDROID is
     * 1.
     */
    public static final int OS_ANDROID = 1;
    
    /**
     * Continues the sub-business codes after SUBBIZ_UPDATE_CHECK (100) and SUBBIZ_UPDATE_DOWNLOAD
     * (101).
     */
    public static final int SUBBIZ_ADMIN = 102;
    
    public static final int SUBBIZ_PROJECTCODE = 103;
    
    public static final int MHUB_BIZCODE = 10;
    
    public static final int MHUB_BIZCODE_PLAYMANCODE = 10000;
    
    public static final int MONITOR_BIZECODE = 32;

    public static final String TESTMODE = "11000111100";

    /*---------------------数据库结构常量----------------*/
    public static final String DATABASE_NAME = "Nethospital.db";

    /**
     * Every CREATE statement below uses IF NOT EXISTS, so editing a column list changes nothing in
     * a database that already holds that table; existing installs only get schema changes through
     * a separate upgrade step.
     */
    public static final int DATABASE_VERSION = 14;

    // 用户表
    public static final String TABLE_USER = "tb_user";

    /**
     * XYSAccount is the primary key, so the table holds one row per account and inserting an
     * account that is already stored violates the key.
     */
    public static final String CREATE_TABLE_USER = "CREATE TABLE IF NOT EXISTS " + TABLE_USER
            + " (XYSAccount VARCHAR(32) PRIMARY KEY,AutoLoad INTEGER,BindUser INTEGER,XYSToken INTEGER,"
            + "UserID INTEGER,MemberAccount VARCHAR,"
            + "Password TEXT,MemberName TEXT,SexCode SMALLINT,Birthday TEXT,PidCode TEXT,"
            + "Phone VARCHAR(32),EMail TEXT,SubSysID TEXT,EmergencyContact TEXT,"
            + "EmergencyPhone VARCHAR(32),HospitalID INTEGER,PicturePath TEXT,NickName TEXT,UserPhone VARCHAR(32),Address text)";
    // 医院信息表
    public static final String TABLE_HOSPITALINFO = "tb_hospitalinfo";

    /**
     * HospitalID is the primary key, giving one row per hospital.
     */
    public static final String CREATE_TABLE_HOSPITALINFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HOSPITALINFO + " (HospitalID INTEGER PRIMARY KEY,"
                    + "HospitalName TEXT,EHospitalName TEXT,MobileSiteUrl TEXT,HealthFunUrl TEXT"
                    + ",JyFunUrl TEXT,MessageTypeUrl TEXT,DoctorUrl TEXT,ProjectCode TEXT"
                    + ",ServiceTip TEXT ,ConfigItem INTEGER, OrgId INTEGER, ShowOrder INTEGER,Advertisement text)";

    public static final String TABLE_HEALTHSUMMARY = "tb_healthsummary";

    /**
     * No primary key or unique column, so inserting the same title twice stores two rows; the same
     * holds for the other keyless tables below.
     */
    public static final String CREATE_TABLE_HEALTHSUMMARY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_HEALTHSUMMARY
            + " (HealthSummaryTitle TEXT,EHealthSummaryTitle TEXT,HealthUrl TEXT,Iconame TEXT)";

    public static final String TABLE_SEEKDOCTORSUMMARY = "tb_seekdoctorsummary";

    /**
     * Same column layout as the health summary table, with SeekDoctor names in place of Health
     * names.
     */
    public static final String CREATE_TABLE_SEEKDOCTORSUMMARY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_SEEKDOCTORSUMMARY
            + " (SeekDoctorSummaryTitle TEXT,ESeekDoctorSummaryTitle TEXT,SeekDoctorUrl TEXT,"
            + "Iconame TEXT)";

    // 配置表（暂时用来保存桌面添加快捷方式标志）
    public static final String TABLE_CONFIG = "tb_config";

    /**
     * Key is the primary key, so each key holds a single value, and Value is NOT NULL, so storing
     * a null value fails; CONFIG_KEY_SHORTCUT is one such key.
     */
    public static final String CREATE_TABLE_CONFIG = "CREATE TABLE IF NOT EXISTS " + TABLE_CONFIG
            + " (Key VARCHAR(20) PRIMARY KEY,   Value VARCHAR(100) NOT NULL)";

    
    //来信表
    public static final String TABLE_MSGSUMMARY = "tb_msgsummary";
    
    /**
     * Keyless, so nothing at the database level stops one strMsgID from being stored twice; any
     * de-duplication has to happen in the code that inserts rows.
     */
    public static final String CREATE_TABLE_MSGSUMMARY = "CREATE TABLE IF NOT EXISTS "
            + TABLE_MSGSUMMARY+" (AchiveId LONG,PatientId LONG,PatientFullName TEXT,"
            +"Description TEXT,ArchiveType INTEGER,ArchiveTime DateTime,ViewUrl TEXT,IsRead INTEGER,"
            +"HospitalID INTEGER,strMsgID TEXT,DataSource TEXT,Title TEXT,"
            +"LinkText TEXT,OpenMode INTEGER,SubArchiveType INTEGER,SourceType INTEGER,OrgId INTEGER,DoctorId INTEGER)";
    
    // 用户密码加载记录表
    public static final String TABLE_USERLOADRECORD = "tb_userloadrecord";

    /**
     * Keyless, so one account can have several rows, for example one per LoadDate.
     */
    public static final String CREATE_TABLE_USERLOADRECORD = "CREATE TABLE IF NOT EXISTS "
            + TABLE_USERLOADRECORD + " (Account TEXT,PassWord TEXT,IsSave INTEGER,HospitalID INTEGER,LoadDate TEXT,UserName TEXT)";
    
    // 翻页监控表
    public static final String TABLE_PAGEMONITOR = "tb_pagemonitorrecord";

    /**
     * No space separates the table name from the opening parenthesis, which SQL accepts, giving
     * "tb_pagemonitorrecord(userId INTEGER,...".
     */
    public static final String CREATE_TABLE_APP_PAGEMONITOR = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PAGEMONITOR
            + "(userId INTEGER,hospitalID INTEGER,phoneNumber VARCHAR(32),url TEXT,pagetitle VARCHAR(32),"
                    + "visittime DateTime,staytime DateTime)";
    
    // 易健康血压测量计划表
    public static final String TABLE_MEASURE_PLAN = "mb_measure_plan";    
    /**
     * Keyless; one user can hold several plans, told apart by MSID and MSMeasureID.
     */
    public static final String CREATE_TABLE_MEASURE_PLAN = "CREATE TABLE IF NOT EXISTS "
            +TABLE_MEASURE_PLAN
            +" (HospitalID INTEGER,UserID INTEGER,MSID INTEGER,MSMeasureID INTEGER ,ArchiveType INTEGER,"
            +"FreqValue INTEGER,FreqTypeID INTEGER,MeasureStartDate DateTime,MeasureEndDate DateTime)";

    // 推送服务信息表
    public static final String TABLE_PUSH_SERVICE_INFO = "mb_push_service_info";
    /**
     * HospitalID is the primary key, so each hospital keeps a single push server record.
     */
    public static final String CREATE_TABLE_PUSH_SERVICE_INFO = "CREATE TABLE IF NOT EXISTS "
            + TABLE_PUSH_SERVICE_INFO
            + " (HospitalID INTEGER PRIMARY KEY,ServiceVersion TEXT,Token TEXT,PushServerIpAdress TEXT,"
            + "Port INTEGER,ServerName TEXT)";
    
    /**
     * 下载分离
     * 创建APP升级相关表(Latest表与后台表结构一致、其他表下载中间表与后台表约束不一致)
     */
    public static final String TABLE_UPDATE_INFO = "mb_update";
    public static final String TABLE_UPDATE_CONSTRAINT_INFO = "mb_update_constraint";
    /**
     * Derived by appending "_latest", giving "mb_update_latest".
     */
    public static final String TABLE_UPDATE_LATEST_INFO = TABLE_UPDATE_INFO + "_latest";
    /**
     * Gives "mb_update_constraint_latest".
     */
    public static final String TABLE_UPDATE_CONSTRAINT_LATEST_INFO = TABLE_UPDATE_CONSTRAINT_INFO + "_latest";

    /**
     * ID is filled by AUTOINCREMENT when omitted on insert, while DeviceType, BusinessType,
     * Version, Url, Guid and MD5 are NOT NULL, so an insert lacking any of those six fails.
     */
    public static final String CREATE_TABLE_UPDATE_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_INFO
            + " (ID INTEGER PRIMARY KEY AUTOINCREMENT, DeviceType INTEGER NOT NULL, BusinessType INTEGER NOT NULL, "
            + "Version VARCHAR(15) NOT NULL, Url TEXT NOT NULL, Guid TEXT NOT NULL, FileID TEXT, FilePath TEXT, "
            + "FileSize INTEGER, DownloadedSize INTEGER, MD5 TEXT NOT NULL, Desc TEXT,enforceupgrade text)";
    /**
     * ParentID and ChildID are required; the min and max version bounds may be null.
     */
    public static final String CREATE_TABLE_UPDATE_CONSTRAINT_INFO = "CREATE TABLE IF NOT EXISTS " + TABLE_UPDATE_CONSTRAINT_INFO
            + " (UpgradeID INTEGER, ParentID INTEGER NOT NULL, ParentMaxVersion VARCHAR(15), ParentMinVersion VARCHAR(15), "
            + "ChildID INTEGER NOT NULL, ChildMaxVersion VARCHAR(15), ChildMinVersion VARCHAR(15))";
    // Latest表的建表语句只替换表名
    public static final String CREATE_TABLE_UPDATE_LATEST_INFO = CREATE_TABLE_UPDATE_INFO
            .replace(TABLE_UPDATE_INFO, TABLE_UPDATE_LATEST_INFO);
    /**
     * String.replace swaps every occurrence of the base table name, which appears once, giving
     * "CREATE TABLE IF NOT EXISTS mb_update_constraint_latest (UpgradeID ..."; a column later
     * named with that text inside it would be renamed too, and the same applies to the "mb_update"
     * swap just above.
     */
    public static final String CREATE_TABLE_UPDATE_CONSTRAINT_LATEST_INFO = CREATE_TABLE_UPDATE_CONSTRAINT_INFO
            .replace(TABLE_UPDATE_CONSTRAINT_INFO, TABLE_UPDATE_CONSTRAINT_LATEST_INFO);
    
    /**
     * Lists the 13 columns of CREATE_TABLE_UPDATE_INFO in declaration order; because the latest
     * table is a renamed copy, the list fits both tables and must be edited together with that
     * statement.
     */
    public static final String UPDATE_INFO_INDEXES = "ID, DeviceType, BusinessType, "
            + "Version, Url, Guid, FileID, FilePath, FileSize, DownloadedSize, " + "MD5, Desc,enforceupgrade";
    /**
     * Lists the 7 constraint columns in declaration order and fits both constraint tables.
     */
    public static final String UPDATE_CONSTRAINT_INFO_INDEXES = "UpgradeID, ParentID, ParentMaxVersion, " + "ParentMinVersion, ChildID, "
            + "ChildMaxVersion, ChildMinVersion";
    
    // shortcut
    public static final String CONFIG_KEY_SHORTCUT = "AddShortcut";

    /**
     * The launcher broadcast action for adding a home-screen shortcut; EXTRA_SHORTCUT_DUPLICATE is
     * the extra key sent with it.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /** 增加或复用桌面快捷方式的意图 **/
    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
    public static final String UNIONPAY_PACKAGENAME = "com.unionpay.uppay";

    // 提供mhub通知本应用信息有更新的action
    public static final String ACTION_START_RCVMSG_SERVICE = "MessageActivity.MsgBroadCastReceiver";

    // 数据库表在手机中的备份目录，内部使用
    public static final String DB_BACKUP_DIR_NAME = "Nethospital.Backup";

    // APP升级
    public static final String UPGRADE_DIR_NAME = "Nethospital.Update";

    public static final String LOGIN_ACTION_NAME = "com.calvidor.mhub.nethospital.intent.action.LOGIN";
    
    public static final String MHUB_PACKAGENAME = "com.calvidor.mhub2";
    
    /**
     * Unlike the neighbouring constants this is a bare word, not a dotted package name.
     */
    public static final String FILE_OPERATOR_PACKAGE_NAME = "mhub";

    public static final String MHUB_PACKAGENAME_PAYMENT = "com.calvidor.mhub3";

    public static final String OLDPACKAGENAME = "com.calvidor.mhub.nethospital";

    /**
     * Differs from OLDPACKAGENAME only by the trailing "2".
     */
    public static final String NEWPACKAGENAME = "com.calvidor.mhub.nethospital2";
    
    // 新版个人服务内容
    public static final String MSGTYPE_FILENAME = "MessageTypeList.xml";
    /**
     * This path and the WEB_ paths below begin with a slash so they can be appended to a base
     * address such as WEB_ADDRESS.
     */
    public static final String WEB_NETHOSPITAL = "/Medical/Home/NetHospital";
    public static final String HEALTH_FILENAME = "HealthFunList.xml";
    public static final String WEB_MEASURE = "/Health/MeasureData/MeasureDataIndex";
    public static final String WEB_MANUALINPUT = "/Health/MyMonitor/ManualInput";
    public static final String WEB_PATIENTVIEW = "/Health/Patient/PatientView";
    public static final String WEB_MYDYNAMIC = "/Medical/FriendsCircle/MyDynamic";
    public static final String WEB_FRIENDSDYNAMIC = "/Medical/FriendsCircle/FriendsDynamic";
    public static final String WEB_FRIENDSMANAGER = "/Medical/FriendsCircle/FriendsManager";
    public static final String WEB_ADDFRIEND = "/Medical/FriendsCircle/AddFriend";
    
    public static final String DOCTORADVISE_FILENAME = "doctoradvise.xml";
    public static final String DEEKDOCTOR_FILENAME = "JyFunList.xml";
    
    public static final String IDENTITY_FILEFOLDNAME = "AppSettings";
    // 语音地址路径
    public static final String AMR_ADDRESS_PAHT = "/files.ashx?file=\\NetDiagnose\\Voice\\";
    /**
     * Message type paths in the "//app/member/" group; the authentication pair below uses
     * "//sys/authen/".
     */
    public static final String MSG_TYPE_REPLY_DOCTORARTICLELIST = "//app/member/DoctorArticleList";
    public static final String MSG_TYPE_REPLY_HEALTHNEWSLIST = "//app/member/HealthNewsList";
    public static final String MSG_TYPE_REPLY_HOUSEARTICLELIST = "//app/member/HouseArticleList";     
    
    public static final String MSG_TYPE_REPLY_ARCHIVELIST = "//app/member/ArchiveList";
    public static final String MSG_TYPE_MEMBER_ACHIVE = "//app/member/archive";
    /**
     * Reply path under the member archive path declared just above.
     */
    public static final String MSG_TYPE_REPLY_MEMBER_ACHIVER_ = "//app/member/archive/reply";
    public static final String MSG_TYPE_QUERY_MEMBER_ACHIVER = "//app/member/archive/query2";
    public static final String MSG_TYPE_REPLY_FRIENDNOTIFY = "//app/member/FriendCircleNotify";
    
    /**
     * Request path paired with MSG_TYPE_REUTRNCONNECTAUTH, its reply.
     */
    public static final String MSG_TYPE_CONNECTAUTH = "//sys/authen/request";
    public static final String MSG_TYPE_REUTRNCONNECTAUTH = "//sys/authen/reply";

    /** SharedPreferences名 **/
    public static final String PREFERENCES = "AlarmClock";  
}
