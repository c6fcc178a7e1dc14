package com.zenvidor.hongyan.android.function.quickchat;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;

/** Reaching the quick-chat tab and its pages as a user does. */
final class QuickChatScreens {
    private QuickChatScreens() {
    }

    /** Starts the app logged in and taps the quick-chat tab. */
    static QuickChatFragment openTab(AppDriver driver) {
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        AppDriver.tapTab(main, MainActivity.tabQiuliao);
        return find(main.getSupportFragmentManager().getFragments(), QuickChatFragment.class);
    }

    /** Taps the title of an inner page (0 beg chat, 1 rob chat) and returns that page. */
    static <T extends Fragment> T page(QuickChatFragment tab, int index, Class<T> type) {
        ViewGroup titles = (ViewGroup) ((ViewGroup) tab.getView().findViewById(R.id.pstsQuickChat)).getChildAt(0);
        titles.getChildAt(index).performClick();
        AppDriver.pump(300);
        return find(tab.getChildFragmentManager().getFragments(), type);
    }

    static <T> T find(java.util.List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
