/*
 * Reports whether the device's Build brand and model, compared case-insensitively, identify a
 * Samsung GT-N7100, so callers can apply device-specific handling.
 */
package com.calvidor.zzq.zygdoctor.util;

import android.os.Build;

/**
 * 一些手机的特殊处理都在此类中
 *
 */
public class SpecialPhoneUtils {


    /**
     * 是否为Samsung GT-N7100
     * @return
     */
    public static boolean isSamsungGTN7100() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        if (brand.equalsIgnoreCase("samsung")
                && model.equalsIgnoreCase("GT-N7100")) {
            return true;
        }
        return false;
    }
}
