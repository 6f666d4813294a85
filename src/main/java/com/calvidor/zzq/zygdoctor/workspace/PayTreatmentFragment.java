/*
 * Shows the doctor's list of paid treatment consultations and keeps it in step with a remote list
 * endpoint, a local LitePal table and incoming chat events. Every refresh enters reGetListData,
 * which either asks TreatmentPayManager for the server list (answered through AdmCallBack into
 * afterCallBack) or reads the stored rows, and the parsing and sorting then run on one background
 * thread. Sorted results go to the shared ResetPayDataManager, whose completion callback is
 * forwarded through mHandler so that afterCompleteEvent updates the adapter and the workspace red
 * point. initSetting in onAttach has to run before any refresh, and isQuitToLogin stops late
 * server results from being applied once logout or detach has happened.
 */
package com.calvidor.zzq.zygdoctor.workspace;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.PayMessageRvAdapter;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.eventobject.ResetPayDataEventObjct;
import com.calvidor.zzq.zygdoctor.manager.TreatmentPayManager;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.util.ShortCutUtils;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.litepal.crud.DataSupport;

/**
 * Acts as the row click and delete listener for its own adapter, so taps on a consultation row
 * come back to onItemClick and onDeleteBtnClick.
 */
public class PayTreatmentFragment extends Fragment implements PayMessageRvAdapter
        .OnSlidingViewClickListener {
    private final String TAG= PayTreatmentFragment.class.getSimpleName();
    private WebApiConfig webApiConfig;
    private UserInfo mUserInfo;
    private TreatmentPayManager consult = null;
    private PayMessageRvAdapter msgRvAdapter;
    private List<TreatmentPayInfo> mdatas;
    /**
     * A single worker thread, so background parse and reset jobs run one at a time in the order
     * they were queued.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Set by the "eventbus_to_login" event and by onDetach; once true, afterCallBack and
     * parseBeanAndReset drop server results.
     */
    private boolean isQuitToLogin=false;
    /**
     * Starts true, so the first load always goes to the server; it becomes false after a
     * successful fetch and true again after a failed one, and while it is true the caller's choice
     * of local data is ignored.
     */
    private boolean isGetDataAllwaysNeedRequestFromServer = true;
    private final int RESET_DATA_OVER_NORMAL_REQUEST = 1;
    /**
     * Created with the no-argument constructor, so it delivers messages on the looper of the
     * thread that built the fragment; background completion events pass through it before they
     * touch the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RESET_DATA_OVER_NORMAL_REQUEST:
                    afterCompleteEvent((ResetPayDataEventObjct) msg.obj);
                    break;
            }
        }
    };


    /**
     * Receives the server reply from TreatmentPayManager and hands every argument unchanged to
     * afterCallBack.
     */
    private TreatmentPayManager.GetConcultCallBack AdmCallBack = new TreatmentPayManager.GetConcultCallBack() {
        @Override
        public void callBack(boolean isSuccess, String beanString, boolean
                isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName) {
            afterCallBack(isSuccess,beanString,isNeedNewMsgVoiceAndNotify,sendCurrentMsgHxUserName);
        }
    };

    /**
     * Called by ResetPayDataManager when a reset finishes, which may be on the executor thread, so
     * the event is wrapped in a message instead of updating views here.
     */
    private ResetPayDataEventObjct.ResetCompleteListener resetCompleteListener=new ResetPayDataEventObjct.ResetCompleteListener() {
        @Override
        public void completeEvent(ResetPayDataEventObjct event) {
            Message msg = new Message();
            msg.what=RESET_DATA_OVER_NORMAL_REQUEST;
            msg.obj=event;
            mHandler.sendMessage(msg);
        }
    };

    /**
     * Runs on the handler's thread and is the only place that replaces the adapter's rows after a
     * reset.
     */
    private synchronized void afterCompleteEvent(ResetPayDataEventObjct event){
        List<TreatmentPayInfo> payList=event.getPayResetList();
        CommonTools.filterNoLastMsgConversation(payList);

        //----------重设当前界面数据
        msgRvAdapter.refreshDatas(payList);

        // The activity may be gone or finishing when the message arrives; the cast assumes the
        // host is MainActivity.
        Activity act=getActivity();
        if (act != null && !act.isFinishing()){
            ((MainActivity)act).getWorkSpaceFragment().refreshRedPointPay(event.isNeedNewMsgVoiceAndNotify(),event.getUnReadRedPoint());
        }
    }

    /**
     * All synchronized methods share the fragment's lock, so a background parse holding it makes a
     * main-thread caller wait. The method does nothing until both the adapter (set in initData)
     * and webApiConfig (loaded in onAttach) exist.
     */
    private synchronized void reGetListData(final boolean isNeedNewMsgVoiceAndNotify,final String sendCurrentMsgHxUserName,boolean isNeedRequestDataFromServer ){
        if (msgRvAdapter != null && webApiConfig != null) {
            // Example: onResume passes false for the server flag, but on the first resume this
            // field is still true, so the server is asked anyway.
            if (isGetDataAllwaysNeedRequestFromServer){
                String webApiUrl = webApiConfig.getTCMIMAPI() + "/inquiry/DoctorConsult/GetList";
                Logcat.i("PayTreatmentFragment","webApiUrl: "+webApiUrl);
                consult.OnInitAdmissionsConsult(webApiUrl, mUserInfo.getUserId(), 1, Integer.MAX_VALUE, 2, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName, AdmCallBack);
            }else {
                if (isNeedRequestDataFromServer){
                    String webApiUrl = webApiConfig.getTCMIMAPI() + "/inquiry/DoctorConsult/GetList";
                    Logcat.i("PayTreatmentFragment","webApiUrl: "+webApiUrl);
                    consult.OnInitAdmissionsConsult(webApiUrl, mUserInfo.getUserId(), 1, Integer.MAX_VALUE, 2, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName, AdmCallBack);
                }else {
                    // The table is read on the calling thread, and only the sorting and the reset
                    // are moved to the executor.
                    final List<TreatmentPayInfo> payList= DataSupport.findAll(TreatmentPayInfo.class);
                    singleThreadExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            resetListWithoutRequestData(payList, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
                        }
                    });
                }
            }

        }
    }

    /**
     * On success the reply is parsed off the calling thread; on failure the next refresh is forced
     * back to the server.
     */
    private synchronized void afterCallBack(boolean isSuccess,final String beanString,final boolean isNeedNewMsgVoiceAndNotify,final String sendCurrentMsgHxUserName){
        if (!isQuitToLogin){
            if (isSuccess) {
                isGetDataAllwaysNeedRequestFromServer=false;
                singleThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        parseBeanAndReset(beanString, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
                    }
                });
            } else {
                // With no sender name, or a sender not found in the stored rows, a failed request
                // updates nothing on screen.
                isGetDataAllwaysNeedRequestFromServer=true;
                // Fall back to local data only if the sender is already in the stored list
                if (!TextUtils.isEmpty(sendCurrentMsgHxUserName)) {
                    final List<TreatmentPayInfo> payList= DataSupport.findAll(TreatmentPayInfo.class);
                    for (TreatmentPayInfo item : payList) {
                        // Only the first match queues a reset, with notification forced on
                        // whatever flag the caller passed.
                        if (TextUtils.equals(item.getHX_UserName(), sendCurrentMsgHxUserName)) {
                            singleThreadExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    resetListWithoutRequestData(payList, true, sendCurrentMsgHxUserName);
                                }
                            });
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The first parameter holds the server reply body. Its "RecordList" array replaces the whole
     * local table, and the stored rows are used when parsing or saving throws.
     */
    private synchronized void parseBeanAndReset(String errorMsg, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName){
        if (!isQuitToLogin){
            List<TreatmentPayInfo> TreatmentPayInfoList;
            try {
                JSONObject j = JSONObject.parseObject(errorMsg);
                JSONArray recordlist = j.getJSONArray("RecordList");
                TreatmentPayInfoList = JSONArray.parseArray(recordlist.toJSONString(), TreatmentPayInfo.class);
                // The delete runs before the save, so the table holds exactly the rows from the
                // latest successful reply.
                DataSupport.deleteAll(TreatmentPayInfo.class);
                DataSupport.saveAll(TreatmentPayInfoList);
            } catch (Exception e) {
                TreatmentPayInfoList=DataSupport.findAll(TreatmentPayInfo.class);
            }
            // Index 0 of the returned array holds the sorted list and index 1 holds the unread
            // count used for the red point.
            Object[] returnObject = CommonTools.descByLastMsgTimePay(getActivity(), TreatmentPayInfoList, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
            List<TreatmentPayInfo> returnData = (List<TreatmentPayInfo>) returnObject[0];
            int redPoint = (int) returnObject[1];
            Activity act=getActivity();
            if (act != null && !act.isFinishing()){
                // The preference value, false when unset, goes to resetOver together with the
                // sorted list and the count. Nothing is posted when the activity is gone, so the
                // list stays as it was.
                ResetPayDataEventObjct.ResetPayDataManager.getInstance().resetOver(returnData,(boolean)SharedPreferencesUtils.get(act.getApplicationContext(),"is_workspcae_pay_find_new_msg_user_in_this_list", false),redPoint);
            }
        }
    }

    /**
     * Same sorting and hand-off as the end of parseBeanAndReset, but with rows that were already
     * loaded and no isQuitToLogin check.
     */
    private synchronized void resetListWithoutRequestData(List<TreatmentPayInfo> payList, boolean isNeedNewMsgVoiceAndNotify, String sendCurrentMsgHxUserName){
        Object[] returnObject = CommonTools.descByLastMsgTimePay(getActivity(), payList, isNeedNewMsgVoiceAndNotify, sendCurrentMsgHxUserName);
        List<TreatmentPayInfo> returnData = (List<TreatmentPayInfo>) returnObject[0];
        int redPoint = (int) returnObject[1];
        Activity act =getActivity();
        if (act != null && !act.isFinishing())
            ResetPayDataEventObjct.ResetPayDataManager.getInstance().resetOver(returnData,(boolean)SharedPreferencesUtils.get(act,"is_workspcae_pay_find_new_msg_user_in_this_list", false),redPoint);
    }

    public PayTreatmentFragment() {
        // Required empty public constructor
    }
    @Override
     public void onAttach(Activity activity) {
        initSetting();
        super.onAttach(activity);
    }

    /**
     * Registers the fragment on the default EventBus, which calls onEventMainThread, and loads the
     * first WebApiConfig and UserInfo rows that reGetListData depends on.
     */
    private void initSetting(){
        EventBus.getDefault().register(this);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        consult=new TreatmentPayManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_admissions, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initView(view);
        initData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Reloads on every resume; the server is used only while the last fetch failed or none has
        // succeeded yet.
        reGetListData(false,null,false);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private void initData() {
        // The adapter starts with a null list until the first reset arrives.
        msgRvAdapter = new PayMessageRvAdapter(getActivity(),null);
        msgRvAdapter.setOnSlidingViewClickListener(this);
        recyclerView.setAdapter(msgRvAdapter);

        // Listeners are removed from the shared manager before this fragment's listener is added,
        // so a recreated view does not register twice.
        ResetPayDataEventObjct.ResetPayDataManager.getInstance().removeAllThisEventListener();
        ResetPayDataEventObjct.ResetPayDataManager.getInstance().addThisEventListener(resetCompleteListener);
    }

    private void initView(View view) {
        recyclerView= (RecyclerView) view.findViewById(R.id.admissions_item_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.admissions_swipe_layout);
        // 设置下拉进度的主题颜色
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        // 下拉时触发SwipeRefreshLayout的下拉动画，动画完毕之后就会回调这个方法
        swipeRefreshLayout.setOnRefreshListener(refreshlistener);
    }

    SwipeRefreshLayout.OnRefreshListener refreshlistener =new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // A pull always asks the server, even after a successful earlier fetch.
                    reGetListData(false,null,true);

                    // The spinner is stopped right after the request is queued, without waiting
                    // for the reply.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

        }
    };

    /**
     * Events are plain strings: a prefix picks the refresh mode, and the text after the prefix
     * length is the chat user name, e.g. "end_consult_refresh&abc" gives "abc".
     */
    public void onEventMainThread(String event){
        if (!TextUtils.isEmpty(event)){
            if (event.contains("new_consult_hx_message&")){
                final String HxUserName= event.substring("new_consult_hx_message&".length());
                // A new consultation message reloads from the server and asks for sound and
                // notification.
                reGetListData(true,HxUserName,true);
            }
            else if (event.contains("new_normal_hx_message&")) {
                final String HxUserName= event.substring("new_normal_hx_message&".length());
                // An ordinary chat message reuses the stored rows but still asks for sound and
                // notification.
                reGetListData(true,HxUserName,false);
            }
            else if (event.contains("end_consult_refresh&")){
                final String HxUserName=event.substring("end_consult_refresh&".length());
                reGetListData(false,HxUserName,true);
            }else if(TextUtils.equals("eventbus_to_login",event)){
                // Stops later server results from being applied; the fragment stays registered
                // until onDetach.
                isQuitToLogin=true;
            }
        }
    }

    @Override
    public void onItemClick(View view, TreatmentPayInfo treatmentPaySummary) {
        if (treatmentPaySummary!=null) {
            // The conversation is fetched with the create flag set to true, so the call returns
            // one even for a user with no history.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(treatmentPaySummary.getHX_UserName(), EaseCommonUtils.getConversationType(1), true);
            int currentUnReadCount=conversation.getUnreadMsgCount();

            Integer allRedPoint= (Integer) SharedPreferencesUtils.get(getActivity(),"red_point_before_to_chat",0);
            // Subtracts this chat's unread messages from the stored badge total; e.g. total 5 with
            // 2 unread stores 3 and shows "3" on the launcher shortcut, while a negative result
            // leaves both unchanged.
            int afterCount=allRedPoint-currentUnReadCount;
            if (afterCount>=0){
                SharedPreferencesUtils.put(getActivity(),"red_point_before_to_chat",afterCount);
                ShortCutUtils.addNumShortCut(getActivity(),MainActivity.class,true,String.valueOf(afterCount));
            }
            // The chat screen receives the user name, chat type 1, the pay chat marker and the row
            // object itself.
            Intent intent = new Intent(getActivity(), ChatActivity.class);
            intent.putExtra("userId", treatmentPaySummary.getHX_UserName());
            intent.putExtra("chatType", 1);
            intent.putExtra("consult_to_chat_witch_type","to_chat_type_pay" );
            intent.putExtra("consult_bean_data",treatmentPaySummary);
            startActivity(intent);
        }else {
            CommonTools.DisplayToast(getActivity(), "获取不到该会话信息！", false);
        }
    }

    @Override
    public void onDeleteBtnClick(View view, TreatmentPayInfo treatmentPayInfo, int position) {
        if (treatmentPayInfo!=null) {
            // Uses the same badge arithmetic as onItemClick, but the unread count is read before
            // the conversation is deleted.
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(treatmentPayInfo.getHX_UserName(), EaseCommonUtils.getConversationType(1), true);
            int currentUnReadCount=conversation.getUnreadMsgCount();
            Integer allRedPoint= (Integer) SharedPreferencesUtils.get(getActivity(),"red_point_before_to_chat",0);
            int afterCount=allRedPoint-currentUnReadCount;
            // Passes false as the second argument of deleteConversation.
            EMClient.getInstance().chatManager().deleteConversation(treatmentPayInfo.getHX_UserName(), false);
            if (afterCount>=0) {
                SharedPreferencesUtils.put(getActivity(), "red_point_before_to_chat", afterCount);
                ShortCutUtils.addNumShortCut(getActivity(), MainActivity.class, true, String.valueOf(afterCount));

                // The reload runs only when the badge was updated, and it reads stored rows once a
                // server fetch has succeeded.
                reGetListData(false,null,false);
            }
            if (msgRvAdapter != null) {
                // The row is removed from the adapter at once, whether or not the badge changed.
                msgRvAdapter.removeData(position);
            }
        }else {
            CommonTools.DisplayToast(getActivity(), "获取不到该会话信息！", false);
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        // Marks the fragment as quit so server replies that arrive after detach are ignored, and
        // clears the manager's listeners so no completion event reaches a detached fragment.
        isQuitToLogin=true;
        ResetPayDataEventObjct.ResetPayDataManager.getInstance().removeAllThisEventListener();
        super.onDetach();
    }
}
