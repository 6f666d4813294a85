/*
 * Shared string constants for event and refresh keys, message extension attributes, and the pay
 * and dismiss codes. They are kept in one place so senders and readers compare against identical
 * literals.
 */
package com.easemob.easeui.myutils;

public class CommonString {
    public static final String EVENTBUS_CHANGE_CONSULT_MOD = "eventbus_change_consult_mod";


    /**
     * 是否还可以刷新
     */
    public static final String CAN_NOT_SWAP_REFRESH_DIS = "can_not_swap_refresh_dis";
    public static final String CAN_NOT_SWAP_REFRESH = "can_not_swap_refresh";
    /**
     * 支付的标识
     */
    public static final String PAY_CODE = "1";
    /**
     * 关闭过期提醒的标识
     */
    public static final String PAY_CODE_DIS = "0";
    /**
     * 扩展属性标识符 标明是否是第一次进入此界面
     */
    public static final String MY_ATTRIBUTE_SPECIAL_FIRST = "myAttributeSpecialFirst";
    /**
     * 扩展属性 第一次的数据
     */
    public static final String MY_ATTRIBUTE_SPECIAL_FIRST_DATA = "first";

}
