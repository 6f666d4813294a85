/*
 * Carries one hospital's configuration: its names, a set of entry URLs, a display order, a tip
 * text with the integer that governs when tips show, an organization id and advertising text. Each
 * getter and setter pair stores and returns values as given, with no checks, so null strings and
 * zero or negative ints are kept unchanged. Extending LitePal's DataSupport lets the object be
 * saved as a table row. Implementing Serializable lets it be passed whole between components.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 中医院配置实体类
 *
 */
public class HospitalInfo extends DataSupport implements Serializable {

    /**
     * This is the hospital's own number, separate from any row id LitePal manages, and nothing
     * here keeps it unique.
     */
    private int HospitalId;
    private String HospitalName;
    private String EnglishHospitalName;
    private String MobileSiteUrl;
    private String MonitorAppProjectCode;
    private String MessageTypeUrl;

    private String DoctorUrl;  //杏林医点
    private String DoctorAppUrl; //名中医
    private String HealthFunUrl;//国医认证 健康入口
    private String JyFunUrl;//健康超市（商品购买）

    private String HealthHouseAppUrl;//健康屋

    /**
     * Plain int, so an unset order reads as 0 and comes ahead of every positive value when callers
     * sort in ascending order.
     */
    private int ShowOrder;  //排序

    /**
     * Text only; when and how often it appears is governed by ConfigItem, not by this field.
     */
    private String ServiceTip;  //医院的一些配置提示

    /**
     * The setter accepts any int and nothing here checks it against the listed codes, so callers
     * must compare the values themselves, for example treating 3000 as carrying both behaviours.
     */
    private int ConfigItem;   //用来控制tip的显示   eg：1000 表示每个多少分钟提示  2000 表示移动医院存在超过多长时间提示增加备注信息   3000 既具有1000的特性也有2000的特性

    private int OrgId;   //组织机构ID

    private String Advertisement;   //广告信息

    public int getHospitalId() {
        return HospitalId;
    }

    public void setHospitalId(int hospitalId) {
        HospitalId = hospitalId;
    }

    public String getHospitalName() {
        return HospitalName;
    }

    public void setHospitalName(String hospitalName) {
        HospitalName = hospitalName;
    }


    public String getEnglishHospitalName() {
        return EnglishHospitalName;
    }

    public void setEnglishHospitalName(String englishHospitalName) {
        EnglishHospitalName = englishHospitalName;
    }

    public String getMobileSiteUrl() {
        return MobileSiteUrl;
    }

    public void setMobileSiteUrl(String mobileSiteUrl) {
        MobileSiteUrl = mobileSiteUrl;
    }

    public String getMonitorAppProjectCode() {
        return MonitorAppProjectCode;
    }

    public void setMonitorAppProjectCode(String monitorAppProjectCode) {
        MonitorAppProjectCode = monitorAppProjectCode;
    }

    public String getDoctorUrl() {
        return DoctorUrl;
    }

    public void setDoctorUrl(String doctorUrl) {
        DoctorUrl = doctorUrl;
    }

    public String getDoctorAppUrl() {
        return DoctorAppUrl;
    }

    public void setDoctorAppUrl(String doctorAppUrl) {
        DoctorAppUrl = doctorAppUrl;
    }

    public String getHealthFunUrl() {
        return HealthFunUrl;
    }

    public void setHealthFunUrl(String healthFunUrl) {
        HealthFunUrl = healthFunUrl;
    }

    public String getJyFunUrl() {
        return JyFunUrl;
    }

    public void setJyFunUrl(String jyFunUrl) {
        JyFunUrl = jyFunUrl;
    }

    public String getMessageTypeUrl() {
        return MessageTypeUrl;
    }

    public void setMessageTypeUrl(String messageTypeUrl) {
        MessageTypeUrl = messageTypeUrl;
    }

    public int getShowOrder() {
        return ShowOrder;
    }

    public void setShowOrder(int showOrder) {
        ShowOrder = showOrder;
    }

    public String getServiceTip() {
        return ServiceTip;
    }

    public void setServiceTip(String serviceTip) {
        ServiceTip = serviceTip;
    }

    public int getConfigItem() {
        return ConfigItem;
    }

    public void setConfigItem(int configItem) {
        ConfigItem = configItem;
    }

    public int getOrgId() {
        return OrgId;
    }

    public void setOrgId(int orgId) {
        OrgId = orgId;
    }

    public String getAdvertisement() {
        return Advertisement;
    }

    public void setAdvertisement(String advertisement) {
        Advertisement = advertisement;
    }

    public String getHealthHouseAppUrl() {
        return HealthHouseAppUrl;
    }

    public void setHealthHouseAppUrl(String healthHouseAppUrl) {
        HealthHouseAppUrl = healthHouseAppUrl;
    }

    /**
     * Lists every field in one line; a null string prints as the word null, for example
     * HospitalName=null, so a log cannot tell null from that literal text.
     */
    @Override
    public String toString() {
        return "HospitalInfo [HospitalId=" + HospitalId + ", HospitalName=" + HospitalName
                + ", EnglishHospitalName=" + EnglishHospitalName + ", MobileSiteUrl=" + MobileSiteUrl
                + ", MonitorAppProjectCode=" + MonitorAppProjectCode + ", DoctorUrl=" + DoctorUrl + ", DoctorAppUrl=" + DoctorAppUrl
                + ", HealthFunUrl=" + HealthFunUrl + ", JyFunUrl=" + JyFunUrl + ", MessageTypeUrl=" + MessageTypeUrl
                + ", ShowOrder=" + ShowOrder
                + ", ServiceTip=" + ServiceTip + ", ConfigItem=" + ConfigItem
                + ", OrgId=" + OrgId
                + ", Advertisement=" + Advertisement
                + ", HealthHouseAppUrl=" + HealthHouseAppUrl
                + "]";
    }

    /**
     * Kept at 1 so previously serialized instances still load after compatible field changes;
     * changing it makes older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;


}
