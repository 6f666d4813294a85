/*
 * Stand-in for the Hyphenate chat SDK's chat manager: the logged-in user's conversations, built
 * from the chat service's messages; sending, read acks, and the listeners told of new messages
 * (on the main thread).
 */
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    /**
     * Conversations live only in memory here, are filled from the chat service and are emptied at
     * logout, whereas the SDK keeps them in a local database.
     */
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastSeq;

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public synchronized EMConversation getConversation(String id) {
        return conversations.get(id);
    }

    /**
     * The type argument is ignored in this stub, and a conversation records no type, unlike the
     * SDK's, which keeps the type it was created with.
     */
    public synchronized EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(id);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation();
            conversations.put(id, conversation);
        }
        return conversation;
    }

    /**
     * The deleteMessages flag is ignored here, so the conversation is dropped from memory either
     * way, whereas the SDK also deletes the stored messages only when the flag is true.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        return conversations.remove(id) != null;
    }

    /** the conversations are loaded from the chat service when the user logs in */
    public void loadAllConversations() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(final EMMessage message) {
        message.setFrom(client.getCurrentUser());
        message.setStatus(EMMessage.Status.INPROGRESS);
        conversationOf(message).add(message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject answer = client.call("POST", "/messages", toJson(message));
                    message.setMsgTime(answer.getLongValue("time"));
                    message.setStatus(EMMessage.Status.SUCCESS);
                    if (message.callback != null) {
                        message.callback.onSuccess();
                    }
                } catch (IOException e) {
                    message.setStatus(EMMessage.Status.FAIL);
                    if (message.callback != null) {
                        message.callback.onError(300, e.getMessage());
                    }
                }
            }
        }).start();
    }

    /** tells the chat service that the message was read; the ack goes out in the background */
    public void ackMessageRead(String to, final String msgId) throws HyphenateException {
        if (!client.isLoggedInBefore()) {
            throw new HyphenateException(201, "not logged in");
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("msgId", msgId);
                    client.call("POST", "/acks", body);
                } catch (IOException e) {
                    // the message stays unread on the service
                }
            }
        }).start();
    }

    void sendReadAck(EMMessage message) {
        try {
            ackMessageRead(message.getFrom(), message.getMsgId());
        } catch (HyphenateException e) {
            // read while logged out: only the local mark changes
        }
    }

    synchronized void clear() {
        conversations.clear();
        lastSeq = 0;
    }

    /** fetches the messages the service has for the user since the last fetch */
    void sync(boolean notify) throws IOException {
        JSONObject answer = client.call("GET", "/messages?since=" + lastSeq, null);
        JSONArray list = answer.getJSONArray("messages");
        final List<EMMessage> received = new ArrayList<EMMessage>();
        final List<EMMessage> commands = new ArrayList<EMMessage>();
        synchronized (this) {
            for (int i = 0; list != null && i < list.size(); i++) {
                JSONObject json = list.getJSONObject(i);
                lastSeq = Math.max(lastSeq, json.getLongValue("seq"));
                EMMessage message = fromJson(json);
                if (message.direct() == EMMessage.Direct.SEND && message.getType() == EMMessage.Type.CMD) {
                    continue;
                }
                if (message.getType() == EMMessage.Type.CMD) {
                    commands.add(message);
                } else if (conversationOf(message).add(message) && message.direct() == EMMessage.Direct.RECEIVE) {
                    received.add(message);
                }
            }
        }
        if (notify && (!received.isEmpty() || !commands.isEmpty())) {
            // Listeners are called on the main thread in this stub, while the SDK calls them on
            // its own worker thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (EMMessageListener listener : listeners) {
                        if (!received.isEmpty()) listener.onMessageReceived(received);
                        if (!commands.isEmpty()) listener.onCmdMessageReceived(commands);
                    }
                }
            });
        }
    }

    private EMConversation conversationOf(EMMessage message) {
        boolean group = message.getChatType() == EMMessage.ChatType.GroupChat;
        String id = group || message.direct() == EMMessage.Direct.SEND ? message.getTo() : message.getFrom();
        return getConversation(id, group ? EMConversation.EMConversationType.GroupChat : EMConversation.EMConversationType.Chat, true);
    }

    static JSONObject toJson(EMMessage message) {
        JSONObject json = new JSONObject();
        json.put("msgId", message.getMsgId());
        json.put("to", message.getTo());
        json.put("chatType", message.getChatType().name());
        json.put("type", message.getType().name());
        if (message.getBody() instanceof EMTextMessageBody) {
            json.put("text", ((EMTextMessageBody) message.getBody()).getMessage());
        } else if (message.getBody() instanceof EMCmdMessageBody) {
            json.put("action", ((EMCmdMessageBody) message.getBody()).action());
        }
        json.put("attributes", new JSONObject(message.attributes));
        return json;
    }

    private EMMessage fromJson(JSONObject json) {
        boolean mine = json.getString("from").equals(client.getCurrentUser());
        EMMessage message = new EMMessage(EMMessage.Type.valueOf(json.getString("type")),
                mine ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE);
        message.setMsgId(json.getString("msgId"));
        message.setFrom(json.getString("from"));
        message.setTo(json.getString("to"));
        message.setChatType(EMMessage.ChatType.valueOf(json.getString("chatType")));
        message.setMsgTime(json.getLongValue("time"));
        message.setStatus(EMMessage.Status.SUCCESS);
        message.setUnread(!mine && !json.getBooleanValue("read"));
        message.setAcked(!mine && json.getBooleanValue("read"));
        message.addBody(message.getType() == EMMessage.Type.CMD
                ? new EMCmdMessageBody(json.getString("action")) : new EMTextMessageBody(json.getString("text")));
        JSONObject attributes = json.getJSONObject("attributes");
        if (attributes != null) {
            message.attributes.putAll(attributes);
        }
        return message;
    }
}
