package com.zenvidor.hongyan.android.utils.cipher;

import com.zenvidor.hongyan.android.utils.crypto.codec.CryptoUtil;

import java.nio.charset.StandardCharsets;

/**
 * Cipher of the compressed request form: parameters go as r=encrypt(query string) and the reply
 * comes back encrypted the same way.
 * Scheme: the {@link CryptoUtil} scheme (AES/ECB/PKCS5Padding, key MD5 of the key text, Base64
 * text) with the key text "BYTE_CIPHER_KEY_PLACEHOLDER"; input and output are the UTF-8 bytes of
 * the plain and Base64 texts.
 */
public class ByteCipher {

    private static final String KEY = "BYTE_CIPHER_KEY_PLACEHOLDER";
    private static final ByteCipher instance = new ByteCipher();

    public static ByteCipher getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] data) {
        return CryptoUtil.encrypt(new String(data, StandardCharsets.UTF_8), KEY).getBytes(StandardCharsets.UTF_8);
    }

    public byte[] decrypt(byte[] data) throws Exception {
        return CryptoUtil.decrypt(new String(data, StandardCharsets.UTF_8), KEY).getBytes(StandardCharsets.UTF_8);
    }
}
