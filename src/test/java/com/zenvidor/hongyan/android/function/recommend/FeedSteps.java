package com.zenvidor.hongyan.android.function.recommend;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.testing.AppDriver;

import java.util.Arrays;

import standin.server.Store;

/** Steps the feed tests share: hosts on the stand-in server, and finding what a screen shows. */
public final class FeedSteps {
    private FeedSteps() {
    }

    /** Hides the hosts earlier tests made (banned hosts are in no list), so a test sees only its own. */
    public static void noOtherHosts() {
        for (Store.User host : AppDriver.server().store.users(1)) {
            host.banned = true;
        }
    }

    /** A host account with a profile. */
    public static Store.User host(String nickname, String intro, String... photos) {
        Store.User host = AppDriver.server().store.addUser(1, "h" + System.nanoTime(), "secret1", nickname);
        host.birthday = "2000-01-01";
        host.extra.put("intro", intro);
        host.extra.put("photos", Arrays.asList(photos));
        return host;
    }

    /** The first fragment of the type in the activity, its pages and their pages. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            T inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The visible view under root showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing this text (or its clickable parent). */
    public static void clickText(View root, String text) {
        View view = withText(root, text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text + " in " + AppDriver.texts(root));
        }
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppDriver.pump(20);
    }
}
