/*
 * Represents one chat group linking a user and a pharmacy around a prescription. It holds two
 * group ids, pharmacy and prescription ids, names, avatars and a phone number for the two sides, a
 * status code, and the last-message time with its flag. Every id here, including UserId, is a
 * String, unlike the int ids in the consultation records, so values are compared as text. The
 * accessors store what they are given without checks, and the LitePal base lets each instance be
 * saved and queried as a row.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class TreatmentGroupInfo extends DataSupport implements Serializable{
	 /**
	  * LitePal uses a field named id as the row's primary key, separate from the group id strings
	  * below.
	  */
	 private int id;
	private String HxGroupId;   //首次处方的Id
	/**
	 * Held alongside HxGroupId rather than replacing it, so one record can point at both the first
	 * group and the added one; either may be null.
	 */
	private String RecallhxGroupId;   //追加处方的Id
	private String PharmacyServiceId;
	private String PrescriptionId;
	private String PharmacyId;
	private String PharmacyName;
	private String PharmacyHxName;
	private String UserId;
	private String UserName;
	private String UserHxName;
	private String UserHeaderUrl;
	private String PharmacyHeaderUrl;
	private String PharmacyPhone;
	/**
	 * Plain int with no code list here; an unset status reads as 0.
	 */
	private int Status;

	/**
	 * Stays 0 until a time is set; hasLastMessage is tracked separately and is not derived from
	 * this value.
	 */
	private long lastMsgTime=0;   //最后一条消息的时间

	private boolean hasLastMessage=false;  //群组是否有最后一条记录的条目

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getHxGroupId() {
		return HxGroupId;
	}

	public void setHxGroupId(String hxGroupId) {
		HxGroupId = hxGroupId;
	}

	public String getRecallhxGroupId() {
		return RecallhxGroupId;
	}

	public void setRecallhxGroupId(String recallhxGroupId) {
		RecallhxGroupId = recallhxGroupId;
	}

	public String getPharmacyServiceId() {
		return PharmacyServiceId;
	}

	public void setPharmacyServiceId(String pharmacyServiceId) {
		PharmacyServiceId = pharmacyServiceId;
	}

	public String getPrescriptionId() {
		return PrescriptionId;
	}

	public void setPrescriptionId(String prescriptionId) {
		PrescriptionId = prescriptionId;
	}

	public String getPharmacyId() {
		return PharmacyId;
	}

	public void setPharmacyId(String pharmacyId) {
		PharmacyId = pharmacyId;
	}

	public String getPharmacyName() {
		return PharmacyName;
	}

	public void setPharmacyName(String pharmacyName) {
		PharmacyName = pharmacyName;
	}

	public String getPharmacyHxName() {
		return PharmacyHxName;
	}

	public void setPharmacyHxName(String pharmacyHxName) {
		PharmacyHxName = pharmacyHxName;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserHxName() {
		return UserHxName;
	}

	public void setUserHxName(String userHxName) {
		UserHxName = userHxName;
	}

	public String getUserHeaderUrl() {
		return UserHeaderUrl;
	}

	public void setUserHeaderUrl(String userHeaderUrl) {
		UserHeaderUrl = userHeaderUrl;
	}

	public String getPharmacyHeaderUrl() {
		return PharmacyHeaderUrl;
	}

	public void setPharmacyHeaderUrl(String pharmacyHeaderUrl) {
		PharmacyHeaderUrl = pharmacyHeaderUrl;
	}

	public String getPharmacyPhone() {
		return PharmacyPhone;
	}

	public void setPharmacyPhone(String pharmacyPhone) {
		PharmacyPhone = pharmacyPhone;
	}

	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	public long getLastMsgTime() {
		return lastMsgTime;
	}

	public void setLastMsgTime(long lastMsgTime) {
		this.lastMsgTime = lastMsgTime;
	}

	public boolean isHasLastMessage() {
		return hasLastMessage;
	}

	public void setHasLastMessage(boolean hasLastMessage) {
		this.hasLastMessage = hasLastMessage;
	}

	@Override
	public String toString() {
		// Status is wrapped in quotes like the strings even though it is an int, for example
		// Status='0'; null strings print as 'null'.
		return "TreatmentGroupInfo{" +
				"id=" + id +
				", HxGroupId='" + HxGroupId + '\'' +
				", RecallhxGroupId='" + RecallhxGroupId + '\'' +
				", PharmacyServiceId='" + PharmacyServiceId + '\'' +
				", PrescriptionId='" + PrescriptionId + '\'' +
				", PharmacyId='" + PharmacyId + '\'' +
				", PharmacyName='" + PharmacyName + '\'' +
				", PharmacyHxName='" + PharmacyHxName + '\'' +
				", UserId='" + UserId + '\'' +
				", UserName='" + UserName + '\'' +
				", UserHxName='" + UserHxName + '\'' +
				", UserHeaderUrl='" + UserHeaderUrl + '\'' +
				", PharmacyHeaderUrl='" + PharmacyHeaderUrl + '\'' +
				", PharmacyPhone='" + PharmacyPhone + '\'' +
				", Status='" + Status + '\'' +
				", lastMsgTime=" + lastMsgTime +
				", hasLastMessage=" + hasLastMessage +
				'}';
	}

	/**
	 * Kept at 1 so serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

}
