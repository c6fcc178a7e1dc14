package com.zenvidor.hongyan.android.utils.crypto.codec;

import java.util.Base64;

/**
 * Bytes as text for request parameters.
 * Scheme: standard Base64 (RFC 4648, with padding, no line breaks).
 */
public class ByteEncoder {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
