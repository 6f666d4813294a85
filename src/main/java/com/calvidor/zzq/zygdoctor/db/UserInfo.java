/*
 * Holds one user's profile as a LitePal record: account and identity strings, contact and picture
 * fields, follower and evaluation counters, hospital details, IM identifiers and a few setting
 * flags. Every field is private and is reached only through a getter and setter pair that does no
 * validation or conversion, so whatever a caller sets is exactly what is stored and printed.
 * Extending DataSupport lets LitePal save and query instances as table rows. Implementing
 * Serializable lets a whole instance go through Java serialization.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class UserInfo extends DataSupport implements Serializable {
    /**
     * Fixed at 1, so serialized copies keep matching this class even after fields change. With the
     * same value, fields added later come back at their defaults and fields removed later are
     * ignored.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A plain int, so an instance whose id was never set reports 0 rather than null.
     */
    private int UserId;
    private String Email; // 邮箱
    private String NickName; // 昵称

    private String Address;
    private String MemberAccount;
    private String IdCard;
    private String MemberName;
    private String PicturePath;
    /**
     * Stored as an int code with no range check; an unset value reads as 0.
     */
    private int Sex;
    private String ImId;
    private String ImName;
    /**
     * The follower and evaluation counters are long and default to 0. Their setters accept any
     * value, including negatives.
     */
    private long FollowersTotal;
    private long FollowersNew;
    private long EvaluateTotal;
    private long EvaluateNew;
    private String Title;
    private String StatusMsg;
    private String Hospital;
    private String Depart;
    /**
     * Unlike IsRingOn, these two flags are boxed Integer and are null until set. Unboxing the
     * result of getHasSetConsultPlan() or getHasSetPrescriptionFee() into an int in that case
     * throws NullPointerException.
     */
    private Integer HasSetConsultPlan;
    private Integer HasSetPrescriptionFee;
    /**
     * A primitive int, so this flag reads 0 until it is set and has no separate unset state.
     */
    private int IsRingOn;
    public String getImId() {
        return ImId;
    }


    public String getDepart() {
        return Depart;
    }

    public void setDepart(String depart) {
        Depart = depart;
    }

    public String getHospital() {
        return Hospital;
    }

    public void setHospital(String hospital) {
        Hospital = hospital;
    }

    public void setImId(String imId) {
        ImId = imId;
    }

    public String getImName() {
        return ImName;
    }

    public void setImName(String imName) {
        ImName = imName;
    }

    public long getFollowersTotal() {
        return FollowersTotal;
    }

    public void setFollowersTotal(long followersTotal) {
        FollowersTotal = followersTotal;
    }

    public long getFollowersNew() {
        return FollowersNew;
    }

    public void setFollowersNew(long followersNew) {
        FollowersNew = followersNew;
    }

    public long getEvaluateTotal() {
        return EvaluateTotal;
    }

    public void setEvaluateTotal(long evaluateTotal) {
        EvaluateTotal = evaluateTotal;
    }

    public long getEvaluateNew() {
        return EvaluateNew;
    }

    public void setEvaluateNew(long evaluateNew) {
        EvaluateNew = evaluateNew;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getStatusMsg() {
        return StatusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        StatusMsg = statusMsg;
    }

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getMemberAccount() {
        return MemberAccount;
    }

    public void setMemberAccount(String memberAccount) {
        MemberAccount = memberAccount;
    }

    public String getIdCard() {
        return IdCard;
    }

    public void setIdCard(String idCard) {
        IdCard = idCard;
    }

    public String getMemberName() {
        return MemberName;
    }

    public void setMemberName(String memberName) {
        MemberName = memberName;
    }

    public String getPicturePath() {
        return PicturePath;
    }

    public void setPicturePath(String picturePath) {
        PicturePath = picturePath;
    }

    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public int getIsRingOn() {
        return IsRingOn;
    }

    public Integer getHasSetConsultPlan() {
        return HasSetConsultPlan;
    }

    public void setHasSetConsultPlan(Integer hasSetConsultPlan) {
        HasSetConsultPlan = hasSetConsultPlan;
    }

    public Integer getHasSetPrescriptionFee() {
        return HasSetPrescriptionFee;
    }

    public void setHasSetPrescriptionFee(Integer hasSetPrescriptionFee) {
        HasSetPrescriptionFee = hasSetPrescriptionFee;
    }

    public void setIsRingOn(int isRingOn) {
        IsRingOn = isRingOn;
    }

    @Override
    public String toString() {
        // Concatenates every field in declaration order. String fields are wrapped in single
        // quotes and a null string prints as null; numbers and the two Integer flags print bare,
        // so an unset flag shows as HasSetConsultPlan=null.
        return "UserInfo{" +
                "UserId=" + UserId +
                ", Email='" + Email + '\'' +
                ", NickName='" + NickName + '\'' +
                ", Address='" + Address + '\'' +
                ", MemberAccount='" + MemberAccount + '\'' +
                ", IdCard='" + IdCard + '\'' +
                ", MemberName='" + MemberName + '\'' +
                ", PicturePath='" + PicturePath + '\'' +
                ", Sex=" + Sex +
                ", ImId='" + ImId + '\'' +
                ", ImName='" + ImName + '\'' +
                ", FollowersTotal=" + FollowersTotal +
                ", FollowersNew=" + FollowersNew +
                ", EvaluateTotal=" + EvaluateTotal +
                ", EvaluateNew=" + EvaluateNew +
                ", Title='" + Title + '\'' +
                ", StatusMsg='" + StatusMsg + '\'' +
                ", Hospital='" + Hospital + '\'' +
                ", Depart='" + Depart + '\'' +
                ", HasSetConsultPlan=" + HasSetConsultPlan +
                ", HasSetPrescriptionFee=" + HasSetPrescriptionFee +
                ", IsRingOn=" + IsRingOn +
                '}';
    }
}
