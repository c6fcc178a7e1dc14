/*
 * Static helpers keyed on YouthManager.YouthStateListener; the final class keeps no state or
 * listener list of its own.
 */
package com.zenvidor.hongyan.android.function.youth;

public final class YouthListenerUtils {
  public static void addYouthListener(YouthManager.YouthStateListener l) {
  }

  public static void removeYouthListener(YouthManager.YouthStateListener l) {
  }

  public static void notifyYouthListener(YouthManager.YouthStateListener l) {
  }
}
