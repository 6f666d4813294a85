/*
 * Converts int, short and long values to fixed-length byte arrays and back, in big- or
 * little-endian order picked per call, with big-endian used when the order is null or left out.
 * The reverse methods first call legal to demand exactly 4, 2 or 8 bytes, then rebuild the value
 * by masking each byte to 0..255 and shifting it into place. The constructor is private and all
 * members are static; the Class and ByteOrder fields are short aliases.
 */
package com.android.calvidor.common.utils;

import java.nio.ByteOrder;

/**
 * <p>
 * 数字转换工具，字节顺序可以手工决定；提供数字转换成为byte数组、byte数组逆转成指定类型数字的静态方法，对数字类型进行映射方便记忆<br>
 * <br>
 * <b>注意</b><br>
 * byte数组到基本类型数字间的逆转方法主要用于底层以二进制形式传输数字的场景。
 * </p>
 */
@SuppressWarnings("unused")
public class NumberConvert {
    public static final Class<Short> SHORT = short.class;
    public static final Class<Integer> INT = int.class;
    public static final Class<Long> LONG = long.class;
    public static final Class<Double> DOUBLE = double.class;
    public static final Class<Float> FLOUT = float.class;

    public static final ByteOrder BIG = ByteOrder.BIG_ENDIAN;
    public static final ByteOrder LITTLE = ByteOrder.LITTLE_ENDIAN;

    private NumberConvert() {
    }

    /** ********************************* static convert ****************************************** **/
    public static final byte[] convert(int number, ByteOrder order) {
        // A null order falls back to BIG, and any order not equal to BIG takes the little-endian
        // branch.
        order = (order == null ? BIG : order);

        // Example: 0x01020304 gives {1,2,3,4} in BIG and {4,3,2,1} otherwise; the top byte needs
        // no mask because the byte cast keeps only the low 8 bits.
        return (BIG.equals(order)) ? new byte[] { (byte) (number >> 24), (byte) ((number >> 16) & 0xff), (byte) ((number >> 8) & 0xff),
                (byte) (number & 0xff) }

        : new byte[] { (byte) (number & 0xff), (byte) ((number >> 8) & 0xff), (byte) ((number >> 16) & 0xff), (byte) (number >> 24) };
    }
    public static final byte[] convert(int number) {
        return convert(number, BIG);
    }

    /** 2byte short数字 **/
    public static final byte[] convert(short number, ByteOrder order) {
        order = (order == null ? BIG : order);

        // Example: (short) 0x1234 gives {0x12,0x34} in BIG and {0x34,0x12} otherwise.
        return (BIG.equals(order)) ? new byte[] { (byte) (number >> 8), (byte) (number & 0xff) }
                : new byte[] { (byte) (number & 0xff), (byte) (number >> 8) };
    }
    public static final byte[] convert(short number) {
        return convert(number, BIG);
    }

    public static final byte[] convert(long number, ByteOrder order) {
        order = (order == null ? BIG : order);

        return (BIG.equals(order)) ? new byte[] { (byte) (number >> 56), (byte) ((number >> 48) & 0xff),
                (byte) ((number >> 40) & 0xff), (byte) ((number >> 32) & 0xff), (byte) ((number >> 24) & 0xff),
                (byte) ((number >> 16) & 0xff), (byte) ((number >> 8) & 0xff), (byte) (number & 0xff) }

        : new byte[] { (byte) (number & 0xff), (byte) ((number >> 8) & 0xff), (byte) ((number >> 16) & 0xff), (byte) ((number >> 24) & 0xff),
                (byte) ((number >> 32) & 0xff), (byte) ((number >> 40) & 0xff), (byte) ((number >> 48) & 0xff), (byte) ((number >> 56) & 0xff) };
    }

    /** ********************************* static reverse ****************************************** **/
    private static final void legal(byte[] b, int length) {
        // A null array or one of the wrong size, such as 3 bytes passed to reverseInt, throws
        // IllegalArgumentException before any byte is read.
        if (b == null || b.length != length)
            throw new IllegalArgumentException("the length of array should be " + length);
    }

    public static final int reverseInt(byte[] b, ByteOrder order) {
        legal(b, 4);
        order = (order == null ? ByteOrder.BIG_ENDIAN : order);
        int value = 0;
        
        if(BIG.equals(order)){
        	for (int i = 0; i < 4; i++) {
        		// The & 0xff is needed because byte is signed: {0,0,0,(byte)0xFF} yields 255,
        		// while without the mask the last byte would widen to -1 and set every bit.
        		value |= (b[i] & 0xff) << ((3 - i) * 8);
        	}
        	return value;
        }
        for (int i = 0; i < 4; i++) {
            value |= (b[i] & 0xff) << (i * 8);
        }
        return value;
    }
    public static final int reverseInt(byte[] b) {
        return reverseInt(b, BIG);
    }

    /** 2byte short数字 **/
    public static final short reverseShort(byte[] b, ByteOrder order) {
        legal(b, 2);

        order = (order == null ? ByteOrder.BIG_ENDIAN : order);

        // Example: {0x12,0x34} gives 0x1234 in BIG; the final cast to short makes results with a
        // high byte of 0x80 or above negative.
        return (BIG.equals(order)) ? (short) (((b[0] & 255) << 8) + (b[1] & 255)) : (short) ((b[0] & 255) + ((b[1] & 255) << 8));
    }
    public static final short reverseShort(byte[] b) {
        return reverseShort(b, BIG);
    }

    public static final long reverseLong(byte[] b, ByteOrder order) {
        legal(b, 8);
        order = (order == null ? ByteOrder.BIG_ENDIAN : order);
        long value = 0L;
        if (BIG.equals(order)) {
        	for (int i = 0; i < 8; i++) {
        		// The cast to long must come before the shift, because an int shifted by 56 only
        		// moves 56 & 31 = 24 places and the high bytes would land in the wrong position.
        		value |= (long) (b[i] & 0xff) << ((7 - i) * 8);
        	}
            return value;
        }
        for (int i = 0; i < 8; i++) {
            value |= (long) (b[i] & 0xff) << (i * 8);
        }
        return value;
    }
    public static final long reverseLong(byte[] b) {
        return reverseLong(b, BIG);
    }

    public static final String toArrayString(byte[] b) {
        // Returns "" for null or empty input; otherwise each byte is written as a signed decimal
        // followed by a space, so {1,(byte)0xFF} gives "1 -1 " with a trailing space.
        if (b == null || b.length == 0) {
            return "";
        }
        final int len = b.length;
        StringBuilder strBuilder = new StringBuilder(len * 2);
        for (int i = 0; i < len; i++) {
            strBuilder.append(b[i]);
            strBuilder.append(" ");
        }
        return strBuilder.toString();
    }
}
