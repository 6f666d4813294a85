/*
 * Wraps the Hyphenate chat client: init registers one message listener, and each incoming chat
 * message is sorted by its extension attributes into an EventBus string event. The event's suffix
 * is the group id or the sender name, and some branches also play an alert through CommonTools.
 * The class also holds the current chat user name and a profile manager that copies the doctor's
 * name from the local database into the chat nickname. init must run before messages arrive, since
 * onNewMessage uses the stored application context.
 */
package com.calvidor.zzq.zygdoctor;

import android.content.Context;

import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.easemob.chatuidemo.domain.RobotUser;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.litepal.crud.DataSupport;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * 聊天服务的初始化与当前用户；收到的消息转为工作台列表的EventBus事件，并按设置提示声音和通知
 */
public class DemoHelper {
    /**
     * A private message counts as a new consultation if any of these attributes equals "1".
     */
    private static final String[] START_CONSULT_ATTRIBUTES = {"PayStartMsgStartConsult", "FreeStartMsgStartConsult",
            "FreeLastStartMsgStartConsult", "RePayStartMsgStartConsult", "ReFreeStartMsgStartConsult", "ReFreeLastStartMsgStartConsult"};
    private static DemoHelper instance;
    /**
     * Set in init; the application context is kept so the singleton holds no activity.
     */
    private Context appContext;
    private String currentUserName;
    private final UserProfileManager userProfileManager = new UserProfileManager();

    public static synchronized DemoHelper getInstance() {
        if (instance == null) {
            instance = new DemoHelper();
        }
        return instance;
    }

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                onNewMessage(message);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }
    };

    public void init(Context context) {
        appContext = context.getApplicationContext();
        EMClient.getInstance().init(appContext);
        // Removing first keeps a repeated init from registering the same listener twice.
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }

    /** 列表收到事件后刷新，发消息的患者在列表中时由工作台提示；新咨询和通话另有特殊提示音 */
    private void onNewMessage(EMMessage message) {
        // Checks run in this order, so a group message never reaches the consult checks, and a
        // start-consult flag wins over AllEndConsult. E.g. a single chat from p1 with
        // FreeStartMsgStartConsult="1" posts NEW_CONSULT_HX_MESSAGE + "p1" and plays the
        // first-receive alert.
        if (message.getChatType() == EMMessage.ChatType.GroupChat) {
            EventBus.getDefault().post(CommonConstants.NEW_NORMAL_HX_MESSAGE_GROUP + message.getTo());
        } else if (isStartConsult(message)) {
            EventBus.getDefault().post(CommonConstants.NEW_CONSULT_HX_MESSAGE + message.getFrom());
            CommonTools.newFirstReceive(appContext);
        } else if ("1".equals(message.getStringAttribute("AllEndConsult", "0"))) {
            EventBus.getDefault().post(CommonConstants.END_CONSULT_REFRESH + message.getFrom());
        } else {
            EventBus.getDefault().post(CommonConstants.NEW_NORMAL_HX_MESSAGE + message.getFrom());
            // Only plain private messages are checked for the call flags; both default to false
            // when absent.
            if (message.getBooleanAttribute("is_voice_call", false) || message.getBooleanAttribute("is_video_call", false)) {
                CommonTools.newCallReceive(appContext);
            }
        }
    }

    private static boolean isStartConsult(EMMessage message) {
        for (String attribute : START_CONSULT_ATTRIBUTES) {
            // A missing attribute reads as "0", so it never matches.
            if ("1".equals(message.getStringAttribute(attribute, "0"))) {
                return true;
            }
        }
        return false;
    }

    public void setCurrentUserName(String hxUserName) {
        currentUserName = hxUserName;
    }

    public String getCurrentUserName() {
        return currentUserName;
    }

    /** 机器人用户，以环信用户名为键；本应用的聊天对象没有机器人 */
    public Map<String, RobotUser> getRobotList() {
        // Always an empty, unmodifiable map.
        return Collections.emptyMap();
    }

    public UserProfileManager getUserProfileManager() {
        return userProfileManager;
    }

    /**
     * 当前用户的资料：聊天昵称取医生的姓名
     */
    public static class UserProfileManager {
        /**
         * Reads the first UserInfo row off the main thread; with no row or no member name, the
         * nickname stays as it was.
         */
        public void asyncGetCurrentUserInfo() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
                    if (userInfo != null && userInfo.getMemberName() != null) {
                        ZygMainApplication.currentUserNick = userInfo.getMemberName();
                        EMClient.getInstance().updateCurrentUserNick(userInfo.getMemberName());
                    }
                }
            }).start();
        }
    }
}
