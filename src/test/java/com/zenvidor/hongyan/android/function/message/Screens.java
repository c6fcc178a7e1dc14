package com.zenvidor.hongyan.android.function.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.zenvidor.hongyan.android.testing.AppDriver;

/**
 * Opens the screens the app starts, also those it starts by an implicit intent (the chat screen's
 * rong://.../conversation/private?targetId=.. link), resolved through the manifest's filters.
 */
final class Screens {
    private Screens() {
    }

    /** The next started activity, resolved; null when none was started. */
    static Intent next() {
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        if (next != null && next.getComponent() == null) {
            ResolveInfo info = AppDriver.app().getPackageManager().resolveActivity(next, 0);
            if (info != null) {
                next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return next;
    }

    /** Opens each started activity until one of the wanted type is open. */
    static <T extends Activity> T follow(AppDriver driver, Class<T> wanted) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            AppDriver.pump(20);
            Intent next = next();
            if (next != null && next.getComponent() != null) {
                Activity activity = driver.open(next);
                if (wanted.isInstance(activity)) {
                    return wanted.cast(activity);
                }
            }
        }
        throw new AssertionError("no " + wanted.getSimpleName() + " was started");
    }

    /** The class names of the activities started since the last call, resolved. */
    static java.util.List<String> started() {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent next = next(); next != null; next = next()) {
            names.add(next.getComponent() == null ? String.valueOf(next) : next.getComponent().getClassName());
        }
        return names;
    }
}
