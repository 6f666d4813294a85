/*
 * Builds the dialog from one inflated layout whose three buttons are stored in the order of
 * BUTTON_NAMES. The constructor gives every button a handler that dismisses the dialog and reports
 * the button name to the current listener; setButtons replaces those handlers on the buttons it
 * shows. The type only controls whether the message view is shown.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.R;

import java.util.HashMap;

/**
 * 通用对话框：type 0为标题、消息和按钮；type 1为setButtons给出的内容和按钮。
 * 按钮以"PositiveButton"、"NegativeButton"、"NeutralButton"（序号0、1、2）区分，点击后对话框先关闭，再交给OnStateListener；
 * setButtons给出的按钮用各自的监听。
 */
public class DialogBox extends Dialog {
    public static final String[] BUTTON_NAMES = {"PositiveButton", "NegativeButton", "NeutralButton"};

    public interface OnStateListener {
        void OnClick(String clickedButton);
    }

    /** type 1的按钮 */
    public static class Btn {
        public String text;
        public int resourceId;
        public View.OnClickListener onClickListener;
    }

    private final TextView titleView;
    private final TextView messageView;
    protected final FrameLayout contentView;
    private final Button[] buttons = new Button[3];
    private OnStateListener onStateListener;

    public DialogBox(Context context, int type) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = (LinearLayout) View.inflate(context, R.layout.dialog_box, null);
        titleView = (TextView) root.findViewById(R.id.title);
        messageView = (TextView) root.findViewById(R.id.message);
        contentView = (FrameLayout) root.findViewById(R.id.content_container);
        // Indices match BUTTON_NAMES: 0 is btn_ok, 1 is btn_cancel, 2 is btn_more.
        int[] ids = {R.id.btn_ok, R.id.btn_cancel, R.id.btn_more};
        for (int i = 0; i < buttons.length; i++) {
            // Copied into a final local so each handler captures its own name.
            final String name = BUTTON_NAMES[i];
            buttons[i] = (Button) root.findViewById(ids[i]);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // The listener field is read at click time, so getClickedState may be called
                    // after the dialog is shown.
                    if (onStateListener != null) {
                        onStateListener.OnClick(name);
                    }
                }
            });
        }
        // Any type other than 0 hides the message, not only type 1.
        messageView.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
        setContentView(root);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void getClickedState(OnStateListener listener) {
        onStateListener = listener;
    }

    /**
     * which is a BUTTON_NAMES index from 0 to 2; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public void setBtnVisible(int which, int visibility) {
        buttons[which].setVisibility(visibility);
    }

    public Button getBtnPos() {
        return buttons[0];
    }

    public Button getBtnNeg() {
        return buttons[1];
    }

    /** type 1：放入内容，并用map的键选择按钮，未给出的按钮隐藏 */
    public void setButtons(View content, HashMap<String, Btn> btns) {
        // The previous content is removed, so repeated calls hold just one view.
        contentView.removeAllViews();
        contentView.addView(content);
        for (int i = 0; i < buttons.length; i++) {
            Btn btn = btns.get(BUTTON_NAMES[i]);
            buttons[i].setVisibility(btn == null ? View.GONE : View.VISIBLE);
            if (btn != null) {
                buttons[i].setText(btn.text);
                // A resourceId of 0 keeps the button's current background.
                if (btn.resourceId != 0) {
                    buttons[i].setBackgroundResource(btn.resourceId);
                }
                // This replaces the dismiss-and-report handler, so these buttons neither close the
                // dialog nor reach OnStateListener unless their own listener does so.
                buttons[i].setOnClickListener(btn.onClickListener);
            }
        }
    }

    public void Close() {
        dismiss();
    }
}
