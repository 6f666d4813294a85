/*
 * Reads little-endian integers from byte arrays.
 */
package com.calvidor.mhub.virtual.upgrade.utils;

/**
 * 字节与数值的转换
 */
public class ConversionTypeUtils {
    /**
     * 从offset处读取小端序的4字节整数
     */
    public static int getReverseBytesInt(byte[] buf, int offset) {
        // E.g. bytes 01 02 00 00 give 0x0201, which is 513.
        return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8
                | (buf[offset + 2] & 0xff) << 16 | (buf[offset + 3] & 0xff) << 24;
    }
}
