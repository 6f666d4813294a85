/*
 * Hosts the chat screen for one consultation: a free consultation, a paid consultation, or a group
 * chat, chosen by the intent's "consult_to_chat_witch_type" extra. onCreate first copies the type
 * and the matching bean into fields. It then builds the title and header, and embeds a
 * ChatFragment that receives the same intent extras. For non-group chats it also requests the
 * patient header and the doctor's fee info. A successful fee request reads a shared preference to
 * choose one of two pay-state requests, and each pay-state request toggles three status labels,
 * writes "is_member_pay_prescription" and posts "eventbus_get_prescription_stauts". Later status
 * changes arrive as EventBus strings or as messages on the public handler.
 */
package com.hyphenate.chatuidemo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.myutils.CommonString;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.bean.ChatFgToChatActChangeUiBean;
import com.calvidor.zzq.zygdoctor.db.PresrciptionStatusBean;
import com.calvidor.zzq.zygdoctor.db.TreatmentFreeInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentGroupInfo;
import com.calvidor.zzq.zygdoctor.db.TreatmentPayInfo;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetConsultInfoManager;
import com.calvidor.zzq.zygdoctor.manager.GetDocMoneyManager;
import com.calvidor.zzq.zygdoctor.manager.GetPrescriptionStatus;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

/**
 * 聊天界面
 * <p/>
 * 支持 正常聊天 和 群聊
 * <p>
 * 分为 免费会诊 和 付费会诊
 */

public class ChatActivity extends BaseActivity {

    /**
     * Tag used by every Log.i call in this activity.
     */
    private static final String TAG = "ChatActivity";
    private EaseChatFragment chatFragment;
    private ImageView id_title_left;
    private TextView id_main_title;
    /**
     * The code compares it against "to_chat_type_free", "to_chat_type_pay" and
     * "to_chat_type_group" to pick the bean, the title, the header and the status requests.
     */
    private String comingType;///来自 免费或付费  会诊，群聊类别  to_chat_type_free,to_chat_type_pay,to_chat_type_group
    /**
     * After initSetting at most one of the three beans is non-null, matching comingType. Many
     * methods choose their ID source by testing which of these fields are null.
     */
    private TreatmentFreeInfo treatmentFreeInfo = null;
    private TreatmentPayInfo treatmentPayInfo = null;
    private TreatmentGroupInfo treatmentGroupInfo = null;
    private ImageView iv_chatpic;
    private TextView tv_chatName;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_chat_phone;
    private View layout_consult_info;
    /**
     * First WebApiConfig row in the LitePal database; supplies the base URL of every request and
     * of the patient page.
     */
    private WebApiConfig webApiConfig;
    /**
     * First stored UserInfo row; getMoneyInfo sends no request when it is null.
     */
    private UserInfo mUserInfo = null;
    /**
     * The three prescription status labels; each changePrescriptionStatus method shows at most one
     * of them.
     */
    private TextView tv_prescription_pay;
    private TextView tv_prescription_is_free;
    private TextView tv_prescription_complete;
    /**
     * Shows the consultation count as used/total.
     */
    private TextView tv_consult_times;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.em_activity_chat);
        // Order matters: initSetting fills comingType and the bean, and initTitle and inintView
        // read both.
        initSetting();
        initTitle();
        inintView();
        initFragment();///初始化Fragment
        // Reads the same extra that initSetting already stored, so the value does not change.
        comingType = getIntent().getStringExtra("consult_to_chat_witch_type");
        // comingType is dereferenced here and in initSetting, so the intent must carry the type
        // extra.
        if (comingType.equals("to_chat_type_group")) {
            //群聊：不显示头部信息
            layout_consult_info.setVisibility(View.GONE);
        } else {
            //非群聊；显示病人头部信息
            //先根据ID请求病人头部信息
            getConsultInfo();
            // Both requests start together; getMoneyInfo opens the progress dialog that the status
            // callbacks later close.
            getMoneyInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Asks the server for the doctor's fee info for this consultation, passing 2 and 0 as fixed
     * arguments to the manager. On success, the "current_consult_fee_prescription" preference
     * selects the fee-free or the charged pay-state request. On failure, it stores false under
     * "is_member_pay_prescription", posts the status event and closes the dialog.
     */
    private void getMoneyInfo() {
        ///请求支付状态
        CommonTools.showProgressDialogSelfTime(ChatActivity.this, 10000, false, getResources().getString(R.string.normal_dialog_wait));
        // Without a stored doctor record no fee request is sent.
        if (mUserInfo != null) {
            String url = webApiConfig.getTCMWebAPI() + "/user/Doctor/GetDoctorFeeInfo" + "?doctorId=" + mUserInfo.getUserId();
            // consultId stays 0 for a group chat, though onCreate calls this only for the two
            // consultation types.
            int consultId = 0;
            if (comingType.equals("to_chat_type_free")) {
                consultId = treatmentFreeInfo.getConsultId();
            } else if (comingType.equals("to_chat_type_pay")) {
                consultId = treatmentPayInfo.getConsultId();
            }
            new GetDocMoneyManager(this).getMoneyInfo(url, 2, 0, consultId, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    if (result) {
                        Log.i(TAG, "获取医生诊金信息成功");
                        //判断是否收费
                        Boolean isHasFee = (Boolean) SharedPreferencesUtils.get(ChatActivity.this, "current_consult_fee_prescription", CommonString.FEE_NO);
                        // In the FEE_NO branch the member counts as paid, so true is stored before
                        // the broadcast. The fee-free request then picks between the free and
                        // complete labels.
                        if (isHasFee == CommonString.FEE_NO) {
                            SharedPreferencesUtils.put(ChatActivity.this, "is_member_pay_prescription", true);
                            EventBus.getDefault().post("eventbus_get_prescription_stauts");
                            noFeeGetPrescriptionPayStatus();
                        } else {
                            //                                    已收费
                            hasFeeGetPrescriptionPayStatus();
                        }
                    } else {
                        // Concatenating with "" keeps the logged text non-null; a null ErrorMsg is
                        // logged as "null".
                        Log.i(TAG, ErrorMsg + "");
                        ///请求失败，默认不显示支付状态
                        SharedPreferencesUtils.put(ChatActivity.this, "is_member_pay_prescription", false);
                        EventBus.getDefault().post("eventbus_get_prescription_stauts");
                        // The callback thread is not fixed here, so the dialog close is posted to
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonTools.closeProgressDialog();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches the pay state of a fee-free consultation. It shows the complete label when the
     * stored status has hasPrescription 1, and the free label otherwise. A failed request also
     * shows the free label.
     */
    private void noFeeGetPrescriptionPayStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The consult ID comes from whichever single bean is set; it is 0 when neither or
                // both are set.
                int consultId = 0;
                if (treatmentFreeInfo != null && treatmentPayInfo == null) {
                    consultId = treatmentFreeInfo.getConsultId();
                } else if (treatmentFreeInfo == null && treatmentPayInfo != null) {
                    consultId = treatmentPayInfo.getConsultId();
                }
                String url = webApiConfig.getTCMWebAPI() + "/inquiry/Consult/GetConsultPayState" + "?consultID=" + consultId;
                new GetPrescriptionStatus(ChatActivity.this).getPrescription(url, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(boolean result, String ErrorMsg) {
                        if (result) {
                            Log.i(TAG, "获取支付状态信息成功");
                            // The status comes from the first PresrciptionStatusBean row in the
                            // local database, not from the callback's message.
                            PresrciptionStatusBean psb = DataSupport.findFirst(PresrciptionStatusBean.class);
                            Boolean isHasPrescription = false;
                            // A null hasPrescription counts as no prescription; only 1 counts as
                            // yes. For example, 0 or 2 both lead to the free label.
                            if (psb.getHasPrescription() != null) {
                                int hasPrescription = psb.getHasPrescription();
                                if (hasPrescription == 1) {
                                    isHasPrescription = true;
                                } else {
                                    isHasPrescription = false;
                                }
                            }
                            if (isHasPrescription) {
                                changePrescriptionStatusToComplete();
                            } else {
                                changePrescriptionStatusToFree();
                            }
                        } else {
                            //显示开处方状态
                            changePrescriptionStatusToFree();
                        }
                        //加载结束
                        CommonTools.closeProgressDialog();
                    }
                });
            }
        });
    }

    /**
     * Charged-consultation variant that also reads isPay. isPay 1 with a prescription shows
     * complete, and isPay 1 without one shows the paid label. isPay 0 with a prescription shows
     * complete, and isPay 0 without one leaves the labels as they are. The result (isPay == 1) is
     * stored, and false is stored on failure.
     */
    private void hasFeeGetPrescriptionPayStatus() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int consultId = 0;
                if (treatmentFreeInfo != null && treatmentPayInfo == null) {
                    consultId = treatmentFreeInfo.getConsultId();
                } else if (treatmentFreeInfo == null && treatmentPayInfo != null) {
                    consultId = treatmentPayInfo.getConsultId();
                }
                String url = webApiConfig.getTCMWebAPI() + "/inquiry/Consult/GetConsultPayState" + "?consultID=" + consultId;
                new GetPrescriptionStatus(ChatActivity.this).getPrescription(url, new ImpWebServiceCallBack() {
                    @Override
                    public void callBack(final boolean result, String ErrorMsg) {
                        // The handling is posted to the UI thread because it touches views; result
                        // is final so that the inner runnable can capture it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (result) {
                                    Log.i(TAG, "获取支付状态信息成功");
                                    PresrciptionStatusBean psb = DataSupport.findFirst(PresrciptionStatusBean.class);
                                    Boolean isHasPrescription = false;
                                    if (psb.getHasPrescription() != null) {
                                        int hasPrescription = psb.getHasPrescription();
                                        if (hasPrescription == 1) {
                                            isHasPrescription = true;
                                        } else {
                                            isHasPrescription = false;
                                        }
                                    }
                                    // isMemberPay stays false for any isPay other than 1.
                                    Boolean isMemberPay = false;
                                    if (psb.getIsPay() == 1) {
                                        isMemberPay = true;
                                        if (isHasPrescription) {
                                            ///title显示【处方已完成】
                                            changePrescriptionStatusToComplete();
                                        } else {
                                            ///TITLE显示：已支付
                                            changePrescriptionStatusToIsPay();
                                        }
                                    } else if (psb.getIsPay() == 0) {
                                        isMemberPay = false;
                                        if (isHasPrescription) {
                                            changePrescriptionStatusToComplete();
                                        }
                                    }
                                    // The preference is written before the post, so a receiver
                                    // that reads it on "eventbus_get_prescription_stauts" sees the
                                    // new value.
                                    SharedPreferencesUtils.put(ChatActivity.this, "is_member_pay_prescription", isMemberPay);
                                    EventBus.getDefault().post("eventbus_get_prescription_stauts");
                                } else {
                                    SharedPreferencesUtils.put(ChatActivity.this, "is_member_pay_prescription", false);
                                    EventBus.getDefault().post("eventbus_get_prescription_stauts");
                                }
                                //加载结束
                                CommonTools.closeProgressDialog();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Registers for EventBus, loads the config and user rows, and casts the "consult_bean_data"
     * extra to the bean type that matches comingType. An unknown type leaves all three beans null.
     */
    private void initSetting() {
        // Registration lets onEventMainThread receive string events; onDestroy unregisters.
        EventBus.getDefault().register(this);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        comingType = getIntent().getStringExtra("consult_to_chat_witch_type");
        if (comingType.equals("to_chat_type_free")) {
            //免费会诊
            treatmentFreeInfo = (TreatmentFreeInfo) getIntent().getSerializableExtra("consult_bean_data");
            treatmentPayInfo = null;
            treatmentGroupInfo = null;
        } else if (comingType.equals("to_chat_type_pay")) {
            //付费会诊
            treatmentFreeInfo = null;
            treatmentPayInfo = (TreatmentPayInfo) getIntent().getSerializableExtra("consult_bean_data");
            treatmentGroupInfo = null;
        } else if (comingType.equals("to_chat_type_group")) {
            ///群聊
            treatmentFreeInfo = null;
            treatmentPayInfo = null;
            treatmentGroupInfo = (TreatmentGroupInfo) getIntent().getSerializableExtra("consult_bean_data");
        }
    }

    /**
     * Adds a new ChatFragment to R.id.container under the tag "chatFragment", handing it all
     * intent extras so it sees the same type and bean.
     */
    private void initFragment() {
        chatFragment = new ChatFragment();
        //传入参数
        chatFragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction ft = fm.beginTransaction();
        //判断Fragment是否已经添加
        if (!chatFragment.isAdded()) {
            //添加Fragment
            ft.add(R.id.container, chatFragment, "chatFragment").show(chatFragment);
        }
        //提交事务
        ft.commitAllowingStateLoss();
    }

    /**
     * 获取会员信息
     */
    private void getConsultInfo() {
        ///判断传递过来的对象是免费会诊还是付费会诊
        int userId = 0;
        // The patient ID comes from the single non-null consultation bean; it is 0 when neither or
        // both are set.
        if (treatmentFreeInfo != null && treatmentPayInfo == null) {
            ///免费
            userId = treatmentFreeInfo.getUserId();
        } else if (treatmentFreeInfo == null && treatmentPayInfo != null) {
            ///付费
            userId = treatmentPayInfo.getUserId();
        }

        // Without a config no header request is made and the header keeps its layout contents.
        if (webApiConfig != null) {
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Patient/GetAccountInfo" + "?id=" + userId;
            Log.i(TAG, "请求的用户数据URL是：" + webApiUrl);
            GetConsultInfoManager getConsultInfoManager = new GetConsultInfoManager(this);
            getConsultInfoManager.OnInitConsult(webApiUrl, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    if (result) {
                        Log.i(TAG, "获取的会员数据是：" + ErrorMsg);
                        // On success ErrorMsg carries the response body. The fields are read from
                        // its "ReturaData" object.
                        JSONObject countinfo = JSONObject.parseObject(ErrorMsg);
                        JSONObject ReturaData = countinfo.getJSONObject("ReturaData");
                        String PicturePath = ReturaData.getString("PicturePath");
                        String MemberName = ReturaData.getString("MemberName");
                        int Sex = ReturaData.getInteger("Sex");
                        int Age = ReturaData.getInteger("Age");
                        String MemberAccount = ReturaData.getString("MemberAccount");
                        // Universal Image Loader loads the picture with the application's shared
                        // display options.
                        ImageLoader.getInstance().displayImage(PicturePath, iv_chatpic, ZygMainApplication.options);
                        tv_chatName.setText(MemberName);
                        String sex = "";
                        // Sex 1 gives "男" (male) and 2 gives "女" (female). 3 and any other value
                        // give "性别未知" (unknown).
                        switch (Sex) {
                            case 1:
                                sex = "男";
                                break;
                            case 2:
                                sex = "女";
                                break;
                            case 3:
                                sex = "性别未知";
                                break;
                            default:
                                sex = "性别未知";
                                break;
                        }
                        tv_sex.setText(sex);
                        tv_age.setText(String.valueOf(Age));
                        tv_chat_phone.setText(MemberAccount);
                    } else {
                        // Failures only log and leave the header as it is. An empty message and
                        // "fail" log the same line; other messages log nothing.
                        if (TextUtils.isEmpty(ErrorMsg)) {
                            Log.i(TAG, "请求会员数据失败");
                        } else {
                            if (ErrorMsg.equals("fail")) {
                                Log.i(TAG, "请求会员数据失败");
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Free and pay chats take their title from string resources. Group chats show the group bean's
     * pharmacy and user names joined by a comma: pharmacy "A" and user "B" give "A,B".
     */
    private void initTitle() {
        View v = findViewById(R.id.id_chattitle_layout);
        id_main_title = (TextView) v.findViewById(R.id.id_main_title);
        if (comingType.equals("to_chat_type_free")) {
            id_main_title.setText(getResources().getString(R.string.consult_status_free));
        } else if (comingType.equals("to_chat_type_pay")) {
            id_main_title.setText(getResources().getString(R.string.consult_status_pay));
        } else if (comingType.equals("to_chat_type_group")) {
            id_main_title.setText(treatmentGroupInfo.getPharmacyName() + "," + treatmentGroupInfo.getUserName());
        }

        // The title's back arrow takes the same path as the hardware back key.
        id_title_left = (ImageView) v.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backEvent();
            }
        });
    }

    ///////处方状态：全部隐藏
    private void changePrescriptionStatusNone() {
        // Used by memberGetNewConsult when the new consultation carries a fee.
        tv_prescription_is_free.setVisibility(View.GONE);
        tv_prescription_pay.setVisibility(View.GONE);
        tv_prescription_complete.setVisibility(View.GONE);
    }

    ///////处方状态：免费
    private void changePrescriptionStatusToFree() {
        // Shows only the free label.
        tv_prescription_is_free.setVisibility(View.VISIBLE);
        tv_prescription_pay.setVisibility(View.GONE);
        tv_prescription_complete.setVisibility(View.GONE);
    }

    ////////处方状态：已支付
    private void changePrescriptionStatusToIsPay() {
        // Shows only the paid label.
        tv_prescription_is_free.setVisibility(View.GONE);
        tv_prescription_pay.setVisibility(View.VISIBLE);
        tv_prescription_complete.setVisibility(View.GONE);
    }

    private void changePrescriptionStatusToComplete() {
        // A null type counts as non-group, so only group chats skip this and never show the
        // complete label.
        if (comingType == null || !comingType.equals("to_chat_type_group")) {
            tv_prescription_is_free.setVisibility(View.GONE);
            tv_prescription_pay.setVisibility(View.GONE);
            tv_prescription_complete.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets the fragment run its back handling, then always closes the activity.
     */
    private void backEvent() {
        chatFragment.onBackPressed();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the ACTION_DOWN of the back key is consumed; returning true stops the default key
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backEvent();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Clicking the patient header opens the patient page. setConsultTimes runs before the status
     * labels are looked up; it touches only tv_consult_times.
     */
    private void inintView() {
        iv_chatpic = (ImageView) findViewById(R.id.iv_chatpic);
        tv_chatName = (TextView) findViewById(R.id.tv_chatName);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_chat_phone = (TextView) findViewById(R.id.tv_chat_phone);
        layout_consult_info = findViewById(R.id.layout_consult_info);
        layout_consult_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMemberInfo();
            }
        });

        tv_consult_times = (TextView) findViewById(R.id.tv_consult_times);
        setConsultTimes();
        tv_prescription_pay = (TextView) findViewById(R.id.tv_prescription_pay);
        tv_prescription_is_free = (TextView) findViewById(R.id.tv_prescription_is_free);
        tv_prescription_complete = (TextView) findViewById(R.id.tv_prescription_complete);
    }

    /**
     * Shows used/total from the active bean: times 5 with 3 remaining gives "2/5". For group chats
     * the text is left unset.
     */
    private void setConsultTimes() {
        int timesAll = 0;
        int remainTimes = 0;
        if (treatmentFreeInfo != null && treatmentPayInfo == null) {
            timesAll = treatmentFreeInfo.getTimes();
            remainTimes = treatmentFreeInfo.getRemainTimes();
            tv_consult_times.setText((timesAll - remainTimes) + "/" + timesAll);
        } else if (treatmentFreeInfo == null && treatmentPayInfo != null) {
            timesAll = treatmentPayInfo.getTimes();
            remainTimes = treatmentPayInfo.getRemainTimes();
            tv_consult_times.setText((timesAll - remainTimes) + "/" + timesAll);
        }
    }

    /**
     * Keeps this instance only when the new intent's "userId" extra equals the current chat's HX
     * user name or group ID. Otherwise it closes this chat and starts a fresh one from the new
     * intent. HX_UserName stays "" when no single bean is set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        String HX_UserName = "";
        if (treatmentFreeInfo != null && treatmentPayInfo == null && treatmentGroupInfo == null) {
            ///免费
            HX_UserName = treatmentFreeInfo.getHX_UserName();
        } else if (treatmentFreeInfo == null && treatmentPayInfo != null && treatmentGroupInfo == null) {
            ///付费
            HX_UserName = treatmentPayInfo.getHX_UserName();
        } else if (treatmentFreeInfo == null && treatmentPayInfo == null && treatmentGroupInfo != null) {
            HX_UserName = treatmentGroupInfo.getHxGroupId();
        }
        String username = intent.getStringExtra("userId");
        // The default onNewIntent does not replace getIntent(), so the activity keeps its current
        // extras.
        if (HX_UserName.equals(username))
            super.onNewIntent(intent);
        else {
            finish();
            // The new instance reads the new extras in its own initSetting.
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Only delegates to the fragment and does not call finish, unlike backEvent.
        chatFragment.onBackPressed();
    }

    /**
     * Opens the patient's health-index page in WebViewActivity. The URL is built from the doctor
     * base URL and the patient ID, then passed through CommonTools.resetUrl. Nothing happens
     * without a config.
     */
    private void toMemberInfo() {
        if (webApiConfig != null) {
            int userId = 0;
            if (treatmentFreeInfo != null && treatmentPayInfo == null) {
                ///免费
                userId = treatmentFreeInfo.getUserId();
            } else if (treatmentFreeInfo == null && treatmentPayInfo != null) {
                ///付费
                userId = treatmentPayInfo.getUserId();
            }
            String webUrl = webApiConfig.getTCMDoctorUrl() + "/MyPatients/MyPatients/HeathIndex" + "?upid=" + userId;
            webUrl = CommonTools.resetUrl(webUrl);
            Log.i(TAG, "跳转的病人信息页面的URL是：" + webUrl);
            startActivity(new Intent(ChatActivity.this, WebViewActivity.class).putExtra("url", webUrl));
        }
    }

    /**
     * EventBus delivers String events here on the main thread. Network on/off events are ignored
     * and "eventbus_to_login" closes the chat. Any message starting with
     * "eventbus_prescription_is_complete", including an exact match, shows the complete label.
     */
    public void onEventMainThread(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (!TextUtils.equals(msg, "eventbus_no_network") && !TextUtils.equals(msg, "eventbus_has_network")) {
                if (TextUtils.equals("eventbus_to_login", msg)) {
                    finish();
                } else if (TextUtils.equals(msg, "eventbus_prescription_is_complete")) {
                    changePrescriptionStatusToComplete();
                } else if (msg != null && msg.startsWith("eventbus_prescription_is_complete")) {
                    changePrescriptionStatusToComplete();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initSetting so that events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Codes for the what field of messages sent to chatActivityHandler.
     */
    public final int PRESCRIPTION_END = 1;
    public final int MEMBER_PAY_PRESCRIPTION = 2;
    public final int MEMBER_NEW_CONSULT = 3;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * activity, and handleMessage runs on that thread. Callers holding this activity can change
     * the labels and header through it; unknown codes are ignored.
     */
    public Handler chatActivityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PRESCRIPTION_END:
                    changePrescriptionStatusToComplete();
                    break;

                case MEMBER_PAY_PRESCRIPTION:
                    changePrescriptionStatusToIsPay();
                    break;

                case MEMBER_NEW_CONSULT:
                    // For this code msg.obj must be a ChatFgToChatActChangeUiBean.
                    memberGetNewConsult(msg);
                    break;
            }
        }
    };

    ///会员发起新会诊时，修改title及按钮
    private void memberGetNewConsult(Message msg) {
        // Type 1 sets the free title and 2 the pay title; other types keep the title. The counter
        // becomes used/total, so times 4 with 1 remaining gives "3/4".
        ChatFgToChatActChangeUiBean consultData = (ChatFgToChatActChangeUiBean) msg.obj;
        int type = consultData.getConsultType();
        if (type == 1) {
            id_main_title.setText(getResources().getString(R.string.consult_status_free));
        } else if (type == 2) {
            id_main_title.setText(getResources().getString(R.string.consult_status_pay));
        }
        int times = consultData.getTimes();
        int remainTimes = consultData.getRemainTimes();
        tv_consult_times.setText((times - remainTimes) + "/" + times);
        ///按钮判断是否收费
        Boolean isHasFee = (Boolean) SharedPreferencesUtils.get(this, "current_consult_fee_prescription", CommonString.FEE_NO);
        if (isHasFee) {
            changePrescriptionStatusNone();
        } else {
            changePrescriptionStatusToFree();
        }
    }
}
