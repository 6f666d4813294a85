/* Stand-in for the EaseMob chat SDK 2.x's EMConversation, on the Hyphenate stand-in's conversation. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final com.hyphenate.chat.EMConversation conversation;

    EMConversation(com.hyphenate.chat.EMConversation conversation) {
        this.conversation = conversation;
    }

    public List<EMMessage> getAllMessages() {
        List<EMMessage> messages = new ArrayList<EMMessage>();
        for (com.hyphenate.chat.EMMessage message : conversation.getAllMessages()) {
            messages.add(new EMMessage(message));
        }
        return messages;
    }

    public EMMessage getMessage(int position) {
        // This stub only reads the message, unlike EaseMob, where getMessage(int) also marks that
        // message as read.
        return new EMMessage(conversation.getAllMessages().get(position));
    }

    public EMMessage getLastMessage() {
        com.hyphenate.chat.EMMessage last = conversation.getLastMessage();
        return last == null ? null : new EMMessage(last);
    }

    public int getMsgCount() {
        return conversation.getAllMessages().size();
    }

    public int getUnreadMsgCount() {
        return conversation.getUnreadMsgCount();
    }

    public void markAllMessagesAsRead() {
        conversation.markAllMessagesAsRead();
    }

    public void addMessage(EMMessage message) {
        conversation.appendMessage(message.message);
    }

    public void removeMessage(String msgId) {
        conversation.removeMessage(msgId);
    }

    public void clear() {
        conversation.clearAllMessages();
    }
}
