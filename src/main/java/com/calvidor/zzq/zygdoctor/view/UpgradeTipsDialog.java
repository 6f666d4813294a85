/*
 * Runs an app self-upgrade as a chain of dialogs: an upgrade prompt, an optional download progress
 * dialog, and an install prompt. All methods share static fields (the current DialogBox, the
 * progress widgets and the UpdateManager), so only one chain is tracked at a time, and
 * showUpgadeTipsDialog must run first because it sets the UpdateManager the others use. Download
 * callbacks don't touch the progress view; they post messages tagged with the what codes below to
 * the caller's Handler. When the enforce flag is "1", declining closes the activity and exits the
 * application; otherwise REQUEST_HOSPITAL_LIST is sent so the caller can carry on.
 */
package com.calvidor.zzq.zygdoctor.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvidor.commonupgrade.DownloadProgressListener;
import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.zzq.zygdoctor.R;
import com.calvidor.zzq.zygdoctor.ZygMainApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.HashMap;

public class UpgradeTipsDialog {
    protected static final String TAG = "UpgradeTipsDialog";
    /**
     * what codes for the messages this class sends to the caller's Handler.
     */
    public static final int SHOW_TIPS_DIALOG = 10;
    public static final int UPDATE_PROGRESS = 11;
    public static final int SHOW_INSTALL_DIALOG = 12;
    public static final int REQUEST_HOSPITAL_LIST = 13;
    /**
     * Holds whichever dialog was shown last; each show method replaces it, and the download cancel
     * button sets it to null so later null checks skip dismissing.
     */
    private static DialogBox mDialogbox;
    /**
     * Set only by getDownloadView; updateProgress does nothing until the progress dialog has been
     * built.
     */
    private static ProgressBar mProgressBar;
    private static TextView mCurrentProgress;
    /**
     * Set in showUpgadeTipsDialog; the download, progress-cancel and install paths call it without
     * a null check.
     */
    private static UpdateManager mUpdateManager;
    long time = 0;

    public static void showUpgadeTipsDialog(final Context mContext, final UpgradeEntity upgradeEntity, final Handler mhandler, final String downloadUrl) {
        // The manager is obtained for the entity's file path, the same path later hashed and
        // installed.
        mUpdateManager = UpdateManager.getInstance(mContext, upgradeEntity.getFilePath());
        mDialogbox = new DialogBox(mContext, 0);
        mDialogbox.setTitle(mContext.getString(R.string.pf_upgrade_dialog_title));
        mDialogbox.setMessage(mContext.getString(R.string.pf_upgrade_dialog_message));
        mDialogbox.getBtnPos().setText(mContext.getString(R.string.pf_upgrade_now));
        mDialogbox.setBtnVisible(2, View.GONE);
        // With "1" only the negative button's label changes; the button stays visible and its
        // click exits the app below.
        if (TextUtils.equals(upgradeEntity.getEnforceupgrade(), "1")) {
            Logcat.i(TAG, "enforceupgrade=1;强制升级");
            mDialogbox.getBtnNeg().setText(mContext.getString(R.string.pf_later_say_can_not_cancel));
        }
        else {
            Logcat.i(TAG, "enforceupgrade=0;不强制升级");
            mDialogbox.getBtnNeg().setText(mContext.getString(R.string.pf_later_say));
        }
        mDialogbox.getClickedState(new DialogBox.OnStateListener() {

            @Override
            public void OnClick(String clickedButton) {
                // Any label other than "PositiveButton", compared without case, is handled as
                // declining.
                if ("PositiveButton".equalsIgnoreCase(clickedButton)) {

                    File file = new File(upgradeEntity.getFilePath());
                    String localFileMD5 = null;
                    // A missing file throws FileNotFoundException and leaves localFileMD5 null,
                    // which sends the flow to the download branch.
                    try {
                        localFileMD5 = UpdateUtils.getMd5ByFile(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    //存在更新文件且没有损坏
                    if (localFileMD5 != null && localFileMD5.equals(upgradeEntity.getMD5())) {
                        Message message = mhandler.obtainMessage();
                        message.what = SHOW_INSTALL_DIALOG;
                        message.obj = upgradeEntity;
                        mhandler.sendMessage(message);
                    }
                    else {
                        showDownloadProgressDialog(mContext, upgradeEntity, mhandler, downloadUrl);
                    }
                }
                else {
                    // Stops any download the manager has running before leaving the upgrade flow.
                    mUpdateManager.stopDownload();
                    if (TextUtils.equals(upgradeEntity.getEnforceupgrade(), "1")) {
                        ((Activity) mContext).finish();
                        ((ZygMainApplication) ((Activity) mContext).getApplication()).exit();
                    }
                    else {
                        mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                    }
                }
            }
        });
        // Not cancelable, so the user can leave only through a button and one of the branches
        // above runs.
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

    /**
     * 显示下载升级文件DIalog
     *
     * @param mContext
     */
    private static void showDownloadProgressDialog(final Context mContext, final UpgradeEntity upgradeEntity, final Handler mhandler, final String downloadUrl) {
        // Overwrites mDialogbox so the cancel button and the download callbacks act on the
        // progress dialog.
        mDialogbox = new DialogBox(mContext, 1);
        mDialogbox.setTitle(mContext.getString(R.string.pf_downlading_dialog_title));
        DialogBox.Btn negBtn = new DialogBox.Btn();
        negBtn.text = mContext.getString(R.string.pf_cancel);
        negBtn.resourceId = R.drawable.pf_dialog_bg;
        negBtn.onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the field to null after dismissing lets the downloadSuccess and
                // downloadError callbacks skip a second dismiss.
                if (mDialogbox != null) {
                    mDialogbox.dismiss();
                    mDialogbox = null;
                }
                if (TextUtils.equals(upgradeEntity.getEnforceupgrade(), "1")) {
                    mUpdateManager.stopDownload();
                    ((Activity) mContext).finish();
                    ((ZygMainApplication) ((Activity) mContext).getApplication()).exit();
                }
                else {
                    mUpdateManager.stopDownload();
                    mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                }
            }
        };
        HashMap<String, DialogBox.Btn> map = new HashMap<String, DialogBox.Btn>();
        // The single cancel button is stored under the "PositiveButton" key even though it cancels
        // the download.
        map.put("PositiveButton", negBtn);
        // getDownloadView runs before show, so mProgressBar exists before any UPDATE_PROGRESS
        // message arrives.
        mDialogbox.setButtons(getDownloadView(mContext), map);
        mDialogbox.setCancelable(false);
        mDialogbox.show();
        // The download starts only after the dialog is visible, so every progress message has a
        // bar to update.
        downloadFile(mContext, upgradeEntity, mhandler, downloadUrl);
    }

    /**
     * 下载升级文件Dialog的view
     *
     * @param context
     */
    private static View getDownloadView(final Context context) {
        View view = View.inflate(context, R.layout.pf_download_upgrade_file, null);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pf_current_progress);
        mCurrentProgress = (TextView) view.findViewById(R.id.pf_download_text);
        // A maximum of 100 lets the percentage from the listener be used directly as the bar
        // value.
        mProgressBar.setMax(100);
        return view;
    }

    /**
     * 下载文件
     *
     * @param mContext
     * @param upgradeEntity
     */
    private static void downloadFile(final Context mContext, final UpgradeEntity upgradeEntity, final Handler mhandler, final String downloadUrl) {
        // Callbacks post messages instead of updating views, so the UI work runs on the Handler's
        // Looper thread.
        mUpdateManager.download(upgradeEntity, new DownloadProgressListener() {
            // Start time is captured when the listener is created and used to log the download
            // duration.
            long time = System.currentTimeMillis();

            @Override
            public void getDownloadProgress(Double progress) {
                Message message = mhandler.obtainMessage();
                message.what = UPDATE_PROGRESS;
                message.obj = progress;
                mhandler.sendMessage(message);
            }

            @Override
            public void downloadSuccess(boolean downloadSuccess) {
                // Null check needed because the cancel button may already have cleared the field.
                if(mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                Message message = mhandler.obtainMessage();
                message.what = SHOW_INSTALL_DIALOG;
                message.obj = upgradeEntity;
                mhandler.sendMessage(message);
                // Example: 12,500 ms elapsed logs 12 seconds, since the long division drops the
                // remainder.
                long deteTime = System.currentTimeMillis() - time;
                Log.d("Test", "下载耗时" + deteTime / 1000 + "秒");
            }

            @Override
            public void downloadError(boolean downloadError) {
                if(mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                // On error, both enforced and optional upgrades go to REQUEST_HOSPITAL_LIST.
                mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
            }
        }, downloadUrl);
    }

    /**
     * 更新下载进度
     *
     * @param progress
     */
    public static void updateProgress(final Context mContext, Double progress) {
        //确保DIalog的正常显示
        if (mProgressBar != null) {
            int max = mProgressBar.getMax();
            // Once the bar reaches its maximum, later calls are ignored, so the text stays at
            // 100%.
            if (mProgressBar.getProgress() != max) {
                // Example: 45.6 formats with the "#" pattern to "46", so the bar is set to 46 and
                // the text ends in "46%".
                DecimalFormat df = new DecimalFormat("#");
                mProgressBar.setProgress(Integer.valueOf(df.format(progress)));
                mCurrentProgress.setText(mContext.getResources().getString(R.string.pf_downloading_upgrade_file) + df.format(progress) + "%");
            }
        }
    }

    /**
     * 显示安装app对话框
     *
     * @param mContext
     */
    public static void showInstallAppDialog(final Context mContext, final UpgradeEntity upgradeEntity, final Handler mhandler) {
        // Replaces mDialogbox with the install prompt; the same static field is dismissed by its
        // listener.
        mDialogbox = new DialogBox(mContext, 0);
        mDialogbox.setTitle(mContext.getString(R.string.pf_upgrade_dialog_title));
        mDialogbox.setMessage(mContext.getString(R.string.pf_downladed_dialog_message));
        mDialogbox.setBtnVisible(2, View.GONE);
        mDialogbox.getClickedState(new DialogBox.OnStateListener() {

            @Override
            public void OnClick(String clickedButton) {
                // Dismissed before branching, so every button press closes the prompt.
                if (mDialogbox != null) {
                    mDialogbox.dismiss();
                }
                if ("PositiveButton".equalsIgnoreCase(clickedButton)) {
                    File file = new File(upgradeEntity.getFilePath());
                    // The MD5 is checked again right before installing, because the file could
                    // have changed after the download finished.
                    if (isFileIntact(file, upgradeEntity)) {
                        // After handing the file to the installer, the activity finishes and the
                        // application exits.
                        UpdateUtils.installApp(mContext, file);
                        ((Activity) mContext).finish();
                        ((ZygMainApplication) ((Activity) mContext).getApplication()).exit();
                    }
                    else {
                        Logcat.i(TAG, "upgrade file md5 mismatch");
                        // Deleting the mismatched file makes the next tip dialog's MD5 check fail
                        // on a missing file, so a fresh download runs.
                        file.delete();
                        if (TextUtils.equals(upgradeEntity.getEnforceupgrade(), "1")) {
                            ((Activity) mContext).finish();
                            ((ZygMainApplication) ((Activity) mContext).getApplication()).exit();
                        }
                        else {
                            mUpdateManager.stopDownload();
                            mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                        }
                    }
                }
                else if ("NegativeButton".equalsIgnoreCase(clickedButton)) {
                    if (upgradeEntity.getEnforceupgrade().equals("1")) {
                        ((Activity) mContext).finish();
                        ((ZygMainApplication) ((Activity) mContext).getApplication()).exit();
                    }
                    else {
                        mUpdateManager.stopDownload();
                        mhandler.sendEmptyMessage(REQUEST_HOSPITAL_LIST);
                    }
                }
            }
        });
        mDialogbox.setCancelable(false);
        mDialogbox.show();
    }

    /**
     * Returns true only when the file can be read and its MD5 equals the entity's; a missing file
     * or a null expected MD5 gives false.
     */
    private static boolean isFileIntact(File file, UpgradeEntity upgradeEntity) {
        String localFileMD5 = null;
        try {
            localFileMD5 = UpdateUtils.getMd5ByFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return localFileMD5 != null && localFileMD5.equals(upgradeEntity.getMD5());
    }
}
