/*
 * Groups four service addresses, TCMWebAPI, TCMOAuthAPI, TCMIMAPI and TCMDoctorUrl, behind plain
 * accessors. The LitePal base lets the whole set be saved and reloaded as one row.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 中医院配置实体类
 *
 */
public class TCMConfigInfo extends DataSupport implements Serializable{
	private String TCMWebAPI;
	private String TCMOAuthAPI;
	private String TCMIMAPI;
	private String TCMDoctorUrl;
	public String getTCMWebAPI() {
		return TCMWebAPI;
	}
	public void setTCMWebAPI(String tCMWebAPI) {
		TCMWebAPI = tCMWebAPI;
	}
	public String getTCMOAuthAPI() {
		return TCMOAuthAPI;
	}
	public void setTCMOAuthAPI(String tCMOAuthAPI) {
		TCMOAuthAPI = tCMOAuthAPI;
	}
	public String getTCMIMAPI() {
		return TCMIMAPI;
	}
	public void setTCMIMAPI(String tCMIMAPI) {
		TCMIMAPI = tCMIMAPI;
	}
	public String getTCMDoctorUrl() {
		return TCMDoctorUrl;
	}
	public void setTCMDoctorUrl(String tCMDoctorUrl) {
		TCMDoctorUrl = tCMDoctorUrl;
	}

	private static final long serialVersionUID = 1L;
	@Override
	public String toString() {
		// Builds a single line holding all four values; a missing address prints as null, for
		// example TCMIMAPI=null.
		return "TCMConfigInfo [TCMWebAPI=" + TCMWebAPI + ", TCMOAuthAPI="
				+ TCMOAuthAPI + ", TCMIMAPI=" + TCMIMAPI + ", TCMDoctorUrl="
				+ TCMDoctorUrl + "]";
	}
	
	
}
