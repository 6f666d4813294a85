/*
 * Singleton that shows one toast at a time for a caller-chosen span. After startDelay, a Timer
 * thread calls show() in a loop while isRunning is true. A Handler message sent duration ms after
 * the call clears isRunning and cancels the toast, which ends the loop. Requests are dropped while
 * a toast is running, when startDelay exceeds duration, or, for the gravity form, when the array
 * does not have exactly three entries.
 */
package com.hyphenate.easeui.myutils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

//显示Toast的工具类
public class ToastUtils {
    private static ToastUtils mUtils = null;
    //当前的显示的Toast 所对应的语句
    private Toast mToast;
    //当前是否有显示toast
    private volatile boolean isRunning = false;
    //当前Toast是否应该被关闭，用于给handler接收通知
    private final int CANCEL_TOAST = 1;
    //获得获取到唯一的实例
    public static ToastUtils getInstance(){
        // Creation is locked on the class, so concurrent callers share one instance.
        synchronized (ToastUtils.class){
            if(mUtils == null)
                mUtils = new ToastUtils();
            return mUtils;
        }
    }
    //单例模式私有化构造方法
    private ToastUtils(){}

    //接收取消消息的handler
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CANCEL_TOAST:
                    isRunning = false;
                    mToast.cancel();
                    break;
            }
        }
    };

    /**
     * 功能：第一个参数为上下文
     * 功能：第二个参数为信息内容
     * 功能：第三个参数为当前Toast显示的毫秒数
     * 功能：第四个参数为延迟显示的毫秒数。若已有消息在显示或延迟大于显示时长，则本次信息丢弃，不进行显示。
     */
    public void showSystemToast(Context context,String content,long duration,long startDelay){
        int[] gravity = new int[]{Gravity.CENTER, 0, 0};
        showSystemToast(context, content, gravity, duration,startDelay);
    }
    public void showSystemToast(Context context,String content,int[] gravity,long duration,long startDelay){
        // gravity holds the gravity flag, x offset and y offset in that order.
        if(!isRunning && duration >= startDelay && gravity.length == 3){//若消息暂未显示，且有效时间大于延迟时间
            //之前的toast销毁
            mToast = null;
            mToast = Toast.makeText(context,content,Toast.LENGTH_LONG);
            mToast.setGravity(gravity[0], gravity[1], gravity[2]);
            isRunning = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // This loop re-shows the toast until the handler clears the volatile flag; it
                    // keeps the toast on screen past LENGTH_LONG.
                    while (isRunning){
                        mToast.show();
                    }
                    timer.cancel();//取消任务
                }
            }, startDelay);
            //最多duration时间后便取消toast,duration是当前toast的显示时间最大长度。
            mHandler.sendEmptyMessageDelayed(CANCEL_TOAST,duration);
        }

    }
    /**
     * 功能：第一个参数为上下文
     * 功能：第二个参数为自定义Toast
     * 功能：第三个参数为当前Toast显示的毫秒数
     * 功能：第四个参数为延迟显示的毫秒数。若已有消息在显示或延迟大于显示时长，则本次信息丢弃，不进行显示。
     */
    public void showSelfToast(Activity activity,Toast selfToast,long duration,long startDelay){
        // No gravity check is done here; the caller's toast keeps its own layout and position.
        if(!isRunning && duration >= startDelay){//若消息暂未显示，且有效时间大于延迟时间
            //之前的toast销毁
            mToast = null;
            mToast = selfToast;
            isRunning = true;
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The loop ends when the handler clears the flag after duration, then the
                    // timer thread is stopped.
                    while (isRunning){
                        mToast.show();
                    }
                    timer.cancel();
                }
            },startDelay);
            //最多duration时间后便取消toast,duration是当前toast的显示时间最大长度。
            mHandler.sendEmptyMessageDelayed(CANCEL_TOAST,duration);
        }

    }
}
