/*
 * Persists a consult's status snapshot through LitePal: the ids of the consult, doctor, user and
 * medical record, the status and consult type codes, the payment amount and time, the scores, the
 * evaluation texts and the timestamp of each stage. Every method except toString only reads or
 * writes one field, so nothing here checks that the values fit together.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class ConsultStatus extends DataSupport implements Serializable {

	/**
	 * Fixed at 1 so Java-serialized instances stay readable while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	//评价时间	
	private String EvaluateTime2;
	//评价时间
	private String EvaluateTime;
	//再次咨询开始时间
	private String FurtherConsultationTime;
	//付款时间	
	private String PayTime;
	//支付的金额
	private long PayMoney;
	//关闭时间
	private String CloseTime;
	//放入管理台时间
	private String InsertTime;
	//管理台评价（评价早退/复诊）	
	private long Score2;
	//咨询评价
	private long Score;
	/*
	 * 状态
    	T_WaitingPay	1	等待付款
        T_Waiting	2	等待医生接诊
        T_Paused	3	挂起中(暂未使用)
        T_Processing	4	咨询进行中
        T_FurtherConsultation	5	预约下次咨询状态
        T_Closed	6	已关闭
        T_Evaluate	7	评价中
        T_Theatres	8	手术中(暂未使用)
	 */
	private int Status;
	/*
		T_Interrogation	 1	咨询方式是问诊
        T_Quick	2	咨询方式是电话咨询
        
	 */
	private int Type;
	//医生ID
	private long DoctorID;
	//用户Id
	private long UserID;
	//医案ID
	private long MedicalRecordID;
	//咨询ID
	private long ID;
	//医生评价（管理台评论）
	private String Evaluate2;
	//咨询评价
	private String Evaluate;
	//医生名字
	private String DoctorName;
	//用户名字	
	private String UserName;

	/**
	 * Fields ending in 2 belong to the admin-console evaluation (time, score, text), while the
	 * unsuffixed EvaluateTime, Score and Evaluate belong to the consult evaluation.
	 */
	public String getEvaluateTime2() {
		return EvaluateTime2;
	}

	public void setEvaluateTime2(String evaluateTime2) {
		EvaluateTime2 = evaluateTime2;
	}

	/**
	 * Every timestamp here is a String kept exactly as given, so this class neither parses nor
	 * orders them.
	 */
	public String getEvaluateTime() {
		return EvaluateTime;
	}

	public void setEvaluateTime(String evaluateTime) {
		EvaluateTime = evaluateTime;
	}

	public String getFurtherConsultationTime() {
		return FurtherConsultationTime;
	}

	public void setFurtherConsultationTime(String furtherConsultationTime) {
		FurtherConsultationTime = furtherConsultationTime;
	}

	public String getPayTime() {
		return PayTime;
	}

	public void setPayTime(String payTime) {
		PayTime = payTime;
	}

	/**
	 * A raw long; no currency unit or scaling is applied here.
	 */
	public long getPayMoney() {
		return PayMoney;
	}

	public void setPayMoney(long payMoney) {
		PayMoney = payMoney;
	}

	public String getCloseTime() {
		return CloseTime;
	}

	public void setCloseTime(String closeTime) {
		CloseTime = closeTime;
	}

	public String getInsertTime() {
		return InsertTime;
	}

	public void setInsertTime(String insertTime) {
		InsertTime = insertTime;
	}

	public long getScore2() {
		return Score2;
	}

	public void setScore2(long score2) {
		Score2 = score2;
	}

	public long getScore() {
		return Score;
	}

	public void setScore(long score) {
		Score = score;
	}

	/**
	 * Holds one of the codes 1 to 8 listed above, but setStatus accepts any int, so code that
	 * switches on it needs a default branch.
	 */
	public int getStatus() {
		return Status;
	}

	public void setStatus(int status) {
		Status = status;
	}

	/**
	 * Either 1 or 2 per the codes above; like Status, it is not range-checked.
	 */
	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public long getDoctorID() {
		return DoctorID;
	}

	public void setDoctorID(long doctorID) {
		DoctorID = doctorID;
	}

	public long getUserID() {
		return UserID;
	}

	public void setUserID(long userID) {
		UserID = userID;
	}

	public long getMedicalRecordID() {
		return MedicalRecordID;
	}

	public void setMedicalRecordID(long medicalRecordID) {
		MedicalRecordID = medicalRecordID;
	}

	/**
	 * The consult's own id, separate from the doctor, user and medical record ids stored beside
	 * it.
	 */
	public long getID() {
		return ID;
	}

	public void setID(long iD) {
		ID = iD;
	}

	public String getEvaluate2() {
		return Evaluate2;
	}

	public void setEvaluate2(String evaluate2) {
		Evaluate2 = evaluate2;
	}

	public String getEvaluate() {
		return Evaluate;
	}

	public void setEvaluate(String evaluate) {
		Evaluate = evaluate;
	}

	public String getDoctorName() {
		return DoctorName;
	}

	public void setDoctorName(String doctorName) {
		DoctorName = doctorName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	@Override
	public String toString() {
		// Lists every field, which is handy for logging a whole status snapshot in one line.
		return "ConsultStatus [EvaluateTime2=" + EvaluateTime2 + ", EvaluateTime=" + EvaluateTime
				+ ", FurtherConsultationTime=" + FurtherConsultationTime + ", PayTime=" + PayTime + ", PayMoney="
				+ PayMoney + ", CloseTime=" + CloseTime + ", InsertTime=" + InsertTime + ", Score2=" + Score2
				+ ", Score=" + Score + ", Status=" + Status + ", Type=" + Type + ", DoctorID=" + DoctorID + ", UserID="
				+ UserID + ", MedicalRecordID=" + MedicalRecordID + ", ID=" + ID + ", Evaluate2=" + Evaluate2
				+ ", Evaluate=" + Evaluate + ", DoctorName=" + DoctorName + ", UserName=" + UserName + "]";
	}

	
}
