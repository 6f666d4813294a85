/* Stand-in for the Hyphenate chat SDK's group manager: groups live on the chat service. */
package com.hyphenate.chat;

public class EMGroupManager {
    /** groups are kept by the chat service, and their messages come with the user's own */
    public void loadAllGroups() {
    }
}
