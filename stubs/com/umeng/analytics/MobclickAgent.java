// Stand-in for the Umeng analytics SDK (not rebuilt): records nothing and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/** Page and event statistics; the stand-in ignores them. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}
