/*
 * LitePal-persisted, Serializable bean for the upgrade servers. ObtainServerConfig fills it with
 * fastjson from config keys that match its field names, such as UpdateUrl.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 升级服务器配置：检测服务器与下载服务器地址（host:port）
 */
public class UpgradeConfig extends DataSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    private String UpdateUrl;   //升级检测服务器地址
    private String DownloadUrl; //升级包下载服务器地址
    private String ProjectCode; //项目编码

    /**
     * No-argument constructor that lets fastjson's toJavaObject in ObtainServerConfig create the
     * object before it fills the fields.
     */
    public UpgradeConfig() {
    }

    public UpgradeConfig(String updateUrl, String downloadUrl, String projectCode) {
        UpdateUrl = updateUrl;
        DownloadUrl = downloadUrl;
        ProjectCode = projectCode;
    }

    public String getUpdateUrl() {
        return UpdateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        UpdateUrl = updateUrl;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        DownloadUrl = downloadUrl;
    }

    public String getProjectCode() {
        return ProjectCode;
    }

    public void setProjectCode(String projectCode) {
        ProjectCode = projectCode;
    }
}
