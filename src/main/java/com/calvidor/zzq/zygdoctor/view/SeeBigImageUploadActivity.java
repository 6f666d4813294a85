/*
 * Shows one full-size image whose path comes in through the Intent, lets the user zoom it and
 * offers a send button once it has loaded. The image loader runs asynchronously while a background
 * thread ticks once a second, and both post messages to a main-thread Handler that animates the
 * loading text, reveals the image controls or shows the error view. Failed loads are retried a few
 * times before giving up. Sending shows an uploading view and finishes with a result code after a
 * short delay, while back returns a code chosen by the Intent's boolean flag.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class SeeBigImageUploadActivity extends BaseFragmentNormalActivity {
    public final String TAG=SeeBigImageUploadActivity.class.getSimpleName();
    private ImageView id_back;
    private TextView tv_send;
    private ImageView iv_main_image;
    private PhotoViewAttacher mAttacher;
    public static final String IMAGE_DATA="image_data";// 医生端查看大图，传进来的图片路径
    private String data;
    public static final String DATA_TCM_FILE = "data_tcm_file";//如果这个数据为真，那么本次的体征数据是天猴仪产生，否则是其它设备产生
    private boolean isSpeTcmFile = false;// 是天猴仪还是其它健康设备，
    private TextView tv_loading;
    private TextView tv_info;
    private View item_image;//原图
    private View item_loading;//加载动画
    private View item_error;//错误的图片
    private View item_uploading;//上传中
    /**
     * Volatile because the polling thread reads it while the main thread writes it; once true, the
     * poller's next tick ends its loop.
     */
    private volatile boolean isLoadingComplete = false;//是否加载完成
    private boolean isloadingTimeOut = false;//加载是否超时
    private boolean isUploading=false;//是否正在上传，默认为否。

    /**
     * Number of one-second poller ticks so far; it drives both the dot animation and the timeout,
     * and 30 ticks give a limit of about 30 seconds.
     */
    private int textResetCount = 0;
    private final int MAX_LOADING_TIME_COUNT = 30;
    private final long DELAY_LOADING_TIME = 1000; // ms
    private DisplayImageOptions options = null;
    private ImageLoadingListener loadingListener = null;
    private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

    private final long DELAY_UPLOADING_TIME = 1500; //ms 上传时间

    /**
     * Shared across retries, so a load is tried at most four times: the first attempt plus three
     * retries.
     */
    private int imageFailRetryCount = 0;
    private final int MAX_FAIL_RERTY_COUNT = 3;


    private final int RESET_LOADING_TEXT = 1;
    private final int CHANGE_TO_LOADING_COMPLETE = 2;
    private final int CHANGE_TO_LOADING_FAIL = 3;
    /**
     * 主线程消息
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created on the main thread without a Looper argument, so these
            // branches run on the UI thread and may touch views even when the message came from
            // the poller or the loader.
            switch (msg.what){
                case RESET_LOADING_TEXT:{
                    resetLodingText();
                    break;
                }
                case CHANGE_TO_LOADING_COMPLETE:{
                    afterImageLoadingComplete();
                    break;
                }
                case CHANGE_TO_LOADING_FAIL:{
                    afterImageLoadingFail();
                    break;
                }
                default:{
                    break;
                }
            }
        }
    };

    private void resetLodingText(){
       // The remainder cycles 0 to 3, so the text gets that many trailing dots; a count of 5 gives
       // one dot and 7 gives three.
       final int startPostison =  textResetCount % 4;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getResources().getString(R.string.on_load_image));
        for (int i = 0; i < startPostison; i++){
            stringBuilder.append(".");
        }
        tv_loading.setText(stringBuilder.toString());
    }
    private void afterImageLoadingComplete(){
        // If a failure was already shown, a late success is ignored, so the error view stays up
        // and the send button stays hidden.
        if (!isloadingTimeOut){
            isLoadingComplete = true;
            item_loading.setVisibility(View.GONE);
            tv_send.setVisibility(View.VISIBLE);
            //Universal异步加载完成，所以这里立即做一次垃圾回收
            System.gc();
        }
    }

    private void afterImageLoadingFail(){
        // Marking the load as failed here makes any success that arrives later a no-op in
        // afterImageLoadingComplete.
        isloadingTimeOut = true;
        item_loading.setVisibility(View.GONE);
        item_error.setVisibility(View.VISIBLE);
        //Universal异步加载完成，所以这里立即做一次垃圾回收
        System.gc();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_big_image_upload);
        // initView must run before initData, because initData attaches listeners to the views it
        // finds.
        initSetting();
        initView();
        initData();
    }

    private void initSetting(){
        UMengTag = SeeBigImageUploadActivity.class.getSimpleName();
    }

    private void initView(){
        id_back = (ImageView) findViewById(R.id.id_back);
        tv_send = (TextView) findViewById(R.id.tv_send);
        // Sending is only offered after the image has loaded; afterImageLoadingComplete makes it
        // visible.
        tv_send.setVisibility(View.GONE);
        iv_main_image = (ImageView)findViewById(R.id.iv_main_image);
        tv_info = (TextView) findViewById(R.id.tv_info);
        item_loading = findViewById(R.id.item_loading);
        item_loading.setVisibility(View.VISIBLE);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        item_error = findViewById(R.id.item_error);
        item_image = findViewById(R.id.item_image);
        item_uploading = findViewById(R.id.item_uploading);

    }
    private void initData(){
        id_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result 4 means the shown image came from the device the flag refers to; any
                // other source returns 2. onKeyDown uses the same codes.
                if (isSpeTcmFile){
                    /**
                     * 4 代表是查看的天猴仪提交过来的大图
                     */
                    setResult(4);
                }else{
                    setResult(2);
                }
                finish();
            }
        });

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadEvent();
            }
        });
        Boolean isSpe = getIntent().getBooleanExtra(DATA_TCM_FILE,false);
        if (isSpe){
            isSpeTcmFile = true;
        }
        data = getIntent().getStringExtra(IMAGE_DATA);
        /**
         *如果Intent传递过来的图片路径为空，那么说明传递是有问题的。
         */
        if (TextUtils.isEmpty(data)){
            // With no path, nothing is loaded and no poller starts; only the error view is left
            // visible.
            item_error.setVisibility(View.VISIBLE);
            item_image.setVisibility(View.GONE);
            item_loading.setVisibility(View.GONE);
            tv_info.setVisibility(View.GONE);
            return ;
        }

        initOptions();
        initLoadingListener();
        System.gc();
        // Calls loadingThreadEvent once a second until it returns true, which happens after the
        // load completes or the tick limit is reached.
        new Thread(){
            @Override
            public void run() {
                while (!loadingThreadEvent()){
                    try {
                        sleep(DELAY_LOADING_TIME);
                    }catch (InterruptedException ex){
                        ex.printStackTrace();
                    }
                }
            }
        }.start();

        // Loads asynchronously and reports through loadingListener; the attacher is then added to
        // the same view to enable pinch zoom.
        ImageLoader.getInstance().displayImage(data, iv_main_image,options,loadingListener);
        mAttacher = new PhotoViewAttacher(iv_main_image);
    }

    private void uploadEvent(){
        // Ignores repeated taps, so only one delayed finish is ever scheduled.
        if (!isUploading){
            isUploading = true;
            tv_send.setVisibility(View.GONE);
            // Hides the on-screen back control while the uploading view is shown.
            id_back.setVisibility(View.GONE);
            item_image.setVisibility(View.GONE);
            item_uploading.setVisibility(View.VISIBLE);
            System.gc();
            /**
             * 扩展：在真实的网络请求中，这里不能简单的写死成结束Activity，
             * 在实际的项目开发中，一般将结构分为四种：LOADING、FAIL、SUCCESS、EXCEPTION
             * 那么在FAIL、SUCCESS可以给一个按钮进行重试，或者自定义的Toast中进行重试，
             * 点击重试之后，Activity可以重新开始进入LOADING状态
             * EXCEPTION，toast一下异常信息，让用户来决定要不要退出
             */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /**
                     * 1,代表提交了大图到天猴仪，让天猴仪发送图片
                     */
                    setResult(1);
                    // Runs DELAY_UPLOADING_TIME (1500 ms) after the tap and returns result 1 to
                    // the caller.
                    finish();
                }
            },DELAY_UPLOADING_TIME);
        }

    }

    /**
     * 初始化图片加载，参数设置
     */
    private void initOptions(){
        // Caching is off, so every attempt, retries included, decodes the image again. RGB_565
        // uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 2000×1500 image takes about 6 MB
        // rather than 12 MB.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisc(false)
                .resetViewBeforeLoading(false)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    private void initLoadingListener(){
        loadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                //先进行重试，如果还是失败，那么就发送失败的消息
                if (imageFailRetryCount < MAX_FAIL_RERTY_COUNT){
                    // The retry reuses the same listener, so its outcome comes back here and the
                    // counter keeps rising until it reaches MAX_FAIL_RERTY_COUNT.
                    imageFailRetryCount++;
                    ImageLoader.getInstance().displayImage(data, iv_main_image,options,loadingListener);
                }else{
                    mHandler.sendEmptyMessage(CHANGE_TO_LOADING_FAIL);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mHandler.sendEmptyMessage(CHANGE_TO_LOADING_COMPLETE);
                // Keeps the decoded bitmap so cleanBitmap can recycle it when the activity is
                // destroyed.
                mBitmaps.add(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };
    }

    private boolean loadingThreadEvent(){
        // Returns true to stop the poller. On each tick before completion it either advances the
        // dot animation, or, once textResetCount reaches 30, posts the failure message and stops.
        boolean isFinish = true;
        if (!isLoadingComplete){
            if (textResetCount >= MAX_LOADING_TIME_COUNT){
                isFinish = true;
                mHandler.sendEmptyMessage(CHANGE_TO_LOADING_FAIL);
            }else{
                isFinish = false;
                mHandler.sendEmptyMessage(RESET_LOADING_TEXT);
                textResetCount++;
            }
        }
        return isFinish;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key mirrors id_back's click: it sets the same result code and
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

            if (isSpeTcmFile){
                setResult(4);
            }else{
                setResult(2);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cleanBitmap(){
        for (Bitmap bitmap : mBitmaps){
            // Skips null entries and bitmaps already recycled, since recycling one twice is not
            // allowed.
            if (bitmap != null && !bitmap.isRecycled()){
                bitmap.recycle();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the loading poller.
        isLoadingComplete = true;
        // Runs after the poller flag is set, so any later poller tick stops without posting more
        // UI messages.
        cleanBitmap();
    }
}
