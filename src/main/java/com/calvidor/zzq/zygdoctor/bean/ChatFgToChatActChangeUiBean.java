/*
 * Immutable value object: the constructor fixes all three values and the class has only getters,
 * so a receiver cannot change what the sender passed.
 */
package com.calvidor.zzq.zygdoctor.bean;

/**
 * 聊天界面收到新咨询时，ChatFragment交给ChatActivity刷新头部的数据
 */
public class ChatFgToChatActChangeUiBean {
    private int consultType;  //1免费 2收费
    private int times;
    private int remainTimes;

    public ChatFgToChatActChangeUiBean(int consultType, int times, int remainTimes) {
        this.consultType = consultType;
        this.times = times;
        this.remainTimes = remainTimes;
    }

    public int getConsultType() {
        return consultType;
    }

    public int getTimes() {
        return times;
    }

    public int getRemainTimes() {
        return remainTimes;
    }
}
