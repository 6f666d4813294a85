/*
 * Stand-in for the chat UI kit's (EaseUI) notifier: the new-message notifications are the
 * module's NotificationUtils; reset clears them and their count.
 */
package com.hyphenate.easeui.controller;

import com.hyphenate.easeui.myutils.NotificationUtils;

public class EaseNotifier {
    public void reset() {
        NotificationUtils.getInstance().reset();
    }
}
