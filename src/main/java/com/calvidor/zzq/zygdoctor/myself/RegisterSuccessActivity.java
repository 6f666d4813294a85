/*
 * Shows the registration-success text and a button that opens the personal info web page in
 * WebViewMyInfoActivity. EventBus is registered in initSetting and unregistered in onDestroy, and
 * string events from that page decide whether this screen just closes or moves on to
 * RegisterCompleteActivity. isInReg, cleared by a delayed Runnable on mHandler, stops repeated
 * taps from opening several pages.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.view.WebViewMyInfoActivity;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

/**
 * 注册成功
 * 完善个人信息的页面
 */
public class RegisterSuccessActivity extends BaseFragmentNormalActivity {

    private final String TAG = "RegisterSuccessActivity";
    private Button btn_to_verification;
    private ImageView id_title_left;
    private TextView id_main_title;
    private WebApiConfig webApiConfig;
    /**
     * True for three seconds after a tap on the verification button; toMyInfoPage ignores taps
     * while it is set.
     */
    private boolean isInReg = false;
    private final long RESET_DELAY_TIME = 3000;
    /**
     * Created with the activity on the main thread, so the delayed reset of isInReg runs there
     * too.
     */
    private Handler mHandler = new Handler();
    private TextView tv_success_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        initSetting();
        initTitle();
        inintView();
    }

    /**
     * 初始化工作
     * 包括 UMeng统计的Tag、注册 EventBus和 读取数据库的config
     */
    private void initSetting() {
        UMengTag = TAG;
        // Registration here is paired with the unregister in onDestroy; without it
        // onEventMainThread would never be called.
        EventBus.getDefault().register(this);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        View view = findViewById(R.id.id_register_success_title);
        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.register_success_title));
        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void inintView() {
        tv_success_info = (TextView) findViewById(R.id.tv_success_info);
        // Two full-width spaces are put in front to indent the first line of the message.
        tv_success_info.setText("　　" + getResources().getString(R.string.register_success_info));
        btn_to_verification = (Button) findViewById(R.id.btn_to_verification);
        btn_to_verification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toMyInfoPage();
            }
        });
    }

    /**
     * 点击完善资料要跳转到"我的资料"界面
     * 这里进行3秒的延时处理，防止跳转多个页面
     */
    private synchronized void toMyInfoPage() {
        // A tap at 0 s sets the flag and opens the page, taps before 3 s do nothing, and the
        // posted Runnable clears the flag at 3 s; the flag is set even when the config is missing.
        if (!isInReg) {
            isInReg = true;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isInReg = false;
                }
            }, RESET_DELAY_TIME);
            if (webApiConfig != null) {
                String url = webApiConfig.getTCMDoctorUrl() + "/MyInfo/MyInfo/PersonalInfo";
                startActivity(new Intent(RegisterSuccessActivity.this, WebViewMyInfoActivity.class).putExtra("url", url));
            }
        }
    }

    /**
     * 这里是处理从 WebViewMyInfoActivity 页面返回来的 EventBus
     *
     * @param event 事件
     */
    public void onEventMainThread(String event) {
        // Only these two exact strings act; any other String event is ignored.
        if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventbus_end_webview_finish_register")) {
            //表示此时需要finish掉自己
            finish();
        } else if (!TextUtils.isEmpty(event) && TextUtils.equals(event, "eventbus_end_webview_to_start")) {
            //跳转到注册完成页面
            startActivity(new Intent(RegisterSuccessActivity.this, RegisterCompleteActivity.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no event is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
