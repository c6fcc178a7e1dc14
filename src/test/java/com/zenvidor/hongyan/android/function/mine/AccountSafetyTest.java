/*
 * Walks through account safety from the mine tab's settings: binding a phone with an SMS code,
 * changing the password and unregistering. openAccountSafety reaches the screen through
 * MineTabTest.openMineTab, while openPasswordEditor launches as the logged-in role 1 user through
 * BeautyMainActivity; both expect the login to be set up first. Results are checked on the
 * server's store through AccountApi, which exposes issued SMS codes and password hashes, and in
 * the app through toasts and AccountManager.
 */
package com.zenvidor.hongyan.android.function.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.LaunchPageActivity;
import com.zenvidor.hongyan.android.function.account.AccountManager;
import com.zenvidor.hongyan.android.function.mine.setting.SettingActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.AccountSafeActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.EditPasswodActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.UnregisterAccountActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;
import com.zenvidor.hongyan.android.view.CommonDialog2;

import org.junit.Test;

import standin.server.AccountApi;
import standin.server.Store;

/** Account safety from the settings: phone binding, password change, unregistering. */
public class AccountSafetyTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    private AccountSafeActivity openAccountSafety() {
        MineFragment mine = MineTabTest.openMineTab(driver);
        mine.getView().findViewById(R.id.rlSettings).performClick();
        SettingActivity settings = driver.follow(SettingActivity.class, true);
        MineFlows.tap(settings, R.id.ly_account);
        AccountSafeActivity safety = driver.follow(AccountSafeActivity.class, true);
        AppDriver.pump(300);
        return safety;
    }

    @Test
    public void aPhoneIsBoundWithItsSmsCodeAndAPassword() {
        Store.User me = AppDriver.loggedIn(0, "Binder");
        AccountSafeActivity safety = openAccountSafety();
        TextView bindButton = safety.findViewById(R.id.tv_bindPhone);
        // Before binding, the bind button is enabled; after a successful binding it shows the
        // bound label and is disabled.
        assertTrue(bindButton.isEnabled());

        bindButton.performClick();
        BindPhoneActivity bind = driver.follow(BindPhoneActivity.class, true);
        MineFlows.type(bind, R.id.et_mobile, "13800138123");
        MineFlows.tap(bind, R.id.btn_getvalidecode);
        // The server keeps the code it sent for each phone number, and the test types that same
        // code back.
        AppDriver.await("the code sent", () -> AccountApi.smsCodes(AppDriver.server()).containsKey("13800138123"));
        MineFlows.type(bind, R.id.et_validecode, AccountApi.smsCodes(AppDriver.server()).get("13800138123"));
        MineFlows.type(bind, R.id.et_password, "abc123");
        // The next entry of the menu submits the number, the code and the password together.
        MineFlows.tap(bind, R.id.menu_next);

        AppDriver.await("the bound page", () -> bind.findViewById(R.id.ll_phoneBindOk).getVisibility() == View.VISIBLE);
        assertEquals("已绑定手机号：13800138123", ((TextView) bind.findViewById(R.id.tv_bindPhoneNumber)).getText().toString());
        // The binding is checked on the server's user record: the phone is set and the password
        // hash matches CryptoUtils.encodePassword of the typed password.
        assertEquals("13800138123", me.phone);
        assertEquals(CryptoUtils.encodePassword("abc123"), AccountApi.passwordHash(me));
        assertEquals("已绑定", bindButton.getText().toString());
        assertFalse(bindButton.isEnabled());
    }

    @Test
    public void aRegisteredPhoneGetsNoCodeAndAWrongCodeBindsNothing() {
        Store.User me = AppDriver.loggedIn(0, "Careful");
        // Another user whose account is this phone number, so the number counts as already
        // registered.
        Store.User other = AppDriver.server().store.addUser(0, "13900139000", "x", "Other");
        AccountSafeActivity safety = openAccountSafety();
        safety.findViewById(R.id.tv_bindPhone).performClick();
        BindPhoneActivity bind = driver.follow(BindPhoneActivity.class, true);

        MineFlows.type(bind, R.id.et_mobile, other.account);
        MineFlows.tap(bind, R.id.btn_getvalidecode);
        AppDriver.await("the refusal", () -> "该手机号已被绑定".equals(AppDriver.lastToast()));
        // The refusal comes before any code is issued for that number.
        assertFalse(AccountApi.smsCodes(AppDriver.server()).containsKey(other.account));

        MineFlows.type(bind, R.id.et_mobile, "13800138456");
        MineFlows.tap(bind, R.id.btn_getvalidecode);
        AppDriver.await("the code sent", () -> AccountApi.smsCodes(AppDriver.server()).containsKey("13800138456"));
        // Picks a code that cannot match: if the sent code is 000000 it types 111111, otherwise
        // 000000.
        MineFlows.type(bind, R.id.et_validecode, "000000".equals(AccountApi.smsCodes(AppDriver.server()).get("13800138456")) ? "111111" : "000000");
        MineFlows.type(bind, R.id.et_password, "abc123");
        MineFlows.tap(bind, R.id.menu_next);
        AppDriver.await("the error", () -> "验证码错误".equals(AppDriver.lastToast()));
        // A wrong code leaves the phone unset and the success panel hidden.
        assertNull(me.phone);
        assertEquals(View.GONE, bind.findViewById(R.id.ll_phoneBindOk).getVisibility());
    }

    @Test
    public void aHostChangesThePasswordAndIsLoggedOut() {
        Store.User me = AppDriver.loggedIn(1, "Host");
        // The token is kept before the change so its removal from the store can be checked
        // afterwards.
        String token = me.token();
        EditPasswodActivity edit = openPasswordEditor();
        MineFlows.type(edit, R.id.et_oldpwd, "secret1");
        MineFlows.type(edit, R.id.et_newpwd, "newpass99");
        MineFlows.type(edit, R.id.et_newpwd2, "newpass99");
        MineFlows.tap(edit, R.id.btn_setpwd);

        // Polls started activities until the launch page appears; any other started intents met on
        // the way are consumed and dropped.
        AppDriver.await("the restart", () -> {
            Intent next = AppDriver.nextStarted();
            return next != null && LaunchPageActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertEquals(CryptoUtils.encodePassword("newpass99"), AccountApi.passwordHash(me));
        assertFalse(AccountManager.getInstance().isLogin());
        // Besides storing the new hash, the change logs the app out, and the server no longer
        // resolves the old token.
        assertNull(AppDriver.server().store.byToken(token));
    }

    @Test
    public void aWrongOldPasswordChangesNothing() {
        Store.User me = AppDriver.loggedIn(1, "Host");
        EditPasswodActivity edit = openPasswordEditor();
        MineFlows.type(edit, R.id.et_oldpwd, "wrong1");
        MineFlows.type(edit, R.id.et_newpwd, "newpass99");
        MineFlows.type(edit, R.id.et_newpwd2, "newpass99");
        MineFlows.tap(edit, R.id.btn_setpwd);

        AppDriver.await("the error", () -> "原密码错误".equals(AppDriver.lastToast()));
        // The stored hash still equals that of secret1, the old password that the successful
        // change types.
        assertEquals(CryptoUtils.encodePassword("secret1"), AccountApi.passwordHash(me));
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void unregisteringLeadsToTheCustomerServiceChat() {
        AppDriver.loggedIn(0, "Quitter");
        AccountSafeActivity safety = openAccountSafety();
        MineFlows.tap(safety, R.id.rlUnregister);
        UnregisterAccountActivity unregister = driver.follow(UnregisterAccountActivity.class, true);
        MineFlows.tap(unregister, R.id.tvConfirm);
        CommonDialog2 dialog = (CommonDialog2) AppDriver.dialog();
        // The confirm dialog names the unregister action; its positive button closes the screen
        // and starts an activity whose data string contains 1000.
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains(unregister.getString(R.string.unregister_account)));
        AppDriver.click(dialog.getWindow().getDecorView(), R.id.tvPositive);
        assertTrue(unregister.isFinishing());
        // Read straight from the application shadow rather than through AppDriver.nextStarted.
        Intent chat = org.robolectric.Shadows.shadowOf(AppDriver.app()).getNextStartedActivity();
        assertTrue(String.valueOf(chat), chat.getDataString() != null && chat.getDataString().contains("1000"));
    }

    /** A host reaches the password editor from the settings (the user role's row is account safety). */
    private EditPasswodActivity openPasswordEditor() {
        // Launched without waiting for the IM connection; the main screen followed here is
        // BeautyMainActivity.
        driver.launch();
        com.zenvidor.hongyan.android.activity.BeautyMainActivity main =
                driver.follow(com.zenvidor.hongyan.android.activity.BeautyMainActivity.class, true);
        AppDriver.pump(200);
        android.widget.TabHost tabs = main.findViewById(R.id.tabhost);
        // The mine tab and its fragment share the title_mine string as their tag, so switching by
        // tag and looking up by tag find the same page.
        tabs.setCurrentTabByTag(main.getString(R.string.title_mine));
        AppDriver.pump(100);
        MineFragment mine = (MineFragment) main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.title_mine));
        // Settings is opened only once the fragment has loaded the profile into userBean.
        AppDriver.await("the profile", () -> mine.userBean != null);
        mine.getView().findViewById(R.id.rlSettings).performClick();
        SettingActivity settings = driver.follow(SettingActivity.class, true);
        MineFlows.tap(settings, R.id.ly_modify_pwd);
        return driver.follow(EditPasswodActivity.class, true);
    }
}
