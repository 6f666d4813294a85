/*
 * Singleton that plays a ringtone from raw resources and/or a vibration pattern for notifications,
 * gated by switches saved in a private SharedPreferences file. isPlay works as a busy flag: a play
 * call sets it, and resetPlay clears it after a background sleep of the sound or pattern length
 * plus DELAY, so requests that arrive in between are dropped. playDefault uses a preloaded
 * SoundPool, and its first call only initializes it. The resetSoundAndVibrate overloads replace
 * the default sound and pattern through resetSoundPool. Sound lengths are measured with
 * MediaPlayer.
 */
package com.hyphenate.easeui.myutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;

import com.hyphenate.easeui.R;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SoundAndVibratorUtils {
    private static SoundAndVibratorUtils mSoundAndVibratorUtils = null;
    private SoundAndVibratorUtils(){};
    /**
     * The class-level lock stops two threads from each creating an instance on first use.
     */
    public synchronized static SoundAndVibratorUtils getInstance(){
        if(mSoundAndVibratorUtils == null){
            mSoundAndVibratorUtils = new SoundAndVibratorUtils();
        }
        return mSoundAndVibratorUtils;
    }

    //定义标题
    private final String MODE_SOUND = "mode_sound";
    private final String MODE_VIBRATOR = "mode_vibrator";
    private final String MODE_UNVOICE = "mode_unvoice";
    /**
     * This key stores an index into SOUND_ID_ARRAY, not a resource id.
     */
    private final String MODE_SOUND_CHOOSE = "mode_sound_choose";

    //定义播放器参数
    private final int MAX_VOICE_BUFFER = 10;//定义同时播放声音的最大个数
    /**
     * Because the pool plays on the ring stream, its volume follows the ring volume setting.
     */
    private final int VOICE_DISPLAY_TYPE = AudioManager.STREAM_RING;//定义音频流的类型
    private final int VOICE_QUALITY = 5;//定于音频的质量
    private final int VOICE_LEVEL = 1;
    private final float LEFT_VOICE = 1;//左声道音量，MIN=0.0，MAX=1.0
    private final float RIGHT_VOICE = 1;//右声道音量，MIN=0.0，MAX=1.0
    private final int PLAY_LEVEL = 0;//优先级
    private final int NO_REPLAY = 0;//不重复播放，-1代表循环播放
    private final float SOUND_BITES = 1;//播放速率，1=原始速率

    //定义类变量
    private final long DELAY = 150;//定义延迟时间
    /**
     * The saved sound choice is a position in this array, 0 to 5; position 0 is the fallback for a
     * bad index.
     */
    private final int[] SOUND_ID_ARRAY = new int[]{//自定义铃声的存储
            R.raw.msg_voice,
            R.raw.msg_voice_01,
            R.raw.msg_voice_02,
            R.raw.msg_voice_03,
            R.raw.msg_voice_spe_new_consult,
            R.raw.msg_voice_spe_new_call
    };
    private int defaultSoundId = SOUND_ID_ARRAY[0];//默认播放铃声id
    private int defaultSoundLoadId;//默认播放铃声加载完成后的id

    /**
     * Vibrator patterns alternate off and on times, starting with off: wait 0, vibrate 200, pause
     * 200, vibrate 200, for 600 ms in total.
     */
    private long[] defaultPattern = new long[]{0,200,200,200};//自定义震动模式
    /**
     * currentSoundDuration is set by initSetting and read by simpleOnLoadCompleteListener;
     * defaultSoundDuration is read by playDefault.
     */
    private long currentSoundDuration;//默认声音的播放时长
    private long defaultSoundDuration;//默认声音的播放时长
    private long defaultVibratorDuration;//默认震动模式的时长
    /**
     * When measuring fails, the lock lasts -1 + 150 = 149 ms.
     */
    private final long GET_SOUND_DURATION_FAIL = -1;//取得默认声音时长失败的哨兵值
    private boolean isInit = false;//是否设置完信息
    /**
     * Only resetPlay threads set this back to false; while it is true, play and playDefault do
     * nothing.
     */
    private boolean isPlay = false;//是否正在放声明或震动。
    private AudioManager mAudioManager = null;

    //----------------------------------------------------
    //以下是关于SharePreference 的设置，记录是否震动，是否声音等；

    private final String SHARED_FILE_NAME = "setting_sound";//本地存储文件名字
    //----------------------------------------------------

    private void playSingleSound(final Context context,final int voiceId,final boolean needReplay){
        SoundPool soundPool = new SoundPool(MAX_VOICE_BUFFER, VOICE_DISPLAY_TYPE, VOICE_QUALITY);
        final int soundId = soundPool.load(context, voiceId, 1);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Plays only when the finished sample is the one just loaded and status 0 reports
                // success; loop -1 repeats until stopped.
                if(sampleId == soundId && status == 0){
                    if(needReplay){
                        soundPool.play(soundId,LEFT_VOICE,RIGHT_VOICE,PLAY_LEVEL,-1,SOUND_BITES);
                    }else {
                        soundPool.play(soundId,LEFT_VOICE,RIGHT_VOICE,PLAY_LEVEL,NO_REPLAY,SOUND_BITES);
                    }
                }
            }
        });
    }
    /**
     * Used by play(); the shared listener plays the sample once and clears the busy flag.
     */
    private void playSingleSound(final Context context, final int voiceId){

        SoundPool soundPool = new SoundPool(MAX_VOICE_BUFFER, VOICE_DISPLAY_TYPE, VOICE_QUALITY);
        soundPool.load(context, voiceId, 1);

        soundPool.setOnLoadCompleteListener(simpleOnLoadCompleteListener);
    }
    private void playVibrate(final Context context, final long milliSeconds, final boolean needReset){
        //播放准备
        Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        vib.vibrate(milliSeconds);
        // With needReset, the flag clears DELAY ms after the vibration ends.
        if(needReset) resetPlay(milliSeconds+DELAY);
    }
    private void playVibrate(final Context context, final long[] pattern, final boolean isRepeat, final boolean needReset){
        Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
        // Repeat index 1 restarts from pattern[1], skipping the leading wait; -1 plays the pattern
        // once.
        vib.vibrate(pattern,isRepeat?1:-1);
        if(needReset) {
            // The lock spans one pass of the pattern: for the default, 0+200+200+200 = 600, so
            // resetPlay(750), even when the pattern repeats.
            long milliSeconds = 0;
            for(int i=0;i<pattern.length;i++){
                milliSeconds += pattern[i];
            }
           resetPlay(milliSeconds+DELAY);
        }
    }
    private synchronized void play(final Context context, final int voiceId, final long[] pattern, final boolean needReapeat){
        if(!isPlay){
            // The first call gets the AudioManager and measures the default sound once.
            if(!isInit) initSetting(context);
            //判断开关是否打开；
            Boolean sound = getModeSound(context);
            Boolean vibrator = getModeVibrator(context);
            Boolean unVoice = getModeUnvoice(context);
            // With both switches off, nothing plays and isPlay stays false.
            if(sound || vibrator){
                //判断是否为静音模式
                boolean isSilence = false;
                int statusFlag = mAudioManager.getRingerMode();
                // In silent ringer mode with vibration off, the method returns before isPlay is
                // set, so the next call is not blocked.
                if ( statusFlag == AudioManager.RINGER_MODE_SILENT  ){
                    isSilence = true;
                    if(!vibrator){//静音模式下未开启震动则不播放
                        return;
                    }
                }
                isPlay = true;
                // Sound needs its switch on, the unvoice switch off and a ringer that is not
                // silent.
                if(sound && !unVoice && !isSilence){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playSingleSound(context, voiceId);
                        }
                    }).start();
                }
                boolean needReset;
                // This condition is true exactly when no sound will play, so the vibration thread
                // must clear the busy flag; otherwise the sound's load listener clears it.
                // Example: sound on, ringer silent, vibration on gives true, and the flag clears
                // after 750 ms.
                if(!sound || (sound && isSilence) || unVoice){
                    needReset = true;
                }else {
                    needReset = false;
                }
                if(vibrator){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            playVibrate(context,pattern,needReapeat,needReset);
                        }
                    }).start();
                }
            }
        }
    }
    //锁定当次震动和播放或者震动用的时间
    private void resetPlay(final long millionSeconds){
        // sleep is static, so it pauses this new thread; the flag is cleared even if the sleep is
        // interrupted.
        Thread thread = new Thread(){
            @Override
            public void run() {
                try {
                    this.sleep(millionSeconds);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                isPlay = false;
            }
        };
        thread.start();
    }
    private void initSetting(Context context){
        if(mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        // The measured sound is defaultSoundId, whatever voiceId is played later.
        currentSoundDuration = getVoiceDuration(context,defaultSoundId);
        isInit = true;
    }

    //一下代码按顺序分为三部分
    //  一、默认声音设置
    //  二、设置状态取得
    //  三、私有工具


    //一、默认声音设置
    /**
     * 功能：播放默认震动和铃声，不指定任何参数
     * 前置条件：必须设置默认参数
     */
    private SoundPool defaultSoundPool = null;
    /**
     * Shared by every playSingleSound(Context,int) pool; the lock length comes from
     * currentSoundDuration whichever sample loaded.
     */
    private SoundPool.OnLoadCompleteListener simpleOnLoadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            if(status == 0){
                soundPool.play(sampleId,LEFT_VOICE,RIGHT_VOICE,PLAY_LEVEL,NO_REPLAY,SOUND_BITES);
                resetPlay(currentSoundDuration + DELAY);
            }
        }
    };
    public synchronized void playDefault(final Context context){
        if(!isPlay){
            // The first call only creates and loads the pool and returns without sound or
            // vibration; later calls reach the else branch, where mAudioManager is already set by
            // initDefaultSoundPool or resetSoundPool.
            if(defaultSoundPool == null){//defaultSoundPool为空，说明未初始化，需要进行初始化
                initDefaultSoundPool(context);
            }else {
                Boolean sound = getModeSound(context);
                Boolean vibrator = getModeVibrator(context);
                if(sound || vibrator){
                    //判断是否为静音模式
                    boolean isSilence = false;
                    int statusFlag = mAudioManager.getRingerMode();
                    if ( statusFlag == AudioManager.RINGER_MODE_SILENT  ){
                        isSilence = true;
                        if(!vibrator){
                            return;
                        }
                    }
                    isPlay = true;
                    // Unlike play(), the unvoice switch is not checked here.
                    if(sound && !isSilence){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Plays the preloaded sample by the id returned from load, so
                                // nothing has to be loaded at play time.
                                defaultSoundPool.play(defaultSoundLoadId,LEFT_VOICE,RIGHT_VOICE,PLAY_LEVEL,NO_REPLAY,SOUND_BITES);
                                resetPlay(defaultSoundDuration + DELAY);
                            }
                        }).start();
                    }
                    boolean needReset;
                    // Same rule as in play(): the vibration thread clears the flag only when no
                    // sound plays.
                    if(!sound || (sound && isSilence)){
                        needReset = true;
                    }else {
                        needReset = false;
                    }
                    if(vibrator){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Vibrator vib = (Vibrator) context.getSystemService(context.VIBRATOR_SERVICE);
                                vib.vibrate(defaultPattern,-1);
                                // With the default pattern this is 600 + 150 = 750 ms.
                                if(needReset)resetPlay(defaultVibratorDuration+DELAY);
                            }
                        }).start();
                    }
                }
            }
        }
    }
    //初始化默认设置的初始化
    public void initDefaultSoundPool(Context context){
        // Once a pool exists this does nothing, so changes to the saved sound take effect only
        // through resetSoundPool.
        if(defaultSoundPool == null){
            if(mAudioManager == null)
                mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
            defaultSoundPool = new SoundPool(MAX_VOICE_BUFFER, VOICE_DISPLAY_TYPE, VOICE_QUALITY);
            // The saved position is read from preferences; an out-of-range value falls back to
            // position 0.
            defaultSoundId = getSoundIdBySoundPosition(context,getCurrentSoundPosition(context));
            // No listener is set, so loading never starts playback by itself.
            defaultSoundLoadId = defaultSoundPool.load(context, defaultSoundId, 1);
            defaultSoundDuration = getVoiceDuration(context,defaultSoundId);
            defaultVibratorDuration = 0;
            for(int i=0;i<defaultPattern.length;i++){
                defaultVibratorDuration += defaultPattern[i];
            }
        }
    }
    /**
     * 功能：以下重构方法是传送各种重构设置的请求。震动和铃声都设计
     * 功能：也有单独只设置铃声或者震动
     */
    public void resetSoundAndVibrate(Context context,int soundPosition,SoundPool.OnLoadCompleteListener listener){
        // Changes the sound by position and keeps the current pattern.
        resetSoundPool(context,getSoundIdBySoundPosition(context,soundPosition),defaultPattern,listener);
    }
    public void resetSoundAndVibrate(Context context,long[] pattern,SoundPool.OnLoadCompleteListener listener){
        // Keeps the current sound and changes only the pattern.
        resetSoundPool(context,defaultSoundId,pattern,listener);
    }
    public void resetSoundAndVibrate(Context context,int soundPosition,long[] pattern,SoundPool.OnLoadCompleteListener listener){
        resetSoundPool(context,getSoundIdBySoundPosition(context,soundPosition),pattern,listener);
    }
    //通过声音的键值取得键id，方便后面进行设置，如果设置错误，会恢复到默认的铃声
    private int getSoundIdBySoundPosition(Context context,int soundPosition){
        int soundId;
        try {
            // An index out of range, negative included, throws; the catch stores position 0 and
            // returns msg_voice. Example: position 9 becomes 0.
            soundId = SOUND_ID_ARRAY[soundPosition];
        }catch (Exception e){
            changeCurrentSound(context,0);
            soundId = R.raw.msg_voice;//以免出错
        }
        return soundId;
    }
    //以下是具体的设置方法，所有的重构都是由这个方法统一进行处理
    private void resetSoundPool(Context context,int newSoundId,long[] newPattern,SoundPool.OnLoadCompleteListener listener){
        // The caller's array is kept as it is, not copied.
        defaultPattern = newPattern;
        defaultSoundId = newSoundId;
        // Releases and replaces the old pool. The caller's listener gets the load result in place
        // of any automatic playback.
        if(defaultSoundPool != null)
            defaultSoundPool.release();
        defaultSoundPool = null;
        if(mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
        defaultSoundPool = new SoundPool(MAX_VOICE_BUFFER, VOICE_DISPLAY_TYPE, VOICE_QUALITY);
        defaultSoundPool.setOnLoadCompleteListener(listener);
        defaultSoundLoadId = defaultSoundPool.load(context, defaultSoundId, 1);
        // Measured synchronously; -1 if the player fails.
        defaultSoundDuration = getVoiceDuration(context,defaultSoundId);
        // Recomputes the pattern length that playDefault uses for the vibration lock.
        defaultVibratorDuration = 0;
        for(int i=0;i<defaultPattern.length;i++){
            defaultVibratorDuration += defaultPattern[i];
        }
    }

    //二、设置状态取得

    public long getDefaultSoundDuration(){//获得默认铃声的长度
        // Returns -1 if measuring failed, and 0 before any pool was set up.
        return  defaultSoundDuration;
    }

    //改变声音模式，震动模式等
    public void changeModeSound(Context context, boolean status){
        sharedPut(context,MODE_SOUND, status);
    }
    public void changeModeVibrator(Context context, boolean status){
        sharedPut(context,MODE_VIBRATOR, status);
    }
    public void changeModeUnvoice(Context context, boolean status){ sharedPut(context,MODE_UNVOICE,status); }
    //返回值代表是否选择正确，可根据返回值来什么操作
    public boolean changeCurrentSound(Context context,int whichSongPositionId){
        // Only indexes past the end are rejected; a negative index is stored and later mapped back
        // to 0 by getSoundIdBySoundPosition.
        if(whichSongPositionId >= SOUND_ID_ARRAY.length) return false;
        sharedPut(context,MODE_SOUND_CHOOSE,whichSongPositionId);
        return true;
    }
    //取得当前的声音模式，震动模式等
    public Boolean getModeSound(Context context){
        // Sound and vibration default to on until changed; unvoice defaults to off.
        return (Boolean) sharedGet(context,MODE_SOUND,true);
    }
    public Boolean getModeVibrator(Context context){
        return (Boolean) sharedGet(context,MODE_VIBRATOR,true);
    }
    public Boolean getModeUnvoice(Context context){ return (Boolean) sharedGet(context,MODE_UNVOICE,false); }
    //默认是第一首
    public Integer getCurrentSoundPosition(Context context){ return (Integer) sharedGet(context,MODE_SOUND_CHOOSE,0);}

    //三、私有工具，提供给内部方法使用
    //私用方法:取得音乐的长度
    private long getVoiceDuration(Context context, int mediaId){
        try {
            // Builds an android.resource URI from the package name and the numeric raw id.
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + mediaId);
            MediaPlayer mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepare blocks the calling thread until the file can report its duration.
            mediaPlayer.prepare();
            // getDuration is in milliseconds. The player is released after measuring.
            long duration = mediaPlayer.getDuration();
            mediaPlayer.release();
            return duration;
        }catch (IllegalArgumentException e){
            e.printStackTrace();
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
        return GET_SOUND_DURATION_FAIL;//出现意外返回-1，用于作为取得音乐时长失败标志
    }
    /**
     * Looks up Editor.apply by reflection once, when the class loads; apply writes in the
     * background, while the commit fallback writes synchronously.
     */
    private static class SharedPreferencesCompat {
        private static final Method sApplyMethod = findApplyMethod();

        // 反射查找apply的方法
        @SuppressWarnings({ "unchecked", "rawtypes" })
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }

            return null;
        }

        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Reached when apply was not found or invoking it threw.
            editor.commit();
        }
    }
    /**
     * The stored type follows the value's runtime type; other types are saved as their toString
     * text, and a null value throws at that call.
     */
    private void sharedPut(Context context,String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        SharedPreferencesCompat.apply(editor);
    }
    /**
     * The default's type picks the getter, so it must match the stored type; any other default
     * type returns null.
     */
    private Object sharedGet(Context context,String key,Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(SHARED_FILE_NAME,
                Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return null;
    }

}
