/*
 * Stores the milliseconds since a start time in a shared static field; for example, a start 250 ms
 * ago gives 250.
 */
package com.zenvidor.hongyan.android.common;

public class Timing {
    public static long elapsedMillis;

    public static void recordElapsed(long start) {
        elapsedMillis = System.currentTimeMillis() - start;
    }
}
