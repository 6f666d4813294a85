/*
 * Shows the signed-in doctor's invitation card with a QR image, photo, name, title, department and
 * hospital. From it the doctor can share an invite link, save the card as an image or open the
 * invite log page. onCreate loads the stored UserInfo and WebApiConfig, prepares the shared
 * ShareDialog with an invite URL, builds the views and then requests account data. That request's
 * callback calls reFreshView, which reads the stored user again and fills the card on the UI
 * thread. A 15-second timer marks a timeout, and saving and opening the log are each blocked for 3
 * seconds after a tap.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.GetDoctorInfoManager;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.ViewShortUtil;
import com.calvidor.zzq.zygdoctor.view.ShareDialog;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import org.litepal.crud.DataSupport;

public class InviteDoctorActivity extends BaseFragmentNormalActivity {

    private final String TAG = "InviteDoctorActivity";
    // view
    private View item_main_body;
    private TextView tv_body_name;
    private TextView tv_body_job;
    private TextView tv_body_depart;
    private TextView tv_body_hospital;
    private ImageView iv_body_two_dc;
    private ImageView iv_body_head;
    // title
    private TextView id_main_title;
    private ImageView id_title_left;
    private TextView id_title_right;
    private TextView id_invite_doc;
    private TextView id_save;
    // 二维码图片保存路径
    private final String IMAGE_SAVE_PATH = Environment.getExternalStorageDirectory() + File.separator
            + "中医问诊天下医生图库/二维码图片";
    // 图片被保存成功标志
    private boolean isSave = false;
    /**
     * First stored UserInfo. initSetting reads it to build the share URL, and reFreshView replaces
     * it once the account request returns.
     */
    private UserInfo mUserInfo;
    private WebApiConfig webApiConfig;
    private GetDoctorInfoManager getDoctorInfoManager;
    /**
     * Shown from initView until reFreshView hides it. Once the timeout fires it gets the failure
     * text and stays visible.
     */
    private TextView tv_loading;
    // 获取数据是否超时的标志，超时则不隐藏提示信息tv_loading
    private boolean isTimeout = false;
    // 获取数据超时的时间，15000ms
    private final long TIME_OUT = 15000;
    // 防止多次快速点击造成重复跳转
    private boolean isJump = false;
    //判断是否正在保存图片的标志
    private boolean isSavingPicture = false;
    // 快速点击或者已经快速保存过一次的时候延时此时间后才允许再次保存图片
    private final long RESET_DELAY_TIME = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_doc);
        // Order matters: initSetting loads the rows that initData checks, and initView must create
        // tv_loading before initData starts the timer that writes to it.
        initSetting();
        initTitle();
        initView();
        initData();
    }

    /**
     * Reads webApiConfig and mUserInfo without a null check, so both stored rows must exist or
     * building the share URL fails.
     */
    private void initSetting() {
        UMengTag = "InviteDoctorActivity";
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        getDoctorInfoManager = new GetDoctorInfoManager(this);
        //初始化分享内容
        String SHARE_BODY_TEXT = this.getResources().getString(R.string.share_body_text);
        String SHARE_TITLE_TEXT = this.getResources().getString(R.string.share_title_text);
        // Gives the doctor base URL +
        // "/Myinfo/Myinfo/Invite?InviteId=<userId>&Inviter=<memberName>", the link the share items
        // send.
        String SHARE_URL = webApiConfig.getTCMDoctorUrl() + "/Myinfo/Myinfo/Invite?InviteId=" + mUserInfo.getUserId()
                + "&Inviter=" + mUserInfo.getMemberName();
        ShareDialog.getInstance().openShare(this, SHARE_BODY_TEXT, SHARE_TITLE_TEXT, SHARE_URL, "");
        //在初始化分享内容后设置分享类型为Url
        ShareDialog.getInstance().changeTypeToUrl();
    }

    /**
     * Runs only when the manager and both stored rows exist. Otherwise no dialog or timer starts
     * and tv_loading keeps its initial text.
     */
    private void initData() {
        if (getDoctorInfoManager != null && webApiConfig != null && mUserInfo != null) {
            CommonTools.showProgressDialogSelfTime(this, TIME_OUT, false, getResources().getString(
                    R.string.normal_dialog_wait));
            //开启定时，若超过15000ms才完成会做相应处理
            Handler mHandler = new Handler();
            // This runnable is never removed. If data arrived first it only sets isTimeout and
            // changes the text of the already hidden tv_loading.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isTimeout = true;
                    tv_loading.setText("获取数据失败！");
                }
            }, TIME_OUT);
            // Gives the API base + "/user/Doctor/GetAccountInfo?id=<userId>".
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/Doctor/GetAccountInfo?id=" + mUserInfo.getUserId();
            // The result flag is ignored: reFreshView runs on success and failure alike and relies
            // only on what storage holds afterwards.
            getDoctorInfoManager.OnInitConsult(webApiUrl, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    reFreshView();
                }
            });
        }
    }

    private void initView() {
        item_main_body = findViewById(R.id.item_main_body);
        tv_body_name = (TextView) findViewById(R.id.tv_body_name);
        tv_body_job = (TextView) findViewById(R.id.tv_body_job);
        tv_body_depart = (TextView) findViewById(R.id.tv_body_depart);
        tv_body_hospital = (TextView) findViewById(R.id.tv_body_hospital);
        iv_body_two_dc = (ImageView) findViewById(R.id.iv_body_two_dc);
        iv_body_head = (ImageView) findViewById(R.id.iv_body_head);
        id_invite_doc = (TextView) findViewById(R.id.id_invite_doc);
        id_invite_doc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareDialog.getInstance().showShareItem();
            }
        });
        id_save = (TextView) findViewById(R.id.id_save);
        id_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDcPicture();
            }
        });
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        // Stays visible until reFreshView hides it, or keeps the failure text once the timeout has
        // fired.
        tv_loading.setVisibility(View.VISIBLE);
    }

    private void initTitle() {
        View titleView = findViewById(R.id.invite_title);
        id_main_title = (TextView) titleView.findViewById(R.id.id_main_title);
        id_main_title.setText(this.getResources().getString(R.string.setting_inv));
        id_title_left = (ImageView) titleView.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand title action is hidden by default; here it is shown and opens the invite
        // log through toListWebView.
        id_title_right = (TextView) titleView.findViewById(R.id.id_title_right);
        id_title_right.setVisibility(View.VISIBLE);
        id_title_right.setText(this.getResources().getString(R.string.invite_data_list));
        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toListWebView();
            }
        });
    }

    /**
     * Reloads the user that the request stored locally. If none is found only a toast is shown.
     */
    private void reFreshView() {
        // This may run off the main thread, so all view work below is posted with runOnUiThread.
        mUserInfo = null;
        mUserInfo = DataSupport.findFirst(UserInfo.class);
        if (mUserInfo == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CommonTools.DisplayToast(InviteDoctorActivity.this, getResources().getString(
                            R.string.invite_get_data_fail), false);
                }
            });
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 设置二维码
                String dcUrl = webApiConfig.getTCMDoctorUrl() + "/Content/Images/tcm_doctor.png";
                // Loads the QR image from a fixed path under the doctor URL, using the
                // application-wide display options.
                ImageLoader.getInstance().displayImage(dcUrl, iv_body_two_dc, ZygMainApplication.options);
                // 设置头像
                String headUrl = mUserInfo.getPicturePath();
                // An empty or failing photo URL shows the invite_head drawable. RGB_565 decodes
                // with no alpha at two bytes per pixel.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageForEmptyUri(R.drawable.invite_head).showImageOnFail(R.drawable.invite_head)
                        .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                        .bitmapConfig(Bitmap.Config.RGB_565).resetViewBeforeLoading(false).build();
                ImageLoader.getInstance().displayImage(headUrl, iv_body_head, options);
                // 设置名字
                String name = mUserInfo.getMemberName();
                // Each of the four text fields is hidden with GONE when its value is null or
                // empty, rather than showing a blank line.
                if (TextUtils.isEmpty(name)) {
                    tv_body_name.setVisibility(View.GONE);
                } else {
                    tv_body_name.setText(name);
                }
                // 设置职称
                String job = mUserInfo.getTitle();
                if (TextUtils.isEmpty(job)) {
                    tv_body_job.setVisibility(View.GONE);
                } else {
                    tv_body_job.setText(job);
                }
                // 设置科室
                String depart = mUserInfo.getDepart();
                if (TextUtils.isEmpty(depart)) {
                    tv_body_depart.setVisibility(View.GONE);
                } else {
                    tv_body_depart.setText(depart);
                }
                // 设置医院
                String hospital = mUserInfo.getHospital();
                if (TextUtils.isEmpty(hospital)) {
                    tv_body_hospital.setVisibility(View.GONE);
                } else {
                    tv_body_hospital.setText(hospital);
                }

                // When the timeout has already fired, tv_loading stays visible with its failure
                // text even though data arrived.
                if (!isTimeout) {
                    tv_loading.setVisibility(View.GONE);
                }
                CommonTools.closeProgressDialog();
            }
        });
    }

    // 保存二维码图片到SD卡，如果已经保存成功，则直接提示保存成功
    private void saveDcPicture() {
        //当前在3000ms时间范围内正在进行保存图片动作，则不允许再次执行
        if (!isSavingPicture) {
        	// The flag is set before the SD card check, so a failed or refused attempt also blocks
        	// further taps for the next 3 seconds.
        	isSavingPicture = true;
        	//开启延时操作，3s后才允许再次进行图片保存操作
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isSavingPicture = false;
                }
            }, RESET_DELAY_TIME);
        	//如果当前SD卡可读可写，执行后面的内容
            boolean sdCardExist = Environment.getExternalStorageState().equals("mounted");
            // The string "mounted" is the value of Environment.MEDIA_MOUNTED, the state in which
            // external storage can be read and written.
            if (!sdCardExist) {
                Log.i("TestFile", "SD card is not avaiable/writeable right now.");
                CommonTools.DisplayToast(this, "请插入SD卡", false);
            } else if (isSave) {
                // After one successful save, later taps only show the success toast and write no
                // further file for as long as this activity lives.
                CommonTools.DisplayToast(this, getResources().getString(R.string.save_two_dc_success), true);
            } else {
                // 将二维码和自己的名字及头像截图保存
                String memberName = mUserInfo.getMemberName();
                DateFormat date = new DateFormat();
                // The file name is the member name followed by an 8-digit day, an underscore and a
                // 6-digit time; "hh" gives a 12-hour clock.
                String fileName = memberName + date.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA));
                // ViewShortUtil.printScreen captures item_main_body, the whole card with QR code,
                // photo and text, into IMAGE_SAVE_PATH and returns whether it succeeded.
                if (ViewShortUtil.printScreen(this, item_main_body, IMAGE_SAVE_PATH, fileName)) {
                    CommonTools.DisplayToast(this, getResources().getString(R.string.save_two_dc_success), true);
                    isSave = true;
                } else {
                    CommonTools.DisplayToast(this, getResources().getString(R.string.save_two_dc_fail), false);
                }
            }
        }
    }

    // 跳入邀请人列表
    private synchronized void toListWebView() {
        // isJump blocks a second tap for 3 seconds, so fast taps can't open WebViewActivity twice.
        if (webApiConfig != null && !isJump) {
            isJump = true;
            // 设置isJump定时器，3s后将标志置为false
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isJump = false;
                }
            }, 3000);
            // 地址
            UserInfo user = DataSupport.findFirst(UserInfo.class);
            // Reads the user again from storage and builds the doctor URL +
            // "/myinfo/myinfo/InviteLog?Inviter=<memberName>&InviteId=<userId>".
            String url = webApiConfig.getTCMDoctorUrl() + "/myinfo/myinfo/InviteLog?Inviter=" + user.getMemberName()
                    + "&InviteId=" + user.getUserId();
            url = CommonTools.resetUrl(url);
            // The URL goes through CommonTools.resetUrl and is passed as the "url" extra to
            // WebViewActivity.
            startActivity(new Intent(this, WebViewActivity.class).putExtra("url", url));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down by closing the screen directly; all other keys go to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the ShareDialog singleton opened in initSetting, pairing openShare with
        // closeShare over the activity's life.
        ShareDialog.getInstance().closeShare();
    }
}
