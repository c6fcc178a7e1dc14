/*
 * Single-method callback that reports whether an operation succeeded.
 */
package com.zenvidor.hongyan.android.mqtt;

public interface BooleanResultCallback {

    void onResult(boolean success);
}
