package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;

import standin.server.Store;

/** Password login on the login pages, their saved accounts and the repeated-failure recovery. */
public class PasswordLoginTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    @Test
    public void accountLoginFromTheStartReachesTheMainScreen() {
        Store.User user = AppDriver.server().store.addUser(0, "lily", "pass123", "Lily");
        user.phone = "13800000001";
        AppDriver.click(root(AccountSteps.atQuickRegisterLogin(driver)), R.id.tv_account_login);
        LoginContainerActivity login = driver.follow(LoginContainerActivity.class, true);
        type(login, R.id.et_account, "13800000001");
        type(login, R.id.et_password, "pass123");
        AppDriver.click(root(login), R.id.btn_login);

        driver.follow(MainActivity.class, true);
        assertTrue(AccountManager.getInstance().isLogin());
        assertEquals(user.uid, AccountManager.getInstance().getAccountInfo().getUid());
    }
}
