/*
 * Persistent push message row. Extending LitePal's DataSupport maps each non-static field to a
 * table column, and Serializable lets a row be put into an Intent or Bundle. BaiduPushReceiver
 * builds one from a push, routes it by TypeId, and uses id as the notification id.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 推送消息（百度推送的custom_content，或消息列表接口的一项）
 */
public class CustomContent extends DataSupport implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Local primary key managed by LitePal. BaiduPushReceiver uses it as both the notification id
     * and the PendingIntent request code, so rows with equal ids replace each other's
     * notification.
     */
    private int id;
    private Integer messageId;      //服务器上的消息Id
    /**
     * Boxed Integer, so null means the push carried no type; BaiduPushReceiver drops such
     * messages.
     */
    private Integer TypeId;         //1订单 2消息 3评价 998/999支付 1000下线
    private String Description;
    private Date DataCreateTime;
    private String Wsurl;           //消息的网页地址
    private String userNameMy;      //所属医生的用户Id
    private Integer messageStatus;  //0正常 1删除
    private Boolean unRead;         //是否未读

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    public Integer getTypeId() {
        return TypeId;
    }

    public void setTypeId(Integer typeId) {
        TypeId = typeId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public Date getDataCreateTime() {
        return DataCreateTime;
    }

    public void setDataCreateTime(Date dataCreateTime) {
        DataCreateTime = dataCreateTime;
    }

    public String getWsurl() {
        return Wsurl;
    }

    public void setWsurl(String wsurl) {
        Wsurl = wsurl;
    }

    public String getUserNameMy() {
        return userNameMy;
    }

    public void setUserNameMy(String userNameMy) {
        this.userNameMy = userNameMy;
    }

    public Integer getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(Integer messageStatus) {
        this.messageStatus = messageStatus;
    }

    /**
     * Returns the boxed value, so a caller that unboxes it gets a NullPointerException when unRead
     * was never set.
     */
    public Boolean isUnRead() {
        return unRead;
    }

    public void setUnRead(Boolean unRead) {
        this.unRead = unRead;
    }

    @Override
    public String toString() {
        return "CustomContent{id=" + id + ", messageId=" + messageId + ", TypeId=" + TypeId + ", Description='" + Description
                + "', DataCreateTime=" + DataCreateTime + ", Wsurl='" + Wsurl + "', userNameMy='" + userNameMy
                + "', messageStatus=" + messageStatus + ", unRead=" + unRead + '}';
    }
}
