/*
 * Stores the base addresses of seven web services as one record that LitePal can persist and Java
 * can serialize. An instance is built either empty and filled through setters, or all at once
 * through the seven-argument constructor. The getters return exactly the stored strings, with no
 * defaults and no checks.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 网站apiurl参数对象类
 */
public class WebApiConfig extends DataSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    private String TCMWebAPI; //TCMWebAPI接口地址
    private String TCMOAuthAPI; //TCMOAuthAPI接口地址
    private String TCMIMAPI; //TCMIMAPI接口地址
    private String TCMMemberUrl; //会员中心接口地址
    private String TCMDoctorUrl; //医生服务中心接口地址
    private String TCMPharmacyUrl; //药房服务接口地址
    private String TCMMessageWebAPI;// 消息推送接口地址
    /**
     * Leaves all seven addresses null, so the setters must be called before the matching getters
     * give anything usable.
     */
    public WebApiConfig() {
    }

    /**
     * All seven parameters are Strings, so passing them in a different order still compiles and
     * stores each address in the wrong field. The order is web API, OAuth, IM, member, doctor,
     * pharmacy, then message push.
     */
    public WebApiConfig(String TCMWebAPI, String TCMOAuthAPI, String TCMIMAPI,
                        String TCMMemberUrl, String TCMDoctorUrl, String TCMPharmacyUrl,String TCMMessageWebAPI) {
        this.TCMWebAPI = TCMWebAPI;
        this.TCMOAuthAPI = TCMOAuthAPI;
        this.TCMIMAPI = TCMIMAPI;
        this.TCMMemberUrl = TCMMemberUrl;
        this.TCMDoctorUrl = TCMDoctorUrl;
        this.TCMPharmacyUrl = TCMPharmacyUrl;
        this.TCMMessageWebAPI = TCMMessageWebAPI ;
    }

    public String getTCMMessageWebAPI() {
        return TCMMessageWebAPI;
    }

    public void setTCMMessageWebAPI(String TCMMessageWebAPI) {
        this.TCMMessageWebAPI = TCMMessageWebAPI;
    }

    public String getTCMWebAPI() {
        return TCMWebAPI;
    }

    public void setTCMWebAPI(String TCMWebAPI) {
        this.TCMWebAPI = TCMWebAPI;
    }

    public String getTCMOAuthAPI() {
        return TCMOAuthAPI;
    }

    public void setTCMOAuthAPI(String TCMOAuthAPI) {
        this.TCMOAuthAPI = TCMOAuthAPI;
    }

    public String getTCMIMAPI() {
        return TCMIMAPI;
    }

    public void setTCMIMAPI(String TCMIMAPI) {
        this.TCMIMAPI = TCMIMAPI;
    }

    public String getTCMMemberUrl() {
        return TCMMemberUrl;
    }

    public void setTCMMemberUrl(String TCMMemberUrl) {
        this.TCMMemberUrl = TCMMemberUrl;
    }

    public String getTCMDoctorUrl() {
        return TCMDoctorUrl;
    }

    public void setTCMDoctorUrl(String TCMDoctorUrl) {
        this.TCMDoctorUrl = TCMDoctorUrl;
    }

    public String getTCMPharmacyUrl() {
        return TCMPharmacyUrl;
    }

    public void setTCMPharmacyUrl(String TCMPharmacyUrl) {
        this.TCMPharmacyUrl = TCMPharmacyUrl;
    }

    @Override
    public String toString() {
        // Lists the addresses in constructor order with the message push address last, and prints
        // null for any address never set.
        return "WebApiConfig [TCMWebAPI=" + TCMWebAPI + ", TCMOAuthAPI=" + TCMOAuthAPI + ", TCMIMAPI=" + TCMIMAPI + ", TCMMemberUrl=" + TCMMemberUrl + ", TCMDoctorUrl=" + TCMDoctorUrl + ", TCMPharmacyUrl=" + TCMPharmacyUrl
                + ", TCMMessageWebAPI=" + TCMMessageWebAPI + "]";
    }

}
