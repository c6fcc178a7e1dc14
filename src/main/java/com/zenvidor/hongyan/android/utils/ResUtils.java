package com.zenvidor.hongyan.android.utils;

/**
 * The resource lookups of {@link ResourceUtils} under the name some screens use.
 */
public class ResUtils extends ResourceUtils {
}
