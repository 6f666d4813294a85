package com.calvidor.zzq.zygdoctor.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

/**
 * 设置在线/离线状态的弹出窗，当前状态打勾，选择后保存在设置"doctor_online"中
 */
public class DoctorOnlinePopupWindow extends PopupWindow {
    public static final String KEY_ONLINE = "doctor_online";
    private final Activity mActivity;
    private final View onlineTag;
    private final View offlineTag;

    public DoctorOnlinePopupWindow(Activity activity) {
        // The last argument makes the window focusable.
        super(View.inflate(activity, R.layout.popup_window_doc_online, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mActivity = activity;
        View content = getContentView();
        onlineTag = content.findViewById(R.id.iv_online_tag);
        offlineTag = content.findViewById(R.id.iv_offline_tag);
        content.findViewById(R.id.layout_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(true);
            }
        });
        content.findViewById(R.id.layout_offline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(false);
            }
        });
        // Outside touches dismiss the window only when a background is set, so a transparent one
        // is used.
        setBackgroundDrawable(new ColorDrawable(0));
        // A tap outside the window closes it without changing the saved state.
        setOutsideTouchable(true);
        // Shows online when nothing has been saved yet. The cast expects a Boolean back when the
        // default is a Boolean.
        showState((Boolean) SharedPreferencesUtils.get(activity, KEY_ONLINE, true));
    }

    private void showState(boolean online) {
        onlineTag.setVisibility(online ? View.VISIBLE : View.INVISIBLE);
        offlineTag.setVisibility(online ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Saves before the ticks change and the window closes, so the choice persists after dismissal.
     */
    private void choose(boolean online) {
        SharedPreferencesUtils.put(mActivity, KEY_ONLINE, online);
        showState(online);
        dismiss();
    }

    /** 显示在点击的图标下方 */
    public void setPopupWindowLocation(View anchor) {
        showAsDropDown(anchor);
    }
}
