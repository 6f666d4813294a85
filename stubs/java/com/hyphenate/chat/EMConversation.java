/* Stand-in for the Hyphenate chat SDK's EMConversation: the messages with one user or group. */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    public enum EMConversationType {Chat, GroupChat}

    final List<EMMessage> messages = new ArrayList<EMMessage>();

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.isUnread()) {
                count++;
            }
        }
        return count;
    }

    /** marks every message read, and tells the chat service */
    public void markAllMessagesAsRead() {
        for (EMMessage message : getAllMessages()) {
            // Unlike the SDK, whose mark-as-read changes only the local unread flag, each message
            // marked here also sends a read ack to the service.
            markMessageAsRead(message.getMsgId());
        }
    }

    public void markMessageAsRead(String msgId) {
        EMMessage message = getMessage(msgId);
        if (message != null && message.isUnread()) {
            message.setUnread(false);
            EMClient.getInstance().chatManager().sendReadAck(message);
        }
    }

    public synchronized void removeMessage(String msgId) {
        messages.remove(getMessage(msgId));
    }

    public synchronized void clearAllMessages() {
        messages.clear();
    }

    public void appendMessage(EMMessage message) {
        add(message);
    }

    public synchronized EMMessage getMessage(String msgId) {
        for (EMMessage message : messages) {
            if (message.getMsgId().equals(msgId)) {
                return message;
            }
        }
        return null;
    }

    synchronized boolean add(EMMessage message) {
        if (getMessage(message.getMsgId()) != null) {
            return false;
        }
        messages.add(message);
        return true;
    }
}
