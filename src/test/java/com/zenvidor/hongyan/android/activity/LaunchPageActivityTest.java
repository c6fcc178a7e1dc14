/*
 * Drives the app's start through AppDriver. It covers the privacy dialog and then the page that
 * follows for a new user, a logged-in user, a host, and an account whose config request fails.
 * Each test calls driver.launch() and then driver.follow to reach the next activity the app
 * starts. The last test clears PermissionUtils' static instance by reflection so the permission
 * screen starts with no pending request.
 */
package com.zenvidor.hongyan.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.application.sfApplication;
import com.zenvidor.hongyan.android.function.account.LoginContainerActivity;
import com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.permission.PermissionUtils;
import com.zenvidor.hongyan.android.view.PrivacyDialog;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.ApiError;
import standin.server.StartApi;

/** The start: privacy dialog, shared config, then the login pages or the main screen. */
public class LaunchPageActivityTest extends AppTest {
    /**
     * Each test gets its own driver, which launches the app and follows the activities it starts.
     */
    private final AppDriver driver = new AppDriver();

    /** Taps a view with a finger's touches, which a disabled view takes without acting. */
    private static void tap(View view) {
        // The down and up events land at (1,1), 10 ms apart. The pump afterwards lets a click
        // posted by the view run before the caller checks the result.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.pump(20);
    }

    @Test
    public void firstLaunchAsksForPrivacyConsentAndAgreeingLeadsANewUserToRegistration() {
        driver.launch();
        Dialog dialog = AppDriver.dialog();
        assertTrue(dialog instanceof PrivacyDialog);
        View decor = dialog.getWindow().getDecorView();
        // This tap happens before the agree box is ticked. It leaves the dialog open and stores no
        // consent, which shows the positive button needs tvAgree first.
        tap(decor.findViewById(R.id.tvPositive));
        assertTrue(dialog.isShowing());
        assertFalse(sfApplication.getInstance().isProtocolAgreed());

        // Ticking tvAgree and tapping again is what stores the consent and moves on to
        // registration.
        AppDriver.click(decor, R.id.tvAgree);
        tap(decor.findViewById(R.id.tvPositive));

        driver.follow(QuickRegisterLoginActivity.class, true);
        assertTrue(sfApplication.getInstance().isProtocolAgreed());
    }

    @Test
    public void decliningPrivacyStoresNoConsentAndStillOpensRegistration() {
        driver.launch();
        // tvNegative dismisses without consent, yet the start still continues to the same
        // registration page.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvNegative);

        driver.follow(QuickRegisterLoginActivity.class, true);
        assertFalse(sfApplication.getInstance().isProtocolAgreed());
    }

    @Test
    public void aLoggedInUserReachesTheMainScreenWithItsTabs() {
        // As in StartApp, loggedIn's first argument is 0 for a user and 1 for a host.
        AppDriver.loggedIn(0, "Tester");
        driver.launch();

        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.pump(200);
        // The tab widget must show all five user tabs, and the recommend tab must be the one
        // selected.
        assertTrue(AppDriver.texts(main.tabHost.getTabWidget())
                .containsAll(Arrays.asList("推荐", "语音聊天", "求聊", "消息", "我的")));
        assertEquals(MainActivity.tabRecommend, main.tabHost.getCurrentTab());
    }

    @Test
    public void aLoggedInHostReachesTheHostMainScreen() {
        AppDriver.loggedIn(1, "Host");
        driver.launch();

        BeautyMainActivity main = driver.follow(BeautyMainActivity.class, true);
        AppDriver.pump(200);
        assertTrue(AppDriver.texts(main.tabHost.getTabWidget()).contains("消息"));
    }

    @Test
    public void whenTheConfigCannotBeLoadedAKnownAccountGoesToTheLoginPage() {
        AppDriver.loggedIn(0, "Tester");
        // The config route is made to fail with a 500. The finally block puts the normal route
        // back because the server is shared with later tests.
        AppDriver.server().route("app/coqq", call -> {
            throw new ApiError(500, "config down");
        });
        try {
            driver.launch();
            driver.follow(LoginContainerActivity.class, true);
        } finally {
            AppDriver.server().route("app/coqq", call -> StartApi.config(AppDriver.server()));
        }
    }

    @Test
    public void aPermissionScreenRestoredInANewProcessClosesWithoutAsking() throws Exception {
        // The static instance is cleared by reflection so no request is pending when the activity
        // is built.
        java.lang.reflect.Field request = PermissionUtils.class.getDeclaredField("instance");
        request.setAccessible(true);
        request.set(null, null); // the process that asked is gone
        PermissionUtils.PermissionActivity screen = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class).setup().get();
        // setup() alone runs the activity's creation, and with no pending request the screen
        // finishes itself without showing a prompt.
        assertTrue(screen.isFinishing());
    }
}
