/*
 * Stand-in for the chat UI kit's (EaseUI) EaseChatRow: one message row, inflated and bound by
 * the subclass's hooks, with the sender, time, send progress and failure views its layout holds.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;

public abstract class EaseChatRow extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected TextView usernickView;
    protected View bubbleLayout;
    protected ProgressBar progressBar;
    protected ImageView statusView;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        inflater = LayoutInflater.from(context);
        onInflatView();
        timeStampView = (TextView) findViewById(R.id.timestamp);
        userAvatarView = (ImageView) findViewById(R.id.iv_userhead);
        usernickView = (TextView) findViewById(R.id.tv_userid);
        bubbleLayout = findViewById(R.id.bubble);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        statusView = (ImageView) findViewById(R.id.msg_status);
        onFindViewById();
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBubbleClick();
                }
            });
        }
    }

    /** binds the row to a message */
    public void setUpView(EMMessage message, int position) {
        this.message = message;
        this.position = position;
        onSetUpView();
    }

    /**
     * Unlike EaseUI's row, the time stamp shows on every row rather than only when far enough from
     * the previous message, the nickname is the raw sender name, and the avatar view is never set.
     */
    protected void setImageAndNickName() {
        if (timeStampView != null) {
            timeStampView.setText(DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()));
        }
        if (usernickView != null) {
            usernickView.setText(message.getFrom());
        }
    }

    protected void setMessageSendCallback() {
        final Handler handler = new Handler(Looper.getMainLooper());
        message.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                update();
            }

            @Override
            public void onError(int code, String error) {
                update();
            }

            // Progress reports are dropped, whereas EaseUI's row shows them as a percentage while
            // a file message uploads.
            @Override
            public void onProgress(int progress, String status) {
            }

            private void update() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUpdateView();
                    }
                });
            }
        });
    }

    protected abstract void onInflatView();

    protected abstract void onFindViewById();

    protected abstract void onUpdateView();

    protected abstract void onSetUpView();

    protected abstract void onBubbleClick();
}
