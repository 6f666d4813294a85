package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.bean.ChatFgToChatActChangeUiBean;
import com.calvidor.zzq.zygdoctor.db.TreatmentFreeInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentGroupInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.BlackListGetInfoManager;
import com.calvidor.zzq.zygdoctor.manager.BlackListManager;
import com.calvidor.zzq.zygdoctor.manager.EndConsultManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.SaveHxChatToServerManager;
import com.calvidor.zzq.zygdoctor.manager.SaveHxGroupChatToServerManager;
import com.calvidor.zzq.zygdoctor.manager.SendPayAttentionStatusToBackgroundManager;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewPrescriptionActivity;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseConstant;
import com.hyphenate.easeui.myutils.CommonString;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowPrescription;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import org.litepal.crud.DataSupport;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 医生与患者（或药房群）的聊天：常用语、开处方、结束咨询、屏蔽患者；发出的消息带医生资料并保存到服务器，
 * 处方消息以处方行显示；患者发起新咨询或支付处方费时通知ChatActivity刷新头部
 */
public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentHelper {
    /**
     * Ids for extend menu items, kept apart from request code 4.
     */
    private static final int ITEM_MSGTXT = 11;
    private static final int ITEM_PRESCRIBE = 12;
    private static final int ITEM_END_CONSULT = 13;
    private static final int ITEM_BLACKLIST = 14;
    private static final int REQUEST_CODE_MSGTXT = 4;
    /**
     * A received message with any of these attributes set to "1" marks a new paid consult (type 2)
     * or free consult (type 1).
     */
    private static final String[] PAY_START = {"PayStartMsgStartConsult", "RePayStartMsgStartConsult"};
    private static final String[] FREE_START = {"FreeStartMsgStartConsult", "FreeLastStartMsgStartConsult",
            "ReFreeStartMsgStartConsult", "ReFreeLastStartMsgStartConsult"};
    private WebApiConfig webApiConfig;
    private UserInfo mUserInfo;
    /**
     * Stays 0 for group chats, so they send ConsultId "0".
     */
    private int consultId;
    private TreatmentGroupInfo groupInfo;
    private boolean isInBlackList;
    private Button blacklistItem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Filled before the super call; setUpView and registerExtendMenuItem below read these
        // fields and must find them set.
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        // Arguments must exist. Any other bean type leaves consultId at 0 and groupInfo null.
        Object bean = getArguments().getSerializable("consult_bean_data");
        if (bean instanceof TreatmentPayInfo) {
            consultId = ((TreatmentPayInfo) bean).getConsultId();
        } else if (bean instanceof TreatmentFreeInfo) {
            consultId = ((TreatmentFreeInfo) bean).getConsultId();
        } else if (bean instanceof TreatmentGroupInfo) {
            groupInfo = (TreatmentGroupInfo) bean;
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void setUpView() {
        // The helper is registered before the base view is set up.
        setChatFragmentListener(this);
        super.setUpView();
    }

    @Override
    protected void registerExtendMenuItem() {
        registerExtendMenuItem(getString(R.string.attach_msg_txt), R.drawable.em_chat_location_selector, ITEM_MSGTXT);
        if (chatType == EaseConstant.CHATTYPE_SINGLE) {
            // Prescribe, end consult and blacklist are offered only in single chats.
            registerExtendMenuItem(getString(R.string.attach_prescribe), R.drawable.em_chat_prescribe, ITEM_PRESCRIBE);
            registerExtendMenuItem(getString(R.string.attach_end_consult), R.drawable.em_chat_end_consult, ITEM_END_CONSULT);
            registerExtendMenuItem(getString(R.string.attach_blacklist), R.drawable.em_chat_blacklist, ITEM_BLACKLIST);
            // Relies on the blacklist item just registered being the last child of extendMenu.
            blacklistItem = (Button) extendMenu.getChildAt(extendMenu.getChildCount() - 1);
            new BlackListGetInfoManager(getActivity()).getBlackList(webApiConfig.getTCMWebAPI(),
                    myHxName(), toChatUsername, new ImpWebServiceCallBack() {
                        @Override
                        public void callBack(boolean isSuccess, String msg) {
                            // Only the reply "true", in any case, shows as blocked; a failed call
                            // shows as not blocked.
                            showBlackList(isSuccess && "true".equalsIgnoreCase(msg));
                        }
                    });
        }
    }

    private String myHxName() {
        return CommonTools.AccountGeneration(mUserInfo.getUserId());
    }

    private void showBlackList(boolean inBlackList) {
        isInBlackList = inBlackList;
        // The label shows the action the next tap will take.
        blacklistItem.setText(inBlackList ? R.string.attach_blacklist_dis : R.string.attach_blacklist);
    }

    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_MSGTXT:
                startActivityForResult(new Intent(getActivity(), ChoiceCommunLangageActivity.class), REQUEST_CODE_MSGTXT);
                return true;
            case ITEM_PRESCRIBE:
                prescribe();
                return true;
            case ITEM_END_CONSULT:
                endConsult();
                return true;
            case ITEM_BLACKLIST:
                switchBlackList();
                return true;
            default:
                return false;
        }
    }

    /** 有处方费且患者未支付时提醒患者支付，否则打开开处方页面 */
    private void prescribe() {
        // The casts need Boolean values; CommonString.FEE_NO must be a Boolean default.
        boolean hasFee = (Boolean) SharedPreferencesUtils.get(getActivity(), CommonString.CURRENT_CONSULT_FEE_PRESCRIPTION, CommonString.FEE_NO);
        boolean isPay = (Boolean) SharedPreferencesUtils.get(getActivity(), "is_member_pay_prescription", false);
        // Sends a reminder marked SendPayAttention "1" and reports it to the server; the server's
        // reply is ignored.
        if (hasFee && !isPay) {
            EMMessage message = EMMessage.createTxtSendMessage(getString(R.string.attach_prescribe_need_pay), toChatUsername);
            message.setAttribute("SendPayAttention", "1");
            sendMessage(message);
            new SendPayAttentionStatusToBackgroundManager(getActivity()).sendStatus(
                    webApiConfig.getTCMWebAPI() + CommonConstants.WEBAPI_PAY_ATTENTION_SEND_STATUS_TO_BACKGROUND, consultId, new ImpWebServiceCallBack() {
                        @Override
                        public void callBack(boolean isSuccess, String msg) {
                        }
                    });
        } else {
            // consultId is appended to the prescription edit path.
            startActivity(new Intent(getActivity(), WebViewPrescriptionActivity.class).putExtra(WebViewPrescriptionActivity.KEY_URL,
                    CommonTools.resetUrl(webApiConfig.getTCMDoctorUrl() + "/prescription/prescription/prescriptionedit/" + consultId)));
        }
    }

    /** 结束本次咨询，成功后告诉患者 */
    private void endConsult() {
        new EndConsultManager(getActivity()).end(webApiConfig.getTCMWebAPI() + CommonConstants.WEBAPI_END_CONSULT, consultId,
                mUserInfo.getUserId(), new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean isSuccess, String msg) {
                        if (isSuccess) {
                            EMMessage message = EMMessage.createTxtSendMessage(getString(R.string.end_consult_msg), toChatUsername);
                            message.setAttribute("AllEndConsult", "1");
                            sendMessage(message);
                        } else {
                            // An empty error message falls back to the generic failure text.
                            CommonTools.DisplayToast(getActivity(), TextUtils.isEmpty(msg) ? getString(R.string.load_page_msg_faile) : msg, false);
                        }
                    }
                });
    }

    /** 屏蔽或解除屏蔽患者，并告诉患者 */
    private void switchBlackList() {
        // The intended action is captured before the async call. Code 1 adds to the blacklist and
        // 2 removes.
        final boolean add = !isInBlackList;
        new BlackListManager(getActivity()).onBlackList(add ? 1 : 2, webApiConfig.getTCMWebAPI(), myHxName(), toChatUsername, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean isSuccess, String msg) {
                        if (!isSuccess) {
                            CommonTools.DisplayToast(getActivity(), getString(add ? R.string.black_list_on_fail : R.string.black_list_off_fail), false);
                            return;
                        }
                        boolean hasFee = (Boolean) SharedPreferencesUtils.get(getActivity(), CommonString.CURRENT_CONSULT_FEE_FIRST, CommonString.FEE_NO);
                        // Removal sends the unblock text; adding picks its text by whether the
                        // first-consult fee flag is set.
                        int text = !add ? R.string.black_list_off : hasFee ? R.string.black_list_on_has_fee : R.string.black_list_on_no_fee;
                        sendTextMessage(getString(text));
                        // The menu label changes only after the server confirms.
                        showBlackList(add);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the phrase picker that returns data is sent.
        if (requestCode == REQUEST_CODE_MSGTXT && resultCode == Activity.RESULT_OK && data != null) {
            sendTextMessage(data.getStringExtra("intentInfo"));
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // String.valueOf turns a null value into the text "null".
        if (mUserInfo != null) {
            message.setAttribute("PicturePath", String.valueOf(mUserInfo.getPicturePath()));
            message.setAttribute("NikeName", String.valueOf(mUserInfo.getMemberName()));
        }
        // Set on every message; group chats send "0".
        message.setAttribute("ConsultId", String.valueOf(consultId));
    }

    /** 发出的消息同时保存到服务器的聊天记录 */
    @Override
    protected void sendMessage(EMMessage message) {
        // Each message sent through here is handed to super first and then saved to the server.
        super.sendMessage(message);
        saveToServer(message);
    }

    private void saveToServer(EMMessage message) {
        // The body is cast to EMTextMessageBody, so only text messages may pass through here.
        String content = ((EMTextMessageBody) message.getBody()).getMessage();
        if (groupInfo != null) {
            new SaveHxGroupChatToServerManager(getActivity()).save(webApiConfig.getTCMWebAPI(),
                    message.getMsgId(), message.getFrom(), String.valueOf(mUserInfo.getUserId()), groupInfo.getHxGroupId(),
                    groupInfo.getRecallhxGroupId(), groupInfo.getPharmacyServiceId(), "txt", content, "", "");
        } else {
            new SaveHxChatToServerManager(getActivity()).save(webApiConfig.getTCMWebAPI(),
                    message.getTo(), message.getMsgId(), message.getFrom(), "txt", content, String.valueOf(consultId), "", "");
        }
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        super.onMessageReceived(messages);
        ChatActivity activity = (ChatActivity) getActivity();
        for (EMMessage message : messages) {
            // Skips messages from anyone other than the open chat partner, and all messages once
            // the activity is gone.
            if (activity == null || !message.getFrom().equals(toChatUsername)) {
                continue;
            }
            // Paid is checked first, so a message carrying both kinds of marker counts as paid
            // (2).
            int type = hasAttribute(message, PAY_START) ? 2 : hasAttribute(message, FREE_START) ? 1 : 0;
            if (type != 0) {
                Message msg = activity.chatActivityHandler.obtainMessage(activity.MEMBER_NEW_CONSULT, new ChatFgToChatActChangeUiBean(type,
                        message.getIntAttribute("CurrentTotalTime", 0), message.getIntAttribute("CurrentRemainTimes", 0)));
                activity.chatActivityHandler.sendMessage(msg);
            } else if ("1".equals(message.getStringAttribute("EndPayForPrescrption", "0"))) {
                // After this flag is saved, prescribe() opens the prescription page instead of
                // sending a pay reminder.
                SharedPreferencesUtils.put(activity, "is_member_pay_prescription", true);
                activity.chatActivityHandler.sendEmptyMessage(activity.MEMBER_PAY_PRESCRIPTION);
            }
        }
    }

    private static boolean hasAttribute(EMMessage message, String[] attributes) {
        for (String attribute : attributes) {
            // An attribute counts only when its value is the string "1"; a missing one reads as
            // "0".
            if ("1".equals(message.getStringAttribute(attribute, "0"))) {
                return true;
            }
        }
        return false;
    }

    /** 开处方页面结束时发来处方的Id、开具时间和名称：发出处方消息 */
    public void onEventMainThread(String event) {
        // The event carries the prescription ID, name and issue time under the keys read below;
        // the message text is the prescription name.
        if (event != null && event.startsWith("eventbus_prescription_is_complete&")) {
            String name = CommonTools.getString(event, "PrescriptionName=");
            EMMessage message = EMMessage.createTxtSendMessage(name, toChatUsername);
            message.setAttribute("PrescriptionID", CommonTools.getString(event, "prescriptionID="));
            message.setAttribute("PrescriptionName", name);
            message.setAttribute("PrescriptionMakeoutTime", CommonTools.getString(event, "PrescriptionMakeoutTime="));
            // Marks this message as a completed prescription.
            message.setAttribute("EndPrescrption", "1");
            sendMessage(message);
            ((ChatActivity) getActivity()).chatActivityHandler.sendEmptyMessage(((ChatActivity) getActivity()).PRESCRIPTION_END);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new EaseCustomChatRowProvider() {
            @Override
            public int getCustomChatRowTypeCount() {
                // Two custom types: received prescription (1) and sent prescription (2).
                return 2;
            }

            @Override
            public int getCustomChatRowType(EMMessage message) {
                // A message without PrescriptionName is type 0, not a custom row.
                if (message.getStringAttribute("PrescriptionName", null) == null) {
                    return 0;
                }
                return message.direct() == EMMessage.Direct.RECEIVE ? 1 : 2;
            }

            @Override
            public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
                // Returns null for type 0; both prescription types use the same row class.
                return getCustomChatRowType(message) == 0 ? null : new EaseChatRowPrescription(getActivity(), message, position, adapter);
            }
        };
    }
}
