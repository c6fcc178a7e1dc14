// Stand-in for the app's native key store (a JNI library, not served). It holds the stand-in
// keys that the stand-in API server uses too: "AESKEY" (the AES key of the quick-chat "c"
// reply) is "standin-aes-key1" (16 ASCII bytes). Other names have no key (null).
package com.jni;

import java.util.HashMap;
import java.util.Map;

public class KeyStoreJni {

    private static final KeyStoreJni instance = new KeyStoreJni();
    private final Map<String, String> keys = new HashMap<>();

    private KeyStoreJni() {
        keys.put("AESKEY", "standin-aes-key1");
    }

    /** getInstance */
    public static KeyStoreJni a() {
        return instance;
    }

    /** getKey */
    public String a(String name) {
        return keys.get(name);
    }
}
