/*
 * Records the payment state of one prescription order: when the order was made, its amount and two
 * flag fields, stored through LitePal and serializable as one object.
 */
package com.calvidor.zzq.zygdoctor.db;

import java.io.Serializable;
import java.util.Date;

import org.litepal.crud.DataSupport;

/**
 * 处方支付状态
 *
 */
public class PresrciptionStatusBean extends DataSupport implements Serializable {
    /**
     * The setter keeps the caller's Date reference, so changing that Date afterwards also changes
     * this record's time.
     */
    private Date PayTime;    //生成订单时间
    private Double PayMoney;   //处方金额
    /**
     * The flags are Integer rather than boolean, so null, 0, 1 or any other int is accepted and
     * callers decide which values count as true.
     */
    private Integer IsPay;   //是否支付
    private Integer HasPrescription;  //是否有处方

    public Date getPayTime() {
        return PayTime;
    }

    public void setPayTime(Date payTime) {
        PayTime = payTime;
    }

    public Double getPayMoney() {
        return PayMoney;
    }

    public void setPayMoney(Double payMoney) {
        PayMoney = payMoney;
    }

    public Integer getIsPay() {
        return IsPay;
    }

    public void setIsPay(Integer isPay) {
        IsPay = isPay;
    }

    public Integer getHasPrescription() {
        return HasPrescription;
    }

    public void setHasPrescription(Integer hasPrescription) {
        HasPrescription = hasPrescription;
    }

    @Override
    public String toString() {
        return "PresrciptionStatusBean{" +
                "PayTime=" + PayTime +
                ", PayMoney=" + PayMoney +
                ", IsPay=" + IsPay +
                ", HasPrescription=" + HasPrescription +
                '}';
    }

    private static final long serialVersionUID = 1L;
}
