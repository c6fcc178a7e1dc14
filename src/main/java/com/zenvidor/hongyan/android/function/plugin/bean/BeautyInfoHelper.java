/*
 * A call to applyBeautyInfo returns at once, leaving the bean unchanged.
 */
package com.zenvidor.hongyan.android.function.plugin.bean;

public class BeautyInfoHelper {
    public static void applyBeautyInfo(BeautyVoiceOrVideoInfoBean bean) {
    }
}
