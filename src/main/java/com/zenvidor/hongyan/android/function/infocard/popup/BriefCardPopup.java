/*
 * Smallest card: a single QuickActionModule row, one column wide, at 26% of the display width.
 */
package com.zenvidor.hongyan.android.function.infocard.popup;

import android.content.Context;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.module.QuickActionModule;

public class BriefCardPopup extends BaseCardPopup{


    public BriefCardPopup(Context context) {
        super(context);

        addModule(new QuickActionModule(this));
    }

    @Override
    public int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, a 1080 px wide display gives (int)280.8 = 280.
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度的 26%
        return (int)(width * 0.26f);
    }

    @Override
    public int getSpanCount() {
        // One column, so the modules stack vertically.
        return 1;
    }
}
