/*
 * Shows the signed-in doctor's profile header and a menu of account pages, driven by the first
 * stored UserInfo and WebApiConfig rows read through LitePal. initBackground redraws the header
 * from the stored row, choosing which status badge or name/title pair is visible from the status
 * string. refreshDocInfo passes an account URL to GetDoctorInfoManager and, on a successful
 * callback, redraws and posts an EventBus string. Menu rows build URLs from the config base and
 * open WebViewMyInfoActivity, with per-target flags that mHandler clears after three seconds. The
 * fragment is registered on EventBus from onAttach to onDetach, and the end-of-webview event
 * triggers a delayed refresh that also reloads the head image.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calvidor.zzq.zygdoctor.MainActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetDoctorInfoManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.view.CircleImageView;
import com.calvidor.zzq.zygdoctor.view.DoctorOnlinePopupWindow;
import com.calvidor.zzq.zygdoctor.view.WebViewMyInfoActivity;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

public class MySelfFragment extends Fragment {
    private final String TAG = "MySelfFragment";


    /**
     * Root area of the page; its click listener is empty, so taps on blank space are consumed
     * here.
     */
    private View layout_myself;
    private ImageView iv_set_online;
    private CircleImageView iv_head;

    /**
     * Name and title are visible only for the "通过认证" status; tv_myself_status carries the raw
     * status text for every other status.
     */
    private TextView tv_doctor_name, tv_doctor_leven, tv_myself_status;
    /**
     * Menu row titles, each found by the shared id_item_text_title inside its own included row.
     */
    private TextView tv_zj, tv_wzt, tv_yj, tv_wsr, tv_two, tv_invite, tv_cyy, tv_more, tv_quit;

    //未提交资料
    private TextView tv_shmsg_no_commit;
    //认证中
    private TextView tv_shmsg_ing;
    //未通过
    private TextView tv_shmsg_no_pass;
    //账户失效
    private TextView tv_shmsg_diasble;

    /**
     * Loaded once in initSetting; while it is null, every menu target that needs a URL does
     * nothing on tap.
     */
    private WebApiConfig webApiConfig;

    private GetDoctorInfoManager getDoctorInfoManager = null;
    /**
     * Window in milliseconds (3000) during which a second tap on the same target is ignored.
     */
    private final long RESET_DELAY_TIME = 3 * 1000;
    //-------------------防多次重复点击
    private boolean isInSet = false;
    private boolean isInTime = false;
    private boolean isInMyScore = false;
    private boolean isInMoney = false;
    private boolean isTwo = false;
    /**
     * Type codes for toWebView; they select which flag guards the launch, and VIEW_TWO also adds
     * the share extra.
     */
    private final int VIEW_SET = 1;
    private final int VIEW_TIME = 2;
    private final int VIEW_MYSCORE = 3;
    private final int VIEW_MONEY = 4;
    private final int VIEW_TWO = 5;
    /**
     * Same throttle as above, for taps on the head image handled by toMyInfo.
     */
    private boolean isInHead = false;
    //-------------------防多次重复点击

    private final int REFRESH_DOC_INFO = 3;

    @Override
    public void onAttach(Activity activity) {
        // Registers before super.onAttach so the unregister in onDetach always has a matching
        // registration.
        initSetting();
        super.onAttach(activity);
    }

    private void initSetting() {
        EventBus.getDefault().register(this);
        // findFirst gives null when the table has no row, which the click handlers and
        // refreshDocInfo check for.
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        getDoctorInfoManager = new GetDoctorInfoManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_myself, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Draws from the stored row first, head image included, then starts a fetch whose redraw
        // leaves the head image alone.
        initBackground(true);
        refreshDocInfo(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same TAG so the analytics page time is
        // paired.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    private void initView(View view) {
        //非法区域，不触发
        layout_myself = view.findViewById(R.id.layout_myself);
        // Setting a listener makes the view clickable, so touches on empty space stop here instead
        // of reaching views beneath.
        layout_myself.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
        tv_doctor_leven = (TextView) view.findViewById(R.id.tv_doctor_leven);
        tv_myself_status = (TextView) view.findViewById(R.id.tv_myself_status);
        //---------认证状态
        tv_shmsg_ing = (TextView) view.findViewById(R.id.tv_shmsg_ing);
        tv_shmsg_no_pass = (TextView) view.findViewById(R.id.tv_shmsg_no_pass);
        tv_shmsg_no_commit = (TextView) view.findViewById(R.id.tv_shmsg_no_commit);
        tv_shmsg_diasble = (TextView) view.findViewById(R.id.tv_shmsg_diasble);
        //---------认证状态

        iv_head = (CircleImageView) view.findViewById(R.id.id_headPortrait);
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyInfo();
            }
        });

        iv_set_online = (ImageView) view.findViewById(R.id.iv_set_online);
        iv_set_online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v);
            }
        });

        // The title text is set on the inner TextView while the click listener goes on the whole
        // row.
        tv_zj = (TextView) view.findViewById(R.id.setting_zj).findViewById(R.id.id_item_text_title);
        tv_zj.setText(getResources().getString(R.string.setting_zj));
        view.findViewById(R.id.setting_zj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webApiConfig != null) {
                    // For a base B the string is B/MyInfo/MyInfo/DoctorFee?type=1, which is then
                    // passed through CommonTools.resetUrl before opening.
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/DoctorFee?type=1";
                    url = CommonTools.resetUrl(url);
                    toWebView(url, VIEW_SET);
                }
            }
        });
        tv_wzt = (TextView) view.findViewById(R.id.setting_wzt).findViewById(R.id.id_item_text_title);
        tv_wzt.setText(getResources().getString(R.string.setting_wzt));
        view.findViewById(R.id.setting_wzt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/ConsultPlan";
                    url = CommonTools.resetUrl(url);
                    toWebView(url, VIEW_TIME);
                }
            }
        });
        tv_yj = (TextView) view.findViewById(R.id.setting_yj).findViewById(R.id.id_item_text_title);
        tv_yj.setText(getResources().getString(R.string.setting_yj));
        view.findViewById(R.id.setting_yj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/MyResultInfo";
                    url = CommonTools.resetUrl(url);
                    toWebView(url, VIEW_MYSCORE);
                }
            }
        });
        tv_wsr = (TextView) view.findViewById(R.id.setting_wsr).findViewById(R.id.id_item_text_title);
        tv_wsr.setText(getResources().getString(R.string.setting_sr));
        view.findViewById(R.id.setting_wsr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/FeeRecord";
                    url = CommonTools.resetUrl(url);
                    toWebView(url, VIEW_MONEY);
                }

            }
        });
        tv_two = (TextView) view.findViewById(R.id.setting_two).findViewById(R.id.id_item_text_title);
        tv_two.setText(getResources().getString(R.string.setting_two));
        view.findViewById(R.id.setting_two).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens only after a status check in toTwo.
                toTwo();
            }
        });
        tv_invite = (TextView) view.findViewById(R.id.setting_invite).findViewById(R.id.id_item_text_title);
        tv_invite.setText(getResources().getString(R.string.setting_inv));
        view.findViewById(R.id.setting_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toInviteDoctor();
            }
        });
        tv_cyy = (TextView) view.findViewById(R.id.setting_cyy).findViewById(R.id.id_item_text_title);
        tv_cyy.setText(getResources().getString(R.string.setting_cyy));
        view.findViewById(R.id.setting_cyy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens directly, with no status check and no double-tap guard.
                getActivity().startActivity(new Intent(getActivity(),
                        CommunLangageActivity.class));

            }
        });
        tv_more = (TextView) view.findViewById(R.id.setting_more).findViewById(R.id.id_item_text_title);
        tv_more.setText(getResources().getString(R.string.setting_more));
        view.findViewById(R.id.setting_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(),
                        MoreActivity.class));
            }
        });

        tv_quit = (TextView) view.findViewById(R.id.id_button_quit);
        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Auto login is reset before leaving, so the exit to the login screen does not
                // sign straight back in.
                CommonTools.resetAutoLogin(getActivity());
                CommonTools.exitToLogin(getActivity());
            }
        });
    }

    private void showPopupWindow(View v) {
        // A new popup is built on each tap and positioned relative to the tapped icon.
        DoctorOnlinePopupWindow dop = new DoctorOnlinePopupWindow(getActivity());
        dop.setPopupWindowLocation(v);
    }

    private void toTwo() {
        UserInfo info = DataSupport.findFirst(UserInfo.class);

        // A missing row or empty status shows a toast and starts a refresh without reloading the
        // image, so a later tap can see the fetched status.
        if (info != null && !TextUtils.isEmpty(info.getStatusMsg())) {
            // Only the exact "通过认证" string passes; any other non-empty status shows the
            // wrong-status toast.
            if (info.getStatusMsg().equals("通过认证")) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/MyInfoCard";
                    url = CommonTools.resetUrl(url);
                    // VIEW_TWO makes toWebView add the is_need_share_setting extra and use the
                    // isTwo throttle.
                    toWebView(url, VIEW_TWO);
                }
            } else {
                CommonTools.DisplayToast(getActivity(), getResources().getString(R.string.to_two_error_status), false);
            }
        } else {
            CommonTools.DisplayToast(getActivity(), getResources().getString(R.string.to_invite_no_info), false);
            //刷新界面内容
            refreshDocInfo(false);
        }
    }

    /**
     * Same gating as toTwo, but it starts InviteDoctorActivity directly, with no throttle and its
     * own wrong-status message.
     */
    private void toInviteDoctor() {
        UserInfo info = DataSupport.findFirst(UserInfo.class);

        if (info != null && !TextUtils.isEmpty(info.getStatusMsg())) {
            if (info.getStatusMsg().equals("通过认证")) {
                startActivity(new Intent(getActivity(), InviteDoctorActivity.class));
            } else {
                CommonTools.DisplayToast(getActivity(), getResources().getString(R.string.to_invite_error_status), false);
            }
        } else {
            CommonTools.DisplayToast(getActivity(), getResources().getString(R.string.to_invite_no_info), false);
            //刷新界面内容
            refreshDocInfo(false);
        }
    }


    /**
     * The flag is set before the status is read, so for three seconds further taps are ignored
     * even when this tap opens nothing.
     */
    private synchronized void toMyInfo() {
        if (!isInHead) {
            isInHead = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInHead = false;
                }
            }, RESET_DELAY_TIME);
            // Without a stored user row or its status nothing opens.
            UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
            // A missing row gives a null status, which matches neither branch below, so nothing is
            // opened.
            String statusMsg = userInfo == null ? null : userInfo.getStatusMsg();
            // The four listed statuses open PersonalInfo, "通过认证" opens PersonalInfoShow, and any
            // other value opens nothing.
            if ("未认证".equals(statusMsg) || "未通过".equals(statusMsg) || "已停用".equals(statusMsg) || "认证中".equals(statusMsg)) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/PersonalInfo";
                    url = CommonTools.resetUrl(url);
                    getActivity().startActivity(
                            new Intent(getActivity(), WebViewMyInfoActivity.class).putExtra("url", url)
                    );
                }
            } else if ("通过认证".equals(statusMsg)) {
                if (webApiConfig != null) {
                    String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/PersonalInfoShow";
                    url = CommonTools.resetUrl(url);
                    getActivity().startActivity(
                            new Intent(getActivity(), WebViewMyInfoActivity.class).putExtra("url", url)
                    );
                }
            }
        }

    }

    /**
     * 根据type跳转相应界面
     */
    private synchronized void toWebView(String url, int type) {
        // Each known type checks its own flag and returns when it is set; otherwise it sets the
        // flag, schedules the reset and falls through to the shared launch at the end. A type
        // matching none of the codes launches with no throttle.
        if (type == VIEW_SET) {
            if (isInSet) {
                return;
            }
            isInSet = true;
            // The reset runs on mHandler, so it is delivered on the same looper as the clicks that
            // set the flag.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInSet = false;
                }
            }, RESET_DELAY_TIME);
        }
        else if (type == VIEW_TIME) {
            if (isInTime) {
                return;
            }
            isInTime = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInTime = false;
                }
            }, RESET_DELAY_TIME);
        }
        else if (type == VIEW_MYSCORE) {
            if (isInMyScore) {
                return;
            }
            isInMyScore = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInMyScore = false;
                }
            }, RESET_DELAY_TIME);
        }
        else if (type == VIEW_MONEY) {
            if (isInMoney) {
                return;
            }
            isInMoney = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInMoney = false;
                }
            }, RESET_DELAY_TIME);
        }
        else if (type == VIEW_TWO) {
            if (isTwo) {
                return;
            }
            isTwo = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTwo = false;
                }
            }, RESET_DELAY_TIME);
            // VIEW_TWO launches here and returns so the shared launch below does not open a second
            // page without the extra.
            getActivity().startActivity(
                    new Intent(getActivity(), WebViewMyInfoActivity.class).putExtra("url", url).putExtra("is_need_share_setting", true));
            return;
        }
        getActivity().startActivity(
                new Intent(getActivity(), WebViewMyInfoActivity.class).putExtra("url", url)
        );

    }

    /**
     * needRefreshHeadImage is only carried through to initBackground inside the success callback.
     */
    private void refreshDocInfo(final boolean needRefreshHeadImage) {
        UserInfo beforUserInfo = DataSupport.findFirst(UserInfo.class);
        // Needs both the config row and the stored user row, else it is skipped. The user id comes
        // from the row as it was before the fetch.
        if (webApiConfig == null || beforUserInfo == null) {
            return;
        }
        // With user id 42 and API base A the request URL is A/user/Doctor/GetAccountInfo?id=42.
        String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/GetAccountInfo?id="
                + beforUserInfo.getUserId();
        if (null != getDoctorInfoManager) {
            // The redraw happens only inside this callback, after the manager reports its result.
            getDoctorInfoManager.OnInitConsult(webApiUrl, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    if (result) {
                        Log.i(TAG, "医生信息获取成功");
                        // initBackground reads the row again from the database, so the redraw
                        // shows whatever the stored row holds when the callback runs.
                        initBackground(needRefreshHeadImage);
                        //通知工作台刷新医生信息
                        EventBus.getDefault().post("eventbus_refresh_workspace_doc_info");
                    } else {
                        // On failure only a log line is written; the header keeps what was drawn
                        // before.
                        Log.i(TAG, "医生信息获取失败");
                    }
                }
            });
        }
    }

    /**
     * 初始化背景图片和 头衔 简介等
     */
    private void initBackground(boolean needRefreshHeadImage) {
        UserInfo nowUserinfo = DataSupport.findFirst(UserInfo.class);
        // Without a stored row the views are left exactly as they were.
        if (nowUserinfo == null) {
            return;
        }
        String status = nowUserinfo.getStatusMsg();
        // The image is reloaded only when asked: on first view creation and after the
        // end-of-webview event.
        if (needRefreshHeadImage) {
            //头像的初始化
            ImageLoader.getInstance().displayImage(nowUserinfo.getPicturePath(), iv_head, ZygMainApplication.options);
        }

        // Every badge and the name/title pair are hidden first, so exactly one state is shown
        // after the branch below. A null status leaves the status line visible with its old text
        // and no badge.
        tv_myself_status.setVisibility(View.VISIBLE);
        //---------认证状态
        tv_shmsg_no_commit.setVisibility(View.GONE);
        tv_shmsg_ing.setVisibility(View.GONE);
        tv_shmsg_no_pass.setVisibility(View.GONE);
        tv_doctor_leven.setVisibility(View.GONE);
        tv_doctor_name.setVisibility(View.GONE);
        tv_shmsg_diasble.setVisibility(View.GONE);
        if (null != status) {
            // The raw status is shown in every recognised or unrecognised case, but it is hidden
            // again for "通过认证".
            tv_myself_status.setText(status);
            if (status.equals("未认证")) {
                tv_shmsg_no_commit.setVisibility(View.VISIBLE);
            } else if (status.equals("认证中")) {
                tv_shmsg_ing.setVisibility(View.VISIBLE);
            } else if (status.equals("未通过")) {
                tv_shmsg_no_pass.setVisibility(View.VISIBLE);
            } else if (status.equals("通过认证")) {
                tv_myself_status.setVisibility(View.GONE);
                // The row is read again here; an empty name or title falls back to the placeholder
                // strings below.
                String nickName = DataSupport.findFirst(UserInfo.class).getNickName();
                String leven = DataSupport.findFirst(UserInfo.class).getTitle();
                tv_doctor_leven.setVisibility(View.VISIBLE);
                tv_doctor_name.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(nickName)) {
                    tv_doctor_name.setText(nickName);
                } else {
                    tv_doctor_name.setText(getResources().getString(R.string.no_name));
                }

                if (!TextUtils.isEmpty(leven)) {
                    tv_doctor_leven.setText(leven);
                } else {
                    tv_doctor_leven.setText(getResources().getString(R.string.no_leven));
                }
            } else if (status.equals("已停用")) {
                // The disabled badge is shown, the chat client is logged out, and the host is told
                // to go offline. The cast requires the host to be MainActivity.
                tv_shmsg_diasble.setVisibility(View.VISIBLE);
                //账户已停用，退出登录
                EMClient.getInstance().logout(true);
                ((MainActivity) getActivity()).offLine(getResources().getString(R.string.freeze_account));
            }

        }
    }

    /**
     * 收到医生信息网页结束的事件后，延时刷新医生信息
     */
    public void onEventMainThread(String event) {
        // Only this exact string triggers a refresh; other String events, including the workspace
        // refresh this fragment posts itself, are ignored.
        if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventBus_end_webview_docinfo")) {
            // The refresh runs 500 ms later through mHandler as a REFRESH_DOC_INFO message, and it
            // reloads the head image.
            mHandler.sendEmptyMessageDelayed(REFRESH_DOC_INFO, 500);
        }
    }

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the fragment. It carries both the throttle resets and the delayed refresh message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DOC_INFO:
                    refreshDocInfo(true);
                    break;
            }
        }
    };


    @Override
    public void onDetach() {
        // Pairs with the register in initSetting; after this, String events no longer reach
        // onEventMainThread.
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
