/*
 * Converts any object to text, giving an empty string for null.
 */
package com.zenvidor.hongyan.android.utils;

public class StringUtils {
    /**
     * 安全的将对象转换为字符串，若对象为null，则返回""
     */
    public static String toStringOrEmpty(Object object) {
        return object != null ? object.toString() : "";
    }
}
