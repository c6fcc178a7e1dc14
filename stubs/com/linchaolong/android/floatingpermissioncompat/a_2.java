// Stand-in for FloatingPermissionCompat (the overlay-permission helper, not served) under its
// shortened name, written on the platform's overlay permission API.
package com.linchaolong.android.floatingpermissioncompat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/** FloatingPermissionCompat */
public class a_2 {

    private static final a_2 instance = new a_2();

    /** get */
    public static a_2 b() {
        return instance;
    }

    /** check: whether the app may draw over other apps. */
    public boolean b(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /** apply: opens the system page that grants the overlay permission. */
    public void a(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }
}
