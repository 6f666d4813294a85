/* Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) extend menu: a row of buttons, one for each registered item. */
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class EaseChatExtendMenu extends LinearLayout {
    public interface EaseChatExtendMenuItemClickListener {
        void onClick(int itemId, View view);
    }

    public static class ChatMenuItemModel {
        String name;
        int image;
        int id;
        EaseChatExtendMenuItemClickListener clickListener;

        public void setName(String name) {
            this.name = name;
        }
    }

    private final List<ChatMenuItemModel> itemModels = new ArrayList<ChatMenuItemModel>();

    public EaseChatExtendMenu(Context context) {
        super(context);
    }

    /**
     * Registering is open only to this package here, through EaseChatInputMenu, unlike EaseUI,
     * where registerMenuItem is public.
     */
    void registerMenuItem(String name, int drawableRes, int itemId, EaseChatExtendMenuItemClickListener listener) {
        ChatMenuItemModel item = new ChatMenuItemModel();
        item.name = name;
        item.image = drawableRes;
        item.id = itemId;
        item.clickListener = listener;
        itemModels.add(item);
        refreshAdapter();
    }

    public List<ChatMenuItemModel> getExtendMenuList() {
        return itemModels;
    }

    /** shows the items as the list now holds them */
    public void refreshAdapter() {
        removeAllViews();
        for (final ChatMenuItemModel item : itemModels) {
            Button button = new Button(getContext());
            button.setText(item.name);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.image, 0, 0);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.clickListener.onClick(item.id, v);
                }
            });
            addView(button);
        }
    }
}
