/*
 * Stand-in for the chat UI kit's (EaseUI) chat screen: the conversation with toChatUsername as a
 * list of rows (text rows, and the custom rows the helper's provider gives), an input box with a
 * send button that sends a text message, and an extend menu whose items subclasses register.
 * Messages that arrive while it shows are shown and marked read.
 */
package com.hyphenate.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.util.ArrayList;
import java.util.List;

public class EaseChatFragment extends Fragment implements EMMessageListener {
    /** what a subclass adds to the chat screen */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected ListView messageList;
    protected EditText inputView;
    protected LinearLayout extendMenu;
    protected EaseChatFragmentHelper chatFragmentHelper;
    protected EaseCustomChatRowProvider customChatRowProvider;
    protected final MessageAdapter adapter = new MessageAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_chat, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentArgs = getArguments();
        chatType = fragmentArgs.getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = fragmentArgs.getString(EaseConstant.EXTRA_USER_ID);
        View root = getView();
        messageList = (ListView) root.findViewById(R.id.message_list);
        inputView = (EditText) root.findViewById(R.id.et_sendmessage);
        extendMenu = (LinearLayout) root.findViewById(R.id.extend_menu);
        root.findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = inputView.getText().toString();
                if (!TextUtils.isEmpty(text.trim())) {
                    inputView.setText("");
                    sendTextMessage(text);
                }
            }
        });
        setUpView();
    }

    public void setChatFragmentListener(EaseChatFragmentHelper helper) {
        chatFragmentHelper = helper;
    }

    protected void setUpView() {
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername,
                EaseCommonUtils.getConversationType(chatType), true);
        conversation.markAllMessagesAsRead();
        if (chatFragmentHelper != null) {
            customChatRowProvider = chatFragmentHelper.onSetCustomChatRowProvider();
        }
        messageList.setAdapter(adapter);
        registerExtendMenuItem();
        refresh();
    }

    /** subclasses register their extend menu items here */
    protected void registerExtendMenuItem() {
    }

    public void registerExtendMenuItem(String name, int drawableRes, final int itemId) {
        Button item = new Button(getActivity());
        item.setText(name);
        item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatFragmentHelper != null) {
                    // The helper's return value is ignored in this stub, which has no built-in
                    // items, whereas the kit handles its own items, such as picture and location,
                    // when the helper returns false.
                    chatFragmentHelper.onExtendMenuItemClick(itemId, v);
                }
            }
        });
        extendMenu.addView(item);
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatType == EaseConstant.CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        refresh();
    }

    public void refresh() {
        adapter.messages = conversation.getAllMessages();
        adapter.notifyDataSetChanged();
        messageList.setSelection(adapter.getCount() - 1);
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            String id = message.getChatType() == EMMessage.ChatType.GroupChat ? message.getTo() : message.getFrom();
            // Messages for other conversations are skipped without a notification here, whereas
            // the kit's fragment passes them to the notifier.
            if (id.equals(toChatUsername)) {
                conversation.markMessageAsRead(message.getMsgId());
            }
        }
        refresh();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    /** the rows of the conversation */
    protected class MessageAdapter extends BaseAdapter {
        List<EMMessage> messages = new ArrayList<EMMessage>();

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
            return 2 + (customChatRowProvider == null ? 0 : customChatRowProvider.getCustomChatRowTypeCount());
        }

        @Override
        public int getItemViewType(int position) {
            EMMessage message = getItem(position);
            int custom = customChatRowProvider == null ? 0 : customChatRowProvider.getCustomChatRowType(message);
            return custom > 0 ? 1 + custom : message.direct() == EMMessage.Direct.RECEIVE ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = (EaseChatRow) convertView;
            if (row == null) {
                row = customChatRowProvider == null ? null : customChatRowProvider.getCustomChatRow(message, position, this);
                if (row == null) {
                    row = new EaseChatRowText(getActivity(), message, position, this);
                }
            }
            row.setUpView(message, position);
            return row;
        }
    }
}
