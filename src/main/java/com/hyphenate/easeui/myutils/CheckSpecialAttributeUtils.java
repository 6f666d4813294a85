/*
 * Tells whether a chat message is a special consultation or system message from its attributes. A
 * message counts when any listed string attribute equals "1" or its IsSystemMsg boolean attribute
 * is true. Missing attributes fall back to "0" and false, so an ordinary message without them
 * gives false.
 */
package com.hyphenate.easeui.myutils;

import com.hyphenate.chat.EMMessage;

/**
 * 因为聊天过程中聊天对象的系统消息和正常聊天信息由一个特征值来区别，约定都放在
 * attribute里，那相关的都在这里判断信息的特征值，具体信息以参数形式给出。
 */
public class CheckSpecialAttributeUtils {
    /**
     * 判断消息是否携带特征值属性或为系统消息
     * 如果是普通聊天信息，不包含上面判定的条件，认为不是包含特征值的信息
     */
    public static boolean isMsgHasAttibute(EMMessage emMessage){
        // The || chain short-circuits, so lookups stop at the first attribute found set.
        return thisAttribute(emMessage,"PayStartMsgStartConsult")||
                thisAttribute(emMessage,"FreeStartMsgStartConsult")||
                thisAttribute(emMessage,"FreeLastStartMsgStartConsult")||
                thisAttribute(emMessage,"RePayStartMsgStartConsult")||
                thisAttribute(emMessage,"ReFreeStartMsgStartConsult")||
                thisAttribute(emMessage,"ReFreeLastStartMsgStartConsult")||
                thisAttribute(emMessage,"SendPayAttention")||
                thisAttribute(emMessage,"EndPayForPrescrption")||
                thisAttribute(emMessage,"EndPrescrption")||
                thisAttribute(emMessage,"AllEndConsult")||
                thisAttribute(emMessage,"PrescriptionReview")||
                thisAttribute(emMessage,"EndPrescriptionReview")||
                emMessage.getBooleanAttribute("IsSystemMsg",false);
    }
    private static boolean thisAttribute(EMMessage emMessage,String objectType){
        // Any value other than exactly "1", such as "0" or "true", counts as not set.
        return "1".equals(emMessage.getStringAttribute(objectType,"0"));
    }

}
