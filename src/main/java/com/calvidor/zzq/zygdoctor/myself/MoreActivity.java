/*
 * Builds the "more" settings screen: a title bar with a back button and a column of rows that open
 * the password, suggestion and sound screens, two web pages and a version check. The first stored
 * WebApiConfig is read once at creation and supplies the base address for the two web pages. The
 * version row compares the saved "newVersion" preference with the installed version name to pick
 * its label and, on tap, either a toast or the inherited startUpgrade flow, which pulls its data
 * from getUpgradeData. The activity registers with EventBus during creation and unregisters in
 * onDestroy; while registered, a "eventbus_to_login" string event closes it.
 */
package com.calvidor.zzq.zygdoctor.myself;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.zzq.zygdoctor.CheckUpgradeActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.more.SoundSetActivity;
import com.calvidor.zzq.zygdoctor.more.SuggestAndComplainActivity;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.WebViewActivity;

import de.greenrobot.event.EventBus;

import org.litepal.crud.DataSupport;

public class MoreActivity extends CheckUpgradeActivity {

    private final String TAG = "MoreActivity";
    private ImageView id_title_left;
    private TextView id_main_title;
    private TextView tv_isversion;
    /**
     * Loaded once in initSetting and null when no WebApiConfig row exists, in which case the
     * service and about rows ignore taps.
     */
    private WebApiConfig webApiConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);

        initSetting();

        initTitle();

        inintView();
    }

    private void initSetting(){
        UMengTag = TAG;

        // Paired with the unregister in onDestroy; registration is what lets onEventMainThread
        // receive posted String events.
        EventBus.getDefault().register(this);

        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
    }

    private void initTitle(){
        View view = findViewById(R.id.ic_more_title);

        id_main_title = (TextView) view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.str_more));

        id_title_left = (ImageView) view.findViewById(R.id.id_title_left);

        // 返回按钮点击回调
        id_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void inintView(){

        // 修改密码
        View more_password = findViewById(R.id.more_password);
        // Every row is the same included layout with shared child ids, so each title is found
        // through its own row view rather than the activity.
        TextView tv_password = (TextView)more_password.findViewById(R.id.id_item_text_title);
        tv_password.setText(getResources().getString(R.string.str_updatePass));

        more_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MoreActivity.this, PassWordActivity.class);
                startActivity(intent);
            }
        });

        // 使用建议
        View more_sugged = findViewById(R.id.more_suggend);
        TextView tv_suggend = (TextView)more_sugged.findViewById(R.id.id_item_text_title);
        tv_suggend.setText(getResources().getString(R.string.str_suggend));

        more_sugged.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, SuggestAndComplainActivity.class));
            }
        });

        // 声音设置
        View more_sound = findViewById(R.id.more_sound);
        TextView tv_sound = (TextView)more_sound.findViewById(R.id.id_item_text_title);
        tv_sound.setText(getResources().getString(R.string.str_sound));

        more_sound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(MoreActivity.this, SoundSetActivity.class));
            }
        });

        // 服务使用
        View more_service = findViewById(R.id.more_service);
        TextView tv_service = (TextView)more_service.findViewById(R.id.id_item_text_title);
        tv_service.setText(getResources().getString(R.string.str_service));

        more_service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(webApiConfig!=null){

                    // The base address is read from the stored config at tap time, this page path
                    // is appended, and CommonTools.resetUrl adjusts the result before it is passed
                    // to WebViewActivity as the "url" extra.
                    String url =  webApiConfig.getTCMDoctorUrl() + "/home/agreement";

                    url = CommonTools.resetUrl(url);

                    startActivity(new Intent(MoreActivity.this, WebViewActivity.class).putExtra("url", url));
                }
            }
        });

        // 关于系统
        View more_above = findViewById(R.id.more_above);
        TextView tv_above = (TextView)more_above.findViewById(R.id.id_item_text_title);
        tv_above.setText(getResources().getString(R.string.str_above));

        more_above.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(webApiConfig!=null){

                    String url =  webApiConfig.getTCMDoctorUrl() + "/home/about";

                    url = CommonTools.resetUrl(url);

                    startActivity(new Intent(MoreActivity.this, WebViewActivity.class).putExtra("url", url));
                }
            }
        });

        // 检测新版本
        View more_version = findViewById(R.id.more_version);
        TextView tv_version = (TextView)more_version.findViewById(R.id.id_item_text_title);
        ImageView iv_right = (ImageView) more_version.findViewById(R.id.iv_right);
        // The version row hides the arrow used by the other rows and shows a status text instead.
        iv_right.setVisibility(View.GONE);
        tv_isversion = (TextView)more_version.findViewById(R.id.tv_version);
        final String VersionName = CommonTools.getAppVersionName(getApplicationContext());
        tv_version.setText(getResources().getString(R.string.str_version) + VersionName);//显示当前的APP版本号

        tv_isversion .setVisibility(View.VISIBLE);

        //显示是否有新版本
        final String newversion = (String) SharedPreferencesUtils.get(getApplicationContext(),
                "newVersion", "");
        // The label reads "new_versioned" when the preference is empty or equals the installed
        // name, and "new_versioned_upgrade" otherwise; for example, a stored "1.2.0" against an
        // installed "1.1.0" gives the upgrade label. Only equality is tested, so a stored name
        // lower than the installed one also counts as an upgrade.
        if(!TextUtils.isEmpty(newversion)){
            if (newversion.equals(VersionName)) {
                tv_isversion.setText(getResources().getString(R.string.new_versioned));
            } else {
                tv_isversion.setText(getResources().getString(R.string.new_versioned_upgrade));
            }
        }else{
            tv_isversion.setText(getResources().getString(R.string.new_versioned));
        }

        more_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the label logic. newversion and VersionName were captured when the
                // screen was built, so a preference change made afterwards is not seen until the
                // activity is recreated.
                boolean tip = true;
                if(!TextUtils.isEmpty(newversion)) {
                    if (newversion.equals(VersionName)) {
                        tip = true;
                    } else {
                        tip = false;
                    }
                }else{
                    tip = true;
                }
                //判断是否有新版本，如有则开始升级
                if(tip){
                    //当前版本为最新版本！
                    CommonTools.DisplayToast(MoreActivity.this, getResources().getString(R.string.new_versioned), true);
                }else{
                    // Inherited from CheckUpgradeActivity; the upgrade details come from the
                    // getUpgradeData override below.
                    startUpgrade();
                }
            }
        });
    }

    @Override
    protected UpgradeData getUpgradeData() {
        // The parent's upgrade flow calls this to get the data describing the upgrade.
        return CommonTools.getUpgradeDataInfo(this);
    }

    /**
     * Left empty, so this screen takes no action when the upgrade data step ends.
     */
    @Override
    protected void endUpgradeData() {

    }

    /**
     * 收到返回登录的事件后，直接finish
     * @param tag 事件标记
     */
    public void onEventMainThread(String tag) {

        // Null or empty tags are ignored, and only the exact "eventbus_to_login" tag finishes the
        // screen.
        if(!TextUtils.isEmpty(tag)){

            if(TextUtils.equals(
                    "eventbus_to_login", tag)){

                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here stops the destroyed activity from still receiving events and being
        // kept reachable through the default bus.
        EventBus.getDefault().unregister(this);
    }
}
