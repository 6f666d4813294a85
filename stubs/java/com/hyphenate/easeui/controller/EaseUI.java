/* Stand-in for the chat UI kit's (EaseUI) controller: holds the kit's notifier. */
package com.hyphenate.easeui.controller;

public class EaseUI {
    private static final EaseUI INSTANCE = new EaseUI();
    private final EaseNotifier notifier = new EaseNotifier();

    public static EaseUI getInstance() {
        return INSTANCE;
    }

    public EaseNotifier getNotifier() {
        return notifier;
    }
}
