package com.zenvidor.hongyan.android.utils.network;

import com.zenvidor.hongyan.android.utils.crypto.codec.CryptoUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Password and signature encoding of requests, shared with the API server.
 * Scheme: md5/digest/encodePassword give the lower-case hex MD5 of the UTF-8 text; encrypt is the
 * {@link CryptoUtil} scheme (AES/ECB/PKCS5Padding, key MD5 of the key text, Base64 text) with the
 * key text "PASSWORD_KEY_PLACEHOLDER".
 */
public class CryptoUtils {

    private static final String KEY = "PASSWORD_KEY_PLACEHOLDER";
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom random = new SecureRandom();

    public static String digest(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return digest(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String encodePassword(String password) {
        return md5(password);
    }

    public static String encrypt(String text) {
        return CryptoUtil.encrypt(text, KEY);
    }

    /** length random lower-case letters and digits. */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
