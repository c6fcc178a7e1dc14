package com.zenvidor.hongyan.android.utils.crypto.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text cipher shared with the API server.
 * Scheme: AES/ECB/PKCS5Padding; the 16-byte AES key is MD5(UTF-8 bytes of the key text); the
 * plain text is UTF-8; the cipher text is standard Base64 (RFC 4648, with padding, no line
 * breaks). Replies of requests that called updateToken are encrypted so, with the key
 * token + "KEY_SUFFIX_PLACEHOLDER".
 */
public class CryptoUtil {

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(md5, "AES");
    }

    public static String encrypt(String text, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec(key));
            return ByteEncoder.encode(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws when the text is not cipher text of this key. */
    public static String decrypt(String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key));
        return new String(cipher.doFinal(ByteEncoder.decode(text.trim())), StandardCharsets.UTF_8);
    }
}
