package com.calvidor.zzq.zygdoctor.workspace;

import android.app.Activity;

import com.calvidor.zzq.zygdoctor.db.TreatmentFreeInfo;
import com.calvidor.zzq.zygdoctor.eventobject.ResetFreeDataEventObjct;
import com.calvidor.zzq.zygdoctor.manager.TreatmentFreeManager;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import java.util.List;

/**
 * 免费咨询列表
 */
public class FreeTreatmentFragment extends ConsultListFragment<TreatmentFreeInfo> {
    private TreatmentFreeManager consult;
    /**
     * Hands the sorted list from the shared manager to afterReset.
     */
    private final ResetFreeDataEventObjct.ResetCompleteListener resetCompleteListener = new ResetFreeDataEventObjct.ResetCompleteListener() {
        @Override
        public void completeEvent(ResetFreeDataEventObjct e) {
            afterReset(e.getFreeResetList(), e.isNeedNewMsgVoiceAndNotify(), e.getUnReadRedPoint());
        }
    };

    @Override
    public void onAttach(Activity activity) {
        // super runs first so the config and user are loaded before any request.
        super.onAttach(activity);
        consult = new TreatmentFreeManager(activity);
        // The manager is a singleton. Clearing it first leaves only this instance's listener,
        // dropping one left by an earlier fragment.
        ResetFreeDataEventObjct.ResetFreeDataManager.getInstance().removeAllThisEventListener();
        ResetFreeDataEventObjct.ResetFreeDataManager.getInstance().addThisEventListener(resetCompleteListener);
    }

    @Override
    protected void request(boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
        // Page 1 with a page size of Integer.MAX_VALUE requests the whole list at once.
        consult.OnInitDoctorConsult(webApiConfig.getTCMIMAPI() + "/inquiry/DoctorConsult/GetList", mUserInfo.getUserId(), 1, Integer.MAX_VALUE,
                CommonConstants.CONSULT_TYPE_FREE, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName, new TreatmentFreeManager.GetConcultCallBack() {
                    @Override
                    public void callBack(boolean isSuccess, String jsonData, boolean notify, String hxUserName) {
                        onListJson(isSuccess, jsonData, notify, hxUserName);
                    }
                });
    }

    @Override
    protected Class<TreatmentFreeInfo> rowType() {
        return TreatmentFreeInfo.class;
    }

    @Override
    protected Object[] sort(List<TreatmentFreeInfo> list, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
        return CommonTools.descByLastMsgTimeFree(getActivity(), list, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
    }

    @Override
    protected void resetOver(List<TreatmentFreeInfo> list, int unReadRedPoint) {
        // The flag read from settings defaults to false when unset.
        ResetFreeDataEventObjct.ResetFreeDataManager.getInstance().resetOver(list, (Boolean) com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils
                .get(getActivity(), CommonConstants.IS_WORKSPCAE_FREE_FIND_NEW_MSG_USER_IN_THIS_LIST, false), unReadRedPoint);
    }

    @Override
    protected void refreshRedPoint(WorkSpaceFragment workSpace, boolean isNeedNewMsgVoiceAndNotify, int unReadRedPoint) {
        workSpace.refreshRedPointFree(isNeedNewMsgVoiceAndNotify, unReadRedPoint);
    }

    @Override
    protected String newMessageEvent() {
        return CommonConstants.NEW_NORMAL_HX_MESSAGE;
    }

    @Override
    protected String conversationId(TreatmentFreeInfo item) {
        // Conversation id is the patient's chat user name, used for opening and deleting the chat.
        return item.getHX_UserName();
    }

    @Override
    protected String name(TreatmentFreeInfo item) {
        return item.getUserName();
    }

    @Override
    protected String title(TreatmentFreeInfo item) {
        return item.getTitle();
    }

    @Override
    protected String head(TreatmentFreeInfo item) {
        return item.getUserHeaderUrl();
    }

    @Override
    protected String chatTypeExtra() {
        return CommonConstants.TO_CHAT_TYPE_FREE;
    }

    @Override
    protected int chatType() {
        // Passed to ChatActivity as "chatType"; the group list passes 2.
        return 1;
    }
}
