/*
 * Turns cached entry bytes back into text, decoding them as UTF-8.
 */
package com.zenvidor.hongyan.android.utils.diskcache.codec;

import java.nio.charset.StandardCharsets;

/**
 * Cached bytes as text (UTF-8).
 */
public class ByteStringCodec {

    public static String decode(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
