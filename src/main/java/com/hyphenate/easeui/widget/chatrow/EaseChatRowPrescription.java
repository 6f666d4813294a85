/*
 * Renders a prescription chat message as a list row. The layout depends on message direction, and
 * the text shows the PrescriptionName attribute and the PrescriptionMakeoutTime converted to
 * yyyy-MM-dd; avatar, nickname and send state are then set. Outgoing rows show progress or failure
 * from the message status, incoming one-to-one messages are acknowledged as read, and a bubble
 * click does nothing.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.myutils.CheckSpecialAttributeUtils;
import com.hyphenate.exceptions.HyphenateException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EaseChatRowPrescription extends EaseChatRow {

    private TextView contentView;
    private TextView contentView2;
    private TextView contentViewHint;

    public EaseChatRowPrescription(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflatView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_prescription
                : R.layout.ease_row_sent_prescritption, this);
    }

    @Override
    protected void onFindViewById() {
        contentViewHint = (TextView) findViewById(R.id.tv_chatcontent_hint);
        contentView = (TextView) findViewById(R.id.tv_chatcontent);
        contentView2 = (TextView) findViewById(R.id.tv_chatcontent2);
    }

    @Override
    public void onSetUpView() {
        if("1".equals(message.getStringAttribute("EndPrescrption","0"))&&message.getChatType()== EMMessage.ChatType.GroupChat){
            contentViewHint.setVisibility(GONE);
        }else {
            contentViewHint.setVisibility(GONE);
        }

        contentView.setText(message.getStringAttribute("PrescriptionName", ""));
        // A missing time becomes "", which fails parsing and is shown as an empty string.
        String date = parseDate(message.getStringAttribute("PrescriptionMakeoutTime", ""));
        contentView2.setText(date);
        super.setImageAndNickName();
        handleTextMessage();
    }

    @SuppressLint("SimpleDateFormat")
    public static String parseDate(String date) {
        String result = date;
        String regex = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(regex);
        if (date.startsWith("/Date(") && date.endsWith(")/"))
        {
            // 6 and 2 are the lengths of the "/Date(" prefix and the ")/" suffix.
            result = date.substring(6, date.length() - 2);
            // Only a '+' offset is cut off, and the time is not shifted by it.
            int indexOf = result.indexOf('+');
            if (indexOf != -1) {
                result = result.substring(0, indexOf);
            }
        }
        // If parsing fails, the exception is printed and the text is returned as stripped, or
        // unchanged when there was no wrapper.
        try {
            Date date2 = new Date(Long.parseLong(result));
            result = sdf.format(date2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For sent messages the send callback is registered, then visibility follows status. Messages
     * flagged by CheckSpecialAttributeUtils keep their current progress and status visibility,
     * except on SUCCESS, where both are hidden.
     */
    protected void handleTextMessage() {
        if (message.direct() == EMMessage.Direct.SEND) {
            setMessageSendCallback();
            switch (message.status()) {
                case CREATE:
                    if (!CheckSpecialAttributeUtils.isMsgHasAttibute(message)) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                    }
                    break;
                case SUCCESS:
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
                    break;
                case FAIL:
                    if (!CheckSpecialAttributeUtils.isMsgHasAttibute(message)) {
                        progressBar.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                    }
                    break;
                case INPROGRESS:
                    if (!CheckSpecialAttributeUtils.isMsgHasAttibute(message)) {
                        progressBar.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        } else {
            // setAcked runs only when ackMessageRead does not throw, so a failed read receipt is
            // tried again the next time this row is set up.
            if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(),
                            message.getMsgId());
                    message.setAcked(true);
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onUpdateView() {
        // Refreshes every row through the adapter, not only this one.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {

    }

}
