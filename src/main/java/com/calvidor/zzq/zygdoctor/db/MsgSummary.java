/*
 * Persists one message summary through LitePal: title, body text, time, a type string, a message
 * address, the owning user name and a read flag. Callers fill it with setters, save it through the
 * inherited DataSupport methods and change the read state with setUnRead.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

public class MsgSummary extends DataSupport implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private int id;
	
	private String Title;
	
	private String Summary;
	
	/**
	 * A java.util.Date, so getSummaryTime hands out the same mutable object the record holds, not
	 * a copy.
	 */
	private Date SummaryTime;
	
	private String SummaryType;
	
	private String MessageUrl;
	
	/**
	 * Starts true, so a newly built record counts as unread until setUnRead(false) is called.
	 */
	private boolean unRead = true;  //未读信息
	
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMessageUrl() {
		return MessageUrl;
	}

	public void setMessageUrl(String messageUrl) {
		MessageUrl = messageUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		Summary = summary;
	}

	public Date getSummaryTime() {
		return SummaryTime;
	}

	public void setSummaryTime(Date summaryTime) {
		SummaryTime = summaryTime;
	}

	public String getSummaryType() {
		return SummaryType;
	}

	public void setSummaryType(String summaryType) {
		SummaryType = summaryType;
	}

	public boolean isUnRead() {
		return unRead;
	}

	public void setUnRead(boolean unRead) {
		this.unRead = unRead;
	}

	@Override
	public String toString() {
		return "MsgSummary [id=" + id + ", Title=" + Title + ", Summary=" + Summary + ", SummaryTime=" + SummaryTime
				+ ", SummaryType=" + SummaryType + ", MessageUrl=" + MessageUrl + ", unRead=" + unRead + ", userName="
				+ userName + "]";
	}
	
}
