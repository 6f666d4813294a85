/*
 * Holds app-wide constants with no state and no methods: intent extra keys, EventBus message tags,
 * relative web paths, SharedPreferences keys, broadcast actions and integer codes. The web paths
 * are relative and get joined to a base address such as WEB_ADDRESS. Paths that end in "=", "?" or
 * "/" expect a value appended after them, e.g. WEB_ADDRESS + WEBAPI_DOCTOR_INFO + "42" gives
 * ".../user/Doctor/GetAccountInfo?id=42". WEBPAGE_FROM_APP_NORMAL starts with "?" and
 * WEBPAGE_FROM_APP_AND with "&", so the caller must pick the first for a URL without a query
 * string and the second for one that already has one. Tags are compared as exact strings, so
 * EVENTBUS_END_WEBVIEW_DOCINFO must keep its mixed-case "eventBus_" spelling. Each broadcast
 * action ends with "&".
 */
package com.calvidor.zzq.zygdoctor.util;

/**
 * Function:整个app会使用到的常量
 *
 */
public class CommonConstants {

    /* ---------------------------------以下为IntentKey------------------------------------- */
    //extra 用于传递数据的key
    public static final String RESULT_DATA = "result_data";
    //extra 用于传递角标的key
    public static final String SAVE_PAGE_INDEX = "save_page_index";
    //extra 用于传递intent的名字的key (给特殊intent改名用)
    public static final String INTENT_INFO_NAME = "intentInfo";
    // 用于标记EVENTBUS_NEW_WEBVIEW_ARTICLE_INFO类型分享的消息
    public static final String EVENTBUS_NEW_WEBVIEW_ARTICLE_INFO = "eventbus_new_webview_article_info";
    // 用于标记EVENTBUS_NEW_WEBVIEW类型分享的消息
    public static final String EVENTBUS_NEW_WEBVIEW = "eventbus_new_webview";
    // 用于标记EVENTBUS_NEW_BAIDU_PUSH_MSG类型分享的消息
    public static final String EVENTBUS_NEW_BAIDU_PUSH_MSG = "eventbus_new_baidu_push_msg";
    // 用于标记EVENTBUS_TO_WORKSPACE类型分享的消息
    public static final String EVENTBUS_TO_WORKSPACE = "eventbus_to_workspace";
    // 用于标记EVENTBUS_END_WEBVIEW_TO_START类型分享的消息
    public static final String EVENTBUS_END_WEBVIEW_TO_START = "eventbus_end_webview_to_start";
    // 用于标记EVENTBUS_HAS_NETWORK类型分享的消息
    public static final String EVENTBUS_HAS_NETWORK = "eventbus_has_network";
    // 用于标记EVENTBUS_NO_NETWORK类型分享的消息
    public static final String EVENTBUS_NO_NETWORK = "eventbus_no_network";
    // 用于标记EVENTBUS_AFTER_RELOGIN类型分享的消息
    public static final String EVENTBUS_AFTER_RELOGIN = "eventbus_after_relogin";
    // 用于标记EVENTBUS_NEED_RELOGIN类型分享的消息
    public static final String EVENTBUS_NEED_RELOGIN = "eventbus_need_relogin";
    // 用于标记EVENTBUS_TO_LOGIN类型分享的消息
    public static final String EVENTBUS_TO_LOGIN = "eventbus_to_login";
    // 用于标记EVENTBUS_END_WEBVIEW_FINISH_REGISTER类型分享的消息
    public static final String EVENTBUS_END_WEBVIEW_FINISH_REGISTER = "eventbus_end_webview_finish_register";
    // 用于标记EVENTBUS_FREEZEN_ACCOUNT类型分享的消息
    public static final String EVENTBUS_FREEZEN_ACCOUNT = "eventbus_freezen_account";
    // 用于标记EVENTBUS_GET_PRESCRIPTION_STAUTS类型分享的消息
    public static final String EVENTBUS_GET_PRESCRIPTION_STAUTS = "eventbus_get_prescription_stauts";
    // 用于标记EVENTBUS_PRESCRIPTION_IS_COMPLETE类型分享的消息
    public static final String EVENTBUS_PRESCRIPTION_IS_COMPLETE = "eventbus_prescription_is_complete";
    // 用于标记EVENTBUS_END_WEBVIEW_DOCINFO类型分享的消息
    public static final String EVENTBUS_END_WEBVIEW_DOCINFO = "eventBus_end_webview_docinfo";
    // 用于标记EVENTBUS_REFRESH_WORKSPACE_DOC_INFO的消息
    public static final String EVENTBUS_REFRESH_WORKSPACE_DOC_INFO = "eventbus_refresh_workspace_doc_info";
    // 用于标记EVENTBUS_EVALUATE的消息
    public static final String EVENTBUS_EVALUATE = "eventbus_evaluate";
	// 用于标记EVENTBUS_NOTIFYCATION_IN的消息
    public static final String EVENTBUS_NOTIFYCATION_IN = "eventbus_notifycation_in";
    // 用于标记EVENTBUS_WORKSPACE_REFRESH_END_CONSULT的消息
    public static final String EVENTBUS_WORKSPACE_REFRESH_END_CONSULT = "eventbus_workspace_refresh_end_consult";
    /* ---------------------------------以上为EventBus的标记定义-------------------------------- */

    /* ----------------------------------- 以下为2.0请求的WebAPI用的路径----------------------------- */
	//生产环境url
		public static final String WEB_ADDRESS = "http://mobile.vendor.example";


    //项目编码
    public static final String PROJECTCODE = "tcm";

    //应用编码
    public static final int BIZCODE = 0;
    //发送短信验证码URL
    public static final String WEBAPI_SENDCODE = "/user/Sms/Send";
    //重置密码地址
    public static final String WEBAPI_FOTGETPWD = "/user/Doctor/ForGetPwd";
    //修改密码地址
    public static final String WEBAPI_MODFIYPWD = "/user/Doctor/ModfiyPwd";
    /*---------------------- 以下为用于打开h5页面的链接定义-----------------------*/
    //中医圈登录界面
    public static final String WEBPAGE_LOGIN = "/Home/Login";
    //中医圈免登录跳转到登录页面
    public static final String WEBPAGE_TO_LOGIN = "/home/login?relogin";
    //H5登录状态（用于中医圈登录界面的标记）
    public static final String H5_LOGIN_STATUS = "status";
    //H5登录状态之注册（用于中医圈登录界面的标记）
    public static final String H5_LOGIN_STATUS_REGISTER = "register";
    //H5登录状态之正常（用于中医圈登录界面的标记）
    public static final String H5_LOGIN_STATUS_NORMAL = "normal";
    //用于标记中医圈链接是需要在app打开，还是在浏览器打开
    public static final String WEBPAGE_NEED_NEW_FRAME = "target=_blank";
    //用于标记app打开的中医圈
    public static final String WEBPAGE_FROM_APP_NORMAL = "?IsFromApp=1";
    //用于标记app打开的中医圈
    public static final String WEBPAGE_FROM_APP_AND = "&IsFromApp=1";
    /*------------------注册------------------*/
    //注册接口，注册医生账号和环信账号
    public static final String WEBAPI_REGISTER = "/user/Doctor/Register";
    //注册环信账号
    public static final String WEBAPI_REGISTER_HX_ACCOUNT = "/im/TcmUser/Register";
    /*-----------------设置--------------------*/
    //修改头像
    public static final String WEBAPI_SET_IMAGE = "/user/img/upload";
    //选择图片的请求码
    public static final int REQUEST_IMAGE = 555;
    //选择图片的结果码
    public static final int RESULT_IMAGE = 555;
    //中医圈身份证头像页面
    public static final String WEBPAGE_HEAD_NOPASS = "/MyInfo/MyInfo/PersonalInfo";
    /**
     * Same path as WEBPAGE_HEAD_NOPASS with "Show" appended. WEBPAGE_HEAD_NOPASS itself equals
     * WEBPAGE_PERSONALINFO, so changing one of those two does not change the other.
     */
    public static final String WEBPAGE_HEAD_PASS = "/MyInfo/MyInfo/PersonalInfoShow";
    /*-----------------常见问题------------------*/
    //常见问题falg
    public static final String WEBPAGE_HELP = "/News/Announcement/list";
    /*-----------------问题反馈------------------*/
    //意见反馈，投诉咨询
    public static final String WEBAPI_SUGGESTION = "/user/Doctor/Feedback";
    /*-----------------服务协议-----------------*/
    //服务协议flag
    public static final String WEBPAGE_RULE = "/home/agreement";
    /*-----------------当前版本------------------*/
    //医生端图片地址
    public static final String WEBPAGE_2_DC_IMAGE = "/Content/Images/tcm_doctor.png";
    /*-----------------关于我们------------------*/
    //关于我们flag
    public static final String WEBPAGE_MORE_ABOUT = "/home/about";
    //文章页flag
    public static final String WEBPAGE_ARTICLE = "/news/article/list";
    /*-----------------用户信息------------------*/
    //个人信息页面
    public static final String WEBPAGE_PERSONALINFO = "/MyInfo/MyInfo/PersonalInfo";
    //中医圈个人头部（2.0上很小的用户信息部分）信息地址
    public static final String WEBPAGE_TWO = "/MyInfo/MyInfo/MyInfoCard";
    //查询个人信息url
    public static final String WEBAPI_DOCTOR_INFO = "/user/Doctor/GetAccountInfo?id=";
    /*-----------------我的账户------------------*/
    //中医圈账户flag
    public static final String WEBPAGE_MYRESULTINFO = "/MyInfo/MyInfo/MyResultInfo";
    //查询用户余额的url
    public static final String WEBAPI_GET_DOC_MONEY = "/user/Doctor/GetDoctorFeeInfo?doctorId=";
    //中医圈咨询计费页面
    public static final String WEBPAGE_DOCTORFEE = "/MyInfo/MyInfo/DoctorFee";
    /*-----------------结算记录------------------*/
    //中医圈结算记录flag
    public static final String WEBPAGE_FEERECORD = "/MyInfo/MyInfo/FeeRecord";
    /*-----------------邀请有礼------------------*/
    //中医圈邀请有礼flag
    public static final String WEBPAGE_INVITE_URL_PRE = "/Myinfo/Myinfo/Invite?InviteId=";
    //邀请链接后面需要跟的参数
    public static final String WEBPAGE_INVITE_URL_AFT = "&Inviter=";
    //中医圈查看邀请记录的flag
    public static final String WEBPAGE_INVITE_LIST_PRE = "/myinfo/myinfo/InviteLog?Inviter=";
    //查询邀请记录后需要传的参数
    public static final String WEBPAGE_INVITE_LIST_AFT = "&InviteId=";
    /*-----------------我的------------------*/
    //中医圈我的页面flag
    public static final String WEBPAGE_ME = "/myinfo/myinfo/index";
    /*-----------------收费------------------*/
    //中医圈收费页面flag
    public static final String WEBPAGE_FEE_URL = "/Medical/Medical/selectpaytype";
    /*-----------------------开具处方----------------------*/
    //中医圈问诊处方页面flag
    public static final String WEBPAGE_PRESCRIBE_URL = "/Prescription/Prescription/PrescriptionMedical/";
    //中医圈查看处方详情flag
    public static final String WEBPAGE_PRESCRIPTION_DETAIL_URL = "/Prescription/Prescription/PrescriptionDetail/";
    /*-----------------------修改处方----------------------*/
    //中医圈修改处方页面flag
    public static final String WEBPAGE_PRESCRIPTION_MODIFY_URL = "/Prescription/Prescription/PrescriptionMedicalFromRecall?pharmacyServieID=";
    /*-----------------------结束咨询----------------------*/
    //中医圈查看结束咨询的处方详情
    public static final String WEBPAGE_END_TREATMENT_URL = "/Consult/OverConsult/list";
    //结束咨询
    public static final String WEBAPI_END_CONSULT = "/inquiry/Consult/EndConsult";
    /*-----------------------医生咨询列表----------------------*/
    //获取医生的咨询列表
    public static final String WEBAPI_DOCTORCONSULT = "/inquiry/DoctorConsult/GetList";
    /*-----------------------查询咨询者健康指标----------------------*/
    //查看患者基本信息
    public static final String WEBAPI_CONSULT_INFO = "/user/Patient/GetAccountInfo?id=";
    //中医圈查看患者基本信息flag
    public static final String WEBPAGE_CONSULT_INFO = "/MyPatients/MyPatients/HeathIndex?upid=";
    /*-----------------收费------------------*/
    //中医圈查看收费计划flag
    public static final String WEBPAGE_CONSULTPLAN = "/MyInfo/MyInfo/ConsultPlan";
    /*------------------专门消息推送------------------*/
    //查询推送详情地址
    public static final String WEBAPI_GET_PUSH = "/Controllers/AppMessage/SelectMessage";
    /*------------------------复诊处方修改后将状态推给后台--------------------------*/
    public static final String WEBAPI_PAY_ATTENTION_SEND_STATUS_TO_BACKGROUND = "/inquiry/Consult/SetConsultPrescriptionFee";
    /*------------------------首次登录中医圈--------------------------*/
    //判断是否为首次登录flag
    public static final String FIRST_LOGIN_CYY = "first_login_cyy";
    /*------------------------我的社区--------------------------*/
    // 查看某一个医生后台是否是黑名单
    public static final String WEBAPI_GET_BLACK_LIST = "/User/Hx/IsBlackRelation?";
    // 把某一个医生加到后台黑名单
    public static final String WEBAPI_SET_ADD_TO_BLACK_LIST = "/User/Hx/AddBlackRelation";
    // 把某一个医生从后台黑名单中删除
    public static final String WEBAPI_SET_DELETE_FROM_BLACK_LIST = "/User/Hx/RemoveBlackRelation";

	/*----------------------------设置新消息声音/震动类型----------------------------------*/
    // 修改声音/震动方式
    public static final String WEBAPI_UPDATE_SOUND = "/User/Doctor/UpdateRingState";

	/*----------------------------查看处方状态----------------------------------*/
    // 调用web api 获取处方的状态
    public static final String WEBAPI_GET_PRESCRIPTION_STATUS = "/inquiry/Consult/GetConsultPayState?consultID=";

    /*-------------------------获取患者到期复诊的列表-----------------------------*/
    //调用web api 获取到期复诊的患者
    public static final String WEBAPI_GET_RECALL_LIST = "/inquiry/DoctorConsult/GetRecallList";
    /*-------------------------获取医生黑名单-----------------------------*/
    //调用web api 获取到医生的黑名单
    public static final String WEBAPI_GET_DOC_ALL_BLACK_LIST = "/User/Hx/GetBlackListByDoctorHxName?DoctorHxName=";
    /*-------------------------保存咨询记录（传递环信流水）-----------------------------*/
    //调用web api 保存咨询记录（传递环信流水）
    public static final String WEBAPI_SAVE_HX_CHAT = "/inquiry/Consult/AddChatReocrd";

    /*-------------------------保存群聊记录（传递环信流水）-----------------------------*/
    //调用web api 保存群聊记录（传递环信流水）
    public static final String WEBAPI_SAVE_HX_GROUP_CHAT = "/inquiry/Consult/AddChatGroupReocrd";

    /* ---------------------------------以上为2.0请求的WebAPI用的路径----------------------------- */

    /* ------------------------------------以下为自动登录-------------------------------------- */
    //自动登录标记
    public static final String AUTO_LOGIN = "auto_login";
    //自动登录存储账号的标记
    public static final String AUTO_LOGIN_ACCOUNT = "auto_login_account";
    //自动登录存储密码的标记
    public static final String AUTO_LOGIN_PASSWORD = "auto_login_password";
    //自动登录存储用户id的标记
    public static final String AUTO_LOGIN_USER_ID = "auto_login_user_id";
    //从EventBus中将账号取回的再次登录标记
    public static final String RECONNECT_LOGIN_ACCOUNT = "reconnect_login_account";
    //从EventBus中将密码取回的再次登录标记
    public static final String RECONNECT_LOGIN_PASSWORD = "reconnect_login_password";
    /* ------------------------------------以上为自动登录---------------------------------------- */

    /*-------------------------------存储在sp中用于标记是否打开过的三个页面状态------------------------*/
    //咨询部分有新消息
    public static final String IS_WORKSPCAE_FREE_FIND_NEW_MSG_USER_IN_THIS_LIST = "is_workspcae_free_find_new_msg_user_in_this_list";
    //收费部分有新消息
    public static final String IS_WORKSPCAE_PAY_FIND_NEW_MSG_USER_IN_THIS_LIST = "is_workspcae_pay_find_new_msg_user_in_this_list";
    //群组部分有新消息
    public static final String IS_WORKSPCAE_GROUP_FIND_NEW_MSG_USER_IN_THIS_LIST = "is_workspcae_group_find_new_msg_user_in_this_list";
    // 登录后是否允许播放第一条消息声音
    public static final String IS_ALLOWED_PLAY_FIRST_MSG_SOUND = "is_allowed_play_first_msg_sound";

    /* -------------------------------以下为广播的action定义-------------------------------------- */
    //新的环信消息
    public static final String NEW_NORMAL_HX_MESSAGE = "new_normal_hx_message&";
    //新的环信消息,群组的
    public static final String NEW_NORMAL_HX_MESSAGE_GROUP = "new_normal_hx_message_group&";
    //结束咨询的广播，更新两个界面；
    public static final String END_CONSULT_REFRESH = "end_consult_refresh&";
    //新的环信消息,服务数据
    public static final String NEW_CONSULT_HX_MESSAGE = "new_consult_hx_message&";
    //新的环信消息,服务群组
    public static final String NEW_GROUP_HX_MESSAGE = "new_group_hx_message&";
    //结束群组的广播，更新群组界面；
    public static final String END_GROUP_REFRESH = "end_group_refresh&";
    /* -------------------------------以上为广播的action定义-------------------------------------- */

    /* -------------------------------以下为上传满意度参数-------------------------------------- */
    //复诊
    public static final int RE_EXAMINATION = 4;
    /* -------------------------------以上为上传满意度参数-------------------------------------- */

    public static final String HOSPITAL_ID = "hospitalid";
    /**
     * Prefixes are joined to an id by concatenation, e.g. PAT_ID + "7" gives "pat_7".
     */
    public static final String PAT_ID = "pat_";
    /**
     * ACCOUNT_DOC and DOC_HX_ID both hold "doc_", so a string built from either cannot show which
     * constant produced it. Changing one without the other makes the two forms differ.
     */
    public static final String ACCOUNT_DOC = "doc_";
    public static final String DOC_HX_ID = "doc_";
    //反馈模块参数 投诉
    public static final int SUGGESTION_COMPLAIN = 1;
    //反馈模块参数 建议
    public static final int SUGGESTION_SUGGEST = 0;

    /* -------------------------------以下为成功状态-------------------------------------- */
    public static final int SUCCESS = 0;
    /* -------------------------------以上为成功状态-------------------------------------- */

    /* -------------------------------以下为处理完诊信息-------------------------------------- */
    //进入聊天前的红点标记
    public static final String RED_POINT_BEFORE_TO_CHAT = "red_point_before_to_chat";
    /* -------------------------------以上为处理完诊信息-------------------------------------- */

    /* -------------------------------以下为推送参数-------------------------------------- */
    // 推送需要参数
    public static final String CHANNELID = "channelId";
    // 推送需要参数
    public static final int PUSHID_CLIENTID_TCM_DOC = 30001;
    /* -------------------------------以上为推送参数-------------------------------------- */
    /* -------------------------------以下为咨询类型-------------------------------------- */
    //咨询类型 免费
    public static final int CONSULT_TYPE_FREE = 1;
    //咨询类型 收费
    public static final int CONSULT_TYPE_PAY = 2;
    //咨询类型 咨询团
    public static final int CONSULT_TYPE_GROUP = 3;
    //咨询状态 未使用
    public static final int CONSULT_STATE_NO_USING = 0;
    //咨询状态 使用中
    public static final int CONSULT_STATE_USING = 1;
    //用于传递的 从待摘服务形式
    public static final String CONSULT_TO_CHAT_WITCH_TYPE = "consult_to_chat_witch_type";
    //用于传递的 从待摘服务形式 免费
    public static final String TO_CHAT_TYPE_FREE = "to_chat_type_free";
    //用于传递的 从待摘服务形式 收费
    public static final String TO_CHAT_TYPE_PAY = "to_chat_type_pay";
    //用于传递的 从待摘服务形式 组
    public static final String TO_CHAT_TYPE_GROUP = "to_chat_type_group";
    //用于传递的 已经摘服务的形式
    public static final String CONSULT_BEAN_DATA = "consult_bean_data";
    /* -------------------------------以上为咨询类型-------------------------------------- */

    /* -------------------------------以下为标记是否获得过收费方式-------------------------------------- */
    //没有任何设置，即调用获取设置的接口返回null
    public static final int FEE_AND_TIME_NO_SET = 0;
    /* -------------------------------以上为标记是否获得过收费方式-------------------------------------- */

    /*-------------------用于标记处方缴费的情况----------------*/
    //会员未缴费
    public static final int MEMBER_NOT_PAY_THE_PRESCRIPTION = 0;
    //会员已经缴费
    public static final int MEMBER_PAY_THE_PRESCRIPTION = 1;

    /*------------------会员处方缴费标记----------------*/
    public static final String IS_MEMBER_PAY_PRESCRIPTION = "is_member_pay_prescription";

    /**
     * Shares the value 1 with MEMBER_PAY_THE_PRESCRIPTION, CONSULT_TYPE_FREE, CONSULT_STATE_USING,
     * IS_RING_ON and others, and REQUEST_IMAGE equals RESULT_IMAGE at 555. Codes from different
     * groups overlap, so a value is meaningful only against constants of its own group. Within the
     * sound settings, VOICE_03 (3) is VOICE_01 (1) plus VOICE_02 (2), matching its comment of
     * sound plus vibration.
     */
    public static final int MEMBER_HAS_PRESCRIPTION = 1;
    /* -------------------------------以下为重开整形-------------------------------------- */
    //是否开启了重开功能的标记
    public static final String ON_SPECIAL_MSG = "on_special_msg";
    //如果开启了，记录的不一样的整形值，就记录在sp里
    public static final String RECEIVE_NEW_MSG_BTN = "receive_new_msg_btn";


    /* -------------------------------以上为重开整形-------------------------------------- */
    //查看别人信息时，查看身份证是否通过
    public static final String MYSELF_STATUS_PASS = "通过认证";
    //查看别人信息时，查看身份证是否通过
    public static final String MYSELF_STATUS_NONE = "未认证";
    //查看别人信息时，查看身份证是否通过
    public static final String MYSELF_STATUS_ING = "认证中";
    //查看别人信息时，查看身份证是否通过
    public static final String MYSELF_STATUS_UNPASS = "未通过";
    //查看别人信息时，查看身份证是否通过
    public static final String MYSELF_STATUS_DISABLE = "已停用";
    /*------------------发送消息用-----------------------*/
    // 推送消息类型-消息
    public static final int BAIDU_PUSH_TYPE_MESSAGE = 2;
    // 推送消息类型-抢单
    public static final int BAIDU_PUSH_TYPE_ORDER = 1;
    //推送消息类型-评价
    public static final int BAIDU_PUSH_TYPE_EVALUATE = 3;
    // 推送消息类型-服务费发放
    public static final int BAIDU_PUSH_TYPE_PAY_FU = 998;
    //推送消息类型-服务费冲正
    public static final int BAIDU_PUSH_TYPE_PAY_CHU = 999;
    //推送消息类型-账号用户冻结
    public static final int BAIDU_PUSH_TYPE_FREEZEN = 1000;
    //新消息响铃开启
    public static final int IS_RING_ON = 1;
    //新消息响铃关闭
    public static final int IS_RING_OFF = 0;
    /*----------------------------设置新消息声音/震动类型----------------------------------*/
    // 声音和震动都没有
    public static final int VOICE_00 = 0;
    // 震动
    public static final int VOICE_01 = 1;
    // 声音
    public static final int VOICE_02 = 2;
    // 声音+震动
    public static final int VOICE_03 = 3;
    // 特殊默认带初始音效的新咨询信息
    public static final int VOICE_SPE_NEW_FIRST_MSG = 4;
    // 特殊默认带初始音效的新咨询
    public static final int VOICE_SPE_NEW_CALL = 5;

    /*----------------------传递过来的储存音频和震动设置的sp的key----------------------*/
    public static final String BASE_GET_LOCAL_CLASS_NAME = "base_get_local_class_name";

    /*-----------------------消息状态-------------------------*/
    // 推送消息状态-正常
    public static final int PUSH_MSG_STATUS_NORMAL = 0;
    // 推送消息状态-已删除
    public static final int PUSH_MSG_STATUS_DELETE = 1;
    /*-----------------收费类型：1 检查收费 2 处方收费-----------------*/
    // 检测费
    public static final int PAY_FOR_ITEM_MEAL = 1;
    // 处方费
    public static final int PAY_FOR_ITEM_PRESCRIPTION = 2;
    /*------升级相关------- */
    // 升级包业务编码
    public static final String UPDATEPACKAGEBIZCODE = "8";
    // 发布包升级文件下载FIR编码
    public static final String UPDATE_BIZECODE = "1-0-8-zh_CN";
    /**
     * The update codes are strings, unlike the int BIZCODE, so UPDATEPACKAGEBIZCODE is compared as
     * text: "8" differs from the int 8. The server constants below are full base addresses;
     * TRY_OUT_SERVER_URL carries a port, and SERVER_REQUEST_URL is a path meant to be appended to
     * a base.
     */
    public static final String UPDATE_FILEMIR = "TCM_Doctor_Update";

    /*-----------------demo端连接的测试/体验服务器地址-----------------*/
    public static final String TRY_OUT_SERVER_URL = "http://mobiledemo.vendor.example:1024";
    //服务器请求的url  .net的
    public static final String SERVER_REQUEST_URL = "/services/rpcservice.ashx";
    //测试服务器地址
    public static final String TEST_SERVER_URL = "http://wx.vendor.example";

}
