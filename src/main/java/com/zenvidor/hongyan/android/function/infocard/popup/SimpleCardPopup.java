/*
 * Compact profile card with just an info row and a footer row, one column wide at 26% of the
 * display width.
 */
package com.zenvidor.hongyan.android.function.infocard.popup;

import android.content.Context;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.module.FooterModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileInfoModule;

public class SimpleCardPopup extends BaseCardPopup {


    public SimpleCardPopup(Context context) {
        super(context);
        // Info comes first and footer second, since the adapter shows rows in insertion order.
        addModule(new ProfileInfoModule(this));
        addModule(new FooterModule(this));
    }

    @Override
    public int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, 1080 px gives (int)280.8 = 280.
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度的 26%
        return (int)(width * 0.26f);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
