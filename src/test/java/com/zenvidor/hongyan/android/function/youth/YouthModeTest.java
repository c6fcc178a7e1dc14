/*
 * Drives the app's youth-mode flows end to end through AppDriver and checks both the screens and
 * the server's records. Each test puts a logged-in account on the server, launches with start and
 * then follows each activity the app opens in turn: the guide, the password page and the
 * DelegateActivity that hosts the lock page or the tip. enterCode and lockPage are the shared
 * steps for typing a code and for reaching the lock dialog. The server's teenager flag and its
 * youth-password map show whether each change reached it.
 */
package com.zenvidor.hongyan.android.function.youth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.voicechat.service.ChatRoomService;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;

import standin.server.CoreApi;
import standin.server.StartApi;
import standin.server.Store;

/** Youth mode: the first-login tip, turning it on from the mine tab, the lock page, turning it off. */
public class YouthModeTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /**
     * With firstLogin false, the account is marked as not a first login before launch, so the
     * first-login tip stays away. With true, the flag is left as the login set it. Returns the
     * MainActivity the launch leads to.
     */
    private MainActivity start(boolean firstLogin) {
        if (!firstLogin) {
            AccountManager.getInstance().getAccountInfo().setFirstLogin(0);
        }
        driver.launch();
        return driver.follow(MainActivity.class, true);
    }

    /**
     * The decor view is the window's root, so clicks and text searches by id reach every view in
     * the page.
     */
    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * Writes the code into child 1 of the code view, which the cast takes as its EditText, then
     * presses confirm. Both turning the mode on and turning it off use this.
     */
    private static void enterCode(YouthInputPwdActivity activity, String code) {
        ((EditText) ((ViewGroup) activity.findViewById(R.id.code_view)).getChildAt(1)).setText(code);
        AppDriver.click(root(activity), R.id.btn_confirm);
    }

    /**
     * Pumps first so that the fragment tagged youth_mode is attached before it is looked up. It
     * asserts that the dialog is showing and returns its window root. Tests call it again after
     * each step rather than keep an old root.
     */
    private static View lockPage(DelegateActivity delegate) {
        AppDriver.pump(100);
        YouthModelDialog dialog = (YouthModelDialog) delegate.getSupportFragmentManager().findFragmentByTag("youth_mode");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getDialog().getWindow().getDecorView();
    }

    @Test
    public void turningItOnFromTheMineTabLocksTheAppUntilThePasswordTurnsItOff() throws Exception {
        Store.User kid = AppDriver.loggedIn(0, "Kid");
        // This tip text is set on the server now and is expected later on the password page that
        // turns the mode off.
        StartApi.config(AppDriver.server()).put("youth_wechat_tips", "Forgot it? WeChat hy-help");
        MainActivity main = start(false);
        AppDriver.tapTab(main, MainActivity.tabMine);

        AppDriver.click(root(main), R.id.rl_youth_mode);
        AppDriver.click(root(driver.follow(YouthGuideActivity.class, true)), R.id.btn_open);
        // Sets 2580 as the youth password; the same code must turn the mode off below.
        enterCode(driver.follow(YouthInputPwdActivity.class, true), "2580");

        DelegateActivity delegate = driver.follow(DelegateActivity.class, true);
        assertTrue(kid.teenager);
        assertEquals("青少年模式已开启", AppDriver.lastToast());
        // Drains the queue of every service start, keeping a ChatRoomService intent whose quit
        // extra is true. Other starts are skipped but still consumed.
        Intent stop = null;
        for (Intent started; (started = shadowOf(AppDriver.app()).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(ChatRoomService.class.getName())
                    && started.getBooleanExtra("quit", false)) {
                stop = started;
            }
        }
        assertTrue("turning it on closes the voice room", stop != null);

        AppDriver.click(lockPage(delegate), R.id.info_button);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.close_button);
        assertNull("the info dialog closes", AppDriver.dialog());
        // The lock page's password button opens YouthInputPwdActivity again, this time to turn the
        // mode off.
        AppDriver.click(lockPage(delegate), R.id.pwd_button);
        YouthInputPwdActivity off = driver.follow(YouthInputPwdActivity.class, true);
        AppDriver.await("the WeChat tip", () -> AppDriver.texts(root(off)).contains("Forgot it? WeChat hy-help"));
        enterCode(off, "2580");
        // Waits for both the server flag to clear and the lock host to finish, since the two
        // happen apart.
        AppDriver.await("youth mode off", () -> !kid.teenager && delegate.isFinishing());
        assertFalse(YouthManager.getInstance().isYouthModeOn(main));
        // Turning the mode off also removes the account's password entry on the server.
        assertNull(CoreApi.youthPasswords(AppDriver.server()).get(kid.uid));
    }

    @Test
    public void aWrongPasswordKeepsTheLockAndShowsTheServersReason() {
        Store.User kid = AppDriver.loggedIn(0, "Kid");
        // Sets the account's youth state on the server (password 1111, teenager on) and loads its
        // login JSON, so the app launches already locked.
        CoreApi.youthPasswords(AppDriver.server()).put(kid.uid, "1111");
        kid.teenager = true;
        AccountManager.getInstance().updateFromLoginResponse(kid.loginJson());
        AccountManager.getInstance().setLoginState(true);
        MainActivity main = start(false);

        DelegateActivity delegate = driver.follow(DelegateActivity.class, true);
        AppDriver.click(lockPage(delegate), R.id.pwd_button);
        YouthInputPwdActivity off = driver.follow(YouthInputPwdActivity.class, true);
        // 0123 differs from the stored 1111, so the server refuses it.
        enterCode(off, "0123");
        AppDriver.await("the refusal", () -> "密码错误".equals(AppDriver.lastToast()));

        // The refusal changes nothing: the server flag, the app's own check and the open password
        // page all stay as they were.
        assertTrue(kid.teenager);
        assertTrue(YouthManager.getInstance().isYouthModeOn(main));
        assertFalse(off.isFinishing());
        // the lock page opens anew over the password page
        lockPage(driver.follow(DelegateActivity.class, true));
    }

    @Test
    public void aFirstLoginGetsTheTipOnceAndConfirmingItLeavesTheAppFree() {
        AppDriver.loggedIn(0, "New");
        // start(true) keeps the first-login flag, which is what brings up the tip.
        start(true);

        DelegateActivity delegate = driver.follow(DelegateActivity.class, true);
        AppDriver.pump(100);
        // The tip is a dialog fragment tagged tip inside the delegate; the pump before the lookup
        // lets it attach.
        YouthTipDialog tip = (YouthTipDialog) delegate.getSupportFragmentManager().findFragmentByTag("tip");
        AppDriver.click(tip.getDialog().getWindow().getDecorView(), R.id.confirm_button);
        assertTrue(delegate.isFinishing());

        // Runs the check again by hand; a null nextStarted means no activity, the tip's host
        // included, is opened a second time.
        YouthManager.getInstance().checkYouthMode();
        assertNull("the tip is not shown again to the same user", AppDriver.nextStarted());
    }
}
