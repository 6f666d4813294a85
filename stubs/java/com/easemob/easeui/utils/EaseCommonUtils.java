/* Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) EaseCommonUtils: a message's digest. */
package com.easemob.easeui.utils;

import android.content.Context;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

public class EaseCommonUtils {
    /** the text a list shows for a message */
    public static String getMessageDigest(EMMessage message, Context context) {
        return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "";
    }
}
