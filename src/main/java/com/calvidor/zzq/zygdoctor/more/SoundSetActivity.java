/*
 * Shows and edits the new-message alert settings. These are a receive switch kept in shared
 * preferences under "receive_new_msg_btn", plus sound and vibration modes and a chosen sound kept
 * through SoundAndVibratorUtils. Each switch flips its icon, shows or hides the views that depend
 * on it, and stores the inverse of the stored value at once. Tapping the sound row opens
 * ChooseSoundActivity, and its confirmed result refreshes the sound name. Leaving by the back
 * arrow or the back key runs updateState, which sends the receive switch to the server and then
 * closes the page.
 */
package com.calvidor.zzq.zygdoctor.more;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.myutils.SoundAndVibratorUtils;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.UpdateRingStateManager;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import org.litepal.crud.DataSupport;

/**
 * 声音设置
 */
public class SoundSetActivity extends BaseFragmentNormalActivity {

    private final String TAG = "SoundSetActivity";
    /**
     * REQUEST_CHOOSE tags the chooser launch; RESULT_CHOOSE is the code ChooseSoundActivity sets
     * on confirm. Both are 1, and onActivityResult checks them separately.
     */
    private final int REQUEST_CHOOSE = 1;
    public static final int RESULT_CHOOSE = 1;


    private TextView id_main_title;
    private ImageView id_title_left;

    private ImageView iv_sound_receive_new_msg;

    private View item_sound_and_vibrator;

    private View item_set_sound;
    private ImageView iv_sound_sound;
    private ImageView iv_sound_vibrator;
    private TextView item_set_sound_line;
    private TextView tv_sound_sound_setsound;

    private UpdateRingStateManager mUpdateRingStateManager;
    private WebApiConfig webApiConfig;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_sound);
        initSetting();
        initTitle();
        initView();
    }

    private void initSetting() {
        UMengTag = "SoundSetActivity";
        // findFirst may give null when no config row is stored; updateState then skips the server
        // call but still closes the page.
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        mUpdateRingStateManager = new UpdateRingStateManager(this);
    }

    private void initTitle() {
        View view = findViewById(R.id.id_title_layout);
        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.more_sound));
        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更新提醒方式状态
                updateState();
            }
        });
    }

    /**
     * 初始化view
     */
    private void initView(){
        item_set_sound = findViewById(R.id.item_set_sound);
        item_sound_and_vibrator = findViewById(R.id.item_sound_and_vibrator);
        iv_sound_receive_new_msg = (ImageView)findViewById(R.id.iv_sound_receive_new_msg);
        iv_sound_receive_new_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换 接收新消息时提示音
                chanegModeReceiveMsg();

            }
        });

        iv_sound_sound = (ImageView)findViewById(R.id.iv_sound_sound);
        iv_sound_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //切换 铃声
                changeSoundMode();
            }
        });

        tv_sound_sound_setsound = (TextView)findViewById(R.id.tv_sound_sound_setsound);
        // Tapping the sound row opens the chooser; its confirmed choice comes back in onActivityResult.
        item_set_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(SoundSetActivity.this, ChooseSoundActivity.class), REQUEST_CHOOSE);
            }
        });
        item_set_sound_line = (TextView)findViewById(R.id.item_set_sound_line);

        iv_sound_vibrator = (ImageView)findViewById(R.id.iv_sound_vibrator);
        iv_sound_vibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换 震动
                changeVibratorMode();
            }
        });

        //初始化状态值
        Boolean receiveNewMsg = (boolean) SharedPreferencesUtils.get(this,"receive_new_msg_btn",true);
        Boolean sound = SoundAndVibratorUtils.getInstance().getModeSound(this);
        Boolean vibrator = SoundAndVibratorUtils.getInstance().getModeVibrator(this);
        Integer soundIndex = SoundAndVibratorUtils.getInstance().getCurrentSoundPosition(this);

        // The switches are nested: with receive off the whole sound-and-vibrator group is hidden,
        // and with sound off the sound row and its divider are hidden. The stored modes underneath
        // keep their values either way.
        if (receiveNewMsg){
            iv_sound_receive_new_msg.setImageResource(R.drawable.sound_btn_on);
            item_sound_and_vibrator.setVisibility(View.VISIBLE);
        }else{
            iv_sound_receive_new_msg.setImageResource(R.drawable.sound_btn_off);
            item_sound_and_vibrator.setVisibility(View.GONE);
        }

        if (sound){
            iv_sound_sound.setImageResource(R.drawable.sound_btn_on);
            item_set_sound_line.setVisibility(View.VISIBLE);
            item_set_sound.setVisibility(View.VISIBLE);
        }else{
            iv_sound_sound.setImageResource(R.drawable.sound_btn_off);
            item_set_sound_line.setVisibility(View.GONE);
            item_set_sound.setVisibility(View.GONE);
        }

        if (vibrator){
            iv_sound_vibrator.setImageResource(R.drawable.sound_btn_on);
        }else{
            iv_sound_vibrator.setImageResource(R.drawable.sound_btn_off);
        }

        //初始化铃声
        String soundText = getResources().getStringArray(R.array.new_msg_sound)[soundIndex];
        // The stored position indexes the same new_msg_sound array that ChooseSoundActivity lists,
        // so the label names the row checked there.
        tv_sound_sound_setsound.setText(soundText);
    }

    /**
     * 切换 接收新消息时提示音
     */
    private void chanegModeReceiveMsg(){
        // Reads the stored value rather than the icon, flips the views, then stores the inverse;
        // e.g. a stored true turns the icon off, hides the group and writes false. The default
        // true matches the one used in initView and updateState.
        Boolean isReceive = (boolean) SharedPreferencesUtils.get(this,"receive_new_msg_btn",true);
        if (isReceive) {
            iv_sound_receive_new_msg.setImageResource(R.drawable.sound_btn_off);
            item_sound_and_vibrator.setVisibility(View.GONE);
        }else{
            iv_sound_receive_new_msg.setImageResource(R.drawable.sound_btn_on);
            item_sound_and_vibrator.setVisibility(View.VISIBLE);
        }
        SharedPreferencesUtils.put(this, "receive_new_msg_btn", !isReceive);
    }

    /**
     * 切换 铃声
     */
    private void changeSoundMode(){
        // Same read-flip-store order through SoundAndVibratorUtils; hiding the set-sound row also
        // means the chooser can't be opened while sound is off.
        Boolean isSound = SoundAndVibratorUtils.getInstance().getModeSound(this);
        if (isSound){
            iv_sound_sound.setImageResource(R.drawable.sound_btn_off);
            item_set_sound_line.setVisibility(View.GONE);
            item_set_sound.setVisibility(View.GONE);
        }else{
            iv_sound_sound.setImageResource(R.drawable.sound_btn_on);
            item_set_sound_line.setVisibility(View.VISIBLE);
            item_set_sound.setVisibility(View.VISIBLE);
        }

        SoundAndVibratorUtils.getInstance().changeModeSound(this,!isSound);
    }

    /**
     * 切换 震动
     */
    private void changeVibratorMode(){
        // Vibration has no dependent views, so only the icon changes before the inverse is stored.
        Boolean isVibrator = SoundAndVibratorUtils.getInstance().getModeVibrator(this);
        if (isVibrator){
            iv_sound_vibrator.setImageResource(R.drawable.sound_btn_off);
        }else{
            iv_sound_vibrator.setImageResource(R.drawable.sound_btn_on);
        }
        SoundAndVibratorUtils.getInstance().changeModeVibrator(this,!isVibrator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser closed by back sets no result, so resultCode is RESULT_CANCELED and the label
        // stays; in that case the chooser has already stored the entry sound again.
        if (requestCode == REQUEST_CHOOSE){
            if (resultCode == RESULT_CHOOSE){
                //重新选择了铃声
                //初始化铃声
                resetSoundText();
            }
        }
    }

    /**
     * 初始化铃声
     */
    private void resetSoundText(){
        // The position is read again from storage because the chooser stores it through
        // SoundAndVibratorUtils and returns an empty Intent.
        Integer soundIndex = SoundAndVibratorUtils.getInstance().getCurrentSoundPosition(this);
        String soundText = getResources().getStringArray(R.array.new_msg_sound)[soundIndex];
        tv_sound_sound_setsound.setText(soundText);
    }

    /**
     * 更新提醒方式状态
     */
    private void updateState() {
        if (webApiConfig != null && mUpdateRingStateManager != null) {
            // The URL is the configured base plus a fixed path, and DoctorID comes from the first
            // stored UserInfo row.
            String webUrl = webApiConfig.getTCMWebAPI() + "/User/Doctor/UpdateRingState";
            int DoctorID = DataSupport.findFirst(UserInfo.class).getUserId();
            int IsOn;
            // IsOn reflects only the receive-new-message switch: 1 when on, 0 when off. The sound,
            // vibration and chosen sound are not sent.
            if ((boolean) SharedPreferencesUtils.get(this, "receive_new_msg_btn", true)) {
                IsOn = 1;
            } else {
                IsOn = 0;
            }
            // The callback only logs the outcome; nothing is retried or shown to the user.
            mUpdateRingStateManager.updateState(webUrl, DoctorID, IsOn, new ImpWebServiceCallBack() {
                @Override
                public void callBack(boolean result, String ErrorMsg) {
                    Log.i(TAG, "调用状态:" + result + "  返回信息:" + ErrorMsg);
                }
            });
        }
        // finish runs right after the request is started, without waiting for the callback, and
        // also runs when the config or the manager is missing.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //更新提醒方式状态
            updateState();
            return true;
        }
        // Back leaves only through updateState, so the state is always sent before the page
        // closes; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}
