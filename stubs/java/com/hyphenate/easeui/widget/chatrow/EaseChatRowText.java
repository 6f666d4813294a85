/* Stand-in for the chat UI kit's (EaseUI) text row: the message text, received or sent. */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseSmileUtils;

public class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        contentView.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(message, context)));
        setImageAndNickName();
        // Received one-to-one rows send no read ack here, unlike EaseUI's text row, which acks a
        // received Chat message not yet acked.
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            progressBar.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            statusView.setVisibility(message.status() == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
    }
}
