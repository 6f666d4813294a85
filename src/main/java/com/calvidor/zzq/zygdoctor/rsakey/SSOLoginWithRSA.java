/*
 * Builds a login URL in which the account and the password are each encrypted separately with a
 * fixed embedded public key; clientInfo is appended as given.
 */
package com.calvidor.zzq.zygdoctor.rsakey;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 单点登录地址：账号和密码用服务器的RSA公钥加密（RSA/ECB/PKCS1Padding，Base64后URL编码）放入登录页地址
 */
public class SSOLoginWithRSA {
    /** 服务器公钥（X.509，Base64） */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVf1y02DnDk93sLWQdZsSS/aCDlOI1guDOnuirwvcS81jjl/AvB+TlsU20lVBfPF/DZrxAGHLkVHQr6MxrKO0V0ZOL9s1aZyW33PTMfI1dQXMVYezyXRTXfuK6KDpNndjRcXUirBQopxZ91g3UPAiLNciogWZu/5DgVlB9Ph0p3wIDAQAB";

    public static String buildLoginString(String loginPageUrl, String account, String password, String clientInfo) {
        // PKCS#1 padding is random, so the same credentials give different URLs on each call, and
        // URLs cannot be compared to check credentials.
        return loginPageUrl + "?account=" + encrypt(account) + "&password=" + encrypt(password) + "&clientinfo=" + clientInfo;
    }

    /**
     * Rebuilds the key and cipher on every call. Any failure, including a null text, is rethrown
     * unchecked, so callers never get a partial URL.
     */
    private static String encrypt(String text) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // NO_WRAP keeps the Base64 on one line, and URL encoding turns its +, / and = into
            // percent escapes.
            return URLEncoder.encode(Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException("RSA encryption failed", e);
        }
    }
}
