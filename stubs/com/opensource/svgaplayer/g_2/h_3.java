// Stand-in for the SVGA player's shared file cache (com.opensource.svgaplayer, not served):
// b() is the shared cache, a(context) prepares it. The stand-in keeps no files, so it only
// remembers the application context.
package com.opensource.svgaplayer.g_2;

import android.content.Context;

public class h_3 {

    private static final h_3 SHARED = new h_3();
    private Context context;

    public static h_3 b() {
        return SHARED;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
    }
}
