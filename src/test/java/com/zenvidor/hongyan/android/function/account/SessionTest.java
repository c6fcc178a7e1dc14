/*
 * Tests the account session through the app's screens with AppDriver. Each test logs in through
 * the quick-register or account login pages, then checks AccountManager, the saved preferences,
 * the IM connection and the server's Store. afterRestart imitates a new process by discarding the
 * AccountManager singleton, so the next getInstance reads the account back from preferences.
 * Routes replaced for a test are restored in finally blocks.
 */
package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.application.LoginOtherDeviceDialog;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;
import com.zenvidor.hongyan.android.function.account.login.QuickRegisterLoginActivity;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;

import io.rong.imlib.ImStandInHub;
import io.rong.imlib.RongIMClient;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;

import standin.server.AccountApi;
import standin.server.StandInServer;
import standin.server.Store;

/** The session: logout and restart, state and role across a restart, VIP flags, password reset. */
public class SessionTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    private LoginContainerActivity loginPage() {
        // tv_account_login on the quick-register page leads to the account-and-password login.
        AppDriver.click(root(AccountSteps.atQuickRegisterLogin(driver)), R.id.tv_account_login);
        return driver.follow(LoginContainerActivity.class, true);
    }

    /**
     * Ends by waiting for the main screen, so it suits only accounts whose login goes there. For
     * that reason the host test logs in by hand.
     */
    private void logIn(LoginContainerActivity login, String account, String password) {
        type(login, R.id.et_account, account);
        type(login, R.id.et_password, password);
        AppDriver.click(root(login), R.id.btn_login);
        driver.follow(MainActivity.class, true);
    }

    /** What a new process sees: the account as the stored preferences give it. */
    private static AccountManager afterRestart() throws Exception {
        // getDeclaredField depends on the field being named sInstance. A rename makes it throw
        // NoSuchFieldException, and every restart test then fails.
        Field instance = AccountManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // A null target is accepted here because the field is static.
        instance.set(null, null);
        return AccountManager.getInstance();
    }

    @Test
    public void logoutTearsDownTheSessionAndRestartsTheApp() {
        // The user is logged in before launch so the app opens on the main screen.
        AppDriver.loggedIn(0, "Leaver");
        driver.launch();
        driver.follow(MainActivity.class, true);
        AppDriver.await("the IM connection", () -> RongIMClient.getInstance().getCurrentConnectionStatus()
                == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);

        // Setting the login state to false on its own disconnects IM, clears the stored session
        // and restarts at the launch page.
        AccountManager.getInstance().setLoginState(false);

        driver.follow(LaunchPageActivity.class, true);
        assertTrue(RongIMClient.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        PreferenceHelper prefs = PreferenceHelper.getInstance(AppDriver.app());
        // The "x" and true defaults make these checks fail if the keys were removed entirely.
        // Logout writes them as empty and false.
        assertEquals("", prefs.getString("uid", "x"));
        assertEquals("", prefs.getString("tokens", "x"));
        assertFalse(prefs.getBoolean("isLogin", true));
        // With no session, the launch page moves on to the quick-register login page.
        driver.follow(QuickRegisterLoginActivity.class, true);
    }

    @Test
    public void aRefusedImTokenIsRenewedAtLoginAndALoginElsewhereIsRefusedTheReconnect() {
        Store.User user = AccountSteps.user("13800000071", "renew12", "13800000071");
        StandInServer.Endpoint login = AccountSteps.endpoint("loginwithnum");
        // The real login response is kept, but its IM token is replaced by one the IM client
        // refuses, which makes the app ask for a new token.
        AppDriver.server().route("loginwithnum", call -> ((JSONObject) login.handle(call)).put("rong_token", "im-expired"));
        try {
            logIn(loginPage(), "13800000071", "renew12");
        } finally {
            AppDriver.server().route("loginwithnum", login);
        }
        AppDriver.await("the IM connection", () -> user.uid.equals(ImStandInHub.currentUser()));
        // After renewal the app stores the server's current IM token for the user.
        assertEquals(user.rongToken(), AccountManager.getInstance().getAccountInfo().getRong_token());

        // A new server session for the same user signals a login elsewhere. The app shows
        // LoginOtherDeviceDialog and leaves IM with no current user.
        AppDriver.server().store.newSession(user);
        AppDriver.await("the dialog", () -> AppDriver.dialog() instanceof LoginOtherDeviceDialog);
        assertNull(ImStandInHub.currentUser());
    }

    @Test
    public void anImTokenRefusedThriceEndsTheLoginWithTheFailureMessage() {
        AccountSteps.user("13800000072", "renew12", "13800000072");
        StandInServer.Endpoint login = AccountSteps.endpoint("loginwithnum");
        StandInServer.Endpoint renew = AccountSteps.endpoint("rongcloudtoken");
        AppDriver.server().route("loginwithnum", call -> ((JSONObject) login.handle(call)).put("rong_token", "im-expired"));
        // The renewal endpoint also returns the refused token, so no connection attempt can
        // succeed.
        AppDriver.server().route("rongcloudtoken", call -> new JSONObject().put("token", "im-expired"));
        try {
            LoginContainerActivity page = loginPage();
            type(page, R.id.et_account, "13800000072");
            type(page, R.id.et_password, "renew12");
            AppDriver.click(root(page), R.id.btn_login);
            AppDriver.await("the failure", () -> page.getString(R.string.title_connect_im_failure).equals(AppDriver.lastToast()));
        } finally {
            AppDriver.server().route("loginwithnum", login);
            AppDriver.server().route("rongcloudtoken", renew);
        }
        // The failed login leaves IM connected as nobody.
        assertNull(ImStandInHub.currentUser());
    }

    @Test
    public void aHostStaysLoggedInAsAHostAcrossARestart() throws Exception {
        // Role 1 makes this account a host, which logs in through BeautyLoginActivity and lands on
        // BeautyMainActivity.
        Store.User host = AppDriver.server().store.addUser(1, "13900000041", "host123", "Host");
        BeautyLoginActivity.start(AccountSteps.atQuickRegisterLogin(driver));
        BeautyLoginActivity login = driver.follow(BeautyLoginActivity.class, true);
        type(login, R.id.edit_login_phone_number, "13900000041");
        type(login, R.id.edit_login_password, "host123");
        AppDriver.click(root(login), R.id.btn_login);
        driver.follow(BeautyMainActivity.class, true);

        AccountManager restarted = afterRestart();
        assertTrue(restarted.isLogin());
        // The restored manager keeps the host as not having the user role.
        assertFalse(restarted.isUserRole());
        assertEquals(host.uid, restarted.getAccountInfo().getUid());
        driver.launch();
        // Launching after the restart goes back to the host's main screen.
        driver.follow(BeautyMainActivity.class, true);
    }

    @Test
    public void theCallTokenAndCityOfALoginAreKeptAcrossARestart() throws Exception {
        Store.User user = AccountSteps.user("13800000081", "keep123", "13800000081");
        // The city is set on the server record before login so it arrives with the login response.
        user.city = "杭州";
        logIn(loginPage(), "13800000081", "keep123");

        AccountManager restarted = afterRestart();
        // The call token kept by the app is "rtm-" followed by the server's token for the user.
        assertEquals("rtm-" + user.token(), restarted.getAccountInfo().getRtm_token());
        assertEquals("杭州", restarted.getAccountInfo().getCity());
    }

    @Test
    public void vipFlagsFollowTheAccountThatLogsIn() throws Exception {
        AccountSteps.user("13800000051", "buyer12", "13800000051");
        Store.User vip = AccountSteps.user("13800000052", "vip1234", "13800000052");
        // svip set on the server makes the second account a VIP from its login response alone.
        vip.svip = 1;
        logIn(loginPage(), "13800000051", "buyer12");
        assertFalse(AccountManager.getInstance().getAccountInfo().isVip());
        // notifyPurchaseSuccess marks the current account as VIP and purchased on the device only.
        AccountManager.getInstance().notifyPurchaseSuccess();
        assertTrue(AccountManager.getInstance().getAccountInfo().isVip() && AccountManager.getInstance().isPurchasedVip());
        AccountManager restarted = afterRestart();
        // The local purchase flag survives the restart.
        assertTrue(restarted.getAccountInfo().isVip() && restarted.isVipPurchasedLocally());

        LoginContainerActivity.start(AppDriver.app());
        logIn(driver.follow(LoginContainerActivity.class, true), "13800000052", "vip1234");
        assertTrue(AccountManager.getInstance().getAccountInfo().isVip() && AccountManager.getInstance().isPurchasedVip());

        // The purchase above never reached the server, so the next login of its account drops it.
        LoginContainerActivity.start(AppDriver.app());
        logIn(driver.follow(LoginContainerActivity.class, true), "13800000051", "buyer12");
        assertFalse(AccountManager.getInstance().getAccountInfo().isVip());
        assertFalse(AccountManager.getInstance().isPurchasedVip() || AccountManager.getInstance().isVipPurchasedLocally());
    }

    @Test
    public void aPasswordResetRestartsTheAppAndTheNewPasswordLogsIn() {
        Store.User user = AccountSteps.user("13800000061", "old1234", "13800000061");
        AppDriver.click(root(loginPage()), R.id.btn_forget_password);
        FindPasswordActivity reset = driver.follow(FindPasswordActivity.class, true);
        type(reset, R.id.edit_find_phone_number, "13800000061");
        AppDriver.click(root(reset), R.id.btn_find_code);
        type(reset, R.id.edit_find_code, AccountSteps.smsCode("13800000061"));
        type(reset, R.id.edit_reset_password, "new1234");
        type(reset, R.id.edit_reset_password_again, "new12345");
        AppDriver.click(root(reset), R.id.btnFinish);
        // Mismatched passwords are caught on the device: the toast is shown and no activity is
        // started.
        assertEquals(reset.getString(R.string.error_text_password_not_same), AppDriver.lastToast());
        assertNull(AppDriver.nextStarted());

        type(reset, R.id.edit_reset_password_again, "new1234");
        AppDriver.click(root(reset), R.id.btnFinish);
        // A successful reset restarts at the launch page, and the server now holds the MD5 of the
        // new password.
        driver.follow(LaunchPageActivity.class, true);
        assertEquals(reset.getString(R.string.str_new_password_set_success), AppDriver.lastToast());
        assertEquals(CryptoUtils.md5("new1234"), AccountApi.passwordHash(user));

        QuickRegisterLoginActivity quick = driver.follow(QuickRegisterLoginActivity.class, true);
        ((android.widget.CheckBox) quick.findViewById(R.id.cbPrivacy)).setChecked(true);
        AppDriver.click(root(quick), R.id.tv_account_login);
        logIn(driver.follow(LoginContainerActivity.class, true), "13800000061", "new1234");
    }
}
