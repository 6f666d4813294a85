package com.calvidor.zzq.zygdoctor.workspace;

import android.app.Activity;

import com.calvidor.zzq.zygdoctor.db.TreatmentGroupInfo;
import com.calvidor.zzq.zygdoctor.eventobject.ResetGroupDataEventObjct;
import com.calvidor.zzq.zygdoctor.manager.TreatmentGroupManager;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import java.util.List;

/**
 * 群聊（药房、患者与医生）列表
 */
public class GroupTreatmentFragment extends ConsultListFragment<TreatmentGroupInfo> {
    private TreatmentGroupManager consult;
    /**
     * Receives sorted group lists from the shared manager and forwards them to afterReset.
     */
    private final ResetGroupDataEventObjct.ResetCompleteListener resetCompleteListener = new ResetGroupDataEventObjct.ResetCompleteListener() {
        @Override
        public void completeEvent(ResetGroupDataEventObjct e) {
            afterReset(e.getGroupResetList(), e.isNeedNewMsgVoiceAndNotify(), e.getUnReadRedPoint());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // super must run first because it loads webApiConfig and mUserInfo, which request reads.
        super.onAttach(activity);
        consult = new TreatmentGroupManager(activity);
        // Clearing the singleton manager's listeners keeps exactly one, this fragment's, so
        // earlier instances stop receiving group lists.
        ResetGroupDataEventObjct.ResetGroupDataManager.getInstance().removeAllThisEventListener();
        ResetGroupDataEventObjct.ResetGroupDataManager.getInstance().addThisEventListener(resetCompleteListener);
    }

    @Override
    protected void request(boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
        // Page 1 with Integer.MAX_VALUE rows fetches the full list in one call.
        consult.OnInitAdmissionsConsult(webApiConfig.getTCMIMAPI() + CommonConstants.WEBAPI_GET_RECALL_LIST, mUserInfo.getUserId(), 1, Integer.MAX_VALUE,
                isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName, new TreatmentGroupManager.GetConcultCallBack() {
                    @Override
                    public void callBack(boolean isSuccess, String jsonData, boolean notify, String hxUserName) {
                        onListJson(isSuccess, jsonData, notify, hxUserName);
                    }
                });
    }

    @Override
    protected Class<TreatmentGroupInfo> rowType() {
        return TreatmentGroupInfo.class;
    }

    @Override
    protected Object[] sort(List<TreatmentGroupInfo> list, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
        return CommonTools.descByLastMsgTimeGroup(getActivity(), list, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
    }

    @Override
    protected void resetOver(List<TreatmentGroupInfo> list, int unReadRedPoint) {
        // Passes the group-specific flag, which is false when it has never been saved.
        ResetGroupDataEventObjct.ResetGroupDataManager.getInstance().resetOver(list, (Boolean) com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils
                .get(getActivity(), CommonConstants.IS_WORKSPCAE_GROUP_FIND_NEW_MSG_USER_IN_THIS_LIST, false), unReadRedPoint);
    }

    @Override
    protected void refreshRedPoint(WorkSpaceFragment workSpace, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        workSpace.refreshRedPointGroup(isNeedNewMsgVoiceAndNotify, unReadRedPoint);
    }

    @Override
    protected String newMessageEvent() {
        return CommonConstants.NEW_NORMAL_HX_MESSAGE_GROUP;
    }

    @Override
    protected String conversationId(TreatmentGroupInfo item) {
        // Conversation id is the group id, so opening the chat and deleting the conversation act
        // on the group.
        return item.getHxGroupId();
    }

    @Override
    protected String name(TreatmentGroupInfo item) {
        return item.getUserName();
    }

    @Override
    protected String title(TreatmentGroupInfo item) {
        // The row title is the pharmacy name, not a consult title.
        return item.getPharmacyName();
    }

    @Override
    protected String head(TreatmentGroupInfo item) {
        return item.getUserHeaderUrl();
    }

    @Override
    protected String chatTypeExtra() {
        return CommonConstants.TO_CHAT_TYPE_GROUP;
    }

    @Override
    protected int chatType() {
        // Sent to ChatActivity as "chatType"; the free list sends 1.
        return 2;
    }
}
