/*
 * Stand-in for the EaseMob chat UI kit 2.x's (EaseUI) chat screen, on the EaseMob 2.x stand-ins
 * (so on the Hyphenate stand-in's chat service and user): the conversation with toChatUsername in
 * a message list, an input menu with an extend menu whose items subclasses register, and the
 * listener's hooks. Messages that arrive while it shows are shown and marked read. The chat
 * service carries text only, so a file or video is not sent.
 */
package com.easemob.easeui.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.R;
import com.easemob.easeui.widget.EaseChatExtendMenu;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.EaseChatMessageList;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;

import java.util.List;

public class EaseChatFragment extends Fragment {
    public interface EaseChatFragmentListener {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected EaseChatInputMenu inputMenu;
    protected EaseChatMessageList messageList;
    protected ClipboardManager clipboard;
    protected EMMessage contextMenuMessage;
    protected EaseChatExtendMenu.EaseChatExtendMenuItemClickListener extendMenuItemClickListener;
    private EaseChatFragmentListener chatFragmentListener;

    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<com.hyphenate.chat.EMMessage> messages) {
            // Any received message marks this conversation read and refreshes this list, whatever
            // conversation it belongs to, unlike EaseUI, which does so only for messages of this
            // chat and hands others to its notifier.
            conversation.markAllMessagesAsRead();
            messageList.refresh();
        }

        @Override
        public void onCmdMessageReceived(List<com.hyphenate.chat.EMMessage> messages) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        messageList = new EaseChatMessageList(getActivity());
        root.addView(messageList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatType = getArguments().getInt(EaseConstant.EXTRA_CHAT_TYPE, EaseConstant.CHATTYPE_SINGLE);
        toChatUsername = getArguments().getString(EaseConstant.EXTRA_USER_ID);
        clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        extendMenuItemClickListener = new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
            @Override
            public void onClick(int itemId, View view) {
                if (chatFragmentListener != null) {
                    // The hook's result is dropped because this stub has no built-in items, unlike
                    // EaseUI, which handles its camera, album and location items itself when the
                    // hook returns false.
                    chatFragmentListener.onExtendMenuItemClick(itemId, view);
                }
            }
        };
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }
        });
        setUpView();
    }

    public void setChatFragmentListener(EaseChatFragmentListener listener) {
        chatFragmentListener = listener;
    }

    protected void setUpView() {
        conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        conversation.markAllMessagesAsRead();
        messageList.init(toChatUsername, chatFragmentListener == null ? null : chatFragmentListener.onSetCustomChatRowProvider());
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageBubbleClick((EMMessage) parent.getItemAtPosition(position));
                }
            }
        });
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                contextMenuMessage = (EMMessage) parent.getItemAtPosition(position);
                if (chatFragmentListener != null) {
                    chatFragmentListener.onMessageBubbleLongClick(contextMenuMessage);
                }
                return true;
            }
        });
        registerExtendMenuItem();
        messageList.refresh();
    }

    /** subclasses register their extend menu items here */
    protected void registerExtendMenuItem() {
    }

    protected void sendTextMessage(String content) {
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendFileByUri(Uri uri) {
        Toast.makeText(getActivity(), "聊天服务只能发送文字", Toast.LENGTH_SHORT).show();
    }

    protected void sendVideoMessage(String videoPath, String thumbPath, int videoLength) {
        sendFileByUri(Uri.parse(videoPath));
    }

    protected void sendMessage(EMMessage message) {
        if (chatFragmentListener != null) {
            chatFragmentListener.onSetMessageAttributes(message);
        }
        try {
            EMChatManager.getInstance().sendMessage(message);
        } catch (EaseMobException e) {
            Toast.makeText(getActivity(), R.string.not_connect_to_server, Toast.LENGTH_SHORT).show();
        }
        messageList.refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
            messageList.refresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(messageListener);
    }

    public void onBackPressed() {
        getActivity().finish();
    }
}
