/*
 * Single QuickActionModule row in one column at 26% of the display width; its content matches
 * BriefCardPopup.
 */
package com.zenvidor.hongyan.android.function.infocard.popup;

import android.content.Context;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.module.QuickActionModule;

public class MinimalCardPopup extends BaseCardPopup{


    public MinimalCardPopup(Context context) {
        super(context);
        // The only row; build() must still be called to hand it to the adapter.
        addModule(new QuickActionModule(this));
    }

    @Override
    public int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, 1080 px gives 280.
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度的 26%
        return (int)(width * 0.26f);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
