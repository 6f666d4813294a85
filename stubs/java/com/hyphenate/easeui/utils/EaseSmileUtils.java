/* Stand-in for the chat UI kit's (EaseUI) EaseSmileUtils: the text as a Spannable (no emoji images). */
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        // Emoji codes stay plain text here, unlike EaseUI, which shows them as images.
        return new SpannableString(text == null ? "" : text);
    }
}
