package com.calvidor.zzq.zygdoctor.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.calvidor.zzq.zygdoctor.R;

/**
 * 假退出对话框：应用转到后台，复选框为“继续接收新消息提醒”
 */
public class DialogBoxSpecialExit extends DialogBox {
    private final CheckBox checkBox;

    public DialogBoxSpecialExit(Context context, int type) {
        super(context, type);
        View content = View.inflate(context, R.layout.dialog_special_exit_content, null);
        // The checkbox is looked up in the inflated content before that content is attached under
        // contentView.
        checkBox = (CheckBox) content.findViewById(R.id.cb_no_show);
        contentView.addView(content);
    }

    /**
     * checked is unboxed, so it must not be null.
     */
    public void setCheckBoxStatus(Boolean checked) {
        checkBox.setChecked(checked);
    }

    public Boolean getCheckBoxStatus() {
        return checkBox.isChecked();
    }
}
