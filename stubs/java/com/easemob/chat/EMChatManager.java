/*
 * Stand-in for the EaseMob chat SDK 2.x's chat manager: the logged-in user's conversations and
 * sending, handed on to the Hyphenate stand-in (same chat service, same user).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.hyphenate.chat.EMClient;

public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /** the conversation with a user, made when there is none */
    public EMConversation getConversation(String username) {
        return new EMConversation(EMClient.getInstance().chatManager()
                .getConversation(username, com.hyphenate.chat.EMConversation.EMConversationType.Chat, true));
    }

    /**
     * Means logged in before here, unlike the SDK's live server connection.
     */
    public boolean isConnected() {
        return EMClient.getInstance().isLoggedInBefore();
    }

    public void sendMessage(EMMessage message) throws EaseMobException {
        if (!isConnected()) {
            throw new EaseMobException("not logged in");
        }
        EMClient.getInstance().chatManager().sendMessage(message.message);
    }
}
