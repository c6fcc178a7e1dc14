// Stand-in for the IM SDK's image viewer helpers (io.rong.subscaleview.Utils): screen size only.
package io.rong.subscaleview;

import android.content.Context;

public class Utils {
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
