/*
 * Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) message list: the conversation's messages,
 * as the custom row provider's rows or as plain text rows (sent ones on the right).
 */
package com.easemob.easeui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatMessageList extends ListView {
    private final MessageAdapter adapter = new MessageAdapter();
    private EMConversation conversation;
    private EaseCustomChatRowProvider customChatRowProvider;

    public EaseChatMessageList(Context context) {
        super(context);
        setDivider(null);
    }

    public void init(String toChatUsername, EaseCustomChatRowProvider customChatRowProvider) {
        // This init takes no chat type, unlike EaseUI's, which also takes one and uses it to open
        // a group conversation.
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        this.customChatRowProvider = customChatRowProvider;
        setAdapter(adapter);
    }

    public BaseAdapter getMessageAdapter() {
        return adapter;
    }

    /** reloads the messages and shows the last one */
    public void refresh() {
        // The list reloads at once on the calling thread, unlike EaseUI, which posts the refresh
        // to a handler.
        adapter.notifyDataSetChanged();
        setSelection(adapter.getCount() - 1);
    }

    private class MessageAdapter extends BaseAdapter {
        private List<EMMessage> messages = new ArrayList<EMMessage>();

        @Override
        public void notifyDataSetChanged() {
            messages = conversation.getAllMessages();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public EMMessage getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 1 + (customChatRowProvider == null ? 0 : customChatRowProvider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            return customChatRowProvider == null ? 0 : customChatRowProvider.getCustomChatRowType(getItem(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            if (getItemViewType(position) > 0) {
                EaseChatRow row = convertView != null ? (EaseChatRow) convertView
                        : customChatRowProvider.getCustomChatRow(message, position, this);
                row.setUpView(message, position);
                return row;
            }
            TextView row = convertView != null ? (TextView) convertView : new TextView(getContext());
            row.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
            row.setPadding(16, 16, 16, 16);
            row.setText(EaseSmileUtils.getSmiledText(getContext(), EaseCommonUtils.getMessageDigest(message, getContext())));
            return row;
        }
    }
}
