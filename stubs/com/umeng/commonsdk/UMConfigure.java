// Stand-in for the Umeng analytics SDK (not rebuilt): records nothing and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

/** SDK set-up; the stand-in keeps no state. */
public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }
}
