package com.zenvidor.hongyan.android.utils;

import com.zenvidor.hongyan.android.log.Logger;
/**
 * The log helpers of {@link Logger} under the name some classes use.
 */
public class LogUtils extends Logger {
}
