/*
 * Decodes Base64 input and decrypts it with AES in CBC mode with PKCS7 padding, returning the
 * plaintext bytes, or null when any cipher step fails and the exception is logged.
 */
package com.zenvidor.hongyan.android.utils;

import android.util.Base64;

import com.zenvidor.hongyan.android.log.Logger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesDecryptor {

    private static final String logTag = "";

    public static byte[] decryptAes(byte[] encryptText, byte[] iv, String key) {
        //base64
        byte[] array64 = Base64.decode(encryptText, Base64.DEFAULT);
        // The key is the string's bytes in the platform default charset and must come to 16, 24 or
        // 32 bytes; another length fails in init and the method returns null.
        SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");

        byte[] original = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));

            original = cipher.doFinal(array64);

        } catch (Exception e) {
            Logger.error(logTag, e.getMessage(), e);
        }

        return original;
    }
}
