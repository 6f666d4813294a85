/* Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) EaseSmileUtils, handed on to the Hyphenate UI kit stand-in's. */
package com.easemob.easeui.utils;

import android.content.Context;
import android.text.Spannable;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return com.hyphenate.easeui.utils.EaseSmileUtils.getSmiledText(context, text);
    }
}
