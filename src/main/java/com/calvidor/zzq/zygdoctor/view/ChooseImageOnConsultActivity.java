/*
 * An Android activity that lets the user pick an image, either from the app's own gallery screen
 * or from the system picker, shows it on a preview screen, then compresses and uploads it.
 * onCreate reads imgType and data from the JSON string extra "response", and it wires up the views
 * only when that extra is valid. Control then runs through onActivityResult. A pick result goes to
 * toSeeBigPicture, and the preview's result either calls sendImage or reopens a picker. sendImage
 * resolves the file, compresses it to afterPath through needCompressPhoto, and hands the file to
 * SetPictureManager with mCallBack. It then starts a 20-second timer thread. The callback and the
 * timer share the setComplete and isSuccessAfterTimeout flags, and each checks the other's flag
 * before acting.
 */
package com.calvidor.zzq.zygdoctor.view;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.db.UserInfo;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.manager.ImpWebServiceCallBack;
import com.calvidor.zzq.zygdoctor.manager.SetPictureManager;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import java.io.File;

import net.bither.util.NativeUtil;

import org.litepal.crud.DataSupport;

public class ChooseImageOnConsultActivity extends BaseFragmentNormalActivity {

    /**
     * Matches the literal extra key that initImgType reads.
     */
    public static final String DATA_NAME = "response";
    private static final String TAG = "ChooseImageOnConsultActivity";

    private View main_body;
    //正忙
    private View item_upload;
    private ImageView iv_circle;
    private TextView tv_tcm_image;
    private TextView tv_local_image;
    private TextView tv_cancel;

    /**
     * Request codes for startActivityForResult. onActivityResult pairs each with a specific result
     * code; for example, REQUEST_CODE_TCM continues only on result code 3.
     */
    public final int REQUEST_CODE_TCM = 1;
    public final int REQUEST_CODE_LOCAL_IMAGE = 2;
    public final int REQUEST_CODE_LOCAL_IMAGE_UPLOAD = 3;
    private Uri localImageUri = null;
    private UserInfo userInfo = null;
    private WebApiConfig webApiConfig = null;
    private SetPictureManager setPictureManager = null;
    /**
     * Milliseconds the timer thread sleeps before declaring a timeout (20000 ms = 20 s). TIMEOUT
     * is the Message.what it posts to mHandler.
     */
    private final int TIME = 20000;
    private final int TIMEOUT = 1;
    private boolean setComplete = false;//是否已经完成设置
    private boolean isSuccessAfterTimeout = false; //是否已经超时

    private final long FILE_SIZE_LIMIT = 0 * 1024 * 1024;
    /**
     * Files larger than 30 * 1024 * 1024 = 31,457,280 bytes are rejected by needCompressPhoto
     * instead of compressed.
     */
    private final long FILE_SIZE_OVER_LIMIT = 30 * 1024 * 1024;
    private final int QUALITY_SIZE = 70;
    private final String FILE_PATH = "中医问诊天下医生图库" + "/" + "拍照图片" + "/";
    private File afterFile = null;
    /**
     * Fixed output path for the compressed copy. Each upload writes to this same file, and
     * removeAfterFile deletes it after the callback or the timeout.
     */
    private String afterPath = Environment.getExternalStorageDirectory() + File.separator + FILE_PATH + "afterChange.jpg";
    /**
     * Both values are passed unchanged to NativeUtil.compressBitmapWithoutNative; 500*1024 =
     * 512,000.
     */
    private final float OLD_METHOD_SIZE = 500*1024;
    private final int OLD_METHOD_OPTIONS_NUM =5;

    /**
     * Both are parsed from the incoming JSON and forwarded unchanged to the upload call.
     */
    private int imgType;
    private String data;

    //要返回的数据类型
    public static final int RESPONSE_CODE_LOCAL_IMAGE_UPLOAD = 1;
    /**
     * Result codes from the preview screen as onActivityResult reads them: 1 uploads, 2 reopens
     * the system picker, and 4 reopens the gallery at its saved page.
     */
    public static final int RESPONSE_CODE_LOCAL_IMAGE_CANCEL = 2;
    public static final int RESPONSE_CODE_TCM_IMAGE = 3;
    public static final int RESPONSE_CODE_TCM_IMAGE_TO_BIG_CANCEL = 4;//天下医生中大图进入，点击取消
    //上下文
    private Context mContext;
    //回调函数
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMEOUT://处理超时事件
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Runs when the upload finishes and deletes the compressed copy whatever the outcome. If the
     * timeout has already fired it does nothing more. Otherwise it returns result code 555 with
     * the server message under "result_data" on success, or toasts on failure. It then sets
     * setComplete so the timer skips its work, and finishes.
     */
    private ImpWebServiceCallBack mCallBack = new ImpWebServiceCallBack() {
        public void callBack(boolean result, String ErrorMsg) {
            removeAfterFile();
            if (!isSuccessAfterTimeout) {
                if (result) {
                    Log.i(TAG, "上传医生头像成功");
                    Intent intent = new Intent();
                    intent.putExtra("result_data", ErrorMsg);
                    setResult(555, intent);
                } else {
                    Log.i(TAG, "上传医生头像失败");
                    CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_fail), false);
                }
                setComplete = true;
                finish();
            }
        }
    };
    private AnimationDrawable aniDrawCircle;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity itself, so touches outside the child
        // views do nothing.
        return true;
    }

    //响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is swallowed, so the user leaves only through the cancel button or the
        // upload flow.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_image_on_consult);
        // When the extras are invalid, initImgType has already called finish(). Skipping setup
        // keeps listeners off an activity that is closing.
        if (initImgType()) {
            initSetting();
            initView();
            initData();
        }
    }
    //接受类型
    private boolean initImgType() {
        boolean init = false;
        String getData = getIntent().getStringExtra("response");
        if (!TextUtils.isEmpty(getData)) {
            JSONObject response = JSONObject.parseObject(getData);
            imgType = response.getInteger("imgType");
            data = response.getString("data");
            if(data == null){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
                finish();
            }else {
                init = true;
            }
        } else {
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.string_picture_set_timeout), false);
            finish();
        }
        return init;
    }
    //初始化
    private void initSetting() {
        UMengTag = TAG;
        // Takes the first stored row of each table. Either may be null when none exists, which
        // sendImage checks before uploading.
        userInfo = DataSupport.findFirst(UserInfo.class);
        webApiConfig = DataSupport.findFirst(WebApiConfig.class);
        setPictureManager = new SetPictureManager(this);
    }
    //初始化视图
    private void initView() {
        main_body = findViewById(R.id.main_body);
        item_upload = findViewById(R.id.item_upload);
        iv_circle = (ImageView) findViewById(R.id.iv_circle);
        tv_tcm_image = (TextView) findViewById(R.id.tv_tcm_image);
        tv_local_image = (TextView) findViewById(R.id.tv_local_image);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
    }
    //初始化数据
    private void initData() {
        //天下医生
        tv_tcm_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tcmImage(true);
            }
        });
        //本地照片
        tv_local_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localImage();
            }
        });
        //取消
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The circle view's drawable is cast to AnimationDrawable. setUploadingUi starts it and
        // onDestroy stops it.
        aniDrawCircle = (AnimationDrawable)iv_circle.getDrawable();
    }

    //天下医生图库
    private void tcmImage(boolean isDefaultPageIndex) {
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Log.i("TestFile", "SD card is not avaiable/writeable right now.");
            CommonTools.DisplayToast(getApplicationContext(), "请插入SD卡", false);
        }else {
            Intent intent = new Intent(this, ChooseFileImageWatchActivity.class);
            if(isDefaultPageIndex){
                intent.putExtra("to_page_index",0);
            }else{
                Integer pageIndex = (Integer) SharedPreferencesUtils.get(this,
                        "save_page_index",0);
                intent.putExtra("to_page_index",pageIndex);
            }
            startActivityForResult(intent, REQUEST_CODE_TCM);
        }
    }

    //本地照片
    private void localImage() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE);
    }

    //处理选图及预览的返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results (code 3) and picker results (RESULT_OK) both lead to the preview, with
        // type 1 or 2. Any other pairing, such as backing out of a picker, leaves the menu on
        // screen.
        if (requestCode == REQUEST_CODE_TCM && resultCode == 3) {//天下医生
            Uri uri = data.getData();
            toSeeBigPicture(uri,1);
        } else if (requestCode == REQUEST_CODE_LOCAL_IMAGE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            toSeeBigPicture(uri,2);
        } else if(requestCode == REQUEST_CODE_LOCAL_IMAGE_UPLOAD && resultCode == RESPONSE_CODE_LOCAL_IMAGE_UPLOAD){
            sendImage();
        }else if(requestCode == REQUEST_CODE_LOCAL_IMAGE_UPLOAD && resultCode == RESPONSE_CODE_LOCAL_IMAGE_CANCEL){
            localImage();
        }else if(requestCode == REQUEST_CODE_LOCAL_IMAGE_UPLOAD && resultCode == RESPONSE_CODE_TCM_IMAGE_TO_BIG_CANCEL){
            tcmImage(false);
        }
    }
    //设置正忙状态
    private void setUploadingUi(){
        main_body.setVisibility(View.GONE);
        item_upload.setVisibility(View.VISIBLE);
        aniDrawCircle.start();
    }
    //获取到大图
    private void toSeeBigPicture(Uri uri, int type) {
        // localImageUri is stored here because sendImage reads it later. Type 1 adds the
        // data_tcm_file flag for gallery images.
        if (uri != null) {// 检查获取的头像文件对象
            localImageUri = uri;
            Intent intent = new Intent(this, SeeBigImageUploadActivity.class);
            intent.putExtra("image_data", uri.toString());
            if(type == 1){
                intent.putExtra("data_tcm_file", true);
            }
            startActivityForResult(intent, REQUEST_CODE_LOCAL_IMAGE_UPLOAD);
        } else {// 提示图像选择失败
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
        }
    }
    //上传图片
    private void sendImage() {
        //设置忙碌状态
        setUploadingUi();
        // The busy UI is shown first. Each failing branch below then toasts and finishes the
        // activity.
        if (localImageUri == null) {// 检查获取的头像文件对象
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
            finish();//结束Activity
        } else if (userInfo != null && webApiConfig != null && setPictureManager != null) {
            // 获取要上传文件的url地址
            String webApiUrl = webApiConfig.getTCMWebAPI() + "/user/img/upload";
            Log.i(TAG, "上传头像的地址是：" + webApiUrl);
            String filePath = "content".equals(localImageUri.getScheme()) ? CommonTools.getRealPathFromURI(getContentResolver(), localImageUri)
                    : localImageUri.toString().substring("file://".length());
            File file=new File(filePath);
            // A missing or zero-length file cannot be uploaded, so the activity ends here.
            if (!file.exists() || file.length() == 0) {
                CommonTools.DisplayToast(getApplicationContext(),getResources().getString(R.string.string_picture_no_exist), false);
                finish();//结束Activity
            } else {
                // needCompressPhoto returns false only after finishing the activity, so no upload
                // or timer starts in that case. Otherwise the compressed afterFile is sent when
                // one was produced, else the original.
                if (needCompressPhoto(file,filePath)) {
                    if (afterFile == null) {
                        setPictureManager.OnInitSetExpertPicture(webApiUrl, imgType, file, data, mCallBack);
                    } else {
                        setPictureManager.OnInitSetExpertPicture(webApiUrl, imgType, afterFile, data, mCallBack);
                    }
                    // The timer starts only after the upload call has been handed off.
                    timeOutSet();
                }
            }
        } else {
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.choose_image_fail), false);
            finish();//结束Activity
        }
    }

    /**
     * Over 30 MB, shows the size toast, finishes and returns false. Otherwise it creates the
     * output folder if needed and compresses sourepath into afterPath, setting afterFile on
     * success. A failed compression shows the out-of-memory toast, finishes and returns false.
     */
    private boolean needCompressPhoto(File sour,String sourepath) {
        long imgLen = sour.length();
        if (imgLen < 0) {
            return true;
        } else if (imgLen > FILE_SIZE_OVER_LIMIT) {
            //超过30M给出异常提示
            CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.set_picture_over_limit), false);
            finish();//结束Activity
            return false;
        } else {
            String dirPath=Environment.getExternalStorageDirectory()+File.separator+FILE_PATH;
            File file = new File(dirPath);
            if (!file.exists()){
                file.mkdirs();
            }
            if (!NativeUtil.compressBitmapWithoutNative(sourepath,afterPath,OLD_METHOD_SIZE,OLD_METHOD_OPTIONS_NUM)){
                CommonTools.DisplayToast(getApplicationContext(), getResources().getString(R.string.set_picture_oom), false);
                finish();
                return false;
            }else{
                afterFile = new File( afterPath);
            }
        }
        return true;
    }

    /**
     * Synchronized because both the upload callback and the timer thread call it, so their
     * delete-and-clear steps do not interleave.
     */
    private synchronized void removeAfterFile() {
        if (afterFile != null) {
            if (afterFile.exists()) {
                afterFile.delete();
            }
            afterFile = null;
        }
    }

    //服务端设置图片的超时时间,超过20秒自动关闭该界面
    private void timeOutSet() {
        // Sleeps 20 s off the UI thread. If setComplete is still false by then, it posts TIMEOUT
        // so the toast and finish run on the main thread. It also sets isSuccessAfterTimeout so a
        // late callback does nothing, and deletes the compressed copy.
        new Thread() {
            public void run() {
                try {
                    sleep(TIME);
                    if (!setComplete) {
                        Message msg = new Message();
                        msg.what = TIMEOUT;
                        mHandler.sendMessage(msg);
                        isSuccessAfterTimeout = true;//表示超时已经过了
                        removeAfterFile();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();// 启动线程
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animation runs only once an upload has started, so it is stopped only when running.
        if(aniDrawCircle != null && aniDrawCircle.isRunning()){
            aniDrawCircle.stop();
        }
    }
}
