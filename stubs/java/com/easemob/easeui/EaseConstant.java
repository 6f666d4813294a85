/* Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) constants: the chat screen's argument keys and chat type. */
package com.easemob.easeui;

public class EaseConstant {
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_CHAT_TYPE = "chatType";
    public static final int CHATTYPE_SINGLE = 1;
}
