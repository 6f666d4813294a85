/*
 * Replaces three LitePal tables with built-in defaults: hospital info, upgrade addresses and web
 * API addresses. Each method deletes every row of its table, builds one record from the final
 * instance fields and returns whether save succeeded. The fields are instance members, so callers
 * must create an object first, and each method is independent of the others.
 */
package com.calvidor.zzq.zygdoctor.util;

import com.calvidor.zzq.zygdoctor.db.HospitalInfo;
import com.calvidor.zzq.zygdoctor.db.UpgradeConfig;
import com.calvidor.zzq.zygdoctor.db.WebApiConfig;

import org.litepal.crud.DataSupport;

/**
 * Function:加载默认的配置
 */
public class DefaultWebConfigUtils {
    //加载默认搜索出来的医院名称
    private final int HOSPITALID = 20;
    /**
     * Hospital defaults, copied one-to-one into the HospitalInfo setters below.
     */
    private final String HOSPITALNAME = "网络医院";
    private final String ENGLISHHOSPITALNAME = "";
    private final String MOBILESITEURL = "http://html5.health.example";
    private final String MONITORAPPPROJECTCODE = "nethospital";
    private final String DOCTORURL = "http://doctor.health.example";
    private final String DOCTORAPPURL = "http://html5doctor.health.example";
    private final String HEALTHFUNURL = "http://html5.health.example/Downloads/HealthFunList.zip";
    private final String JYFUNURL = "http://html5.health.example/Downloads/JyFunList.zip";
    private final String MESSAGETYPEURL = "http://html5.health.example/Downloads/MessageTypeList.zip";
    private final int SHOWORDER = 1;
    private final String SERVICETIP = "网络医院服务热线电话：400-0000-000";
    private final int CONFIGITEM = 46;
    private final int ORGID = 1062;
    private final String ADVERTISEMENT = "专科医生强势入驻网络医院";
    private final String HEALTHHOUSEAPPURL = "http://ehealthhouse.health.example";
    //加载默认的升级地址
    private final String UPGRADESERVERURL = "http://upgrade.vendor.example:1026";
    private final String DIRSERVERURL = "http://upgrade.vendor.example:1027";
    /**
     * Same value as MONITORAPPPROJECTCODE; the two are separate fields, so changing one leaves the
     * other.
     */
    private final String PROJECTCODE = "nethospital";
    //加载默认的web_api
    private final String TCMWEBAPI = "http://tcmapi.clinic.example";
    /**
     * TCMWEBAPI and TCMIMAPI share the same address.
     */
    private final String TCMOAUTHAPI = "http://oauth.health.example";
    private final String TCMIMAPI = "http://tcmapi.clinic.example";
    private final String TCMMEMBERURL = "http://tcmpatient.clinic.example";
    private final String TCMDOCTORURL = "http://tcmdoctor.clinic.example";
    private final String TCMPHARMACYURL = "";
    private final String TCMMESSAGEWEBAPI = "http://rempapi.health.example/messaging";

    /**
     * 使用默认的配置文件
     */
    public boolean UseDefaultHospitalInfo() {
        // Deleting first leaves at most this one row. If save then fails, the table stays empty
        // and false is returned.
        DataSupport.deleteAll(HospitalInfo.class);
        HospitalInfo hospitalInfo = new HospitalInfo();
        hospitalInfo.setHospitalId(HOSPITALID);
        hospitalInfo.setHospitalName(HOSPITALNAME);
        hospitalInfo.setEnglishHospitalName(ENGLISHHOSPITALNAME);
        hospitalInfo.setMobileSiteUrl(MOBILESITEURL);
        hospitalInfo.setMonitorAppProjectCode(MONITORAPPPROJECTCODE);
        hospitalInfo.setDoctorUrl(DOCTORURL);
        hospitalInfo.setDoctorAppUrl(DOCTORAPPURL);
        hospitalInfo.setHealthFunUrl(HEALTHFUNURL);
        hospitalInfo.setJyFunUrl(JYFUNURL);
        hospitalInfo.setMessageTypeUrl(MESSAGETYPEURL);
        hospitalInfo.setShowOrder(SHOWORDER);
        hospitalInfo.setServiceTip(SERVICETIP);
        hospitalInfo.setConfigItem(CONFIGITEM);
        hospitalInfo.setOrgId(ORGID);
        hospitalInfo.setAdvertisement(ADVERTISEMENT);
        hospitalInfo.setHealthHouseAppUrl(HEALTHHOUSEAPPURL);
        // Returns LitePal's save result, false when the row was not stored.
        return hospitalInfo.save();
    }

    /**
     * 使用默认的升级地址
     */
    public boolean UseDefaultUpgradeConfig() {
        DataSupport.deleteAll(UpgradeConfig.class);
        // Arguments must follow the constructor's parameter order: upgrade server, directory
        // server, project code.
        UpgradeConfig upgradeConfig = new UpgradeConfig(UPGRADESERVERURL, DIRSERVERURL, PROJECTCODE);
        return upgradeConfig.save();
    }

    /**
     * 使用默认的web_api搜索地址
     */
    public boolean UseDefaultWebApiConfig() {
        DataSupport.deleteAll(WebApiConfig.class);
        // Seven strings passed by position, so swapping two still compiles but stores them in the
        // wrong columns.
        WebApiConfig webApiConfig = new WebApiConfig(TCMWEBAPI, TCMOAUTHAPI, TCMIMAPI, TCMMEMBERURL, TCMDOCTORURL, TCMPHARMACYURL, TCMMESSAGEWEBAPI);
        return webApiConfig.save();
    }
}
