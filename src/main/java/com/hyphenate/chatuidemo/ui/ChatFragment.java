package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowPrescription;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.litepal.crud.DataSupport;

/**
 * 医生与患者的聊天：常用语、处方消息行，以及发给患者的消息带上医生的资料
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    private static final int ITEM_MSGTXT = 11;
    private static final int REQUEST_CODE_MSGTXT = 4;

    @Override
    protected void setUpView() {
        setChatFragmentListener(this);
        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        registerExtendMenuItem(getString(R.string.attach_msg_txt), R.drawable.em_chat_location_selector, ITEM_MSGTXT);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        if (itemId == ITEM_MSGTXT) {
            startActivityForResult(new Intent(getActivity(), ChoiceCommunLangageActivity.class), REQUEST_CODE_MSGTXT);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_MSGTXT && resultCode == Activity.RESULT_OK && data != null) {
            sendTextMessage(data.getStringExtra("intentInfo"));
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        UserInfo info = DataSupport.findFirst(UserInfo.class);
        if (info != null) {
            message.setAttribute("PicturePath", String.valueOf(info.getPicturePath()));
            message.setAttribute("NikeName", String.valueOf(info.getMemberName()));
        }
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new EaseCustomChatRowProvider() {
            @Override
            public int getCustomChatRowTypeCount() {
                return 2;
            }

            @Override
            public int getCustomChatRowType(EMMessage message) {
                if (message.getStringAttribute("PrescriptionName", null) == null) {
                    return 0;
                }
                return message.direct() == EMMessage.Direct.RECEIVE ? 1 : 2;
            }

            @Override
            public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
                return getCustomChatRowType(message) == 0 ? null : new EaseChatRowPrescription(getActivity(), message, position, adapter);
            }
        };
    }
}
