/*
 * Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) input menu: a text box with a send button,
 * and a "+" button that opens and closes the extend menu below them.
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easemob.easeui.R;

public class EaseChatInputMenu extends LinearLayout {
    public interface ChatInputMenuListener {
        void onSendMessage(String content);
    }

    private final EaseChatExtendMenu extendMenu;
    private ChatInputMenuListener listener;

    public EaseChatInputMenu(Context context) {
        // The menu is fully built in this constructor, unlike EaseUI, where init must be called
        // before the input menu is used.
        super(context);
        setOrientation(VERTICAL);
        LinearLayout primaryMenu = new LinearLayout(context);
        final EditText input = new EditText(context);
        primaryMenu.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button more = new Button(context);
        more.setText("+");
        primaryMenu.addView(more);
        Button send = new Button(context);
        send.setText(R.string.send);
        primaryMenu.addView(send);
        addView(primaryMenu);
        extendMenu = new EaseChatExtendMenu(context);
        extendMenu.setVisibility(GONE);
        addView(extendMenu);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = input.getText().toString();
                if (listener != null && !TextUtils.isEmpty(content.trim())) {
                    input.setText("");
                    listener.onSendMessage(content);
                }
            }
        });
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId,
                                       EaseChatExtendMenu.EaseChatExtendMenuItemClickListener listener) {
        extendMenu.registerMenuItem(getContext().getString(nameRes), drawableRes, itemId, listener);
    }

    public EaseChatExtendMenu getExtendMenu() {
        return extendMenu;
    }

    public void hideExtendMenuContainer() {
        extendMenu.setVisibility(GONE);
    }
}
