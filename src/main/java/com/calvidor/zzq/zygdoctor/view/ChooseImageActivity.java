/*
 * Lets the user take a camera photo or pick a gallery image, then compresses it and uploads it for
 * the caller, finishing itself with the outcome. onCreate reads a JSON extra whose imgType and
 * data are passed unchanged to every upload; the buttons start the camera or gallery, and
 * onActivityResult routes the result. A camera shot goes straight to sendPhoto, while a gallery
 * pick first opens SeeBigImageUploadActivity and uploads through sendLocalImage only when that
 * screen answers with the upload code. Both upload paths validate the file, compress it into
 * afterPath, call SetPictureManager and start a 20-second timer. The timer thread and the upload
 * callback share setComplete, isSuccessAfterTimeout and afterFile, and whichever runs first
 * decides how the screen finishes.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.easeui.myutils.CheckPermissionUtils;
import com.hyphenate.easeui.myutils.RefreshPictureUtils;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.SetPictureManager;
import com.calvidor.zzq.zygdoctor.util.CommonTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.Locale;

import net.bither.util.NativeUtil;

import org.litepal.crud.DataSupport;

/**
 * Touches and the back key are swallowed, so the screen closes only through the cancel button or
 * one of the finish paths below.
 */
public class ChooseImageActivity extends BaseFragmentNormalActivity{

    private static final String TAG = "ChooseImageActivity";
    private Context mContext;

    /**
     * Intent extra holding a JSON string with the keys "imgType" and "data".
     */
    public static final String DATA_NAME = "response";

    /**
     * Result codes from the preview screen: 1 means upload the shown image, 2 means pick another.
     */
    public static final int RESPONSE_CODE_LOCAL_IMAGE_UPLOAD = 1;
    public static final int RESPONSE_CODE_LOCAL_IMAGE_CANCEL = 2;

    /**
     * REQUEST_CODE_PHOTO shares the value 1 with RESPONSE_CODE_LOCAL_IMAGE_UPLOAD, but one is
     * compared with requestCode and the other with resultCode, so they never meet.
     */
    public final int REQUEST_CODE_PHOTO = 1;
    public final int REQUEST_CODE_LOCAL_IMAGE = 2;
    public final int REQUEST_CODE_LOCAL_IMAGE_UPLOAD = 3;

    private View main_body;
    private View item_upload;
    private ImageView iv_circle;
    private TextView tv_photo_image;
    private TextView tv_local_image;
    private TextView tv_cancel;
    /**
     * Set in toSeeBigPicture and read in sendLocalImage once the preview screen returns.
     */
    private Uri localImageUri = null;
    private UserInfo userInfo = null;
    private WebApiConfig webApiConfig = null;
    private SetPictureManager setPictureManager = null;

    /**
     * Both come from the launching intent and are forwarded unchanged to every upload call.
     */
    private int imgType;
    private String data;
    private AnimationDrawable aniDrawCircle;

    /**
     * 20000 ms, so the upload callback has 20 seconds before the timeout path finishes the screen.
     */
    private final int TIME = 20000;
    private final int TIMEOUT = 1;
    /**
     * Written by getPhotopath just before the camera starts and read in onActivityResult, because
     * the camera returns no file path of its own.
     */
    private String photoPath = "";
    /**
     * Written by the upload callback and read by the timer thread, so volatile makes the write
     * visible across threads.
     */
    private volatile boolean setComplete = false;
    /**
     * Set by the timer thread once it has timed out; a callback arriving afterwards then does
     * nothing but delete the compressed file.
     */
    private boolean isSuccessAfterTimeout = false;
    /**
     * 文件大小下限
     */
    private final long FILE_SIZE_LIMIT = 0;

    /**
     * 文件大小上限
     */
    private final long FILE_SIZE_OVER_LIMIT = 30 * 1024 * 1024;
    /**
     * 压缩后图片质量
     */
    private final int QUALITY_SIZE = 70;
    private final String FILE_PATH = "中医问诊天下医生图库/拍照图片/";
    private File afterFile = null;
    /**
     * Every compression writes to this one fixed path, so each upload overwrites the previous
     * compressed copy.
     */
    private String afterPath = Environment.getExternalStorageDirectory() + File.separator+FILE_PATH + "afterChange.jpg";

    /**
     * 压缩目标大小
     */
    private final float OLD_METHOD_SIZE = 500f*1024f;
    /**
     * 压缩参数
     */
    private final int OLD_METHOD_OPTIONS_NUM = 5;

    /**
     * Returning true consumes every touch that reaches the activity itself, for example taps
     * outside the dialog area.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    //屏蔽返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's press is consumed; other keys and actions go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image);
        // initImgType has already called finish when it returns false; skipping the setup leaves
        // no listeners attached to a closing screen.
        if(initImgType()){
            initSetting();
            initView();
            initData();
        }
    }

    private void initSetting(){
        UMengTag = TAG;
        // findFirst gives null on an empty table, which both upload methods check before building
        // the URL.
        userInfo = DataSupport.findFirst(UserInfo.class);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        setPictureManager = new SetPictureManager(this);
    }

    private boolean initImgType(){
        boolean result = false;
        // For a payload such as {"imgType":2,"data":"abc"} this yields imgType 2 and data "abc"; a
        // missing "data" key finishes the screen with the timeout message.
        String responseData = getIntent().getStringExtra(DATA_NAME);
        if(!TextUtils.isEmpty(responseData)){
            JSONObject response = JSONObject.parseObject(responseData);
            imgType = response.getInteger("imgType");
            data = response.getString("data");
            if(data == null){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
                ChooseImageActivity.this.finish();
            }else{
                result = true;
            }
        }else{
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
            ChooseImageActivity.this.finish();
        }
        return result;
    }

    private void initView(){
        main_body = findViewById(R.id.main_body);
        item_upload = findViewById(R.id.item_upload);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        tv_photo_image = (TextView) findViewById(R.id.tv_photo_image);
        tv_local_image = (TextView) findViewById(R.id.tv_local_image);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }

    private void initData(){
        tv_photo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoImage();
            }
        });

        tv_local_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localImage();
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseImageActivity.this.finish();
            }
        });

        // The spinner image must be an AnimationDrawable; it is started in setUploadingUi and
        // stopped in onDestroy.
        aniDrawCircle = (AnimationDrawable)(iv_circle.getDrawable());
    }


    /**
     * 拍照
     */
    private void photoImage() {
        // When CheckPermissionUtils.checkCamera returns false, the tap does nothing further here.
        if(CheckPermissionUtils.checkCamera(this)){
            // The photo is written to external storage, so the camera is not started unless that
            // storage is mounted.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                Log.i("TestFile","SD card is not avaiable/writeable right now.");
                CommonTools.DisplayToast(getApplicationContext(),"请插入SD卡",false);
                return;
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // getPhotopath also stores the path in photoPath, which is how onActivityResult later
            // finds the written file.
            File out = new File(getPhotopath());
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            startActivityForResult(intent, REQUEST_CODE_PHOTO);
        }
    }

    /**
     * 获取拍摄图片保存的路径
     * @return
     */
    private String getPhotopath(){
        //文件夹路径
        String pathUrl = Environment.getExternalStorageDirectory() +File.separator + FILE_PATH;
        String pathName = "";
        String fileName = "";
        String file ="";
        DateFormat df = new DateFormat();
        // The file name is this timestamp plus ".jpg", placed in the picture folder, which is
        // created first if absent.
        pathName = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
        fileName = pathName + ".jpg";
        File path = new File(pathUrl);
        if(!path.exists()){
            path.mkdirs();
        }
        file = pathUrl + fileName;
        photoPath = file;
        return photoPath;
    }

    /**
     * 从相册选取图片
     */
    private void localImage() {
        Intent getAlbum;
        //获取相册的图片
        if (Build.VERSION.SDK_INT < 19) {
            getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
            getAlbum.setType("image/*");
        }else{
            getAlbum = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(getAlbum, REQUEST_CODE_LOCAL_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other combination, including a user cancel with RESULT_CANCELED, falls through and
        // leaves the chooser visible.
        if(requestCode == REQUEST_CODE_PHOTO && resultCode == Activity.RESULT_OK){//拍照
            sendPhoto(photoPath);
        }else if(requestCode == REQUEST_CODE_LOCAL_IMAGE && resultCode == Activity.RESULT_OK){//相册
            // The gallery returns a content URI, not a file path; it is resolved to a path only at
            // upload time.
            Uri uri = data.getData();
            //跳转到查看大图页面
            toSeeBigPicture(uri);
        }else if(requestCode == REQUEST_CODE_LOCAL_IMAGE_UPLOAD && resultCode == RESPONSE_CODE_LOCAL_IMAGE_UPLOAD){//上传本地图片
            sendLocalImage();
        }else if(requestCode == REQUEST_CODE_LOCAL_IMAGE_UPLOAD && resultCode == RESPONSE_CODE_LOCAL_IMAGE_CANCEL){//重新选择本地图片
            localImage();
        }

    }

    /**
     * Swaps the chooser for the progress view; every finish path after this point closes the
     * screen with the spinner showing.
     */
    private void setUploadingUi(){
        main_body.setVisibility(View.GONE);
        item_upload.setVisibility(View.VISIBLE);
        aniDrawCircle.start();
    }


    private void toSeeBigPicture(Uri uri){
        if(uri != null){
            localImageUri = uri;
            Intent intent = new Intent(ChooseImageActivity.this,SeeBigImageUploadActivity.class);
            // The preview screen receives the URI as a string under "image_data" and answers with
            // one of the two response codes.
            intent.putExtra("image_data",uri.toString());
            startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE_UPLOAD);
        }else{
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
        }
    }

    private void sendLocalImage() {
        // The uploading UI is shown before validation, so each error path finishes after its toast.
        setUploadingUi();
        if(localImageUri == null){
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
            ChooseImageActivity.this.finish();
        }else if(userInfo != null && webApiConfig != null && setPictureManager != null){
            // Endpoint is the configured base address plus "/user/img/upload".
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/img/upload";
            Log.i(TAG, "上传头像的地址是：" + webApiUrl);
            String fileName = CommonTools.getRealPathFromURI(getContentResolver(),localImageUri);
            File imageFile = new File(fileName);
            // FILE_SIZE_LIMIT is 0, so a missing or empty file is rejected before any compression.
            if(!imageFile.exists() || imageFile.length() == FILE_SIZE_LIMIT){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_no_exist), false);
                ChooseImageActivity.this.finish();
            }else{
                // A false return means needCompressPhoto has already shown a toast and finished
                // the screen, so no upload or timer starts.
                if(needCompressPhoto(imageFile,fileName)){
                    // When no compressed copy exists the original file is uploaded.
                    if(afterFile == null){
                        setPictureManager.OnInitSetExpertPicture(webApiUrl,imgType,imageFile,data,mCallBack);
                    }else{
                        setPictureManager.OnInitSetExpertPicture(webApiUrl,imgType,afterFile,data,mCallBack);
                    }
                    // The timer starts after the upload call is issued.
                    timeOutSet();
                }
            }
        }else{
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
            ChooseImageActivity.this.finish();
        }
    }

    /**
     * 上传拍摄的头像
     */
    private void sendPhoto(String fileName) {
        setUploadingUi();
        if(userInfo != null && webApiConfig != null && setPictureManager != null){
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/img/upload";
            Log.i(TAG, "上传头像的地址是：" + webApiUrl);
            File imageFile = new File(fileName);
            if(!imageFile.exists() || imageFile.length() == FILE_SIZE_LIMIT){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_no_exist), false);
                ChooseImageActivity.this.finish();
            }else{
                if(needCompressPhoto(imageFile,fileName)){
                    try {
                        String imagePath = Environment.getExternalStorageDirectory() + File.separator + FILE_PATH;
                        //去掉路径后面的"/"
                        String truePath = imagePath.substring(0, imagePath.length() - 1);
                        RefreshPictureUtils.refreshSystemPicture(ChooseImageActivity.this, truePath);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if(afterFile == null){
                        setPictureManager.OnInitSetExpertPicture(webApiUrl,imgType,imageFile,data,mCallBack);
                    }else{
                        setPictureManager.OnInitSetExpertPicture(webApiUrl,imgType,afterFile,data,mCallBack);
                    }
                    timeOutSet();
                }
            }
        }else{
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
            ChooseImageActivity.this.finish();
        }
    }

    /**
     * 压缩图片
     * @param imageFile
     * @param fileName
     * @return true 可以上传
     *         false 图片过大或压缩失败
     */
    private boolean needCompressPhoto(File imageFile , String fileName){
        boolean result = false;
        if(imageFile.length() >= FILE_SIZE_LIMIT){
            //图片过大
            if(imageFile.length() > FILE_SIZE_OVER_LIMIT){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.set_picture_over_limit), false);
                ChooseImageActivity.this.finish();
                return result;
            }
            //没有缓存文件夹则新建
            String dirPath = Environment.getExternalStorageDirectory() + File.separator + FILE_PATH;
            File dir = new File(dirPath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            //压缩图片
            if(!NativeUtil.compressBitmapWithoutNative(fileName,afterPath,OLD_METHOD_SIZE,OLD_METHOD_OPTIONS_NUM)){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.set_picture_oom), false);
                ChooseImageActivity.this.finish();
                return result;
            }
            //赋值afterFile
            afterFile = new File(afterPath);
        }
        result = true;
        return result;
    }

    /**
     * 删除压缩文件
     */
    private synchronized void removeAfterFile(){
        if(afterFile != null){
            if(afterFile.exists()){
                afterFile.delete();
            }
            afterFile = null;
        }
    }

    /**
     * Sleeps 20000 ms on a background thread; if no callback has set setComplete by then, it posts
     * TIMEOUT to the main thread, marks later callbacks to be ignored and deletes the compressed
     * copy. An interrupt only logs.
     */
    private void timeOutSet(){
        new Thread() {
            @Override
            public void run() {
                try {
                    sleep(TIME);
                    if(!setComplete){
                        Message msg = new Message();
                        msg.what = TIMEOUT;
                        mHandler.sendMessage(msg);
                        isSuccessAfterTimeout = true;
                        removeAfterFile();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * Created with the activity on the main thread, so handleMessage runs there and may show
     * toasts and call finish.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT:
                    // A callback that came after the timer's check has already finished.
                    if(setComplete){
                        break;
                    }
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
                    ChooseImageActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };

    private ImpWebServiceCallBack mCallBack = new ImpWebServiceCallBack() {
        @Override
        public void callBack(boolean result, String ErrorMsg) {
            // The compressed copy is deleted first, whatever the outcome.
            removeAfterFile();
            //判断本次调用是否超时，若超时交互结束，不做具体操作
            if(!isSuccessAfterTimeout){
                if (result) {
                    Log.i(TAG, "上传医生头像成功");
                    Intent intent = new Intent();
                    intent.putExtra("result_data",ErrorMsg);
                    // Success is reported with result code 555 and the server message
                    // under "result_data"; a failure sets no result.
                    setResult(555,intent);
                } else {
                    // On failure no result is set, so the caller gets the default cancelled result
                    // once the screen finishes.
                    Log.i(TAG, "上传医生头像失败");
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_fail), false);
                }
                // Setting this before finish makes a TIMEOUT message still in the queue do
                // nothing.
                setComplete = true;
                ChooseImageActivity.this.finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spinner runs only if setUploadingUi started it, so it is stopped here only when it
        // is running.
        if(aniDrawCircle != null && aniDrawCircle.isRunning()){
            aniDrawCircle.stop();
        }
    }
}
