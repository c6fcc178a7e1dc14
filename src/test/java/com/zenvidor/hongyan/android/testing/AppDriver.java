package com.zenvidor.hongyan.android.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.Store;

/**
 * Drives the app under Robolectric the way a user would: starts the stand-in server, opens
 * activities from the intents the app starts, answers permission requests, and reads what a
 * screen shows.
 */
public final class AppDriver {
    /** What the drivers of the running test opened, oldest first. */
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** The stand-in server, started once per JVM; call it before the app makes any request. */
    public static StandInServer server() {
        return StandInServer.start(0);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets about the given time pass: network replies arrive and the main looper runs what falls
     * due, its clock moving on with the real one.
     */
    public static void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pumps until the condition holds; fails after thirty seconds. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            pump(20);
        }
    }

    /** Makes an account on the stand-in server and stores it in the app as a past login would. */
    public static Store.User loggedIn(int role, String nickname) {
        Store.User user = server().store.addUser(role, "acc" + System.nanoTime(), "secret1", nickname);
        agreePrivacy();
        if (role == 1) {
            AccountManager.getInstance().updateFromBeautyResponse(user.loginJson());
        } else {
            AccountManager.getInstance().updateFromLoginResponse(user.loginJson());
        }
        AccountManager.getInstance().setLoginState(true);
        return user;
    }

    /** Stores the privacy agreement as the privacy dialog's agree button does, without its dialog. */
    public static void agreePrivacy() {
        com.zenvidor.hongyan.android.view.PrivacyDialog.saveAgreement(true, false);
    }

    /** Opens the launcher activity with the launcher intent. */
    public Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), LaunchPageActivity.class);
        return open(intent);
    }

    /** Launches the logged-in app to its main screen and waits for its IM connection. */
    public com.zenvidor.hongyan.android.activity.MainActivity launchConnected() {
        launch();
        com.zenvidor.hongyan.android.activity.MainActivity main =
                follow(com.zenvidor.hongyan.android.activity.MainActivity.class, true);
        await("IM connected", () -> io.rong.imlib.ImStandInHub.currentUser() != null);
        return main;
    }

    /** Creates, starts and resumes the activity an intent names. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            opened.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The controller an activity was opened with, to pause, stop or destroy it as Android would. */
    public ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> controller : opened) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not opened by the driver: " + activity);
    }

    /** Destroys what the drivers opened, newest first (after each test, see AppTest). */
    static void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = opened.get(i);
            if (!controller.get().isDestroyed()) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // an activity that finished itself may refuse a lifecycle step; it is gone either way
                }
            }
        }
        opened.clear();
    }

    /**
     * The next activity of this app that the app asked to start, or null; an implicit intent is
     * resolved through the manifest's intent filters (others, e.g. the system's, are skipped).
     */
    public static Intent nextStarted() {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) {
                return next;
            }
            android.content.pm.ResolveInfo info = app().getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo != null && app().getPackageName().equals(info.activityInfo.packageName)) {
                return next.setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        return null;
    }

    /**
     * Opens each activity the app starts, until one of the wanted type is open; permission
     * requests on the way are answered (granted when {@code grant}).
     */
    public <T extends Activity> T follow(Class<T> wanted, boolean grant) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            pump(20);
            Intent next = nextStarted();
            if (next == null) {
                continue;
            }
            Activity activity = open(next);
            if (activity instanceof PermissionUtils.PermissionActivity) {
                answerPermissions(activity, grant);
            }
            if (wanted.isInstance(activity)) {
                return wanted.cast(activity);
            }
        }
        throw new AssertionError("no " + wanted.getSimpleName() + " was started");
    }

    /** Answers the permissions the activity asked for as the user would. */
    public static void answerPermissions(Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = null;
        for (int i = 0; i < 50 && request == null; i++) {
            pump(20);
            request = shadowOf(activity).getLastRequestedPermission();
        }
        if (request == null) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        pump(50);
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps a tab of MainActivity or BeautyMainActivity (their tab host has the id tabhost), as a user
     * does, and returns the tab host.
     */
    public static android.widget.TabHost tapTab(Activity main, int index) {
        android.widget.TabHost host = main.findViewById(com.zenvidor.hongyan.android.R.id.tabhost);
        host.getTabWidget().getChildAt(index).performClick();
        pump(300);
        return host;
    }

    /** Clicks the view with that id under a root. */
    public static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + root.getResources().getResourceEntryName(id));
        }
        view.performClick();
        pump(20);
    }
}
