/*
 * Lets the user pick the new-message sound from the new_msg_sound string array, with a check mark
 * on the selected row. Each tap stores the sound through SoundAndVibratorUtils at once and reloads
 * it. Only when the sound pool reports a successful load does a message to mHandler move the check
 * mark. The title's right button closes the page with result 1 and keeps the last stored sound.
 * The back arrow and the hardware back key both store the sound that was current on entry,
 * beforeSoundIndex, again.
 */
package com.calvidor.zzq.zygdoctor.more;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.myutils.SoundAndVibratorUtils;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.adapter.CommonAdapter;
import com.calvidor.zzq.zygdoctor.adapter.ViewHolder;
import com.calvidor.zzq.zygdoctor.db.SoundChooseBean;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import java.util.ArrayList;
import java.util.List;

public class ChooseSoundActivity extends BaseFragmentNormalActivity implements AdapterView.OnItemClickListener {

    private final String TAG = "ChooseSoundActivity";
    /**
     * Message code posted from the load callback to mHandler; handleMessage acts on this value
     * alone.
     */
    private final int REFRESH_SOUND = 1;//铃声生效

    private ListView lv_choose_sound;
    private List<SoundChooseBean> datas;
    private CommonAdapter<SoundChooseBean> soundChooseAdapter;
    //标题
    private TextView id_main_title;
    private ImageView id_title_left;
    private TextView id_title_right;
    //索引
    private int index;
    //暂存进入页面之前的铃声索引
    private int beforeSoundIndex;

    /**
     * 铃声生效后，前台处理
     * @param position  铃声索引
     */
    private void refreshAfterComplete(int position){
        // Moving index is what moves the check mark: setView compares each row's position with
        // index, so notifyDataSetChanged draws the old row unchecked and the new one checked.
        index = position;
        soundChooseAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_sound_choose);
        initSetting();
        initTitle();
        initView();
        initData();
    }

    private void initSetting() {
        UMengTag = "ChooseSoundActivity";
    }

    private void initTitle(){
        View view = findViewById(R.id.id_title_layout);
        id_main_title = (TextView)view.findViewById(R.id.id_main_title);
        id_main_title.setText(getResources().getString(R.string.more_sound_choose));

        id_title_left = (ImageView)view.findViewById(R.id.id_title_left);
        id_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回
                backEvent();
            }
        });

        id_title_right = (TextView)view.findViewById(R.id.id_title_right);
        id_title_right.setText(R.string.more_sound_choose_title_right);
        id_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //选择
                chooseSound();
            }
        });
    }

    private void initView() {
        lv_choose_sound = (ListView) findViewById(R.id.lv_choose_sound);
        lv_choose_sound.setOnItemClickListener(this);
    }

    private void initData() {
        //获取当前铃声索引
        index = SoundAndVibratorUtils.getInstance().getCurrentSoundPosition(this);
        //暂存之前铃声索引
        beforeSoundIndex = index;
        //初始化铃声
        String[] soundArray= getResources().getStringArray(R.array.new_msg_sound);
        // One bean per entry of the sound array, with id equal to its position, so a list position
        // can be passed straight to SoundAndVibratorUtils as a sound index.
        datas = new ArrayList<>();
        for (int i = 0 ; i < soundArray.length ; i++){
            SoundChooseBean scb = new SoundChooseBean();
            scb.setId(i);
            scb.setSound(soundArray[i]);
            datas.add(scb);
        }
        soundChooseAdapter = new CommonAdapter<SoundChooseBean>(this,datas,R.layout.sound_choose_item) {
            @Override
            public void setView(ViewHolder holder, SoundChooseBean item, int position) {

                holder.setText(R.id.tv_sound_choose,item.getSound());
                if (index == position){
                    holder.setImageResource(R.id.iv_selects,R.drawable.checkbox);
                }else{
                    holder.setImageResource(R.id.iv_selects,R.drawable.checkbox_un_none);
                }

            }
        };
        lv_choose_sound.setAdapter(soundChooseAdapter);
    }


    /**
     * 选择
     */
    private void chooseSound(){
        //返回上一页
        setResult(1,new Intent());
        // Finishing after setResult(1) keeps the sound selected here, and 1 equals
        // SoundSetActivity.RESULT_CHOOSE, which makes that page reread the stored sound for its
        // label.
        finish();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectThisSound(position);
    }

    /**
     * 切换铃声
     * @param position
     */
    private void selectThisSound(final int position){
        // The wait dialog stays up until storing the choice fails or the sound pool reports the
        // load; both of those branches close it.
        CommonTools.showProgressDialog(this, false, getResources().getString(R.string.normal_dialog_wait));

        // The new position is stored before the sound is reloaded, while index still holds the
        // previously checked row; that is why the failure branch below can store index again.
        boolean isSuccess = SoundAndVibratorUtils.getInstance().changeCurrentSound(this,position);
        if (!isSuccess){
            CommonTools.closeProgressDialog();
            CommonTools.DisplayToast(this,getResources().getString(R.string.choose_sound_fail),false);
        }else{
            SoundAndVibratorUtils.getInstance()
                    .resetSoundAndVibrate(this, position, new SoundPool.OnLoadCompleteListener() {
                        @Override
                        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                            CommonTools.closeProgressDialog();
                            // A status of 0 means the sound pool loaded the sample; any other
                            // value leaves index and the check mark unchanged and stores the
                            // checked sound again.
                            if (status == 0){
                                //选择成功
                                //播放示例
                                SoundAndVibratorUtils.getInstance().playDefault(ChooseSoundActivity.this);
                                //处理铃声生效后的刷新
                                Message msg = new Message();
                                // arg1 carries the tapped position so the handler can move the
                                // check mark; e.g. tapping row 3 while row 1 is checked sends arg1
                                // = 3, and index becomes 3.
                                msg.what = REFRESH_SOUND;
                                msg.arg1 = position;
                                mHandler.sendMessage(msg);
                            }else{
                                //选择失败
                                SoundAndVibratorUtils.getInstance().changeCurrentSound(ChooseSoundActivity.this, index);
                                CommonTools.DisplayToast(ChooseSoundActivity.this,getResources().getString(R.string.choose_sound_fail),false);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //监听返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK){
            //返回
            backEvent();
            return true;
        }
        // Back is handled only through backEvent; other keys get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回之前还原铃声
     */
    private void backEvent(){
        // Undoes every tap that succeeded on this page; e.g. entering with sound 2, tapping 4 and
        // then going back stores 2 again before finishing.
        SoundAndVibratorUtils.getInstance().changeCurrentSound(this,beforeSoundIndex);
        finish();
    }

    /**
     * 铃声生效的加载处理
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Created in a field initializer, this handler uses the looper of the thread that
            // constructs the activity, so the list refresh runs there rather than inside the load
            // callback.
            switch (msg.what){
                case REFRESH_SOUND:
                    refreshAfterComplete(msg.arg1);
                    break;
            }
        }
    };
}
