/*
 * Stand-in for the EaseMob chat SDK 2.x's contact manager: the logged-in user's blacklist, kept
 * here for each user (the chat service stand-in has no contacts).
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;
import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMContactManager {
    private static final EMContactManager INSTANCE = new EMContactManager();
    /**
     * These blacklists live only in this map and are lost when the process ends, unlike EaseMob,
     * which keeps the blacklist on its server.
     */
    private final Map<String, Set<String>> blackLists = new HashMap<String, Set<String>>();

    public static EMContactManager getInstance() {
        return INSTANCE;
    }

    private synchronized Set<String> blackList() throws EaseMobException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        if (!blackLists.containsKey(user)) {
            blackLists.put(user, new LinkedHashSet<String>());
        }
        return blackLists.get(user);
    }

    public synchronized void addUserToBlackList(String username, boolean both) throws EaseMobException {
        blackList().add(username);
    }

    public synchronized void deleteUserFromBlackList(String username) throws EaseMobException {
        blackList().remove(username);
    }

    public synchronized List<String> getBlackListUsernames() {
        try {
            return new ArrayList<String>(blackList());
        } catch (EaseMobException e) {
            return new ArrayList<String>();
        }
    }
}
