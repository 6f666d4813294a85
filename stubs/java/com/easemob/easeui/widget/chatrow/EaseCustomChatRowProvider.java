/* Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) provider of custom message rows. */
package com.easemob.easeui.widget.chatrow;

import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public interface EaseCustomChatRowProvider {
    int getCustomChatRowTypeCount();

    /** the row type for a message, from 1 to the count; 0 when the message has no custom row */
    int getCustomChatRowType(EMMessage message);

    EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter);
}
