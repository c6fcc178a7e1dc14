package com.zenvidor.hongyan.android.log;


/**
 * The log helpers of {@link Logger} under the name some classes use.
 */
public class LogUtils extends Logger {
}
