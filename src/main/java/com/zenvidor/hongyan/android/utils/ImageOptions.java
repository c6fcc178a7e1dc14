package com.zenvidor.hongyan.android.utils;

/**
 * The display options of {@link ImageOptionsUtils} under the name some screens use.
 */
public class ImageOptions extends ImageOptionsUtils {
}
