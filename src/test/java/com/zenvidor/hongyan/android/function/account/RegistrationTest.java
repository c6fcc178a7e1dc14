/*
 * Drives the app's registration and tag screens end to end with AppDriver. It clicks and types
 * into real activities and follows each one that opens, while an in-process server records
 * accounts in its Store. Most tests start at the quick-register login page and fill the form
 * through quickRegister. They then compare the server's record of the signed-in account with what
 * was entered and with the saved preferences. Tests that override a server route keep the original
 * endpoint and put it back in a finally block, so a failed assertion cannot leave the override in
 * place for later tests.
 */
package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.text;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.cache.PreferenceHelper;
import com.zenvidor.hongyan.android.function.account.login.LoginActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterV3Activity;
import com.zenvidor.hongyan.android.function.account.register.RegisterActivity;
import com.zenvidor.hongyan.android.function.account.register.RegisterInfoActivity;
import com.zenvidor.hongyan.android.function.mine.editinfo.EditinfoActivity;
import com.zenvidor.hongyan.android.function.mine.joinhongyan.JoinHongyanActivity;
import com.zenvidor.hongyan.android.function.mine.setting.accountsafe.BindPhoneActivity;
import com.zenvidor.hongyan.android.function.mine.view.wheelview.WheelView;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.utils.TextFormatUtils;
import com.zenvidor.hongyan.android.utils.network.CryptoUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import standin.server.AccountApi;
import standin.server.ApiError;
import standin.server.CoreApi;
import standin.server.StandInServer;
import standin.server.Store;

/** Quick registration (three screens), phone registration with its profile page, chat tags. */
public class RegistrationTest extends AppTest {
    /**
     * JUnit creates a new test instance for each test method, so every test gets its own driver
     * and its own chain of followed activities.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * Looks up the server's record for the uid that AccountManager currently holds, so it only
     * makes sense after a login or registration has filled the account info. Its fields show what
     * the server stored, not what the screens display.
     */
    private static Store.User signedIn() {
        return AppDriver.server().store.user(AccountManager.getInstance().getAccountInfo().getUid());
    }

    /** A page the app opens by its own intent, opened over the running app's first login page. */
    private <T extends Activity> T open(Class<T> page) {
        // Reaching the first login page before anything else lets the app's own start-up run, so
        // the page under test opens over an initialised app.
        Activity started = AccountSteps.atQuickRegisterLogin(driver);
        started.startActivity(new Intent(started, page));
        // follow waits for the activity the intent starts and returns it typed as the requested
        // class.
        return driver.follow(page, true);
    }

    private QRegisterActivity quickRegister() {
        // With no steps the year wheel stays where it opens, which the first test shows as
        // 1996-01-01.
        return quickRegister(0);
    }

    /** The quick registration page filled in, its birthday's year turned back from 1996 by yearsBack (steps of 3). */
    private QRegisterActivity quickRegister(int yearsBack) {
        AppDriver.click(root(AccountSteps.atQuickRegisterLogin(driver)), R.id.tvRegisterLogin);
        QRegisterActivity register = driver.follow(QRegisterActivity.class, true);
        // The nickname field is filled asynchronously with a random name, so continuing before it
        // is set would submit an empty nickname.
        AppDriver.await("a random nickname", () -> text(register, R.id.et_register_input_nickname).length() > 0);
        AppDriver.click(root(register), R.id.choose_birthday_ll);
        // This is integer division. A yearsBack of 36 gives 12 steps of -3, so 1996 becomes 1960.
        // A value that is not a multiple of 3 rounds down: 10 gives 3 steps and only 9 years.
        for (int i = 0; i < yearsBack / 3; i++) {
            AccountSteps.pickOption(R.id.year, -3);
        }
        AccountSteps.confirmPicker();
        // The address picker is confirmed at its initial choice, which the first test expects to
        // be stored as 广东-广州.
        AppDriver.click(root(register), R.id.choose_address_ll);
        AccountSteps.confirmPicker();
        return register;
    }

    @Test
    public void quickRegistrationMakesAnAccountWhoseSavedPasswordLogsIn() {
        QRegisterActivity register = quickRegister();
        assertEquals("1996-01-01", text(register, R.id.birthday_tv));
        AppDriver.click(root(register), R.id.btn_register_next);

        // A finished quick registration signs the new account in and moves on to the phone-binding
        // page.
        driver.follow(BindPhoneActivity.class, true);
        Store.User made = signedIn();
        assertEquals(text(register, R.id.et_register_input_nickname), made.nickname);
        assertEquals("广东-广州", made.city);
        // The server keeps the birthday as epoch seconds: 820454400 = 9496 days × 86400, which is
        // 1996-01-01 00:00 UTC.
        assertEquals(820454400L, Long.parseLong(made.birthday));
        PreferenceHelper prefs = PreferenceHelper.getInstance(register);
        // Quick registration saves the new uid under the "phone" preference key, and the login
        // page later fills that value in as the account.
        assertEquals(made.uid, prefs.getString("phone", ""));

        LoginContainerActivity.start(register);
        LoginContainerActivity login = driver.follow(LoginContainerActivity.class, true);
        assertEquals(made.uid, text(login, R.id.et_account));
        assertEquals(prefs.getString("password", ""), text(login, R.id.et_password));
        // Clearing the account first means the uid checked below comes from this login and not
        // from the registration's leftover session.
        AccountManager.getInstance().clearAccount();
        AppDriver.click(root(login), R.id.btn_login);
        // The login made with the saved credentials lands on the same phone-binding page the
        // registration did.
        driver.follow(BindPhoneActivity.class, true);
        assertEquals(made.uid, AccountManager.getInstance().getAccountInfo().getUid());
    }

    @Test
    public void bindingAPhoneWithItsCodeAfterQuickRegistrationLogsTheNewAccountIn() {
        QRegisterActivity register = quickRegister();
        AppDriver.click(root(register), R.id.btn_register_next);
        BindPhoneActivity bind = driver.follow(BindPhoneActivity.class, true);
        Store.User made = signedIn();
        type(bind, R.id.et_mobile, "13800000032");
        AppDriver.click(root(bind), R.id.btn_getvalidecode);
        String code = AccountSteps.smsCode("13800000032");
        // The ternary guarantees a code that differs from the one the server sent, whatever that
        // code is.
        type(bind, R.id.et_validecode, code.equals("1111") ? "2222" : "1111");
        type(bind, R.id.et_password, "bound12");
        AppDriver.click(root(bind), R.id.menu_next);
        AppDriver.await("the refusal", () -> "验证码错误".equals(AppDriver.lastToast()));
        // A refused code keeps the binding page open, so the same page can be retried with the
        // right code.
        assertFalse(bind.isFinishing());

        type(bind, R.id.et_validecode, code);
        AppDriver.click(root(bind), R.id.menu_next);
        AppDriver.await("the binding", bind::isFinishing);
        // Robolectric does not deliver activity results by itself. The binding page's intent and
        // result code are therefore handed to the registration page's onActivityResult, which then
        // goes on to the main screen.
        shadowOf(register).receiveResult(bind.getIntent(), shadowOf(bind).getResultCode(), null);
        driver.follow(MainActivity.class, true);
        assertEquals(made.uid, AccountManager.getInstance().getAccountInfo().getUid());
        assertTrue(AccountManager.getInstance().isLogin());
    }

    @Test
    public void anAccountBornIn1960ShowsItsAgeAndStarSignOnTheMineTabAndItsDateInTheEditor() {
        // Going 36 years back means 12 wheel steps of -3 from 1996.
        QRegisterActivity register = quickRegister(36);
        assertEquals("1960-01-01", text(register, R.id.birthday_tv));
        AppDriver.click(root(register), R.id.btn_register_next);
        BindPhoneActivity bind = driver.follow(BindPhoneActivity.class, true);
        // Returning RESULT_OK without binding a phone is enough for the registration page to
        // continue to the main screen.
        shadowOf(register).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);

        MainActivity main = driver.follow(MainActivity.class, true);
        AppDriver.tapTab(main, MainActivity.tabMine);
        View mine = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.title_mine)).getView();
        // The expected age is computed from today's date so the test stays correct over time. A
        // birthday of 1960-01-01 falls under 摩羯座.
        String age = String.valueOf(java.time.Period.between(java.time.LocalDate.of(1960, 1, 1), java.time.LocalDate.now()).getYears());
        TextView detail = mine.findViewById(R.id.tv_detail);
        AppDriver.await("the age and star sign", () -> detail.getText().toString().contains(main.getString(R.string.str_user_detail_age, age))
                && detail.getText().toString().contains(main.getString(R.string.str_user_detail_star, "摩羯座")));

        AppDriver.click(mine, R.id.tvViewEditProfile);
        AppDriver.click(root(driver.follow(EditinfoActivity.class, true)), R.id.rl_age);
        // The editor's year wheel starts at 1956, so 1960 sits at item 1960 - 1956 = 4.
        assertEquals(1960 - 1956, ((WheelView) AppDriver.dialog().findViewById(R.id.year)).getCurrentItem());
    }

    @Test
    public void aPictureFromTheGalleryIsUploadedAsTheNewAccountsAvatar() throws Exception {
        QRegisterActivity register = quickRegister();
        AccountSteps.pickAvatar(register, R.id.iv_register_avatar);
        AppDriver.click(root(register), R.id.btn_register_next);

        driver.follow(BindPhoneActivity.class, true);
        String header = signedIn().header;
        // Passes only if the header URL equals the public URL of a file the server stored under a
        // key starting with "header/". The header is used as the failure message.
        assertTrue(header, CoreApi.files(AppDriver.server()).keySet().stream()
                .anyMatch(key -> key.startsWith("header/") && header.equals(CoreApi.fileUrl(AppDriver.server(), key))));
    }

    @Test
    public void anExpiredFormIsRetriedTwiceWithNewCsrfThenReported() {
        StandInServer server = AppDriver.server();
        // The real registration handler is kept so the finally block can restore it.
        StandInServer.Endpoint reg = AccountSteps.endpoint("reg");
        AtomicInteger tries = new AtomicInteger();
        // Every registration call fails with code 10 and message csrftimeout, and each attempt is
        // counted.
        server.route("reg", call -> {
            tries.incrementAndGet();
            throw new ApiError(10, "csrftimeout");
        });
        try {
            QRegisterActivity register = quickRegister();
            AppDriver.click(root(register), R.id.btn_register_next);
            // Three attempts in all means the first request plus two retries, after which the
            // server's message is shown.
            AppDriver.await("the third refusal", () -> tries.get() == 3 && "csrftimeout".equals(AppDriver.lastToast()));
            // Pumping 300 ms more gives a fourth attempt time to appear, so the count check proves
            // the retries stop at three.
            AppDriver.pump(300);
            assertEquals(3, tries.get());
        } finally {
            server.route("reg", reg);
        }
    }

    @Test
    public void theRegisterPageSendsAWomanToTheHostApplicationAndRegistersAMan() {
        // This registration page is reached through the account-login page's register link rather
        // than the quick-register button.
        AppDriver.click(root(AccountSteps.atQuickRegisterLogin(driver)), R.id.tv_account_login);
        LoginContainerActivity login = driver.follow(LoginContainerActivity.class, true);
        AppDriver.click(root(login), R.id.tvRegister);
        QRegisterContainerActivity register = driver.follow(QRegisterContainerActivity.class, true);
        AppDriver.await("a random nickname", () -> text(register, R.id.et_name).length() > 0);
        AppDriver.click(root(register), R.id.ll_gender);
        // One wheel step down selects 女, and the -1 further below moves it back to 男.
        AccountSteps.pickOption(R.id.common, 1);
        AccountSteps.confirmPicker();
        assertEquals("女", text(register, R.id.tv_gender));
        AppDriver.click(root(register), R.id.btn_sign);
        // Submitting as a woman opens the join page instead of registering. The register page
        // stays underneath, so the test keeps using the same activity.
        driver.follow(JoinHongyanActivity.class, true);

        AppDriver.click(root(register), R.id.ll_gender);
        AccountSteps.pickOption(R.id.common, -1);
        AccountSteps.confirmPicker();
        assertEquals("男", text(register, R.id.tv_gender));
        AppDriver.click(root(register), R.id.ll_birth);
        AccountSteps.confirmPicker();
        AppDriver.click(root(register), R.id.ll_area);
        AccountSteps.confirmPicker();
        // The invite code travels with the registration and is stored in the user's extra map
        // under invite_code.
        type(register, R.id.et_code, "INV42");
        AppDriver.click(root(register), R.id.btn_sign);
        driver.follow(BindPhoneActivity.class, true);
        Store.User made = signedIn();
        assertEquals(text(register, R.id.et_name), made.nickname);
        assertEquals("INV42", made.extra.get("invite_code"));
        // The app saves the plain password in preferences while the server keeps a hash. This
        // checks that the server's hash equals the MD5 of the saved value.
        assertEquals(AccountApi.passwordHash(made),
                CryptoUtils.md5(PreferenceHelper.getInstance(register).getString("password", "")));
    }

    @Test
    public void theNewRegistrationPageRegistersWithItsPresetsOrSendsAWomanOn() {
        QRegisterV3Activity register = open(QRegisterV3Activity.class);
        AppDriver.click(root(register), R.id.tvFemale);
        AppDriver.click(root(register), R.id.btnRegister);
        // As on the older page, a woman is sent on to the join page and the form remains open
        // behind it.
        driver.follow(JoinHongyanActivity.class, true);

        AppDriver.click(root(register), R.id.tvMale);
        type(register, R.id.etNickname, "V3 User");
        AppDriver.click(root(register), R.id.btnRegister);
        driver.follow(BindPhoneActivity.class, true);
        Store.User made = signedIn();
        assertEquals("V3 User", made.nickname);
        // Only gender and nickname were set, so the other fields use the page's presets, among
        // them the city 广东-广州.
        assertEquals("广东-广州", made.city);
    }

    @Test
    public void phoneRegistrationThenTheProfilePageReachTheMainScreen() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        AppDriver.click(root(login), R.id.tv_login_goto_register);
        RegisterActivity register = driver.follow(RegisterActivity.class, true);
        type(register, R.id.edit_register_phone_number, "13800000031");
        type(register, R.id.edit_register_password, "newpw123");
        AppDriver.click(root(register), R.id.btn_register_code);
        // The SMS code is read from the server after the request button has made it send one.
        type(register, R.id.edit_register_code, AccountSteps.smsCode("13800000031"));
        AppDriver.click(root(register), R.id.btn_register_next);

        // A correct code opens the profile page, and only that page's next button completes the
        // registration.
        RegisterInfoActivity info = driver.follow(RegisterInfoActivity.class, true);
        type(info, R.id.edit_register_info_input_user_name, "Phone User");
        AccountSteps.pickAvatar(info, R.id.iv_register_info_logo);
        AppDriver.click(root(info), R.id.choose_birthday_ll);
        AccountSteps.confirmPicker();
        // Here the birthday picker's initial date is 1991-11-11, unlike the quick page's 1996.
        AppDriver.await("the birthday", () -> "1991-11-11".equals(text(info, R.id.birthday_tv)));
        AppDriver.click(root(info), R.id.choose_address_ll);
        AccountSteps.confirmPicker();
        // This page shows only the city, while the quick page stores province and city together.
        AppDriver.await("the city", () -> "广州".equals(text(info, R.id.address_tv)));
        AppDriver.click(root(info), R.id.btn_register_next);

        driver.follow(MainActivity.class, true);
        // The account is found by the phone number it was registered with.
        Store.User made = AppDriver.server().store.byAccount("13800000031");
        assertEquals(made.uid, AccountManager.getInstance().getAccountInfo().getUid());
        assertEquals("Phone User", made.nickname);
        assertTrue(made.header, made.header.contains("header"));
        assertEquals(made.header, AccountManager.getInstance().getAccountInfo().getHeader());
        // The server holds the MD5 of the password typed on the first registration page.
        assertEquals(CryptoUtils.md5("newpw123"), AccountApi.passwordHash(made));
        assertTrue(AccountManager.getInstance().isLogin());
    }

    /** Opens the tag screen from the main screen and waits for the first tags. */
    private TypeTagSelectActivity openTags() {
        // A logged-in user's launch lands on the main screen, from which the tag screen is started
        // with an explicit intent.
        driver.launch();
        MainActivity main = driver.follow(MainActivity.class, true);
        main.startActivity(new Intent(main, TypeTagSelectActivity.class));
        TypeTagSelectActivity tags = driver.follow(TypeTagSelectActivity.class, true);
        // 倾诉 is in the first list, so waiting for it ensures the list has loaded before any next
        // is pressed.
        AppDriver.await("the first tags", () -> AppDriver.texts(tags.findViewById(R.id.fly_tag)).contains("倾诉"));
        return tags;
    }

    @Test
    public void interestTagsAreSavedStepByStepThenTheMainScreenOpens() {
        // The user is logged in before openTags launches, so the launch goes to the main screen.
        Store.User user = AppDriver.loggedIn(0, "Tagger");
        TypeTagSelectActivity tags = openTags();
        // The first next saves the first step and loads the second list, which contains 摄影 and
        // carries the title_topic_interest title.
        AppDriver.click(root(tags), R.id.btn_next);
        AppDriver.await("the second tags", () -> AppDriver.texts(tags.findViewById(R.id.fly_tag)).contains("摄影"));
        assertEquals(tags.getString(R.string.title_topic_interest), text(tags, R.id.tv_title));
        AppDriver.click(root(tags), R.id.btn_next);

        driver.follow(MainActivity.class, true);
        // Each step's choice is stored on the server under its own key, labels_1 and labels_2.
        assertEquals("102", user.extra.get("labels_1"));
        assertEquals("203", user.extra.get("labels_2"));
    }

    @Test
    public void aSecondTagListThatFailedToLoadIsLoadedAgainByNext() {
        // The real handler is kept so the override can delegate to it and the finally block can
        // restore it.
        StandInServer.Endpoint peek = AccountSteps.endpoint("label/peek");
        AtomicInteger refusals = new AtomicInteger();
        AppDriver.server().route("label/peek", call -> {
            // Only the first request for list type 2 is refused, because getAndIncrement returns 0
            // just once. Type 1 requests always pass through to the real handler.
            if (call.getInt("type", 0) == 2 && refusals.getAndIncrement() == 0) {
                throw new ApiError(1, "busy");
            }
            return peek.handle(call);
        });
        try {
            Store.User user = AppDriver.loggedIn(0, "Tagger");
            TypeTagSelectActivity tags = openTags();
            // This next fails to load the second list and shows busy. The second next loads the
            // list again, and only the third saves and leaves.
            AppDriver.click(root(tags), R.id.btn_next);
            AppDriver.await("the refusal", () -> "busy".equals(AppDriver.lastToast()));
            AppDriver.click(root(tags), R.id.btn_next);
            AppDriver.await("the second tags", () -> AppDriver.texts(tags.findViewById(R.id.fly_tag)).contains("摄影"));
            AppDriver.click(root(tags), R.id.btn_next);

            driver.follow(MainActivity.class, true);
            // The stored labels match those of the run where nothing failed, so the retry loses no
            // step.
            assertEquals("102", user.extra.get("labels_1"));
            assertEquals("203", user.extra.get("labels_2"));
        } finally {
            AppDriver.server().route("label/peek", peek);
        }
    }

    /** A Chinese character counts two widths, a Latin one one; the cut keeps within the limit. */
    @Test
    public void aNicknameIsCutAtTheLastCharacterThatStillFits() {
        // 你 and 好 count 2 each and a counts 1, giving width 5. Adding b would make 6, above the
        // limit of 5.
        assertEquals("你好a", TextFormatUtils.truncateToWidth("你好abc", 5));
        // abcdefg has width 7. The first five characters fit, and the three dots are added beyond
        // the limit rather than counted in it.
        assertEquals("abcde...", TextFormatUtils.ellipsizeToWidth("abcdefg", 5));
    }
}
