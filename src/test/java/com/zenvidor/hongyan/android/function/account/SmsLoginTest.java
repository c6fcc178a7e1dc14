/*
 * Every test goes through codeSentTo. It sets a flag in the server's shared start config, launches
 * the app, accepts the two opening dialogs, ticks the privacy box on the no-SIM page and requests
 * an SMS code on the code login page. The code is then read from the server and typed into the
 * verification view, which submits by itself. The @After method removes the flag again so later
 * tests see the config without it.
 */
package com.zenvidor.hongyan.android.function.account;

import static com.zenvidor.hongyan.android.function.account.AccountSteps.root;
import static com.zenvidor.hongyan.android.function.account.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.CheckBox;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.MainActivity;
import com.zenvidor.hongyan.android.function.account.login.NoSimActivity;
import com.zenvidor.hongyan.android.function.account.login.VcodeLoginActivity;
import com.zenvidor.hongyan.android.function.account.register.QRegisterActivity;
import com.zenvidor.hongyan.android.testing.AppDriver;
import com.zenvidor.hongyan.android.testing.AppTest;
import com.zenvidor.hongyan.android.view.widget.VerificationCodeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import standin.server.StartApi;
import standin.server.Store;

/**
 * With one-key login switched on by the shared config, the one-key stand-in cannot sign in and
 * the app falls back to the no-SIM page, whose phone login signs in with an SMS code.
 */
public class SmsLoginTest extends AppTest {
    private final AppDriver driver = new AppDriver();

    /**
     * This runs after each test even when the test fails, so the flag set in codeSentTo does not
     * carry over into other tests.
     */
    @After
    public void quickRegisterModeBack() {
        JSONObject config = StartApi.config(AppDriver.server());
        // Changes to the config are made while holding the config object's own lock.
        synchronized (config) {
            config.remove("mswrgi");
        }
    }

    /** From the launcher to the SMS login page, the code requested for the phone. */
    private VcodeLoginActivity codeSentTo(String mobile) throws Exception {
        JSONObject config = StartApi.config(AppDriver.server());
        synchronized (config) {
            // With this entry in the start config, the launch leads to the no-SIM page.
            config.put("mswrgi", 1);
        }
        driver.launch();
        // The first dialog is accepted with tvAgree and the next one with tvPositive. Both are
        // closed before the no-SIM page is followed.
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvAgree);
        AppDriver.click(AppDriver.dialog().getWindow().getDecorView(), R.id.tvPositive);
        NoSimActivity noSim = driver.follow(NoSimActivity.class, true);
        ((CheckBox) noSim.findViewById(R.id.cbPrivacy)).setChecked(true);
        AppDriver.click(root(noSim), R.id.tvMobileLogin);
        VcodeLoginActivity login = driver.follow(VcodeLoginActivity.class, true);
        // The get-code button is disabled until a phone number is entered.
        assertFalse(login.findViewById(R.id.btnGetCode).isEnabled());
        type(login, R.id.etMobile, mobile);
        AppDriver.click(root(login), R.id.btnGetCode);
        // The code view appears only after the request goes through, so waiting for it means a
        // code has been sent.
        AppDriver.await("the code field", () -> login.findViewById(R.id.vcvVcode).getVisibility() == View.VISIBLE);
        return login;
    }

    @Test
    public void withoutOneKeyLoginTheSmsCodeSignsAUserIn() throws Exception {
        // The user is matched by the phone number given as the third argument, which is the number
        // the code is sent to.
        Store.User user = AccountSteps.user("sms1", "pw1234", "13800000021");
        VcodeLoginActivity login = codeSentTo("13800000021");
        // Typing the full code submits it, with no separate confirm click.
        AccountSteps.typeCode(login.findViewById(R.id.vcvVcode), AccountSteps.smsCode("13800000021"));

        driver.follow(MainActivity.class, true);
        assertEquals(user.uid, AccountManager.getInstance().getAccountInfo().getUid());
    }

    @Test
    public void anUnregisteredPhoneGoesOnToRegistrationWithItsCode() throws Exception {
        VcodeLoginActivity login = codeSentTo("13800000022");
        String code = AccountSteps.smsCode("13800000022");
        AccountSteps.typeCode(login.findViewById(R.id.vcvVcode), code);
        // An unknown phone leads to quick registration, which receives the phone and code as
        // intent extras.
        QRegisterActivity register = driver.follow(QRegisterActivity.class, true);
        assertEquals("13800000022", register.getIntent().getStringExtra("mobile"));
        assertEquals(code, register.getIntent().getStringExtra("vcode"));

        AppDriver.await("a random nickname", () -> AccountSteps.text(register, R.id.et_register_input_nickname).length() > 0);
        AppDriver.click(root(register), R.id.choose_birthday_ll);
        AccountSteps.confirmPicker();
        AppDriver.click(root(register), R.id.choose_address_ll);
        AccountSteps.confirmPicker();
        AppDriver.click(root(register), R.id.btn_register_next);

        // With those extras, registration goes straight to the main screen, without the
        // phone-binding page the other quick registrations show.
        driver.follow(MainActivity.class, true);
        Store.User made = AppDriver.server().store.byAccount("13800000022");
        assertEquals(made.uid, AccountManager.getInstance().getAccountInfo().getUid());
        assertEquals(AccountSteps.text(register, R.id.et_register_input_nickname), made.nickname);
    }

    @Test
    public void aWrongCodeIsRefusedAndSignsNobodyIn() throws Exception {
        AccountSteps.user("sms3", "pw1234", "13800000023");
        VcodeLoginActivity login = codeSentTo("13800000023");
        // The ternary picks a code that is certain to differ from the one sent.
        String wrong = AccountSteps.smsCode("13800000023").equals("1111") ? "2222" : "1111";
        VerificationCodeView codeView = login.findViewById(R.id.vcvVcode);
        AccountSteps.typeCode(codeView, wrong);
        AppDriver.await("the refusal", () -> "验证码错误".equals(AppDriver.lastToast()));

        // Pumping 300 ms gives any late navigation time to happen, so the null check proves
        // nothing was started.
        AppDriver.pump(300);
        assertNull(AppDriver.nextStarted());
        assertFalse(AccountManager.getInstance().isLogin());
    }
}
