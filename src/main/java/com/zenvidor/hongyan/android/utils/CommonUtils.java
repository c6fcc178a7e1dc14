package com.zenvidor.hongyan.android.utils;

/**
 * The helpers of {@link ImageCropper} (toasts, input checks) under the name some screens use.
 */
public class CommonUtils extends ImageCropper {
}
