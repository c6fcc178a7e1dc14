/*
 * Signs in with a password on the login pages reached from the first login page, using accounts
 * created on the test server. loginPage() launches the app as a new user and taps account login;
 * each test then types credentials and follows the page it expects next. The tests check which
 * page opens with and without a bound phone, how the saved accounts in PreferenceHelper fill and
 * empty the popup, and that the sixth wrong password shows the find-password panel.
 */
package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.login.LoginV3Activity;
import com.zenvidor.hongyan.android.function.account.password.FindPasswordActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterV3Activity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import android.content.Intent;

import org.junit.Test;

import standin.server.Store;

/** Password login on the login pages, their saved accounts and the repeated-failure recovery. */
public class PasswordLoginTest extends AppTest {
    /**
     * One driver per test instance, shared with loginPage() so follow() finds the pages this test
     * opened.
     */
    private final AppDriver driver = new AppDriver();

    private LoginContainerActivity loginPage() {
        // Goes through the full launch path, agreeing to privacy and ticking the box, before
        // tapping tv_account_login.
        AppDriver.click(root(AccountSteps.atQuickRegisterLogin(driver)), R.id.tv_account_login);
        return driver.follow(LoginContainerActivity.class, true);
    }

    @Test
    public void accountLoginFromTheStartReachesTheMainScreen() {
        Store.User user = AccountSteps.user("lily", "pass123", "13800000001");
        LoginContainerActivity login = loginPage();
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "pass123");
        AppDriver.click(root(login), R.id.btn_login);

        driver.follow(MainActivity.class, true);
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(user.uid, AccountManager.getInstance().getAccountInfo().getUid());
        // A successful login saves the account: the first saved entry maps the typed account, here
        // the phone number, to its password.
        assertEquals("pass123", PreferenceHelper.getInstance(login).getAccountList().get(0).get("13800000001"));
    }

    @Test
    public void anAccountWithoutABoundPhoneIsSentToBindOne() {
        Store.User user = AccountSteps.user("nophone", "pass123", null);
        LoginContainerActivity login = loginPage();
        type(login, R.id.et_account, "nophone");
        type(login, R.id.et_password, "pass123");
        AppDriver.click(root(login), R.id.btn_login);

        driver.follow(BindPhoneActivity.class, true);
        assertEquals(user.uid, AccountManager.getInstance().getAccountInfo().getUid());
        // Without a phone, the account info is filled in but isLogin() stays false until a phone
        // is bound on BindPhoneActivity.
        assertFalse(AccountManager.getInstance().isLogin());
    }

    @Test
    public void savedAccountsPopupFillsTheFormAndRemovingTheLastHidesIt() {
        PreferenceHelper.getInstance(AppDriver.app()).addAccount("13800000002", "second2");
        PreferenceHelper.getInstance(AppDriver.app()).addAccount("13800000003", "third33");
        LoginContainerActivity login = loginPage();
        // The form opens filled with 13800000003, the account saved last.
        assertEquals("13800000003", ((EditText) login.findViewById(R.id.et_account)).getText().toString());

        AppDriver.click(root(login), R.id.show_account_fl);
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.user_login_rv);
        // The popup content is outside any activity window, so it is laid out by hand; without
        // this the RecyclerView would have no child rows to count or click.
        AccountSteps.layout(popup.getContentView());
        assertEquals(2, list.getChildCount());
        // Row 1 holds the account saved first, 13800000002; tapping it fills both fields and
        // closes the popup.
        list.getChildAt(1).findViewById(R.id.content_ll).performClick();
        assertEquals("13800000002", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals("second2", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
        assertFalse(popup.isShowing());

        AppDriver.click(root(login), R.id.show_account_fl);
        popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        list = popup.getContentView().findViewById(R.id.user_login_rv);
        // Clears row 0 twice, laying out again before each tap because removing an account
        // rebuilds the rows.
        for (int left = 2; left > 0; left--) {
            AccountSteps.layout(popup.getContentView());
            list.getChildAt(0).findViewById(R.id.iv_clear_account).performClick();
        }
        assertTrue(PreferenceHelper.getInstance(login).getAccountList().isEmpty());
        // Once no saved account is left, the popup toggle is hidden and the popup is closed.
        assertEquals(View.GONE, login.findViewById(R.id.show_account_fl).getVisibility());
        assertFalse(popup.isShowing());
    }

    @Test
    public void afterFiveFailuresTheNextTryOffersPasswordRecovery() {
        AccountSteps.user("13800000004", "right12", "13800000004");
        QRegisterV3Activity register = (QRegisterV3Activity) driver.open(new Intent(AppDriver.app(), QRegisterV3Activity.class));
        // Calls the click handler directly with a null view instead of tapping a button.
        register.toAccountLogin(null);
        LoginV3Activity login = driver.follow(LoginV3Activity.class, true);
        type(login, R.id.etAccount, "13800000004");
        type(login, R.id.etPassword, "wrong12");
        for (int i = 0; i < 5; i++) {
            AppDriver.click(root(login), R.id.btnLogin);
            // Waits until btnLogin is enabled again, which marks the end of each failed attempt
            // before its toast is checked.
            AppDriver.await("a failed login", () -> login.findViewById(R.id.btnLogin).isEnabled());
            assertEquals("账号或密码错误", AppDriver.lastToast());
        }
        // Five failures alone do not show the recovery panel.
        assertEquals(View.GONE, login.findViewById(R.id.layout_wrong_dialog).getVisibility());

        AppDriver.click(root(login), R.id.btnLogin);
        // The sixth tap shows the panel at once, with no wait for a server reply.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_wrong_dialog).getVisibility());
        AppDriver.click(root(login), R.id.btn_dialog_find_password);
        driver.follow(FindPasswordActivity.class, true);

        // Back on the same login page after FindPasswordActivity opens, the correct password still
        // signs in, so the panel does not block a later login.
        type(login, R.id.etPassword, "right12");
        AppDriver.click(root(login), R.id.btnLogin);
        driver.follow(MainActivity.class, true);
    }
}
