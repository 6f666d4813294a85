/*
 * Stand-in for the EaseMob chat SDK 2.x's EMMessage, on the Hyphenate stand-in: it wraps a
 * Hyphenate message, which the Hyphenate chat manager sends and keeps. A chat room message goes
 * out as a group message. As a Parcelable it carries its conversation and id, and is found again
 * in the Hyphenate chat manager.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.easemob.exceptions.EaseMobException;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation.EMConversationType;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.exceptions.HyphenateException;

public class EMMessage implements Parcelable {
    public enum Type {TXT, CMD}

    public enum Direct {SEND, RECEIVE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    final com.hyphenate.chat.EMMessage message;
    public Direct direct;
    public Status status;

    EMMessage(com.hyphenate.chat.EMMessage message) {
        this.message = message;
        direct = Direct.valueOf(message.direct().name());
        // Status is copied once here, so this wrapper's field stays as it was after a send, unlike
        // EaseMob, where sending sets the message's own status.
        status = Status.valueOf(message.status().name());
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(com.hyphenate.chat.EMMessage.createSendMessage(com.hyphenate.chat.EMMessage.Type.valueOf(type.name())));
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(com.hyphenate.chat.EMMessage.createReceiveMessage(com.hyphenate.chat.EMMessage.Type.valueOf(type.name())));
    }

    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(com.hyphenate.chat.EMMessage.createTxtSendMessage(content, username));
    }

    public Type getType() {
        return Type.valueOf(message.getType().name());
    }

    /**
     * Any body other than a TextMessageBody is dropped in this stub, unlike EaseMob, which keeps
     * image, voice and other bodies.
     */
    public void addBody(MessageBody body) {
        if (body instanceof TextMessageBody) {
            message.addBody(new EMTextMessageBody(((TextMessageBody) body).getMessage()));
        }
    }

    public MessageBody getBody() {
        return message.getBody() instanceof EMTextMessageBody
                ? new TextMessageBody(((EMTextMessageBody) message.getBody()).getMessage()) : null;
    }

    public void setChatType(ChatType chatType) {
        message.setChatType(chatType == ChatType.Chat ? com.hyphenate.chat.EMMessage.ChatType.Chat
                : com.hyphenate.chat.EMMessage.ChatType.GroupChat);
    }

    /** the user or group the message goes to */
    public void setReceipt(String username) {
        message.setTo(username);
    }

    public String getMsgId() {
        return message.getMsgId();
    }

    public long getMsgTime() {
        return message.getMsgTime();
    }

    public void setAttribute(String key, String value) {
        message.setAttribute(key, value);
    }

    public void setAttribute(String key, boolean value) {
        message.setAttribute(key, value);
    }

    public String getStringAttribute(String key) throws EaseMobException {
        try {
            return message.getStringAttribute(key);
        } catch (HyphenateException e) {
            throw new EaseMobException(e.getMessage());
        }
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        return message.getBooleanAttribute(key, defaultValue);
    }

    private String conversationId() {
        return message.getChatType() == com.hyphenate.chat.EMMessage.ChatType.GroupChat
                || message.direct() == com.hyphenate.chat.EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationId());
        dest.writeString(message.getChatType().name());
        dest.writeString(getMsgId());
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel source) {
            String conversation = source.readString();
            EMConversationType type = "GroupChat".equals(source.readString()) ? EMConversationType.GroupChat : EMConversationType.Chat;
            com.hyphenate.chat.EMMessage message = EMClient.getInstance().chatManager()
                    .getConversation(conversation, type, true).getMessage(source.readString());
            // A message the Hyphenate chat manager no longer holds comes back as null, unlike
            // EaseMob, whose parcel carries the whole message.
            return message == null ? null : new EMMessage(message);
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
