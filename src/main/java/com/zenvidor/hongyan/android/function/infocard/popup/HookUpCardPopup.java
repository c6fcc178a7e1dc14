/*
 * Profile card with avatar, info, HookUpModule, tags, optional GuestOnlyModule, action bar and
 * footer rows, in one column at 26% of the display width.
 */
package com.zenvidor.hongyan.android.function.infocard.popup;

import android.content.Context;
import android.view.WindowManager;

import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.infocard.BaseCardPopup;
import com.zenvidor.hongyan.android.function.infocard.module.ActionBarModule;
import com.zenvidor.hongyan.android.function.infocard.module.FooterModule;
import com.zenvidor.hongyan.android.function.infocard.module.GuestOnlyModule;
import com.zenvidor.hongyan.android.function.infocard.module.HookUpModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileAvatarModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileInfoModule;
import com.zenvidor.hongyan.android.function.infocard.module.ProfileTagModule;

public class HookUpCardPopup extends BaseCardPopup {


    public HookUpCardPopup(Context context) {
        super(context);

        // The order added is the display order, so HookUpModule sits between the info and tag
        // rows.
        addModule(new ProfileAvatarModule(this));
        addModule(new ProfileInfoModule(this));
        addModule(new HookUpModule(this));
        addModule(new ProfileTagModule(this));
        // Evaluated once at construction, so a later change in the account state does not add or
        // remove the row.
        if (!AccountManager.getInstance().isShenhePassed()) {
            addModule(new GuestOnlyModule(this));
        }
        addModule(new ActionBarModule(this));
        addModule(new FooterModule(this));
    }

    @Override
    public int getPopupWidth() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // For example, 1440 px gives (int)374.4 = 374.
        int width = wm.getDefaultDisplay().getWidth();
        // 屏幕宽度的 26%
        return (int)(width * 0.26f);
    }

    @Override
    public int getSpanCount() {
        return 1;
    }
}
