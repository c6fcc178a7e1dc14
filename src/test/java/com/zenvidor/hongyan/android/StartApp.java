package com.zenvidor.hongyan.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.Store;

/**
 * The start command (see README): starts the stand-in server, then the app from its manifest
 * under Robolectric, and prints each screen and dialog that opens with its visible texts. It
 * agrees to the privacy dialog and grants permissions as a user would. With -Dstart.as=user or
 * -Dstart.as=host it first makes that account on the stand-in server and starts logged in.
 * Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @BeforeClass
    public static void startServer() {
        System.out.println("stand-in server: " + AppDriver.server().base());
    }

    @Test
    public void run() {
        String as = System.getProperty("start.as", "");
        if (!as.isEmpty()) {
            Store.User user = AppDriver.loggedIn("host".equals(as) ? 1 : 0, "Start " + as);
            System.out.println("logged in as " + as + " " + user.uid + " (" + user.account + " / " + user.password + ")");
        }
        AppDriver driver = new AppDriver();
        Activity current = driver.launch();
        show(current);
        Dialog shownDialog = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < Long.getLong("start.wait", 8000)) {
            AppDriver.pump(200);
            Dialog dialog = AppDriver.dialog();
            if (dialog != null && dialog != shownDialog) {
                shownDialog = dialog;
                System.out.println("== dialog " + dialog.getClass().getSimpleName() + ": "
                        + AppDriver.texts(dialog.getWindow().getDecorView()));
                if (dialog instanceof PrivacyDialog) {
                    System.out.println("   (agreeing)");
                    AppDriver.click(dialog.getWindow().getDecorView(), R.id.tvAgree);
                    AppDriver.click(dialog.getWindow().getDecorView(), R.id.tvPositive);
                }
                quietSince = System.currentTimeMillis();
            }
            Intent next = AppDriver.nextStarted();
            if (next != null) {
                current = driver.open(next);
                if (current instanceof PermissionUtils.PermissionActivity) {
                    System.out.println("== permission request (granting)");
                    AppDriver.answerPermissions(current, true);
                } else {
                    AppDriver.pump(1500);
                    show(current);
                }
                quietSince = System.currentTimeMillis();
            }
        }
        System.out.println("== nothing more opened; the app rests on " + current.getClass().getSimpleName());
    }

    private static void show(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName() + ": "
                + AppDriver.texts(activity.getWindow().getDecorView()));
    }
}
