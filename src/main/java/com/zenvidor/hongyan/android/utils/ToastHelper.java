package com.zenvidor.hongyan.android.utils;

/**
 * The toasts of {@link ToastUtils} under the name some screens use.
 */
public class ToastHelper extends ToastUtils {
}
