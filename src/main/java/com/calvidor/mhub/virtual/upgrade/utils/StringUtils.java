/*
 * Computes MD5 digests as hex strings.
 */
package com.calvidor.mhub.virtual.upgrade.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具
 */
public class StringUtils {
    /**
     * @return 数据的MD5值，小写十六进制
     */
    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // Two lowercase digits per byte give a 32-character string; if MD5 is unavailable
                // the result is empty.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
