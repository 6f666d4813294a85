package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.R;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

/**
 * 音视频通话记录的消息行（带"is_voice_call"或"is_video_call"的文字消息）：显示通话记录的文字
 */
public class ChatRowVoiceCall extends EaseChatRow {
    private TextView contentView;

    public ChatRowVoiceCall(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        // The received or sent bubble layout is chosen by message direction.
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE
                ? R.layout.ease_row_received_message : R.layout.ease_row_sent_message, this);
    }

    @Override
    protected void onFindViewById() {
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
    }

    @Override
    protected void onSetUpView() {
        // Shows the message digest rather than the raw body.
        contentView.setText(EaseCommonUtils.getMessageDigest(message, context));
    }

    @Override
    protected void onUpdateView() {
        // Any status change redraws the whole list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Clicking the bubble does nothing.
     */
    @Override
    protected void onBubbleClick() {
    }
}
