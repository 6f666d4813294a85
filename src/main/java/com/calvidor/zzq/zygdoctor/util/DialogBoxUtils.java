/*
 * Builds a titled two-button DialogBox from a ButtonTwoDialog and shows it at once. The button
 * labels come from the bean's pos and neg strings, and clicks go to the given listener.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.content.Context;
import android.view.View;

import com.calvidor.zzq.zygdoctor.bean.ButtonTwoDialog;
import com.calvidor.zzq.zygdoctor.view.DialogBox;

/**
 * 一些对话框的封装
 */

public class DialogBoxUtils {

    /**
     * 通用的带标题的两个按钮的dialog
     */
    public static void simpleTwoButtonDialogBox(Context context, final ButtonTwoDialog buttonTwoDialog, final DialogBox.OnStateListener onStateListener) {
        DialogBox mDialogBox = new DialogBox(context, 0);
        mDialogBox.setTitle(buttonTwoDialog.getTitle());
        mDialogBox.setMessage(buttonTwoDialog.getMessage());
        mDialogBox.getBtnPos().setText(buttonTwoDialog.getPos_string());
        mDialogBox.getBtnNeg().setText(buttonTwoDialog.getNeg_string());
        // Hides the DialogBox button selected by 2.
        mDialogBox.setBtnVisible(2, View.GONE);
        mDialogBox.getClickedState(onStateListener);
        // Turned off before show, so the setting is already in place when the dialog appears.
        mDialogBox.setCancelable(false);
        mDialogBox.show();
    }
}
