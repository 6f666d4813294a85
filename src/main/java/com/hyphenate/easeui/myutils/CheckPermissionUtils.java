/*
 * Checks whether the camera and microphone can really be used by trying them, and shows a
 * non-cancelable dialog asking the user to enable the permission when a check fails. checkCamera
 * opens and releases the default camera. checkAudioRecord starts an AudioRecord and does one read.
 * checkMediaRecorder runs a short AMR recording on a worker thread through MRCheckBuilder's
 * FutureTask and blocks until that task reports. Every failure path uses PermissionDialog, built
 * by PermissionBuilder at 80% of the screen width, and each check releases whatever device it
 * opened.
 */
package com.hyphenate.easeui.myutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.hyphenate.easeui.R;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * 包含检查相机麦克风权限的功能
 * 检查权限失败时，弹出提示给用户选择开启权限
 */
public class CheckPermissionUtils {
    /**
     * 检查相机权限
     */
    public static boolean checkCamera(Activity activity){
        // canUse stays true only when open returns a camera without throwing. That camera is
        // released at once so other code can open it.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            // Without a back-facing camera open returns null.
            mCamera = Camera.open();
            canUse = mCamera != null;
        } catch (Exception e) {
            //当抛出异常时相机被占用或无权限等
            canUse = false;
        }
        if (canUse) {
            mCamera.release();
        } else {
            // The dialog is created and shown on the calling thread, so this method has to run on
            // the UI thread.
            PermissionDialog permissionDialog = new PermissionDialog.PermissionBuilder(activity)
                    .setText("摄像头启动失败，请尝试在手机设置中开启相机权限").create();
            permissionDialog.show();
        }
        return canUse;
    }

    /**
     * 检测麦克风权限
     */
    public static boolean checkAudioRecord(Activity activity){
        boolean returnBoolean =false;
        //录音
        int audioSource = MediaRecorder.AudioSource.MIC;

        // The check uses 44100 Hz stereo 16-bit PCM, and getMinBufferSize is asked for this exact
        // combination.
        int sampleRateInHz = 44100;

        int channelConfig = AudioFormat.CHANNEL_IN_STEREO;

        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

        int bufferSizeInBytes = 0;
        AudioRecord audioRecord = null;
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        // A size below 1 is an error code: the device can't record in this format.
        if (bufferSizeInBytes <= 0) {
            showMicrophonePrompt(activity);
            return returnBoolean;
        }
        // read is later given bufferSizeInBytes as a count of shorts, which fits because the array
        // has that many elements.
        short[] buffer = new short[bufferSizeInBytes];
        audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);

        try {
            // startRecording throws IllegalStateException when the AudioRecord is not initialized.
            // That path stops, releases and prompts before returning false.
            audioRecord.startRecording();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            try {
                audioRecord.stop();
            } catch (java.lang.IllegalStateException stopError) {
                //未初始化的录音对象stop时也会抛出异常
            }
            audioRecord.release();
            showMicrophonePrompt(activity);
            return returnBoolean;
        }
        int bufferReadResult = audioRecord.read(buffer, 0, bufferSizeInBytes);
        // Only ERROR_INVALID_OPERATION counts as failure. Any other result, including other
        // negative codes, is treated as having permission.
        if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult) {
            //有读取权限
            returnBoolean = true;
        } else {
            //没有读取权限
            returnBoolean = false;
            showMicrophonePrompt(activity);
        }
        // stop and release run after either read outcome so the microphone is freed.
        audioRecord.stop();
        audioRecord.release();
        return returnBoolean;
    }

    /**
     * 提示麦克风没有声音（无录音权限）
     */
    private static void showMicrophonePrompt(Activity activity) {
        PermissionDialog permissionDialog = new PermissionDialog.PermissionBuilder(activity)
                .setText("麦克风没有声音，请尝试在手机设置中开启麦克风/录音权限").create();
        permissionDialog.show();
    }

    /**
     * 检查录音权限，用MediaRecorder来实现
     */
    public static Boolean checkMediaRecorder(Activity activity){
        // Creating the builder already starts the worker thread. get() then blocks the caller for
        // about one second while ten samples are taken 100 ms apart. The result is null, not
        // false, if the wait is interrupted or the task fails.
        MRCheckBuilder mrBuilder=new MRCheckBuilder(activity);
        Boolean result=null;
        try {
            result=mrBuilder.getmFutureTask().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class PermissionDialog extends Dialog {
        public PermissionDialog(Context context) {
            super(context, R.style.permission_dialog_style);
        }

        /**
         * setText returns mBuilder, which is this builder, so calls can be chained; mContent
         * starts as empty text.
         */
        public static class PermissionBuilder {
            private Activity mActivity;
            private String mContent = "";
            private PermissionBuilder mBuilder;

            public PermissionBuilder(Activity mActivity) {
                this.mActivity = mActivity;
                mBuilder = this;
            }

            public PermissionBuilder setText(String content) {
                mContent = content;
                return mBuilder;
            }

            /**
             * 生成权限弹窗
             */
            public PermissionDialog create() {
                // Inflates the dialog layout, sizes the window to 80% of the display width,
                // centers it and wires the cancel button to dismiss it.
                final PermissionDialog dialog = new PermissionDialog(mActivity);
                LayoutInflater inflater = (LayoutInflater) mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.dialog_permission, null);
                dialog.addContentView(layout, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                WindowManager windowmanager = mActivity.getWindowManager();
                Display display = windowmanager.getDefaultDisplay();
                //获得窗口属性
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // For a 1080-pixel display, 1080 * 0.80 = 864.0, which the cast truncates to 864.
                lp.width = (int) (display.getWidth() * 0.80);
                //设置窗口属性
                dialog.getWindow().setAttributes(lp);
                //设置居中
                dialog.getWindow().setGravity(Gravity.CENTER);
                TextView tv_content = (TextView) layout.findViewById(R.id.tv_content);
                tv_content.setText(mContent);
                final TextView tv_cancel = (TextView) layout.findViewById(R.id.tv_cancel);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setContentView(layout);
                // With setCancelable(false), the back key and outside taps don't close the dialog,
                // so the cancel button is the way out.
                dialog.setCancelable(false);
                return dialog;
            }
        }
    }

    /**
     * 用MediaRecorder检查是否有权限
     */
    private static class MRCheckBuilder{
        /**
         * Completed with the callable's result; get() in checkMediaRecorder waits on it.
         */
        private FutureTask<Boolean> mFutureTask;
        private Handler mHandler = new Handler();
        public MRCheckBuilder(final Activity activity){
            Callable<Boolean> mCallable = new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    boolean ret = false;
                    MediaRecorder mRecorder = new MediaRecorder();
                    // The test recording goes to a fixed file on external storage, and the finally
                    // block deletes it whatever the outcome.
                    String voicePath = Environment.getExternalStorageDirectory()
                            + File.separator+"中医问诊天下测试声音.amr";
                    try {
                        Set<Integer> set = new HashSet<>();
                        //设置声音来源为麦克风
                        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        //设置录制声音的输出格式
                        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                        //设置声音编码
                        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                        mRecorder.setAudioSamplingRate(8000);
                        //设置输出文件路径
                        mRecorder.setOutputFile(voicePath);
                        mRecorder.prepare();
                        mRecorder.start();
                        // Takes ten amplitude readings 100 ms apart, about one second in total.
                        for (int i = 0; i < 10; i++) {
                            int vocLevel = mRecorder.getMaxAmplitude();
                            set.add(vocLevel);
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // The set keeps only distinct readings. If all ten are equal, for example
                        // ten zeros, its size is 1 and the microphone is judged silent. Readings
                        // such as 0, 1532 and 870 give size 3 and pass.
                        if (set.size() == 1) {
                            ret =false;
                            // The callable runs on a worker thread, so the dialog is posted to the
                            // UI thread. If that thread is blocked in checkMediaRecorder's get(),
                            // the dialog appears only after get() returns.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showMicrophonePrompt(activity);
                                }
                            });
                        }else{
                            ret =true;
                        }
                    } catch (Exception e) {
                        // Any exception during setup or recording, such as prepare or start
                        // throwing, counts as no permission.
                        ret =false;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMicrophonePrompt(activity);
                            }
                        });
                    } finally {
                        if (mRecorder != null) {
                            try {
                                mRecorder.stop();
                            } catch (Exception e) {
                                //这里stop也有可能出异常
                            }
                            // release still runs after a failed stop, so the recorder is always
                            // freed.
                            mRecorder.release();
                        }
                        File soundFile = new File(voicePath);
                        if (soundFile.exists()) {
                            soundFile.delete();
                        }
                    }
                    return ret;
                }
            };
            mFutureTask=new FutureTask<Boolean>(mCallable);
            // The task starts on a new thread right away, inside the constructor.
            new Thread(mFutureTask).start();

        }

        public FutureTask<Boolean> getmFutureTask() {
            return mFutureTask;
        }
    }


}
