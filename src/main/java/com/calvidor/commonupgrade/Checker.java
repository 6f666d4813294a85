/*
 * Checks for upgrades in three TCP steps driven by startChecker. The caller's UpgradeData is first
 * sent as JSON to the check server. The returned entries are then sent to the download server
 * after authorization through Authenticate, and the reply is parsed with the context and update
 * directory into UpgradeEntity objects. Finally each entity takes version, business name and
 * enforce flag from the check entry with the same GUID. Each step opens a new TcpClient in
 * mTcpClient, and a failed step makes startChecker return null.
 */
package com.calvidor.commonupgrade;

import android.content.Context;
import android.util.Log;

import com.calvidor.mhub.virtual.upgrade.bean.UpgradeData;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeEntity;
import com.calvidor.mhub.virtual.upgrade.bean.UpgradeResponseData;
import com.calvidor.mhub.virtual.upgrade.consts.UpgradeConsts;
import com.calvidor.mhub.virtual.upgrade.log.Logcat;
import com.calvidor.mhub.virtual.upgrade.tcp.TcpClient;
import com.calvidor.mhub.virtual.upgrade.utils.UpdateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Checker {

    private static final String TAG = "Checker";

    private List<UpgradeResponseData> upgradeList;

    private Context mContext = null;

    private String mUpdateDirPath = null;

    public Checker(Context context, String updateDirPath) {
        this.mContext = context;
        this.mUpdateDirPath = updateDirPath;
    }

    private final static int PACKAGE_DATA_LEN_START_INDEX = 2;

    /**
     * Overwritten by each network step, so after startChecker it refers to the download-server
     * client.
     */
    private TcpClient mTcpClient;

    /**
     * 开始检测
     * 1，检测获取相关升级文件guid和版本号
     * 2，根据上报上来的guid下载相关升级文件
     * 3，获取完整的升级信息
     *
     * @param datas        请求参数列表
     * @param checkUrl     升级检测地址，例如（192.168.1.1:18511）
     * @param downLoadUrl  升级下载地址，例如（192.168.1.1:18511）
     */
    public List<UpgradeEntity> startChecker(ArrayList<UpgradeData> datas, String checkUrl, String downLoadUrl) throws JSONException, UnsupportedEncodingException {
        // Stays null unless both the check step and the download step return at least one entry.
        List<UpgradeEntity> responseData = null;
        String checkServerUrl = UpdateUtils.formatUrl(checkUrl);
        String downServerUrl = UpdateUtils.formatUrl(downLoadUrl);
        //检测升级
        System.out.println("开始检测升级");
        List<UpgradeResponseData> upgradeResponseDataList = getUpgradeList(datas, checkServerUrl);

        if (upgradeResponseDataList != null && upgradeResponseDataList.size() >= 1) {
            //下载升级
            List<UpgradeEntity> downLoadList = downLoadUpgradeList(upgradeResponseDataList, downServerUrl);
            if (!(downLoadList == null || downLoadList.size() < 1)) {
                //获取完整的升级信息
                responseData = getUpgradeInformation(downLoadList, upgradeResponseDataList);
                return responseData;
            }
        }

        return responseData;
    }

    /**
     * 检测版本，获取相关升级文件guid和版本号
     *
     * @param datas    请求参数列表
     * @param checkUrl 升级检测地址，例如（192.168.1.1:18511）
     */
    private List<UpgradeResponseData> getUpgradeList(ArrayList<UpgradeData> datas, String checkUrl)
            throws JSONException {

        // The address must split on ':' into at least two parts: "host:18511" gives host "host"
        // and port 18511, while a bare host returns null. A non-numeric port throws
        // NumberFormatException from parseInt.
        String[] splitServerUrl = checkUrl.split(":");
        if (splitServerUrl.length <= 1) {
            Logcat.e(TAG, "升级地址错误：：" + checkUrl);
            return null;
        }
        //创建tcp链接
        mTcpClient = new TcpClient(splitServerUrl[0], Integer.parseInt(splitServerUrl[1]), 2);

        //获取request请求
        String requestData = UpdateUtils.getUpgradeJson(datas, mContext);
        System.out.println("检测升级请求::  " + requestData);
        byte[] request = UpdateUtils.getRequestFomatData(19, UpgradeConsts.PROTOCOL_VERSION_VALUE, requestData);

        List<UpgradeResponseData> responseData = null;
        // Unlike the download step, the check request is sent without authorization.
        boolean connected = mTcpClient.connect(false);
        if (connected) {
            boolean send = mTcpClient.send(request);
            if (send) {
                Log.i(TAG, "mTcpClient.send=" + String.valueOf(send));
                // The raw reply goes to the parser unchecked, including a null or empty receive
                // result.
                byte[] bytes = mTcpClient.receive();
                responseData = UpdateUtils.parseUpgradeResponseData(bytes, UpgradeResponseData.class);
                return responseData;
            }
        } else {
            Log.i(TAG, "mTcpClient.connect连接失败");
        }
        Log.i(TAG, "检测失败");
        return responseData;
    }

    /**
     * 下载对应的文件
     *
     * @param responseData  检测升级返回的数据
     * @param downServerUrl 升级下载地址，例如（192.168.1.1:18511）
     */
    private List<UpgradeEntity> downLoadUpgradeList(List<UpgradeResponseData> responseData, String downServerUrl) throws UnsupportedEncodingException {

        String downLoadData = UpdateUtils.getDownloadListData(responseData);
        System.out.println("下载升级列表请求:::  " + downLoadData);
        byte[] request = UpdateUtils.getRequestFomatData(19, UpgradeConsts.PROTOCOL_VERSION_VALUE, downLoadData);

        String[] splitServerUrl = downServerUrl.split(":");
        if (splitServerUrl.length <= 1) {
            Logcat.e(TAG, "下载地址错误：：" + downServerUrl);
            return null;
        }

        List<UpgradeEntity> downLoadList = null;
        mTcpClient = new TcpClient(splitServerUrl[0], Integer.parseInt(splitServerUrl[1]), 2);
        boolean connected = mTcpClient.connect(false);
        if (connected) {
            //进行授权认证，最多尝试5次
            Authenticate auth = new Authenticate();
            // Authorization allows up to five attempts on this client; if all of them fail, the
            // request is never sent and the step returns null.
            boolean circleAuthenticate = auth.obtainAuthorization(mTcpClient, 5);
            if (!circleAuthenticate) {
                return null;
            }

            boolean send = mTcpClient.send(request);
            if (send) {
                byte[] bytes = mTcpClient.receive();
                //解析下载返回数据
                downLoadList = UpdateUtils.pasreDownloadResponseData(mContext, mUpdateDirPath, bytes);
                if (downLoadList == null) {
                    return null;
                }
                if (downLoadList != null) {
                    return downLoadList;
                }
            }
        }
        return downLoadList;
    }

    /**
     * 下载升级成功后，获取对应升级版本信息
     *
     * @param responseData 下载返回的列表
     * @param guidList     检测升级返回的信息
     */
    private List<UpgradeEntity> getUpgradeInformation(List<UpgradeEntity> responseData, List<UpgradeResponseData> guidList) {
        // An empty responseData passes this check and comes back unchanged.
        if (responseData == null || guidList == null || guidList.size() < 1) {
            return null;
        }

        // Every entity is compared with every check entry by GUID, ignoring case; e.g. entity GUID
        // "ABC" matches entry "abc" and takes its new version. When several entries share a GUID
        // the last one wins, and unmatched entities keep their parsed values.
        for (int i = 0; i < responseData.size(); i++) {
            UpgradeEntity responseInfo = responseData.get(i);
            String responseId = responseInfo.getGuid();
            for (int j = 0; j < guidList.size(); j++) {
                UpgradeResponseData upgradeData = guidList.get(j);
                String guid = upgradeData.getGuid();
                if (responseId.equalsIgnoreCase(guid)) {
                    responseInfo.setVersion(upgradeData.getNewVersion());
                    responseInfo.setBusinessName(upgradeData.getBusinessName());
                    responseInfo.setEnforceupgrade(upgradeData.getEnforceupGrade());
                }
            }
        }

        return responseData;
    }

}
