/*
 * Symmetric RC4 stream cipher over UTF-8 bytes: the key builds a 256-entry permutation, and the
 * keystream drawn from it is XORed with the data.
 */
package com.calvidor.mhub.virtual.upgrade.tcp;

import java.nio.charset.Charset;

/**
 * RC4加解密，用于升级服务器的握手认证
 */
public class RC4 {
    private static final Charset CHARSET = Charset.forName("UTF-8");

    public static byte[] encryptToByte(String data, String key) {
        return crypt(data.getBytes(CHARSET), key);
    }

    public static String decrypt(byte[] data, String key) {
        return new String(crypt(data, key), CHARSET);
    }

    /** RC4的加密与解密是同一运算 */
    public static byte[] crypt(byte[] data, String key) {
        byte[] k = key.getBytes(CHARSET);
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // Key scheduling: the key bytes repeat cyclically and are read as unsigned values from
            // 0 to 255.
            j = (j + s[i] + (k[i % k.length] & 0xff)) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            int t = s[i]; s[i] = s[j]; s[j] = t;
            // The output has the data's length; running crypt again with the same key restores the
            // input.
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }
}
