/*
 * Loads server configuration for a domain, stores it locally, then checks for a newer app version
 * and offers it before handing control to the subclass. getCheckConfig asks ObtainServerConfig for
 * web API, hospital and upgrade settings, and each callback replaces one stored LitePal table. A
 * saved upgrade config posts CHECK_UPDAE_APP to mhandler, which starts CheckThread. The thread
 * takes the subclass's UpgradeData, queries UpdateManager, compares versions and posts either
 * SHOW_TIPS_DIALOG or REQUEST_HOSPITAL_LIST, and the latter calls endUpgradeData. mUpgradeData and
 * mUpgradeEntity are written by the thread and read later by the handler.
 */
package com.calvidor.zzq.zygdoctor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.calvidor.common.utils.RequestTools;
import com.calvidor.commonupgrade.UpdateManager;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;
import com.calvidor.zzq.zygdoctor.bean.Terminal;
import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.db.UpgradeConfig;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;
import com.calvidor.zzq.zygdoctor.httpmanager.ObtainServerConfig;
import com.calvidor.zzq.zygdoctor.httpmanager.TokenManager;
import com.calvidor.zzq.zygdoctor.util.CommonConstants;
import com.calvidor.zzq.zygdoctor.util.CommonTools;
import com.calvidor.zzq.zygdoctor.util.DefaultWebConfigUtils;
import com.calvidor.zzq.zygdoctor.util.SharedPreferencesUtils;
import com.calvidor.zzq.zygdoctor.view.UpgradeTipsDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.litepal.crud.DataSupport;

/**
 * 检查应用是否有新版本
 */
public abstract class CheckUpgradeActivity extends BaseFragmentNormalActivity {


    /**
     * Message code that starts the background check; it shares one switch with the
     * UpgradeTipsDialog codes, so its value must differ from theirs or the case labels clash.
     */
    private static final int CHECK_UPDAE_APP = 8;
    private static final String TAG = "CheckUpgradeActivity";
    /**
     * Preference key that holds the server's version name while that version is newer than the
     * installed one; isUpdate writes it or removes it.
     */
    protected static final String KEY_NEWVERSION = "newVersion";
    /**
     * Both are set on CheckThread before it posts SHOW_TIPS_DIALOG, and mhandler reads them when
     * that message and SHOW_INSTALL_DIALOG are handled.
     */
    private UpgradeData mUpgradeData = null;
    private UpgradeEntity mUpgradeEntity = null;

    /**
     * 子类重写
     */
    protected abstract UpgradeData getUpgradeData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each call starts a new CheckThread; in this class it is reached through the CHECK_UPDAE_APP
     * message.
     */
    protected void startUpgrade() {
        CheckThread mCheckThread = new CheckThread();
        mCheckThread.start();
    }

    /**
     * 用一个线程来检查更新版本
     */
    class CheckThread extends Thread {

        @Override
        public void run() {
            // 获取相关的数据
            mUpgradeData = getUpgradeData();
            // 检查是不是有更新
            mUpgradeEntity = checkUpgrade(mUpgradeData);
            // A null entity from a failed or empty check gives false, so the flow still ends
            // through REQUEST_HOSPITAL_LIST and endUpgradeData.
            boolean isUpdate = isUpdate(mUpgradeEntity);
            //如果有更更新版本，就执行下载和安装的流程，
            updateVersion(isUpdate, mUpgradeEntity, mUpgradeData);

            super.run();
        }
    }

    /**
     * 异步请求结果消息循环器
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UpgradeTipsDialog.SHOW_TIPS_DIALOG:// 提示用户有升级信息，用户是否升级
                    // mhandler is passed into the dialog; UPDATE_PROGRESS and SHOW_INSTALL_DIALOG
                    // are not posted anywhere in this class.
                    UpgradeTipsDialog.showUpgadeTipsDialog(CheckUpgradeActivity.this, mUpgradeEntity, mhandler, mUpgradeData.getDownloadUrl());
                    break;
                case UpgradeTipsDialog.UPDATE_PROGRESS:// 更新下载进度
                    // msg.obj must be a Double, or the cast throws ClassCastException.
                    UpgradeTipsDialog.updateProgress(CheckUpgradeActivity.this, (Double) msg.obj);
                    break;
                case UpgradeTipsDialog.SHOW_INSTALL_DIALOG:// 提示安装
                    UpgradeTipsDialog.showInstallAppDialog(CheckUpgradeActivity.this, mUpgradeEntity, mhandler);
                    break;
                case CHECK_UPDAE_APP:
                    startUpgrade();
                    break;
                case UpgradeTipsDialog.REQUEST_HOSPITAL_LIST:// 结束升级检查
                    endUpgradeData();
                    break;
                default:
                    break;
            }
        }

        ;
    };

    /**
     * Called on mhandler's thread when no update is found or no upgrade config was obtained; the
     * subclass decides what happens next.
     */
    protected abstract void endUpgradeData();

    /**
     * @param upgradeData [获取升级信息]
     */
    private UpgradeEntity checkUpgrade(UpgradeData upgradeData) {
        // UpdateManager takes a list, so the single request is wrapped and only the first result
        // is used; encoding or JSON errors are printed and leave entity null.
        UpgradeEntity entity = null;
        ArrayList<UpgradeData> upgradeDatas = new ArrayList<UpgradeData>();
        upgradeDatas.add(upgradeData);
        UpdateManager updateManager = UpdateManager.getInstance(getApplicationContext(), upgradeData.getFilePath());
        try {
            List<UpgradeEntity> checkUpgradeInformation = updateManager.checkUpgradeInformation(upgradeDatas, upgradeData.getCheckUrl(), upgradeData.getDownloadUrl());
            if (checkUpgradeInformation != null && checkUpgradeInformation.size() > 0) {
                entity = checkUpgradeInformation.get(0);
                Logcat.i(TAG, entity + "    :获取到的升级信息");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * @param entity [比对当前版本和最新版本，返回是否执行更新程序]
     */
    private boolean isUpdate(UpgradeEntity entity) {
        boolean isUpdate = false;
        if (entity != null) {
            // oldVersionName holds the server's version and newversionName the installed one; a
            // positive compareVersion2 result is taken to mean the server is ahead.
            String oldVersionName = entity.getVersion();
            String newversionName = CommonTools.getAppVersionName(CheckUpgradeActivity.this);
            long compareVersion = UpdateUtils.compareVersion2(oldVersionName, newversionName);
            if (compareVersion > 0) {
                isUpdate = true;
                SharedPreferencesUtils.put(getApplicationContext(), KEY_NEWVERSION, oldVersionName);//保存新版本号
            } else {
                // An equal or older server version clears any stored value; a null entity leaves
                // the preference untouched.
                SharedPreferencesUtils.remove(getApplicationContext(), KEY_NEWVERSION);//删除新版本号
            }
        }
        return isUpdate;
    }

    /**
     * @param isUpdate   是否执行下载更新程序
     * @param entity     返回结果
     * @param upgradeData 执行更新包下载程序所需数据
     */
    private void updateVersion(boolean isUpdate, UpgradeEntity entity, UpgradeData upgradeData) {
        // Only posts messages; the dialog and endUpgradeData then run on mhandler's thread.
        if (isUpdate) {
            Logcat.i(TAG, "有新版本更新");
            mhandler.obtainMessage(UpgradeTipsDialog.SHOW_TIPS_DIALOG).sendToTarget();
        } else {
            Logcat.i(TAG, "无需更新");
            mhandler.obtainMessage(UpgradeTipsDialog.REQUEST_HOSPITAL_LIST).sendToTarget();
        }
    }

    protected void getCheckConfig(final String domainName) {
        // 20 is kept for every domain except the test server, so the explicit branch below leaves
        // it unchanged; the test server reads the stored hospitalid preference, with 51 passed as
        // the default.
        int hospitalId = 20;
        if(domainName.equals(CommonConstants.TEST_SERVER_URL)){
            hospitalId = (int)SharedPreferencesUtils.get(getApplicationContext(), "hospitalid", 51);
        }else if(domainName.equals("http://mobile.calvidor.cn")){
            hospitalId = 20;
        }
        // For a domain D the request goes to D/services/rpcservice.ashx; domainName must not be
        // null, since equals is called on it.
        String webaddress = domainName + "/services/rpcservice.ashx";
        Logcat.i(TAG, "getCheckConfig---webaddress是:"+webaddress);
        Log.i(TAG,"当前的医院ID是："+hospitalId);
        // Declared final so the anonymous listener can fall back to built-in defaults through it.
        final DefaultWebConfigUtils configDefault = new DefaultWebConfigUtils();
        ObtainServerConfig config = new ObtainServerConfig(getApplicationContext());
        // Only obtainUpdateConfig moves the upgrade flow forward; the other two callbacks just
        // refresh stored data.
        config.obtain(webaddress, hospitalId, 2, new ObtainServerConfig.ObtainServerConfigListener() {
            /**
             * 获取WebApi配置
             * @param webApiConfig
             */
            @Override
            public void obtainWebApiConfig(WebApiConfig webApiConfig) {
                if (webApiConfig != null) {
                    // deleteAll before save keeps a single WebApiConfig row, so findFirst returns
                    // the latest one.
                    DataSupport.deleteAll(WebApiConfig.class);
                    webApiConfig.save();
                    // The token endpoint is the OAuth API base plus /issuer; a base B gives
                    // B/issuer.
                    String tokenUrl = webApiConfig.getTCMOAuthAPI() + "/issuer";
                    TokenManager.saveTokenUrl(getApplicationContext(), tokenUrl);

                } else {
                    Logcat.i(TAG, "webApiConfig is null...");
                    // When the defaults are applied, the stored row is read back to derive the
                    // token URL; a false return leaves the saved token URL as it was.
                    boolean flag = configDefault.UseDefaultWebApiConfig();
                    if (flag) {
                        WebApiConfig webApiConfig1 = DataSupport.findFirst(WebApiConfig.class);
                        String tokenUrl = webApiConfig1.getTCMOAuthAPI() + "/issuer";
                        TokenManager.saveTokenUrl(getApplicationContext(), tokenUrl);
                    }
                }
            }

            /**
             * 获取医院信息
             * @param hospitalInfo
             */
            @Override
            public void obtainHospitalInfo(HospitalInfo hospitalInfo) {
                if (hospitalInfo != null) {
                    // Same replace-then-save pattern as the web API config; null falls back to the
                    // default hospital info.
                    DataSupport.deleteAll(HospitalInfo.class);
                    hospitalInfo.save();
                } else {
                    Logcat.i(TAG, "hospitalInfo is null...");
                    configDefault.UseDefaultHospitalInfo();
                }
            }
            /**
             * 获取升级配置
             * @param upgradeConfig
             */
            @Override
            public void obtainUpdateConfig(UpgradeConfig upgradeConfig) {
                if (upgradeConfig != null) {
                    DataSupport.deleteAll(UpgradeConfig.class);
                    upgradeConfig.save();
                    // Success starts the version check through the handler; a null config applies
                    // defaults and goes straight to endUpgradeData.
                    mhandler.sendEmptyMessage(CHECK_UPDAE_APP);
                } else {
                    Logcat.i(TAG, "upgradeConfig is null...");
                    configDefault.UseDefaultUpgradeConfig();
                    mhandler.sendEmptyMessage(UpgradeTipsDialog.REQUEST_HOSPITAL_LIST);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 封装后台请求
     *
     * @return
     */
    private byte[] requestData() {
        // Builds a request body from a Terminal with ID 200 and the terminal_name string,
        // serialized to JSON by fastjson, turned into bytes with the platform default charset and
        // encoded by RequestTools.getRequestBytesForJava.
        Terminal terminal = new Terminal();
        terminal.setTerminalID(200);
        terminal.setTerminalName(getResources().getString(R.string.terminal_name));
        String jsonterminal = JSONObject.toJSONString(terminal);
        byte[] body = RequestTools.getRequestBytesForJava(jsonterminal.getBytes());
        return body;
    }


}
