/*
 * Holds one persisted consult summary: consult and user ids, a type code, a chat-side user name,
 * title, disease text, display name, avatar address and the latest message time. It extends
 * LitePal's DataSupport, so saving, querying and deleting go through inherited methods. It is
 * Serializable, so instances can be written with Java serialization. Apart from toString, every
 * method only reads or writes one field.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class AdmissionsConsultSummary extends DataSupport implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * LitePal treats a field named id as the table's primary key and assigns it when a new row is
	 * saved.
	 */
	private int id;
	
	private int type;
	
	private int UserId;
	
	private int ConsultId;
	
	private String HX_UserName;
	
	private String Title;
	
	private String Disease;
	
	private String UserName;
	
	private String UserHeaderUrl;
	
	/**
	 * Stays 0 until a caller sets it, so 0 means no message time has been recorded.
	 */
	private long lastMsgTime = 0;

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUserId() {
		return UserId;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public int getConsultId() {
		return ConsultId;
	}

	public void setConsultId(int consultId) {
		ConsultId = consultId;
	}

	public String getHX_UserName() {
		return HX_UserName;
	}

	public void setHX_UserName(String hX_UserName) {
		HX_UserName = hX_UserName;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getDisease() {
		return Disease;
	}

	public void setDisease(String disease) {
		Disease = disease;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserHeaderUrl() {
		return UserHeaderUrl;
	}

	public void setUserHeaderUrl(String userHeaderUrl) {
		UserHeaderUrl = userHeaderUrl;
	}

	@Override
	public String toString() {
		// Lists every field, including lastMsgTime, on one line for logging.
		return "AdmissionsConsultSummary [id=" + id + ", type=" + type + ", UserId=" + UserId + ", ConsultId="
				+ ConsultId + ", HX_UserName=" + HX_UserName + ", Title=" + Title + ", Disease=" + Disease
				+ ", UserName=" + UserName + ", UserHeaderUrl=" + UserHeaderUrl + ", lastMsgTime=" + lastMsgTime + "]";
	}
	
}
