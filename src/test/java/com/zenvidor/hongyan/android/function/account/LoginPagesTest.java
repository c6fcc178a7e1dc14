/*
 * Opens the app's other login pages directly by intent on top of the first login page, then signs
 * in through them against the test server. The first open() call launches the app and keeps that
 * page in the started field; later calls reuse it, so one test can open pages several times
 * without relaunching. The tests cover the intro pager, whose second opening starts on its last
 * page, the agreement links, QQ and WeChat failures on two pages, phone login routing by profile
 * completeness, and host login. AccountManager's state is checked after each successful sign-in.
 */
package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.BeautyMainActivity;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.login.BeautyLoginActivity;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.account.login.UserLoginActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterInfoActivity;
import com.zenvidor.hongyan.android.function.slash.SplashActivity;
import com.zenvidor.hongyan.android.function.webview.WebPagesTest;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;

import org.junit.Test;

import standin.server.Store;

/** The other login pages: the intro's login page, the phone login pages, host login, QQ/WeChat. */
public class LoginPagesTest extends AppTest {
    /**
     * One driver per test instance, used by open() and by each follow().
     */
    private final AppDriver driver = new AppDriver();

    /**
     * The first login page, reached once per test by atQuickRegisterLogin; it stays null until
     * open() first runs.
     */
    private Activity started;

    /** A page the app opens by its own intent, opened over the running app's first login page. */
    private <T extends Activity> T open(Class<T> page) {
        // Only the first call launches the app; a second call, as in the intro test, starts the
        // page again over the same login page.
        if (started == null) {
            started = AccountSteps.atQuickRegisterLogin(driver);
        }
        // The page is started from the login page's own context, so it lands on top of it in the
        // same task.
        started.startActivity(new Intent(started, page));
        return driver.follow(page, true);
    }

    private SplashActivity intro() {
        return open(SplashActivity.class);
    }

    @Test
    public void theIntroShowsItsPagesOnceThenItsLoginPageSignsIn() {
        Store.User user = AccountSteps.user("rose", "rose123", "13800000011");
        // The first opening starts on page 0.
        assertEquals(0, ((ViewPager) intro().findViewById(R.id.vp_slash)).getCurrentItem());
        SplashActivity again = intro();
        // The second opening starts on page 2, which shows that the pages are shown only once.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.vp_slash)).getCurrentItem());
        // Gives the pager's queued work 100 ms to run before btn_login is tapped.
        AppDriver.pump(100);
        AppDriver.click(root(again), R.id.btn_login);
        UserLoginActivity login = driver.follow(UserLoginActivity.class, true);
        type(login, R.id.account_et, "rose");
        type(login, R.id.pwd_et, "rose123");
        AppDriver.click(root(login), R.id.btn_login);
        driver.follow(MainActivity.class, true);
        // The signed-in account must be the one created for rose, not just any logged-in state.
        assertEquals(user.uid, AccountManager.getInstance().getAccountInfo().getUid());
    }

    @Test
    public void theAgreementLinksOpenThePrivacyPolicyAndTheUserAgreement() throws Exception {
        TextView hint = AccountSteps.atQuickRegisterLogin(driver).findViewById(R.id.tvAgreementHint);
        // The spans come back in the order they appear in the hint text: links[0] is expected to
        // open the privacy policy and links[1] the user agreement.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        links[0].onClick(hint);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>隐私政策</title></head><body>红颜只在提供服务所需的范围内使用你的信息"));
        links[1].onClick(hint);
        assertTrue(WebPagesTest.openedPage(driver).contains("<title>用户协议</title></head><body>使用红颜前请阅读并同意本协议"));
    }

    @Test
    public void qqAndWeChatSignInsFailAsTheirStandInsReport() {
        SplashActivity intro = intro();
        ((ViewPager) intro.findViewById(R.id.vp_slash)).setCurrentItem(2);
        AppDriver.pump(100);
        AppDriver.click(root(intro), R.id.iv_qq);
        assertEquals("QQ is not available", AppDriver.lastToast());
        AppDriver.click(root(intro), R.id.iv_wx);
        assertEquals(intro.getString(R.string.wechat_not_installed), AppDriver.lastToast());
        // After both failures, the progress view must be hidden again rather than left spinning.
        assertEquals(View.GONE, intro.findViewById(R.id.progress).getVisibility());

        AppDriver.click(root(intro), R.id.btn_login);
        UserLoginActivity login = driver.follow(UserLoginActivity.class, true);
        AppDriver.click(root(login), R.id.iv_qq);
        assertEquals("QQ is not available", AppDriver.lastToast());
        AppDriver.click(root(login), R.id.iv_wx);
        assertEquals(login.getString(R.string.wechat_not_installed), AppDriver.lastToast());
        // The same failures on UserLoginActivity must also leave its loading view hidden.
        assertEquals(View.GONE, login.findViewById(R.id.loadding_rl).getVisibility());
    }

    @Test
    public void phoneLoginOpensTheMainScreenForACompleteProfileAndTheProfilePageOtherwise() {
        // Only this user gets a header, city and birthday; the other user below has none, and that
        // gap is what sends it to RegisterInfoActivity.
        Store.User complete = AccountSteps.user("13800000012", "done123", "13800000012");
        complete.header = "http://img.example/a.jpg";
        complete.city = "广东-广州";
        complete.birthday = "820425600";
        AccountSteps.user("13800000013", "half123", "13800000013");
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_login_phone_number, "13800000013");
        type(login, R.id.edit_login_password, "half123");
        AppDriver.click(root(login), R.id.btn_login);
        driver.follow(RegisterInfoActivity.class, true);

        // The login page is still underneath RegisterInfoActivity, so the second sign-in reuses it
        // without reopening it.
        type(login, R.id.edit_login_phone_number, "13800000012");
        type(login, R.id.edit_login_password, "done123");
        AppDriver.click(root(login), R.id.btn_login);
        driver.follow(MainActivity.class, true);
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void hostLoginOpensTheHostMainScreen() {
        // Created with 1 as the first argument instead of the 0 used for the other accounts; the
        // test expects this account to end up with a non-user role.
        Store.User host = AppDriver.server().store.addUser(1, "13900000001", "host123", "Host");
        host.phone = "13900000001";
        LoginActivity login = open(LoginActivity.class);
        // type_image switches from the phone login page to BeautyLoginActivity.
        AppDriver.click(root(login), R.id.type_image);
        BeautyLoginActivity beauty = driver.follow(BeautyLoginActivity.class, true);
        type(beauty, R.id.edit_login_phone_number, "13900000001");
        type(beauty, R.id.edit_login_password, "host123");
        AppDriver.click(root(beauty), R.id.btn_login);

        driver.follow(BeautyMainActivity.class, true);
        assertEquals(host.uid, AccountManager.getInstance().getAccountInfo().getUid());
        // The host must be logged in but must not report the user role.
        assertTrue(!AccountManager.getInstance().isUserRole() && AccountManager.getInstance().isLogin());
    }
}
