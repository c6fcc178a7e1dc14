package com.zenvidor.hongyan.android.utils;

/**
 * The static image helpers of {@link ImageLoader} under the name some screens use.
 */
public class ImageDisplayUtils extends ImageLoader {
}
