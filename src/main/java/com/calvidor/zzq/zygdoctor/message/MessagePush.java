/*
 * Converts a push payload into a CustomContent record, stores it locally for the list screen and
 * classifies it by its type id. parsePush reads only the "custom_content" object from the payload.
 * saveMessageToData marks the record unread and not deleted, tags it with the first stored user's
 * id, then saves it. The is* checks compare getTypeId against fixed codes and return false when
 * the type is null.
 */
package com.calvidor.zzq.zygdoctor.message;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.szxys.common.log.Logcat;
import com.calvidor.zzq.zygdoctor.db.CustomContent;
import com.calvidor.zzq.zygdoctor.db.UserInfo;

import org.litepal.crud.DataSupport;

/**
 * 消息界面数据处理
 */
public class MessagePush {
    private final static String TAG = "MessagePush";

    /**
     * 分析消息推送 -- 获取推送的消息对象
     */
    public static CustomContent parsePush(String pushString) {
        CustomContent customContent = null;
        // Only the nested "custom_content" object is used. It is serialized back to a string and
        // mapped onto CustomContent, and null is returned when the object is absent or the mapping
        // yields null.
        JSONObject customContentJsonString =
                JSONObject.parseObject(pushString).getJSONObject("custom_content");
        if (customContentJsonString != null) {
            customContent = JSON.parseObject(customContentJsonString.toJSONString(), CustomContent.class);
            if (customContent == null) {
                Logcat.i(TAG, "获取推送信息失败:customContent转换错误");
            }
        } else {
            Logcat.i(TAG, "获取推送信息失败:custom_content为空");
        }
        return customContent;
    }

    /**
     * 保存推送消息 -- 本地数据库
     */
    public static boolean saveMessageToData(Context context, CustomContent customContent) {
        boolean result = false;
        try {
            // Every saved message starts unread with status 0, which is the state the list query
            // selects, and copies getId into messageId. Without a stored user, userNameMy is not
            // set here.
            customContent.setUnRead(true);
            customContent.setMessageStatus(0);
            customContent.setMessageId(customContent.getId());
            UserInfo userInfo = DataSupport.findFirst(UserInfo.class);
            if (userInfo != null) {
                customContent.setUserNameMy(String.valueOf(userInfo.getUserId()));
            }
            Log.i(TAG, "保存的对象为:" + customContent.toString());
            // The result is the value of save(); any exception is logged and reported as false.
            result = customContent.save();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "保存数据失败");
        }
        return result;
    }

    /**
     * 推送消息类型验证
     *
     * @param type type
     * @param checekType 验证类型
     * @return type=checekType
     */
    private static boolean checkMsgType(Integer type, int checekType) {
        // The null check comes first, so comparing with the int never unboxes a null Integer.
        return type != null && type == checekType;
    }

    /**
     * 推送消息类型验证 =正常消息（类型1、2、3）
     *
     * @param customContent  CustomContent
     * @return true=是
     */
    public static boolean isNormalMessage(CustomContent customContent) {
        boolean result = false;
        Integer msgType = customContent.getTypeId();
        // Type 3 also satisfies isEvaluate, so a type-3 message counts both as normal and as an
        // evaluation.
        if (msgType != null && (msgType == 1 || msgType == 2 || msgType == 3)) {
            result = true;
        }
        return result;
    }

    /**
     * 推送消息类型验证 =退出登录（类型1000）
     *
     * @param customContent  CustomContent
     * @return true=是
     */
    public static boolean isLogoutPush(CustomContent customContent) {
        return checkMsgType(customContent.getTypeId(), 1000);
    }

    /**
     * 推送消息类型验证 =支付（类型999）
     *
     * @param customContent  CustomContent
     * @return true=是
     */
    public static boolean isPayPushChu(CustomContent customContent) {
        return checkMsgType(customContent.getTypeId(), 999);
    }

    /**
     * 推送消息类型验证 =支付（类型998）
     *
     * @param customContent  CustomContent
     * @return true=是
     */
    public static boolean isPayPushFu(CustomContent customContent) {
        return checkMsgType(customContent.getTypeId(), 998);
    }

    /**
     * 推送消息类型验证 =评价（类型3）
     *
     * @param customContent  CustomContent
     * @return true=是
     */
    public static boolean isEvaluate(CustomContent customContent) {
        return checkMsgType(customContent.getTypeId(), 3);
    }

}
