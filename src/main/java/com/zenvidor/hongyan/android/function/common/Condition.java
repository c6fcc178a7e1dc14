/*
 * A yes-or-no check, and implementers report through isValid whether it currently holds.
 */
package com.zenvidor.hongyan.android.function.common;

public interface Condition {
    boolean isValid();
}
