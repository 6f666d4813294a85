/*
 * Lets the user browse image files in a fixed folder on external storage, six per page, and pick
 * one, returning its path as a file URI. onCreate binds six image and label slots, scans the
 * folder for files with known extensions, splits their paths into a pages-by-six grid and shows
 * the requested start page. The paging buttons change currentPage, post a message that repaints
 * the page counter and arrow colours, recycle the previous page's thumbnails and decode the new
 * ones. Tapping a thumbnail stores the page index in preferences, sets result code 3 with the URI
 * and closes.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvidor.zzq.zygdoctor.BaseFragmentNormalActivity;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.bither.util.NativeUtil;

/**
 * <p>Description: 查看和选择图片</p>
 */
public class ChooseFileImageWatchActivity extends BaseFragmentNormalActivity
        implements View.OnClickListener {

    public static final String URI_NAME = "file://";

    /**
     * Intent extra with the zero-based page to open first; a value past the last page falls back
     * to page 0.
     */
    public static final String TO_PAGE_INDEX = "to_page_index";

    public final String TAG = ChooseFileImageWatchActivity.class.getSimpleName();

    /**
     * Slots per page; must equal the length of images and imageTexts and the second dimension of
     * imageArray.
     */
    private final int PAGE_MAX_IMAGE = 6;

    private View item_no_images;

    private View item_main_images;

    private View item_bottom_button;

    private ImageView id_back;

    private ImageView[] images;

    private TextView[] imageTexts;

    /**
     * Paths indexed as [page][slot]; slots after the last image on the final page stay null, and
     * setImages hides them.
     */
    private String[][] imageArray;

    private TextView tv_up, tv_down;

    private int currentPage;

    private int holePageSize;

    private TextView tv_localpage;

    /**
     * Thumbnails decoded for the page on screen, kept so cleanBitmap can recycle them before the
     * next page loads and on destroy.
     */
    private List<Bitmap> bitmapList = new ArrayList<>();

    /**
     * Lower-case extensions without the dot that getAllImage accepts.
     */
    private List<String> extendNameList;

    private final String FILE_PATH = Environment.getExternalStorageDirectory() + File.separator + "中医问诊天下医生图库/问诊图片";

    /**
     * Target width and height handed to the native compressor for each thumbnail.
     */
    private final float DEFAULT_WEIGHT = 140;

    private final float DEFAULT_HEIGHT = 140;

    /**
     * Cleared while a page is being swapped so paging clicks are ignored until setImages ends; it
     * stays false when there are no images, so paging then does nothing.
     */
    private boolean isLoadBitmapComplete = false;

    private final int REFRESH_BOTTOM_UI = 1;

    /**
     * Created during construction on the main thread, so posted messages run there after the
     * current work returns.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case REFRESH_BOTTOM_UI:
                    refreshBottomAllUi();
                    break;
            }
        }

    };

    private void refreshBottomAllUi() {

        setBeforeAndNextPageText();

        setLocalPageText();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because initPageSetting and setImages use the bound
        // views.
        setContentView(R.layout.activity_choose_file_image);
        initSetting();
        initView();
        initData();
    }

    private void initSetting() {
        UMengTag = "ChooseFileImageWatchActivity";
    }

    private void initView() {

        item_no_images = findViewById(R.id.item_no_images);

        item_main_images = findViewById(R.id.item_main_images);

        item_bottom_button = findViewById(R.id.item_bottom_button);

        id_back = (ImageView) findViewById(R.id.id_back);
        id_back.setOnClickListener(this);

        // Slot i of images and imageTexts is the same cell, filled row by row, left then right;
        // selectThisImage maps a clicked view id back to its slot through this order.
        images = new ImageView[PAGE_MAX_IMAGE];
        imageTexts = new TextView[PAGE_MAX_IMAGE];

        ImageView iv_item_1_1 = (ImageView) findViewById(R.id.iv_item_1_1);
        ImageView iv_item_1_2 = (ImageView) findViewById(R.id.iv_item_1_2);
        ImageView iv_item_2_1 = (ImageView) findViewById(R.id.iv_item_2_1);
        ImageView iv_item_2_2 = (ImageView) findViewById(R.id.iv_item_2_2);
        ImageView iv_item_3_1 = (ImageView) findViewById(R.id.iv_item_3_1);
        ImageView iv_item_3_2 = (ImageView) findViewById(R.id.iv_item_3_2);

        iv_item_1_1.setOnClickListener(this);
        iv_item_1_2.setOnClickListener(this);
        iv_item_2_1.setOnClickListener(this);
        iv_item_2_2.setOnClickListener(this);
        iv_item_3_1.setOnClickListener(this);
        iv_item_3_2.setOnClickListener(this);

        images[0] = iv_item_1_1;
        images[1] = iv_item_1_2;

        images[2] = iv_item_2_1;
        images[3] = iv_item_2_2;

        images[4] = iv_item_3_1;
        images[5] = iv_item_3_2;

        TextView tv_item_1_1 = (TextView) findViewById(R.id.tv_item_1_1);
        TextView tv_item_1_2 = (TextView) findViewById(R.id.tv_item_1_2);

        TextView tv_item_2_1 = (TextView) findViewById(R.id.tv_item_2_1);
        TextView tv_item_2_2 = (TextView) findViewById(R.id.tv_item_2_2);

        TextView tv_item_3_1 = (TextView) findViewById(R.id.tv_item_3_1);
        TextView tv_item_3_2 = (TextView) findViewById(R.id.tv_item_3_2);

        imageTexts[0] = tv_item_1_1;
        imageTexts[1] = tv_item_1_2;
        imageTexts[2] = tv_item_2_1;
        imageTexts[3] = tv_item_2_2;
        imageTexts[4] = tv_item_3_1;
        imageTexts[5] = tv_item_3_2;

        tv_up = (TextView) findViewById(R.id.tv_up);
        tv_down = (TextView) findViewById(R.id.tv_down);

        tv_up.setOnClickListener(this);
        tv_down.setOnClickListener(this);


        tv_localpage = (TextView) findViewById(R.id.tv_localpage);

    }

    @Override
    public void onClick(View v) {
        // Each thumbnail passes its own id to selectThisImage; ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.id_back:
                finish();
                break;
            case R.id.iv_item_1_1: {
                selectThisImage(R.id.iv_item_1_1);
            }
            break;
            case R.id.iv_item_1_2: {
                selectThisImage(R.id.iv_item_1_2);
            }
            break;
            case R.id.iv_item_2_1: {
                selectThisImage(R.id.iv_item_2_1);
            }
            break;
            case R.id.iv_item_2_2: {
                selectThisImage(R.id.iv_item_2_2);
            }
            break;
            case R.id.iv_item_3_1: {
                selectThisImage(R.id.iv_item_3_1);
            }
            break;
            case R.id.iv_item_3_2: {
                selectThisImage(R.id.iv_item_3_2);
            }
            break;
            case R.id.tv_up:
                toBeforPage();
                break;
            case R.id.tv_down:
                toNextPage();
                break;
        }
    }

    private void initData() {
        initImageName();

        List<String> imageList = getInSDFileImage();
        // A null list means storage is not mounted, so the screen closes; an empty list instead
        // shows the no-images panel.
        if (imageList == null) {
            finish();
        } else {
            if (initPageSetting(imageList)) {

                setImages();
            }
        }
    }

    private void initImageName() {
        if (extendNameList == null) {
            extendNameList = new ArrayList<>();
        }
        // Entries are appended on each call, so a second call would add duplicates; contains still
        // gives the same answers.
        extendNameList.add("jpg");
        extendNameList.add("gif");
        extendNameList.add("png");
        extendNameList.add("jpeg");
        extendNameList.add("bmp");
    }

    private List<String> getInSDFileImage() {
        List<String> list = null;
        // Returns null only when storage is not mounted; otherwise a list, possibly empty, in the
        // unspecified order listFiles gives.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File parent = new File(FILE_PATH);

            if (!parent.exists()) {
                // Creates the folder on first use so later visits find it.
                parent.mkdirs();
            }

            // listFiles returns null if the directory still does not exist or cannot be read, for
            // example when mkdirs failed; the list then stays empty.
            File[] files = parent.listFiles();
            list = new ArrayList<>();
            for (int i = 0; files != null && i < files.length; i++) {
                File file = files[i];
                if (getAllImage(file.getPath())) {
                    list.add(file.getPath());
                }
            }
        } else {
            Log.i("TestFile", "SD card is not avaiable/writeable right now.");
            CommonTools.DisplayToast(getApplicationContext(), "请插入SD卡", false);
        }
        return list;
    }

    private boolean getAllImage(String fileName) {
        boolean isTrue;
        // Extension is taken after the last dot, e.g. "/x/Photo.JPG" gives "jpg" and is accepted;
        // a path with no dot yields the whole path lower-cased, which is not in the list.
        int index = fileName.lastIndexOf(".");
        String extendName = fileName.substring(index + 1, fileName.length()).toLowerCase();
        if (extendNameList.contains(extendName)) {
            isTrue = true;
        } else {
            isTrue = false;
        }

        return isTrue;
    }

    private boolean initPageSetting(List<String> imageList) {
        boolean isHasImages;
        if (imageList.isEmpty()) {
            isHasImages = false;
            imageList.clear();
            item_no_images.setVisibility(View.VISIBLE);
            item_main_images.setVisibility(View.GONE);
            item_bottom_button.setVisibility(View.GONE);
        } else {
            isHasImages = true;
            // holePageSize is the index of the last page
            holePageSize = (imageList.size() - 1) / PAGE_MAX_IMAGE;
            // Example with 13 paths: (13 - 1) / 6 = 2, so pages 0 to 2; the last page holds 13 - 2
            // * 6 = 1 path. With 12 paths: 11 / 6 = 1 and the last page holds 12 - 6 = 6.
            int lastPageImageSize = imageList.size() - holePageSize * PAGE_MAX_IMAGE;

            imageArray = new String[holePageSize + 1][PAGE_MAX_IMAGE];

            for (int i = 0; i <= holePageSize; i++) {
                if (i == holePageSize) {
                    for (int j = 0; j < lastPageImageSize; j++) {
                        imageArray[i][j] = imageList.get(i * PAGE_MAX_IMAGE + j);
                    }
                } else {
                    for (int j = 0; j < PAGE_MAX_IMAGE; j++) {
                        imageArray[i][j] = imageList.get(i * PAGE_MAX_IMAGE + j);
                    }
                }
            }

            // Empties the caller's list once all paths are copied into imageArray.
            imageList.clear();

            currentPage = getIntent().getIntExtra(TO_PAGE_INDEX, 0);

            if (holePageSize < currentPage) {
                currentPage = 0;
            }

            // Queued rather than called, so the counter and arrows repaint after onCreate returns.
            mHandler.sendEmptyMessage(REFRESH_BOTTOM_UI);

        }
        return isHasImages;
    }

    private void setImages() {
        for (int i = 0; i < PAGE_MAX_IMAGE; i++) {
            // Decoding runs on the main thread for each filled slot before setImages returns.
            String srcPath = imageArray[currentPage][i];
            if (!TextUtils.isEmpty(srcPath)) {
                if (images[i].getVisibility() == View.GONE) {
                    images[i].setVisibility(View.VISIBLE);
                }

                if (imageTexts[i].getVisibility() == View.GONE) {
                    imageTexts[i].setVisibility(View.VISIBLE);
                }

                try {
                    // Label is the text after the last '/', e.g. "/a/b/c.png" gives "c.png"; the
                    // resource string is the fallback if that fails.
                    String[] strings = srcPath.split("/");
                    String imageName = strings[strings.length - 1];
                    imageTexts[i].setText(imageName);
                } catch (Exception e) {
                    imageTexts[i].setText(getResources().getString(R.string.error_file_name));
                }

                Bitmap bit = NativeUtil.CompressImageByPathSix(srcPath, DEFAULT_WEIGHT, DEFAULT_HEIGHT);
                // A failed decode shows the placeholder and is not added to bitmapList, so
                // cleanBitmap only ever sees decoded thumbnails.
                if (bit != null) {
                    images[i].setImageBitmap(bit);
                    bitmapList.add(bit);
                } else {
                    images[i].setImageResource(R.drawable.no_pictures);
                }

            } else {
                if (images[i].getVisibility() == View.VISIBLE) {
                    images[i].setVisibility(View.GONE);
                }

                if (imageTexts[i].getVisibility() == View.VISIBLE) {
                    imageTexts[i].setVisibility(View.GONE);
                }
            }
        }


        isLoadBitmapComplete = true;
    }

    private void setBeforeAndNextPageText() {
        // An arrow is grey when there is no page that way and coloured when there is; with one
        // page both stay grey.
        if (currentPage == 0) {
            tv_up.setTextColor(getResources().getColor(R.color.gray_msg));
        }
        if (currentPage == holePageSize) {
            tv_down.setTextColor(getResources().getColor(R.color.gray_msg));
        }
        if (holePageSize > currentPage) {
            tv_down.setTextColor(getResources().getColor(R.color.save_photo));
        }
        if (currentPage > 0) {
            tv_up.setTextColor(getResources().getColor(R.color.save_photo));
        }
    }

    private void setLocalPageText() {
        StringBuilder builder = new StringBuilder();
        // Shows one-based positions, e.g. currentPage 1 with last index 2 gives "2/3".
        builder.append(currentPage + 1).append("/").append(holePageSize + 1);
        tv_localpage.setText(builder.toString());
    }

    private void toNextPage() {
        // Clears the flag first so repeated taps are ignored, then recycles the old thumbnails
        // before decoding the new page.
        if (currentPage != holePageSize && isLoadBitmapComplete) {
            isLoadBitmapComplete = false;
            currentPage++;
            mHandler.sendEmptyMessage(REFRESH_BOTTOM_UI);
            cleanBitmap();
            setImages();
        }

    }

    private void toBeforPage() {
        // Mirror of toNextPage that moves back one page and stops at page 0.
        if (currentPage != 0 && isLoadBitmapComplete) {
            isLoadBitmapComplete = false;
            currentPage--;
            mHandler.sendEmptyMessage(REFRESH_BOTTOM_UI);
            cleanBitmap();
            setImages();
        }

    }

    private void selectThisImage(int viewId) {
        Intent intent = new Intent();
        // -1 means the view id matched no slot, and the result then carries no data.
        int index = -1;
        for (int i = 0; i < PAGE_MAX_IMAGE; i++) {
            if (images[i].getId() == viewId) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            intent.setData(null);
        } else {
            intent.setData(Uri.parse(URI_NAME + imageArray[currentPage][index]));
        }

        // Saves the current page under "save_page_index" before closing.
        SharedPreferencesUtils.put(this, "save_page_index", currentPage);

        // Result code 3 together with the file URI goes back to the caller.
        setResult(3, intent);

        finish();

    }

    /**
     * Recycles every thumbnail not yet recycled, hints a garbage collection, and empties the list
     * so the same bitmaps are not handled twice.
     */
    private void cleanBitmap() {
        for (Bitmap bit : bitmapList) {
            if (bit != null) {
                if (!bit.isRecycled()) {
                    bit.recycle();
                }
            }
        }
        System.gc();
        bitmapList.clear();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without calling setResult, so the caller gets the default cancelled result.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Frees the thumbnails of the last page shown before the activity is torn down.
        cleanBitmap();
        super.onDestroy();
    }
}
