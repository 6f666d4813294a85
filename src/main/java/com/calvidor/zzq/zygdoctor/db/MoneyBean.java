/*
 * Holds one doctor's consultation and prescription prices plus an inquiry URL, as a LitePal record
 * that can also be serialized whole; the getters and setters store values unchanged.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 医生咨询及处方收费信息
 *
 */
public class MoneyBean extends DataSupport implements Serializable {
    /**
     * The fees and DoctorId are boxed types, so an absent value stays null; reading one into a
     * double or int unboxes it and throws NullPointerException.
     */
    private Double FirstFee;   //首次咨询金额
    private Double FurtherFee;   //跟进咨询金额
    private Double PrescriptionFee;   //处方金额
    private Integer DoctorId;
    private String InquiryUrl;

    public Double getFirstFee() {
        return FirstFee;
    }

    public void setFirstFee(Double firstFee) {
        FirstFee = firstFee;
    }

    public Double getFurtherFee() {
        return FurtherFee;
    }

    public void setFurtherFee(Double furtherFee) {
        FurtherFee = furtherFee;
    }

    public Integer getDoctorId() {
        return DoctorId;
    }

    public void setDoctorId(Integer doctorId) {
        DoctorId = doctorId;
    }

    public String getInquiryUrl() {
        return InquiryUrl;
    }

    public void setInquiryUrl(String inquiryUrl) {
        InquiryUrl = inquiryUrl;
    }

    public Double getPrescriptionFee() {
        return PrescriptionFee;
    }

    public void setPrescriptionFee(Double prescriptionFee) {
        PrescriptionFee = prescriptionFee;
    }

    @Override
    public String toString() {
        // InquiryUrl is wrapped in single quotes, so a null shows as 'null', while the numbers
        // print bare, for example FirstFee=null.
        return "MoneyBean{" +
                "FirstFee=" + FirstFee +
                ", FurtherFee=" + FurtherFee +
                ", PrescriptionFee=" + PrescriptionFee +
                ", DoctorId=" + DoctorId +
                ", InquiryUrl='" + InquiryUrl + '\'' +
                '}';
    }

    private static final long serialVersionUID = 1L;
}
