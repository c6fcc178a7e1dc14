/*
 * Full profile card with avatar, info, tags, an optional GuestOnlyModule, action bar and footer,
 * stacked in one column at 26% of the display width.
 */
package com.zenvidor.hongyan.android.function.infocard.popup;

import android.content.Context;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.module.ActionBarModule;
import com.zenvidor.hongyan.android.function.infocard.module.FooterModule;
import com.zenvidor.hongyan.android.function.infocard.module.GuestOnlyModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileAvatarModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileInfoModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileTagModule;

public class FullCardPopup extends BaseCardPopup {


    public FullCardPopup(Context context) {
        // Rows appear in the order added, since the adapter lists modules by insertion.
        super(context);
        addModule(new ProfileAvatarModule(this));
        addModule(new ProfileInfoModule(this));
        addModule(new ProfileTagModule(this));
        // GuestOnlyModule is added only when isShenhePassed() returns false, checked once at
        // construction.
        if (!AccountManager.getInstance().isShenhePassed()) {
            addModule(new GuestOnlyModule(this));
        }
        addModule(new ActionBarModule(this));
        addModule(new FooterModule(this));
    }

    @Override
    public int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, a 720 px display width gives (int)187.2 = 187.
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度的 26%
        return (int)(width * 0.26f);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
