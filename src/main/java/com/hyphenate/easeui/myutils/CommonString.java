/*
 * Shared constants: an EventBus event name, consultation status and type codes, string keys for
 * fees and voice play mode, and flags for whether fees were fetched.
 */
package com.hyphenate.easeui.myutils;

/**
 * 公用的字符
 */

public class CommonString {
    /**
     * NotificationUtils posts this on the default EventBus whenever it counts a new background
     * message.
     */
    public final static String EVENTBUS_TO_WORKSPACE="eventbus_to_workspace";
    public final static String STATUS_FIRST="first";
    public final static String STATUS_FURTHER="further";
    /**
     * Free consultations are coded 1 and paid ones 2.
     */
    public final static int CONSULT_TYPE_FREE=1;
    public final static int CONSULT_TYPE_PAY=2;

    public final static String CURRENT_CONSULT_FEE_FIRST = "current_consult_fee_first";
    public final static String CURRENT_CONSULT_FEE_FURTHER = "current_consult_fee_further";
    public final static String CURRENT_CONSULT_FEE_PRESCRIPTION = "current_consult_fee_prescription";
    public final static String CURRENT_VOICE_MSG_PLAY_MODE = "current_voice_msg_play_mode";
    public final static String VOICE_PLAY_MODE_CALL = "voice_play_mode_call";
    public final static String VOICE_PLAY_MODE_NORMAL = "voice_play_mode_normal";
    public final static String MY_ATTRIBUTE_SPECIAL="my_attribute_special";
    public final static Boolean FEE_HAS=true;//费用是否有获取到
    public final static Boolean FEE_NO=false;
}
